package org.evrivex.dgems;

import android.widget.TextView;

import java.io.File;

import example.reflections.ReflectionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): Robolectric takes the phone's place. Serves the days in the folder
 * given as -Dreflections, launches SplashActivity and prints what the reflection page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ReflectionServer server = new ReflectionServer(new File(System.getProperty("reflections", "days")));
		try {
			DGemsActivity activity = Launch.startAndShow();
			for (int id : new int[] { R.id.tvFeastTitle, R.id.tvReflectionHeading, R.id.tvReflection, R.id.tvScripture,
					R.id.tvGospelText, R.id.tvGospelPointerHeading, R.id.tvGospelPointers }) {
				System.out.println(((TextView) activity.findViewById(id)).getText() + "\n");
			}
		} finally {
			server.stop();
		}
	}
}

/*
 * Drives the loaded reflection page under Robolectric through its left page menu, its arc share
 * menu, the spread-the-app page and the about page, checking what each tap shows or which intent
 * the activity asks the system to start. Most tests begin with start, which serves today's
 * reflection and waits until the page has shown it. Helpers then open the menu by a swipe, click
 * rows, and poll the main looper for the next started activity or a showing feed dialog. Since
 * getNextStartedActivity takes each queued intent off the shadow's queue, each started() call must
 * follow the tap whose intent it checks.
 */
package org.evrivex.dgems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.evrivex.dgems.util.Util;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuAndSharingTest {

	/**
	 * The rule's before runs ahead of each test, giving it a fresh days folder and server, so
	 * start can write today's file before the app asks for it.
	 */
	@Rule
	public Launch app = new Launch();

	/**
	 * Content views of the pages in the order of the menu's first four rows: the page test expects
	 * that row i shows PAGES[i] and hides the other three.
	 */
	private static final int[] PAGES = { R.id.reflection_layout, R.id.llAbout, R.id.settings_layout, R.id.spreadtheapp_layout };

	/**
	 * Set by start or directly by a test; the helpers read it, so a test must set it before
	 * calling them.
	 */
	private DGemsActivity activity;

	/**
	 * Today's reflection is written first, so the loaded page has a title and message that the
	 * share targets can carry.
	 */
	private DGemsActivity start() throws Exception {
		app.day(0, "Feast of the day");
		return activity = Launch.startAndShow();
	}

	/**
	 * Opens the page menu, where it is closed, with a swipe from the left edge.
	 */
	private ListView openPageMenu() throws Exception {
		// The swipe runs only while the menu is hidden; it starts 5 pixels from the left edge at
		// height 200 and ends 245 pixels to the right.
		if (!activity.findViewById(R.id.menu_frame_left).isShown()) {
			Launch.drag(activity.getWindow().getDecorView(), 5, 200, 250, 200);
		}
		// Searched inside menu_frame_left, so the list of the right date menu cannot be found
		// instead.
		final ListView rows = (ListView) activity.findViewById(R.id.menu_frame_left).findViewById(android.R.id.list);
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// More than five laid-out children means rows 0 to 5 exist, which pickPage(5)
				// needs before getChildAt.
				return rows.isShown() && rows.getChildCount() > 5;
			}
		});
		return rows;
	}

	/**
	 * getChildAt counts laid-out views, so row matches the adapter position only while the list is
	 * scrolled to its top.
	 */
	private static TextView row(ListView rows, int row) {
		return (TextView) rows.getChildAt(row).findViewById(R.id.tvMenuItem);
	}

	private void pickPage(int row) throws Exception {
		// The returned callable is true at once, so waitFor idles the main looper for 20 ms a
		// single time, letting work posted by the click run.
		row(openPageMenu(), row).performClick();
		Launch.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/**
	 * The activity that the app asks the system for next, after the Handler's delay.
	 */
	private Intent started() throws Exception {
		// Polls, since the start may come after a delay; each found intent is taken off the queue,
		// so two calls return two starts in order.
		return Launch.waitFor(new Callable<Intent>() {
			public Intent call() {
				return shadowOf(activity).getNextStartedActivity();
			}
		});
	}

	private static Intent chosen(Intent chooser) {
		// Mail is sent through a chooser; this checks the wrapper and returns the inner intent
		// held in EXTRA_INTENT.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/**
	 * Waits for the feed dialog, checks what it shows and taps one of its buttons.
	 */
	private void feedDialog(String shows, int button, int toast) throws Exception {
		AlertDialog dialog = Launch.waitFor(new Callable<AlertDialog>() {
			public AlertDialog call() {
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// A dialog from an earlier call that is already dismissed is passed over, so two
				// feed dialogs in a row are told apart.
				return dialog != null && dialog.isShowing() ? dialog : null;
			}
		});
		assertTrue(shadowOf(dialog).getMessage().toString().contains(shows));
		dialog.getButton(button).performClick();
		// Lets work posted by the button's handler run before the dialog's state and the toast are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// toast is a string resource id; its text must equal the latest toast.
		assertEquals(activity.getString(toast), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pageMenuShowsEachPageAndHighlightsItsRow() throws Exception {
		start();
		// Starts at 0 because the reflection page's row is the highlighted one after launch; the
		// tour ends on page 0 to check that returning hides the other pages again.
		int last = 0;
		for (int page : new int[] { 1, 2, 3, 0 }) {
			ListView rows = openPageMenu();
			// Before each pick, only the row of the page shown so far is highlighted.
			assertTrue(row(rows, last).isSelected());
			assertFalse(row(rows, page).isSelected());
			row(rows, page).performClick();
			last = page;
			shadowOf(Looper.getMainLooper()).idle();
			// Picking a row closes the menu as well as switching the page.
			assertFalse(activity.findViewById(R.id.menu_frame_left).isShown());
			for (int i = 0; i < PAGES.length; i++) {
				assertEquals(i == page, activity.findViewById(PAGES[i]).isShown());
			}
		}
	}

	@Test
	public void homiliesOpenTheBrowserAndFeedbackAnEmailChooser() throws Exception {
		start();
		// Rows 4 and 5 switch to no page: row 4 asks for a browser view and row 5 for a mail
		// chooser.
		pickPage(4);
		Intent browser = started();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.dailyreflections.example/html/prayer/homilies.html", browser.getDataString());
		pickPage(5);
		Intent mail = chosen(started());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The at sign of the address arrives percent-encoded in the mailto data.
		assertTrue(mail.getDataString().startsWith("mailto:feedback%40dailyreflections.example?subject="));
	}

	@Test
	public void arcMenuSharesTheReflection() throws Exception {
		start();
		ViewGroup arcMenu = (ViewGroup) activity.findViewById(R.id.arc_menu);
		// The arc menu's last child is the button that shows its items; it is clicked again before
		// each item, and items are found by their drawable's resource id used as a view id.
		View button = arcMenu.getChildAt(arcMenu.getChildCount() - 1);
		// The network date with its dashes removed, as the shared page's file name carries it.
		String date = Launch.date(0).replaceAll("-", "");

		button.performClick();
		activity.findViewById(R.drawable.sms).performClick();
		Intent sms = started();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The SMS body holds the message's text with its markup removed.
		assertTrue(sms.getStringExtra("sms_body").contains("Be sincere in faith today."));

		button.performClick();
		activity.findViewById(R.drawable.mail).performClick();
		// The mail body starts with the title followed by a period and a space.
		assertTrue(Uri.decode(chosen(started()).getDataString()).contains("&body=Feast of the day. "));

		button.performClick();
		activity.findViewById(R.drawable.twitter).performClick();
		Uri tweet = started().getData();
		assertTrue(tweet.toString().startsWith("https://twitter.com/intent/tweet?"));
		assertTrue(tweet.getQueryParameter("text").startsWith("Feast of the day. "));
		assertEquals("http://www.dailyreflections.example/email/" + date + ".html", tweet.getQueryParameter("url"));

		button.performClick();
		activity.findViewById(R.drawable.facebook).performClick();
		// The first feed dialog, accepted, must show the day's page address; the second,
		// cancelled, must show the message text; each button gives its own toast.
		feedDialog("/email/" + date + ".html", AlertDialog.BUTTON_POSITIVE, R.string.fb_post_success);
		button.performClick();
		activity.findViewById(R.drawable.facebook).performClick();
		feedDialog("Be sincere in faith today.", AlertDialog.BUTTON_NEGATIVE, R.string.fb_post_cancelled);
	}

	@Test
	public void spreadTheAppPageSharesTheRecommendation() throws Exception {
		start();
		pickPage(3);
		// The text that the tweet and the mail and SMS bodies must each equal exactly.
		String recommendation = "I find this daily reflections app useful. Get it at www.reflections.example";

		activity.findViewById(R.id.spreadtheapp_facebook).performClick();
		feedDialog(activity.getString(R.string.fb_i_find_dgems_usefull), AlertDialog.BUTTON_POSITIVE, R.string.fb_post_success);
		activity.findViewById(R.id.spreadtheapp_twitter).performClick();
		Uri tweet = started().getData();
		assertEquals(recommendation, tweet.getQueryParameter("text"));
		assertEquals("http://www.dailyreflections.example", tweet.getQueryParameter("url"));
		activity.findViewById(R.id.spreadtheapp_email).performClick();
		// Decoded, the mailto data has no recipient, the app's name as subject and the
		// recommendation as body.
		assertEquals("mailto:?subject=" + activity.getString(R.string.dgmes_app) + "&body=" + recommendation, Uri.decode(chosen(started()).getDataString()));
		activity.findViewById(R.id.spreadtheapp_message).performClick();
		assertEquals(recommendation, started().getStringExtra("sms_body"));
	}

	@Test
	public void spreadingNeedsNoReflectionAndTheArcMenuSharesNoneWhileThereIsNone() throws Exception {
		// With no server the first load ends in error, so no reflection is held, yet the spread
		// page still posts its own text.
		app.serverDown();
		activity = Launch.startAndShow();
		pickPage(3);
		activity.findViewById(R.id.spreadtheapp_facebook).performClick();
		feedDialog(activity.getString(R.string.fb_i_find_dgems_usefull), AlertDialog.BUTTON_POSITIVE, R.string.fb_post_success);
		ViewGroup arcMenu = (ViewGroup) activity.findViewById(R.id.arc_menu);
		for (int item : new int[] { R.drawable.sms, R.drawable.mail, R.drawable.facebook, R.drawable.twitter }) {
			// Each of the four arc items is tapped after reopening the menu; none may start an
			// activity or show a dialog.
			arcMenu.getChildAt(arcMenu.getChildCount() - 1).performClick();
			activity.findViewById(item).performClick();
		}
		// A full second of looper time lets any delayed start post before checking that none came.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The latest dialog is still the spread page's one, closed by its button, so the arc
		// menu's feed item showed no new one.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// A page whose first load has not ended still shares the app's own link from the spread
		// page.
		activity = Launch.loading();
		activity.findViewById(R.id.spreadtheapp_twitter).performClick();
		assertEquals("http://www.dailyreflections.example", started().getData().getQueryParameter("url"));
	}

	@Test
	public void aboutPageTextsShowWithLinksThatOpen() throws Exception {
		start();
		pickPage(1);
		// For each about text, its first link span is clicked directly and must start a view of
		// that span's URL.
		for (int id : new int[] { R.id.tvAboutTheApp, R.id.tvAoutMsgrPhilip, R.id.tvAboutTheDeveloper }) {
			TextView text = (TextView) activity.findViewById(id);
			URLSpan link = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class)[0];
			link.onClick(text);
			assertEquals(link.getURL(), started().getDataString());
		}
	}

	@Test
	public void printSignatureLogsTheSigningKeysHash() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		byte[] key = { 1, 2, 3, 4 };
		// A four-byte key becomes the package's only signature, so the expected hash can be
		// computed here.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo("org.evrivex.dgems").signatures = new Signature[] { new Signature(key) };
		Util.getInstance().printSignature(context);
		// Base64.DEFAULT ends the encoding with a line break, and the logged message must carry it
		// too.
		String hash = Base64.encodeToString(MessageDigest.getInstance("SHA").digest(key), Base64.DEFAULT);
		// Only the last line logged under the tag DG is compared.
		assertEquals("KeyHash: " + hash, ShadowLog.getLogsForTag("DG").get(ShadowLog.getLogsForTag("DG").size() - 1).msg);
	}
}

package org.evrivex.dgems.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.evrivex.dgems.R;
import org.evrivex.dgems.SplashActivity;
import org.evrivex.dgems.util.Const;
import org.evrivex.dgems.util.Util;

/**
 * Service that posts the daily notification when the alarm is triggered by
 * hour and minute
 * 
 */
public class DGNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Util.getInstance().log("DGEMS", "called on create");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system restarts the service after killing it. In that
        // case no notification is posted, so a restart does not repeat the daily one.
        if (intent != null) {
            Util.getInstance().log("DGEMS", "service notification of dgems called from start_command");
            //Notification
            //Icon 
            int icon = R.drawable.ic_launcher;
            // Time to be displayed in notification panel, in this case
            // as soon as it is received.  
            long when = System.currentTimeMillis();  
            // Ticker text, displayed in status bar when the notification 
            // is received.  
            String tickerText = this.getString(R.string.notification_ticker_text); 
            // Title, displayed in notification panel.  
            String contentTitle = this.getString(R.string.notification_content_title);  
            // Text, displayed in notification panel.
            String contentText = this.getString(R.string.notification_content_text);
            //Intent to fired when notification is clicked by user
            Intent notificationIntent = new Intent(this, SplashActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent slot. FLAG_ONE_SHOT
            // lets it fire only once, which is why a new one is built on every start.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                    0, notificationIntent,
                    PendingIntent.FLAG_ONE_SHOT
                            | PendingIntent.FLAG_UPDATE_CURRENT);
            //NotificationManager
            NotificationManager mNotificationManager = (NotificationManager) this
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            //NotificationCompatBuilder
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                    this);
            notificationBuilder.setContentIntent(resultPendingIntent)
                    .setSmallIcon(icon)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setTicker(tickerText)
                    .setWhen(when)
                    .setAutoCancel(true);
            // A fixed id means a new notification replaces any that is still showing instead of
            // stacking.
            mNotificationManager.notify(Const.NOTIFICATION_ID, notificationBuilder.build());
        }
        // The default return lets the system restart the service with a null intent, which the
        // check above skips. Nothing here stops the service.
        return super.onStartCommand(intent, flags, startId);

    }
}

/*
 * On receiving a broadcast, reads the saved notification settings and, if they are enabled,
 * re-arms the daily notification alarm at the stored hour and minute.
 */
package org.evrivex.dgems.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.evrivex.dgems.data.DGNotification;
import org.evrivex.dgems.database.DBManager;
import org.evrivex.dgems.util.Const;
import org.evrivex.dgems.util.Util;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Both are shared singletons, taken when the receiver is constructed.
     */
    DBManager mDbManager = DBManager.getInstance();
    Util mUtil = Util.getInstance();

    @Override
    public void onReceive(Context context, Intent intent) {
        mUtil.log("DG", "system booted");
        scheduleAlarms(context);
    }

    private void scheduleAlarms(Context context) {
        DGNotification dgNotification = mDbManager
                .getDGNotification(context);

        // Only Const.TRUE enables the alarm; FALSE or UNDEFINED just logs that nothing was
        // scheduled.
        if (dgNotification.set == Const.TRUE) {
            mUtil.log("DG", "dg notification set after re-boot");
            mUtil.setNotificationAlarm(context, dgNotification.hour, dgNotification.minute);
        } else{
            mUtil.log("DG", "dg notification not set after re-boot");
        }
    }
}

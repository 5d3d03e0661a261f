/*
 * Receives the GCM broadcasts for the app. A registration result stores the new id, and an error
 * is only logged. Any other action counts as a push. It becomes a Lua 'notification' event when a
 * Corona activity exists. Otherwise it becomes a system notification whose tap starts
 * CoronaActivity carrying the push's extras.
 */
package com.qualetra.fgextension;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.google.android.gcm.GCMRegistrar;
import com.naef.jnlua.LuaState;

import java.util.Date;

public class FGLibGCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only this action is checked; every other action reaching this receiver is handled as a
        // push message.
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            String error = intent.getStringExtra("error");
            if (error != null) {
                System.out.println("--- !!! --- GCM registration failed: " + error);
            } else {
                // The stored id is what GCMRegistrar.getRegistrationId later returns, which lets
                // the app skip registering on its next start.
                GCMRegistrar.setRegistrationId(context, intent.getStringExtra("registration_id"));
            }
        } else if (CoronaEnvironment.getCoronaActivity() != null) {
            createAndSendCoronaEvent(intent, true);
        } else {
            // Request code 0 with FLAG_UPDATE_CURRENT makes a newer push overwrite the extras of
            // the earlier pending intent. Notify id 0 replaces the earlier notification, so only
            // the latest alert is shown and tapping it delivers that push.
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentText(intent.getStringExtra("alert"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, CoronaActivity.class).putExtras(intent), PendingIntent.FLAG_UPDATE_CURRENT))
                    .build();
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, notification);
        }
    }

    /**
     * active selects applicationState, "active" or "inactive". The method does nothing when no
     * Corona activity exists.
     */
    public static void createAndSendCoronaEvent(Intent intent, boolean active) {
        CoronaActivity myActivity = CoronaEnvironment.getCoronaActivity();
        if (myActivity == null) {
            return;
        }
        // A push without creationTime gets the current time in whole seconds, because the
        // millisecond clock is divided by 1000 and truncated.
        long creationTime = intent.getLongExtra("creationTime", new Date().getTime() / 1000);
        myActivity.getRuntimeTaskDispatcher().send(runtime -> {
            LuaState myLuaState = runtime.getLuaState();
            // The chunk reads its three values from ..., so the pushes below must come in the
            // order alert, state, time; call(3, 0) consumes them and the chunk together.
            myLuaState.load("local alert, state, time = ... Runtime:dispatchEvent({ name = 'notification', type = 'remote', " +
                    "sound = 'default', alert = alert, badge = 0, applicationState = state, custom = { creationTime = time } })", "notificationEvent");
            myLuaState.pushString(intent.getStringExtra("alert"));
            myLuaState.pushString(active ? "active" : "inactive");
            myLuaState.pushNumber(creationTime);
            myLuaState.call(3, 0);
        });
    }
}

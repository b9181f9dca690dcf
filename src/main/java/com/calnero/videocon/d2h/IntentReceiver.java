/*
 * Handles only the notification-opened action. It starts AJRJarvisSplash with every extra of the
 * push copied over, plus push_notification set to true.
 */
package com.calnero.videocon.d2h;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Push receiver: an opened notification starts the splash with the push extras. */
public class IntentReceiver extends BroadcastReceiver {

    static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            return;
        }
        Intent launch = new Intent(context, AJRJarvisSplash.class);
        if (intent.getExtras() != null) {
            launch.putExtras(intent.getExtras());
        }
        launch.putExtra("push_notification", true);
        // The context of a receiver is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(launch);
    }
}

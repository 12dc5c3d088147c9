/*
 * Posts a status-bar notification for a push entry that fires the given intent when tapped. The
 * pending-intent request code and the notification id both come from the title's hash code, so a
 * new push with the same title replaces the old one. Nothing is posted if either argument is null,
 * and any exception is swallowed.
 */
package com.lorvolia.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lorvolia.activities.R;
import com.lorvolia.plugin.library.to.PushEntity;

public class PushNotification {

  public static void notify(Context context, PushEntity push, Intent intent) {
    if (push != null && intent != null) {
      try {
        // Using the title's hash as the request code keeps the pending intents for different
        // titles apart.
        PendingIntent pIntent = PendingIntent.getActivity(context, push.title.hashCode(),
            intent, Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationManager nm = (NotificationManager) context
            .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification nf = new Notification(R.drawable.icon, push.title, System.currentTimeMillis());
        // Auto-cancel removes the notification once the user taps it.
        nf.flags |= Notification.FLAG_AUTO_CANCEL;

        // one id per title, so notifications with other titles are not replaced
        int notifyId = push.title.hashCode();

        nf.setLatestEventInfo(context, push.title, push.message, pIntent);
        nm.notify(notifyId, nf);
      } catch (Exception e) {
      }
    }
  }
}

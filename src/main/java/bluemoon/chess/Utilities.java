/*
 * Static helpers that schedule the repeating broadcast alarm and post or cancel notifications
 * keyed by an integer id, which callers set to the game id.
 */
package bluemoon.chess;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;

public class Utilities {
	public static void setAlarm(Context context,
			Class<?> broadcastReceiver, int inverval) {
		AlarmManager alarm = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent(context, broadcastReceiver);
		// FLAG_NO_CREATE returns null unless a matching broadcast intent (same receiver, request
		// code 0) already exists. The alarm is therefore scheduled only once, however often this
		// method is called.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_NO_CREATE);
		if (pendingIntent == null) {
			pendingIntent = PendingIntent.getBroadcast(context, 0,
					intent, 0);
			// RTC uses wall-clock time and does not wake the device. The first broadcast is due at
			// once, then one every interval milliseconds.
			alarm.setRepeating(AlarmManager.RTC,
					System.currentTimeMillis(), inverval, pendingIntent);
		}
	}

	public static void addNotification(Context context, int notificationId,
			String title, String content, Bundle data) {

		// Prepare intent which is triggered if the
		// notification is selected

		Notification.Builder mBuilder 
			= new Notification.Builder(context)
	        .setAutoCancel(true)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentText(content)
	        .setContentTitle(title)
	        .setVibrate(new long[] {1000, 1000, 1000, 1000, 1000})
	        .setLights(Color.GREEN, 3000, 3000);
		
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		mBuilder.setSound(alarmSound);

		Intent intent = new Intent(context, MainActivity.class);
		// SINGLE_TOP delivers the tap to a running MainActivity that is on top through
		// onNewIntent, instead of starting a new instance.
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtras(data);

		// Using the current time as the request code gives each notification its own pending
		// intent, so FLAG_UPDATE_CURRENT does not overwrite another notification's GameID extra.
		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, (int)System.currentTimeMillis(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);			

		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reusing an id replaces the notification already shown under it.
		mNotificationManager.notify(notificationId, mBuilder.build());			
	}

	public static void cancelNotification(Context context, int notificationId) {
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.cancel(notificationId);	    
	}
}

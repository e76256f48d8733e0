/*
 * Receives Google Cloud Messaging callbacks for the app: registration, unregistration, errors and
 * incoming push messages. When a registration id arrives it is saved through Util and, if a login
 * token already exists, sent to the server through ApiManager. Each incoming message is handled
 * inside a Flurry session. Messages with no push_type, or with push_type "1", become a status-bar
 * notification that opens MainActivity with the message's alarm_id as an extra.
 */
package eu.garmefen.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import eu.garmefen.util.Util;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Static counter that gives each posted notification its own id, so a new one does not replace
     * an earlier one; it starts again at 0 whenever the process is recreated.
     */
    private static int notificationId = 0;
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onError(Context context, String errorId) {
		Log.d(getClass().toString(), "onError"+errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.d("message", String.valueOf(intent.getStringExtra("message")));
		FlurryAgent.onStartSession(context, getResources().getString(R.string.flurry_key));
		// A message without push_type, or with push_type "1", is shown and counted in Flurry. Any
		// other type, for example "2", is only written to logcat before the session ends.
		if (!intent.getExtras().containsKey("push_type") || (intent.getExtras().containsKey("push_type") && "1".equals(intent.getStringExtra("push_type")))) {
		    generateNotification(getBaseContext(), intent.getStringExtra("message"),intent.getStringExtra("alarm_id"));
		    FlurryAgent.logEvent(getResources().getString(R.string.push_notification_received));
		}
		FlurryAgent.onEndSession(context);
	}

	@Override
	protected void onRegistered(Context context, String regId) {
		Log.d(getClass().toString(), regId+"onRegistered");
		
		// The id is read back from GCMRegistrar rather than taken from regId. A null or empty
		// result returns early and leaves Util.deviceId unchanged.
		String registrationId = GCMRegistrar.getRegistrationId(getApplicationContext()); 
		
		if (registrationId == null || registrationId.equals("")) return;
		Util.deviceId = registrationId;
		Util.saveDeviceId(Util.deviceId, getApplicationContext());
		Log.d("device id", Util.deviceId + " ");
		// The id is always saved locally, but it is sent to the server only when a non-empty login
		// token is present.
		if (Util.token != null && !Util.token.equals(""))
			ApiManager.setDeviceId(Util.deviceId, Util.token);
	}

	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.d(getClass().toString(), regId+"onUnregistered");
	}
	
	private static void generateNotification(Context context, String message, String alarmId) {
        int icon = R.drawable.icon;        
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        String title = context.getString(R.string.app_name);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.putExtra("alarm_id", alarmId);
        Uri notif = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        
        // NEW_TASK is required to start an activity from a non-activity context. CLEAR_TOP brings
        // an existing MainActivity forward by closing the activities above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A time-based request code keeps each PendingIntent separate. With flags 0, a matching
        // request code would reuse an existing PendingIntent, and its alarm_id extra would replace
        // this one.
        int requestID = (int) System.currentTimeMillis();
        PendingIntent intent =
                PendingIntent.getActivity(context, requestID, notificationIntent, 0);

        NotificationCompat.Builder notifBuilder;

        notifBuilder = new NotificationCompat.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(intent)
                .setWhen(when)
                .setSmallIcon(icon)
                .setSound(notif)
                .setTicker(message);
        Notification notification = notifBuilder.build();
        
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        int curId = notificationId++;
        notificationManager.notify(curId, notification);
    }
}

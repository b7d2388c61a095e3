/*
 * Base class that turns an alarm into a posted notification. `notify` creates a builder, lets the
 * subclass configure it, then attaches an activity content intent and a broadcast dismiss intent
 * before building and posting. Both pending intents use the alarm id as request code, so each
 * alarm reuses and updates its own pair. Subclasses may override the intent factories to change
 * which component is started.
 */
package notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.core.SDKAlarmDismissedReceiver;
import com.fenlavo.alarm.model.Channel;
import com.fenlavo.alarm.model.SDKAlarm;
import com.fenlavo.alarm.model.SDKAlarmWrapper;
import utils.Logger;
import utils.ParcelHelper;

public abstract class AlarmNotifier {

	  protected Intent createAlarmIntent(Context p_context,
                                         SDKAlarm p_alarm,
                                         Channel p_channel) {
	    // Starts the activity class registered with AlarmHelper, in a new task and clearing
	    // activities above an existing instance.
	    Intent intent = new Intent(p_context, AlarmHelper.getInstance().getActivityClass());
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    return intent;
	  }

	  @NonNull
	  protected PendingIntent createContentPendingIntent(final Context p_context,
                                                       final SDKAlarm p_alarm,
                                                       final Channel p_channel) {

	    final Intent intent = createAlarmIntent(p_context, p_alarm, p_channel);

	    int flag;
	    // From Android 12 (API 31) a pending intent must state its mutability, so FLAG_IMMUTABLE
	    // is added there.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
	      flag = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
	    } else {
	      flag = PendingIntent.FLAG_UPDATE_CURRENT;
	    }

	    // Same alarm id gives the same request code, so a later call updates the existing pending
	    // intent instead of adding one.
	    return PendingIntent.getActivity(p_context, p_alarm.getId(), intent, flag);
	  }

	  protected Intent createDismissIntent(Context p_context,
                                         SDKAlarm p_alarm,
                                         Channel p_channel) {
		  return new Intent(p_context, SDKAlarmDismissedReceiver.class);
	  }

	  @NonNull
	  protected PendingIntent createDismissPendingIntent(final Context p_context,
                                                       final SDKAlarm p_alarm,
                                                       final Channel p_channel) {

	    final Intent intent = createDismissIntent(p_context, p_alarm, p_channel);
	    // The alarm and channel travel as marshalled bytes so the dismiss receiver can rebuild
	    // both.
	    intent.putExtra("SDKAlarmWrapper", ParcelHelper.marshall(new SDKAlarmWrapper(p_alarm, p_channel)));

	    // FLAG_UPDATE_CURRENT, as for the content intent: the pin and the reminder of one alarm
	    // share the request code, and the later notification must carry its own channel.
	    int flags = PendingIntent.FLAG_UPDATE_CURRENT;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
	      flags |= PendingIntent.FLAG_IMMUTABLE;
	    }

	    // A broadcast, so swiping the notification away reaches SDKAlarmDismissedReceiver without
	    // opening UI.
	    return PendingIntent.getBroadcast(p_context, p_alarm.getId(), intent, flags);
	  }

	  /* -----------------------------------------------------
                                     CONFIGURE
     ----------------------------------------------------- */

	  protected abstract void configureBuilder(final AlarmNotificationBuilder p_builder,
                                             final SDKAlarm p_alarm,
                                             final Context p_context,
                                             final Channel p_channel);

	  /* -----------------------------------------------------
                                     NOTIFY
     ----------------------------------------------------- */

	  public void notify(final Context p_context,
                       final SDKAlarm p_alarm,
                       final Channel p_channel) {
		  Logger.log(TAG, "onNotify() alarm: " + p_alarm.describe(p_channel));

	    final AlarmNotificationBuilder builder = new AlarmNotificationBuilder(p_context);
	    // Runs before the intents are attached, so content or delete intents set by a subclass
	    // here are overwritten below.
	    configureBuilder(builder, p_alarm, p_context, p_channel);

	    final PendingIntent contentIntent = createContentPendingIntent(p_context, p_alarm, p_channel);
	    builder.setContentIntent(contentIntent);

	    final PendingIntent deleteIntent = createDismissPendingIntent(p_context, p_alarm, p_channel);
	    builder.setDeleteIntent(deleteIntent);

	    final Notification notification = builder.buildNotification();
	    // Posted under the id that configureBuilder set on the builder, or 0 if it set none.
	    builder.postNotification(notification);
	  }

	  // =================
	  // TAG
	  // =================

	  public static final String TAG = "n";

}

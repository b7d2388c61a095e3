/*
 * Builds and posts alarm notifications on top of NotificationCompat.Builder. Settings are first
 * stored in fields through chained setters, and `buildNotification` applies them all at once,
 * choosing sound, lights, vibration and icon by channel. On Android O and later it first creates
 * the four notification channels, once per process, guarded by a static flag. Posting goes through
 * the NotificationManager of the AlarmHelper singleton's context, not the context given to the
 * constructor.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.fenlavo.alarm.core.AlarmHelper;
import com.fenlavo.alarm.model.Channel;

public class AlarmNotificationBuilder extends NotificationCompat.Builder {

	/* -----------------------------------------------------
                                  STATIC FIELDS
       ----------------------------------------------------- */
	private static final long[] vibrationPattern = new long[]{500, 500, 250, 250, 250, 250, 250};

	/**
	 * Static, so it is shared by every builder in the process; once set, later `createChannels`
	 * calls with another ringtone or playSound change nothing.
	 */
	private static boolean channelsCreated = false;

	/* -----------------------------------------------------
                                  ATTRIBUTES
       ----------------------------------------------------- */

	@Nullable
	private Channel channel;

	/**
	 * Defaults to 0; only -1 skips `setColor`, so an unset field still applies color 0.
	 */
	@ColorInt
	private int accentColor;

	@Nullable
	private PendingIntent contentIntent;

	private PendingIntent deleteIntent;

	@DrawableRes
	private int normalIconRes;

	private String bodyText;

	/**
	 * Used by `postNotification`; stays 0 unless set.
	 */
	private int notificationId;

	/**
	 * When true the notification is ongoing and is not cancelled by a tap.
	 */
	private boolean alarmFlag;

	@DrawableRes
	private int pinIconRes;

	private String titleText;

	@Nullable
	private Uri ringtoneUri;

	@Nullable
	private Bitmap largeIcon;

	/**
	 * In this class it only switches vibration (for the reminder notification and channels); the
	 * sound is set either way.
	 */
	private boolean playSound = true;

	/* -----------------------------------------------------
                                  CONSTRUCTOR
       ----------------------------------------------------- */

	public AlarmNotificationBuilder(Context p_context) {
		// Starts on the reminder channel; `buildNotification` sets the channel id again from the
		// field, so `setChannel` later still takes effect.
		super(p_context, Channel.REMINDER.getId());
		this.channel = Channel.REMINDER;
	}

	/* -----------------------------------------------------
                                CREATE CHANNELS
       ----------------------------------------------------- */

	public static void createChannels(@Nullable Uri p_ringtoneUri, boolean playSound) {

		// Channels exist only from API 26; below that the notification's own sound, lights and
		// priority are used instead.
		if (channelsCreated || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		AlarmHelper instance = AlarmHelper.getInstance();
		NotificationManager notificationManager = (NotificationManager) instance.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);

		AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build();

		// With no ringtone given, the system's default notification sound is used.
		Uri ringtoneUri = p_ringtoneUri != null ? p_ringtoneUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		// REMINDER
		Channel reminderChannel = Channel.REMINDER;
		// Reminder: high importance, sound, red light, and vibration only when playSound is true.
		NotificationChannel reminder = new NotificationChannel(reminderChannel.getId(),
				reminderChannel.getTitle(), NotificationManager.IMPORTANCE_HIGH);
		reminder.setSound(ringtoneUri, audioAttributes);
		reminder.enableVibration(playSound);

		reminder.setDescription(reminderChannel.getDescription());
		reminder.enableLights(true);
		reminder.setLightColor(Color.RED);
		reminder.setVibrationPattern(vibrationPattern);
		reminder.setShowBadge(true);
		notificationManager.createNotificationChannel(reminder);

		// MESSAGE
		Channel messageChannel = Channel.MESSAGE;
		// Message: like the reminder channel but with no light color set.
		NotificationChannel message = new NotificationChannel(messageChannel.getId(),
				messageChannel.getTitle(), NotificationManager.IMPORTANCE_HIGH);
		message.setSound(ringtoneUri, audioAttributes);
		message.enableVibration(playSound);

		message.setDescription(messageChannel.getDescription());
		message.enableLights(true);
		message.setVibrationPattern(vibrationPattern);
		message.setShowBadge(true);
		notificationManager.createNotificationChannel(message);

		// PIN
		Channel pinChannel = Channel.PIN;
		// Pin and info channels are low importance, silent, without vibration or lights.
		NotificationChannel pin = new NotificationChannel(pinChannel.getId(),
				pinChannel.getTitle(), NotificationManager.IMPORTANCE_LOW);
		pin.setSound(null, null);
		pin.enableVibration(false);

		pin.setDescription(pinChannel.getDescription());
		pin.enableLights(false);
		pin.setShowBadge(true);
		notificationManager.createNotificationChannel(pin);

		// INFO
		Channel infoChannel = Channel.INFO;
		NotificationChannel info = new NotificationChannel(infoChannel.getId(),
				infoChannel.getTitle(), NotificationManager.IMPORTANCE_LOW);
		info.setSound(null, null);
		info.enableVibration(false);

		info.setDescription(infoChannel.getDescription());
		info.enableLights(false);
		info.setShowBadge(true);
		notificationManager.createNotificationChannel(info);

		// Set only after all four channels were created; if one creation throws, the next call
		// tries again.
		channelsCreated = true;
	}

	/* -----------------------------------------------------
                                   CANCELS
       ----------------------------------------------------- */

	public static void cancelNotification(Context context, int id) {
		// A null context makes this a no-op.
		if (context == null) {
			return;
		}
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(id);
	}

	/* -----------------------------------------------------
                                    BUILD
       ----------------------------------------------------- */

	public Notification buildNotification() {
		// Only the first call in the process decides the channels' ringtone and vibration.
		createChannels(ringtoneUri, playSound);

		Notification notification;

		// A null channel is treated as the reminder channel.
		Channel channel = this.channel != null ? this.channel : Channel.REMINDER;
		if (channel == Channel.REMINDER) {
			if (ringtoneUri == null) {
				// The default is written back to the field, so a second build reuses it.
				ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}

			setSound(ringtoneUri);
			// White light, 1000 ms on and 3000 ms off, as used before channels existed.
			setLights(Color.WHITE, 1000, 3000);
			if (playSound) {
				setVibrate(vibrationPattern);
			}

		}

		if (largeIcon != null) {
			setLargeIcon(largeIcon);
		}

		// Only the pin channel uses pinIconRes; every other channel uses normalIconRes.
		setSmallIcon(channel == Channel.PIN ? pinIconRes : normalIconRes);

		// -1 leaves the accent color unset
		if (accentColor != -1) {
			setColor(accentColor);
		}

		setChannelId(channel.getId());

		setWhen(System.currentTimeMillis());
		// Priority decides how intrusive the notification is on versions without channels.
		setPriority(NotificationCompat.PRIORITY_HIGH);

		setContentTitle(titleText);
		setContentText(bodyText);

		// The superclass methods are called directly because this class overrides setContentIntent
		// and setDeleteIntent to only store the intents.
		super.setContentIntent(contentIntent);
		super.setDeleteIntent(deleteIntent);
		// An alarm notification cannot be swiped away and stays after a tap; any other is removed
		// when tapped.
		setOngoing(alarmFlag);
		setAutoCancel(!alarmFlag);

		notification = build();

		return notification;
	}

	/* -----------------------------------------------------
                                  SETTERS
       ----------------------------------------------------- */

	public AlarmNotificationBuilder setPlaySound(boolean playSound) {
		this.playSound = playSound;
		return this;
	}


	public AlarmNotificationBuilder setChannel(@Nullable Channel channel) {
		this.channel = channel;
		return this;
	}

	public AlarmNotificationBuilder setAccentColor(int color) {
		this.accentColor = color;
		return this;
	}

	@Override
	public AlarmNotificationBuilder setContentIntent(@Nullable PendingIntent pendingIntent) {
		// Only stored here; `buildNotification` passes it to the superclass.
		this.contentIntent = pendingIntent;
		return this;
	}

	@Override
	public AlarmNotificationBuilder setDeleteIntent(PendingIntent pendingIntent) {
		this.deleteIntent = pendingIntent;
		return this;
	}

	public AlarmNotificationBuilder setNormalIconRes(@DrawableRes int drawableRes) {
		this.normalIconRes = drawableRes;
		return this;
	}

	public AlarmNotificationBuilder setBodyText(String p_text) {
		this.bodyText = p_text;
		return this;
	}

	public AlarmNotificationBuilder setNotificationId(int p_notificationId) {
		this.notificationId = p_notificationId;
		return this;
	}

	public AlarmNotificationBuilder setAlarmFlag(boolean p_flag) {
		this.alarmFlag = p_flag;
		return this;
	}

	public AlarmNotificationBuilder setPinIconRes(@DrawableRes int drawableRes) {
		this.pinIconRes = drawableRes;
		return this;
	}

	public AlarmNotificationBuilder setTitleText(String p_text) {
		this.titleText = p_text;
		return this;
	}

	/**
	 * Posting again with the same id replaces the notification already shown under it.
	 */
	public void postNotificationWithId(int notificationId, Notification p_notification) {
		AlarmHelper context = AlarmHelper.getInstance();
		NotificationManager notificationManager = (NotificationManager) context.getContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notificationId, p_notification);
	}

	public void postNotification(Notification p_notification) {
		// Uses the id from `setNotificationId`, or 0 if it was never set.
		postNotificationWithId(notificationId, p_notification);
	}

}

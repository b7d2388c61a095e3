/*
 * Callbacks for alarm state changes, triggering, dismissal, and a change to all alarms.
 */
package notification;

import com.fenlavo.alarm.model.SDKAlarm;

public interface AlarmListener {
	void onAlarmStateChanged(SDKAlarm alarm, boolean active);

	void onAlarmTriggered(SDKAlarm alarm, boolean hasVibrator);

	void onAlarmDismissed(SDKAlarm alarm);

	void onAllAlarmsChanged();
}

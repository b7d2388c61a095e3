package com.fenlavo.alarm.model

import android.os.Parcel
import android.os.Parcelable
import com.alravia.notewidgetold.R
import com.fenlavo.alarm.core.AlarmHelper

/**
 * The notification channels of the alarms: REMINDER and MESSAGE sound, PIN (the ongoing note) and
 * INFO are silent. Titles and descriptions are read through AlarmHelper's context.
 */
enum class Channel(private val channelId: String, private val titleRes: Int, private val descriptionRes: Int) : Parcelable {
    REMINDER("reminder", R.string.alarm_channel_reminder, R.string.alarm_channel_reminder_info),
    MESSAGE("message", R.string.alarm_channel_message, R.string.alarm_channel_message_info),
    PIN("pin", R.string.alarm_channel_pin, R.string.alarm_channel_pin_info),
    INFO("info", R.string.alarm_channel_info, R.string.alarm_channel_info_info);

    fun getId(): String = channelId

    fun getTitle(): CharSequence = AlarmHelper.getInstance().context.getText(titleRes)

    fun getDescription(): String = AlarmHelper.getInstance().context.getString(descriptionRes)

    override fun describeContents(): Int = 0

    /** Parcels carry the ordinal, as Frequency's do. */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(ordinal)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Channel> {
            override fun createFromParcel(source: Parcel): Channel = entries[source.readInt()]
            override fun newArray(size: Int): Array<Channel?> = arrayOfNulls(size)
        }
    }
}

/*
 * Bundles an SDKAlarm with a Channel so the pair can pass through a Parcel as one value.
 * writeToParcel writes the alarm and then the channel as nested parcelables. The Parcel
 * constructor, called by CREATOR, reads them back in the same order using each type's class
 * loader.
 */
package com.fenlavo.alarm.model;

import android.os.Parcel;
import android.os.Parcelable;

public class
SDKAlarmWrapper implements Parcelable {

    private SDKAlarm alarm;
    private Channel channel;

    /**
     * SDKAlarmWrapper
     */
    public
    SDKAlarmWrapper(SDKAlarm alarm, Channel channel) {
        this.alarm = alarm;
        this.channel = channel;
    }

    /**
     * @return Channel
     */
    public Channel
    getChannel() {
        return channel;
    }

    /**
     * @return SDKAlarm
     */
    public SDKAlarm
    getAlarm() {
        return alarm;
    }

    @Override
    public int
    describeContents() {
        return 0;
    }

    @Override
    public void
    writeToParcel(Parcel dest, int flags) {
        // The order must stay alarm first, then channel, to match the Parcel constructor.
        dest.writeParcelable(this.alarm, flags);
        dest.writeParcelable(this.channel, flags);
    }

    protected
    SDKAlarmWrapper(Parcel in) {
        this.alarm = in.readParcelable(SDKAlarm.class.getClassLoader());
        this.channel = in.readParcelable(Channel.class.getClassLoader());
    }

    public static final Creator<SDKAlarmWrapper> CREATOR = new Creator<SDKAlarmWrapper>() {
        @Override
        public SDKAlarmWrapper
        createFromParcel(Parcel source) {
            return new SDKAlarmWrapper(source);
        }

        @Override
        public SDKAlarmWrapper[]
        newArray(int size) {
            return new SDKAlarmWrapper[size];
        }
    };
}

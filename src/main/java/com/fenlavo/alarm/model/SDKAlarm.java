/*
 * Holds one alarm: its texts, trigger date, an optional daily window in beginsIn and endsIn, a
 * Frequency with its repeat step, enabled weekdays kept as an encoded string, a color, an optional
 * nested container item and Bundle extras. getNextAlarmTime hands the alarm to its Frequency,
 * which reads these fields back to compute the next trigger; isExpired builds on that for one-shot
 * alarms. The state is written to and read from JSON, with dates as text in DateFormats' default
 * format, and from a Parcel, whose write and read orders must match. merge copies the scheduling
 * and display fields from another alarm.
 */
package com.fenlavo.alarm.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.storage.DateFormats;
import app.json.JsonCodec;
import app.json.SerializableItem;
import app.json.Updatable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SDKAlarm extends SerializableItem implements Parcelable, Updatable<SDKAlarm> {

    // Fields

    protected int id;

    protected String title;
    protected String message;

    /**
     * The saved trigger time that every Frequency starts from; null makes getNextAlarmTime return
     * Frequency.DEFAULT.
     */
    protected Date date;
    /**
     * Window bounds for minute and hour repeats. getPeriodicallyAlarmTime uses their hours and
     * minutes, and returns -1 for a past date unless both are set.
     */
    protected Date beginsIn;
    protected Date endsIn;

    /**
     * Written to JSON and to the Parcel, and shown as pinned by describe; the scheduling code here
     * does not read it.
     */
    protected boolean ongoing;
    /**
     * Null counts as ONCE in getFrequency, but getNextAlarmTime reads the field directly and
     * returns DEFAULT for null.
     */
    protected Frequency frequency;

    /**
     * Step count in the frequency's unit (minutes, hours or days); DAILY and the periodic kinds
     * treat 0 as 1.
     */
    protected long repeatInt;
    /**
     * Only stored, merged and serialized by the code here.
     */
    protected long repeatCount;

    /**
     * Seven booleans encoded by JsonCodec, or null when unset; getWeekDaysList replaces null with
     * the default.
     */
    protected String weekDays;
    /**
     * Monday to Friday on and weekend off, in Monday-first order. getWeekDaysList returns a copy,
     * which the edit form may change.
     */
    private static final List<Boolean> defaultWeekDays =
            new ArrayList<>(Arrays.asList(true, true, true, true, true, false, false));

    protected int color;

    /**
     * Type name handed to JsonCodec.decode together with the container's JSON. The Parcel carries
     * only this name, not the container.
     */
    protected String containerName;
    protected SerializableItem container;

    /**
     * Created on the first getExtras call; it is parcelled but left out of JSON and merge.
     */
    protected Bundle extras;

    /**
     * Every instance gets an id on construction; parseJson or setId may replace it later.
     */
    public SDKAlarm() {
        super();
        ensureId();
    }

    /**
     * Leaves beginsIn and endsIn null, so a past date with MINUTELY or HOURLY yields -1 until both
     * are set.
     */
    public SDKAlarm(String title, String message, Date date, Frequency frequency) {
        this.title = title;
        this.message = message;
        this.date = date;
        this.frequency = frequency;
        ensureId();
    }

    /**
     * @return int - Returns id, generating a random one if it is not set yet
     */
    public int ensureId() {
        // A non-zero id is returned unchanged. Otherwise the most significant 64 bits of a random
        // UUID are narrowed to int, passed through Math.abs and stored.
        return id == 0 ? this.id = Math.abs((int) Math.abs(UUID.randomUUID()
                .getMostSignificantBits())) : this.id;
    }

    public void setOngoing(boolean ongoing) {
        this.ongoing = ongoing;
    }

    public boolean isOngoing() {
        return ongoing;
    }

    /**
     * @return Frequency, {@link Frequency#ONCE} when not set
     */
    public Frequency getFrequency() {
        // Writes ONCE into the field, so afterwards getNextAlarmTime sees ONCE rather than null.
        if (frequency == null) {
            frequency = Frequency.ONCE;
        }
        return frequency;
    }

    /**
     * @return String
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * @return int
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    // Schedule event

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * @return Date
     */
    public Date getDate() {
        return date;
    }

    public void setBeginsIn(Date from) {
        this.beginsIn = from;
    }

    /**
     * @return Date
     */
    public Date getBeginsIn() {
        return beginsIn;
    }

    public void setEndsIn(Date to) {
        this.endsIn = to;
    }

    /**
     * @return Date
     */
    public Date getEndsIn() {
        return endsIn;
    }

    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    /**
     * @param repeatInt long
     */
    public void setRepeatInt(long repeatInt) {
        this.repeatInt = repeatInt;
    }

    /**
     * @return long
     */
    public long getRepeatInt() {
        return repeatInt;
    }

    /**
     * @param weekDays array of the week days
     */
    public void setWeekDays(List<Boolean> weekDays) {
        // Any size other than seven clears the field, so getWeekDaysList falls back to the
        // Monday-to-Friday default.
        if (weekDays == null ||
                weekDays.size() != 7) {
            this.weekDays = null;
        } else {
            this.weekDays = JsonCodec.formatWeekDays(weekDays);
        }
    }

    /**
     * @return Week days
     */
    public List<Boolean> getWeekDaysList() {
        // WEEK_DAYS reads entry i as day i + 1, counting from Monday.
        List<Boolean> weekDays = JsonCodec.parseWeekDays(this.weekDays);
        if (weekDays == null ||
                weekDays.size() == 0) {
            return new ArrayList<>(defaultWeekDays);
        }
        return weekDays;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return String
     */
    public String
    getTitle() {
        return title;
    }

    /**
     * @return Bundle
     */
    public Bundle
    getExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    /**
     * Is expired
     */
    public boolean
    isExpired() {
        // Recurring alarms never count as expired. A ONCE alarm with no date does count as
        // expired, since getNextAlarmTime then gives -1.
        return getFrequency() == Frequency.ONCE
                && getNextAlarmTime() < System.currentTimeMillis();
    }

    /**
     * Get next event time
     */
    public long
    getNextAlarmTime() {
        // Example: frequency WEEKLY with a null date gives -1 without calling getTime, which needs
        // a date.
        return frequency != null && date != null ? frequency.getTime(this) : Frequency.DEFAULT;
    }

    // Json

    @Override
    public void
    parseJson(JSONObject jsonObject) {
        // Absent keys fall back to the opt defaults, so id, color and the repeat fields become 0
        // and the texts become empty strings. date, beginsIn, endsIn, frequency and container keep
        // their earlier values unless their keys are present.
        if (jsonObject == null) return;
        try {

            id = jsonObject.optInt("id");

            title = jsonObject.optString("title");
            message = jsonObject.optString("message");

            weekDays = jsonObject.optString("weekDays");
            color = jsonObject.optInt("color");

            repeatInt = jsonObject.optLong("repeatInt");
            repeatCount = jsonObject.optLong("repeatCount");

            String dateStr = jsonObject.optString("date");
            if (!TextUtils.isEmpty(dateStr)) {
                date = DateFormats.parse(dateStr, DateFormats.getDefaultFormat());
            }

            String beigsInStr = jsonObject.optString("beginsIn");
            if (!TextUtils.isEmpty(beigsInStr)) {
                beginsIn = DateFormats.parse(beigsInStr, DateFormats.getDefaultFormat());
            }

            String endsInStr = jsonObject.optString("endsIn");
            if (!TextUtils.isEmpty(endsInStr)) {
                endsIn = DateFormats.parse(endsInStr, DateFormats.getDefaultFormat());
            }

            ongoing = jsonObject.optBoolean("ongoing");

            String frequencyStr = jsonObject.optString("frequency");
            if (!TextUtils.isEmpty(frequencyStr)) {
                // valueOf takes the exact constant name, as toJson writes it. Any other text
                // throws IllegalArgumentException, which the JSONException handler below does not
                // catch.
                frequency = Frequency.valueOf(frequencyStr);
            }

            // Both keys must be present; the name picks the type that JsonCodec decodes into.
            if (jsonObject.has("container") && jsonObject.has("container_name")) {
                containerName = jsonObject.getString("container_name");
                container = JsonCodec.decode(jsonObject.getString("container"), containerName);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject
    toJson() {
        // org.json drops a key whose value is null, so unset texts and dates are simply left out.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("id", id);

            jsonObject.put("title", title);
            jsonObject.put("message", message);

            // Replaced below by the formatted text when date is non-null, so parseJson can read it
            // back with the same format.
            jsonObject.put("date", date);
            jsonObject.put("frequency", frequency);

            jsonObject.put("weekDays", weekDays);
            jsonObject.put("color", color);

            jsonObject.put("repeatInt", repeatInt);
            jsonObject.put("repeatCount", repeatCount);

            jsonObject.put("ongoing", ongoing);

            if (date != null) {
                jsonObject.put("date", DateFormats.format(date, DateFormats.getDefaultFormat()));
            }

            if (beginsIn != null) {
                jsonObject.put("beginsIn", DateFormats.format(beginsIn, DateFormats.getDefaultFormat()));
            }

            if (endsIn != null) {
                jsonObject.put("endsIn", DateFormats.format(endsIn, DateFormats.getDefaultFormat()));
            }

            if (container != null) {
                jsonObject.put("container", container.toJson());
                jsonObject.put("container_name", containerName);
            }

        } catch (Throwable t) {
            // Any failure is printed, and the object built so far is returned.
            t.printStackTrace();
        }
        return jsonObject;
    }

    public String
    toJsonString() {
        // Stays null if building or printing the JSON fails.
        String description = null;
        try {
            description = toJson().toString();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        return description;
    }

    public String
    describe(Channel channel) {
        String description;
        // The container part is empty when there is no container.
        description = container == null ? ""
                : "container=" + container.toString();

        return "Alarm{"
                + "id='" + id
                + "', date='" + date
                + "', pinned='" + ongoing
                + "', frequency='" + frequency
                + ", weekDays='" + weekDays
                + ", title='" + title
                + ", message='" + message
                + ", color='" + color
                + ", channel='" + channel + "'"
                + description + "'}";
    }

    public String
    getDateText() {
        // Returns the date in display format, or an empty string when there is no date.
        return date != null ? DateFormats.format(date, DateFormats.getDisplayFormat()) : "";
    }

    // Updatable

    @Override
    public void
    merge(SDKAlarm newAlarm) {
        // A null argument leaves this alarm unchanged; container, containerName and extras are
        // never copied.
        if (newAlarm == null) return;
        // The id is copied as well, so this alarm takes on the other alarm's identity.
        this.id = newAlarm.id;

        this.title = newAlarm.title;
        this.message = newAlarm.message;

        this.date = newAlarm.date;

        this.beginsIn = newAlarm.beginsIn;
        this.endsIn = newAlarm.endsIn;

        this.ongoing = newAlarm.ongoing;

        this.repeatInt = newAlarm.repeatInt;
        this.repeatCount = newAlarm.repeatCount;

        this.frequency = newAlarm.frequency;

        this.weekDays = newAlarm.weekDays;
        this.color = newAlarm.color;
    }

    // Parcelable

    @Override
    public int
    describeContents() {
        return 0;
    }

    @Override
    public void
    writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, since a Parcel has no
        // keys.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.message);
        // -1 stands for a null Date and is read back as null.
        dest.writeLong(this.date != null ? this.date.getTime() : -1);
        dest.writeLong(this.beginsIn != null ? this.beginsIn.getTime() : -1);
        dest.writeLong(this.endsIn != null ? this.endsIn.getTime() : -1);
        dest.writeByte((byte) (this.ongoing ? 1 : 0));
        dest.writeLong(this.repeatInt);
        dest.writeLong(this.repeatCount);
        dest.writeParcelable(this.frequency, flags);
        dest.writeString(this.weekDays);
        dest.writeInt(this.color);
        dest.writeString(this.containerName);
        dest.writeBundle(this.extras);
    }

    protected
    SDKAlarm(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.message = in.readString();
        long tmpDate = in.readLong();
        this.date = tmpDate == -1 ? null : new Date(tmpDate);
        long tmpBeginsIn = in.readLong();
        this.beginsIn = tmpBeginsIn == -1 ? null : new Date(tmpBeginsIn);
        long tmpEndsIn = in.readLong();
        this.endsIn = tmpEndsIn == -1 ? null : new Date(tmpEndsIn);
        this.ongoing = in.readByte() != 0;
        this.repeatInt = in.readLong();
        this.repeatCount = in.readLong();
        // Goes through Frequency.CREATOR, which reads the ordinal that Frequency.writeToParcel
        // wrote.
        this.frequency = in.readParcelable(Frequency.class.getClassLoader());
        this.weekDays = in.readString();
        this.color = in.readInt();
        this.containerName = in.readString();
        this.extras = in.readBundle();
    }

    public static final Creator<SDKAlarm> CREATOR = new Creator<SDKAlarm>() {
        @Override
        public SDKAlarm
        createFromParcel(Parcel source) {
            return new SDKAlarm(source);
        }

        @Override
        public SDKAlarm[]
        newArray(int size) {
            return new SDKAlarm[size];
        }
    };
}

/*
 * Stores a scheduled alarm together with the home-screen widget it belongs to, and converts it to
 * and from a JSONObject that uses numeric string keys "1" to "18". parseJson and toJson are mirror
 * images: plain fields map to keys "1" to "12", the optional container object uses "13" and "14",
 * and the widget data nested under "15" travels between JSON and the inherited extras bundle
 * through the three setter/getter pairs. fromJson builds an alarm from a JSON string. Both
 * directions log and swallow errors, so a failure part-way leaves an object filled only up to that
 * point.
 */
package com.alravia.notewidgetold.model.database;

import android.text.TextUtils;

import com.fenlavo.alarm.model.Frequency;
import com.fenlavo.alarm.model.SDKAlarm;

import java.util.Date;

import app.json.JsonCodec;

import org.json.JSONObject;

import app.storage.DateFormats;
import app.storage.ErrorLogger;

public class Alarm extends SDKAlarm {

    /**
     * Keys inside the extras bundle. The JSON form does not use these names; it stores the same
     * three values as "16", "17" and "18" under "15".
     */
    private static final String KEY_ITEM_ID = "item_id";
    private static final String KEY_PAGE_NUMBER = "page_number";
    private static final String KEY_APP_WIDGET_ID = "appWidgetId";

    public Alarm() {
        super();
    }

    public Alarm(String title, String message, Date date, Frequency frequency) {
        super(title, message, date, frequency);
    }

    @Override
    public void parseJson(JSONObject js) {
        if (js != null) {
            try {
                // The opt* reads overwrite every field even when its key is absent: ints and longs
                // become 0, strings become "" and booleans false. Earlier values are not kept.
                id = js.optInt("1");
                title = js.optString("2");
                message = js.optString("3");
                weekDays = js.optString("9");
                color = js.optInt("10");
                repeatInt = js.optLong("11");
                repeatCount = js.optInt("12");
                String date_str = js.optString("4");
                // Date keys hold strings in the default date format. An empty or missing value
                // skips the parse, so the date field keeps whatever it held before.
                if (!TextUtils.isEmpty(date_str)) {
                    date = DateFormats.parse(date_str, DateFormats.getDefaultFormat());
                }
                String alarm_in_str = js.optString("5");
                if (!TextUtils.isEmpty(alarm_in_str)) {
                    beginsIn = DateFormats.parse(alarm_in_str, DateFormats.getDefaultFormat());
                }
                String alarm_ex_str = js.optString("6");
                if (!TextUtils.isEmpty(alarm_ex_str)) {
                    endsIn = DateFormats.parse(alarm_ex_str, DateFormats.getDefaultFormat());
                }
                ongoing = js.optBoolean("7");
                String repeatStr = js.optString("8");
                if (!TextUtils.isEmpty(repeatStr)) {
                    // valueOf throws on an unknown name. The outer catch then stops the parse
                    // here, so the container and the widget extras stay unread.
                    frequency = Frequency.valueOf(repeatStr);
                }
                // The container is decoded only when both keys are present, because "14" names the
                // type that JsonCodec.decode needs for the string in "13".
                if (js.has("13") && js.has("14")) {
                    containerName = js.getString("14");
                    container = JsonCodec.decode(js.getString("13"), containerName);
                }
                final JSONObject extras = js.optJSONObject("15");
                if (extras != null) {
                    // A missing inner key still writes 0 into the bundle through the setters
                    // below.
                    final int item_id = extras.optInt("16");
                    final int app_widget_id = extras.optInt("17");
                    final int page_number = extras.optInt("18");
                    setItemId(item_id);
                    setAppWidgetId(app_widget_id);
                    setPageNumber(page_number);
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject js = new JSONObject();
        try {
            // The raw date put under "4" here is replaced further down by its formatted string
            // whenever date is non-null, so readers always get the string form that parseJson
            // expects.
            js.put("1", id);
            js.put("2", title);
            js.put("3", message);
            js.put("4", date);
            js.put("8", frequency);
            js.put("9", weekDays);
            js.put("10", color);
            js.put("11", repeatInt);
            js.put("12", repeatCount);
            js.put("7", ongoing);


            if (date != null) {
                js.put("4", DateFormats.format(date, DateFormats.getDefaultFormat()));
            }

            if (beginsIn != null) {
                js.put("5", DateFormats.format(beginsIn, DateFormats.getDefaultFormat()));
            }

            if (endsIn != null) {
                js.put("6", DateFormats.format(endsIn, DateFormats.getDefaultFormat()));
            }
            if (container != null) {
                js.put("13", container.toJson());
                js.put("14", containerName);
            }
            if (extras != null) {
                final int item_id = getItemId();
                final int app_widget_id = getAppWidgetId();
                final int page_number = getPageNumber();
                final JSONObject extras = new JSONObject();
                extras.put("16", item_id);
                extras.put("17", app_widget_id);
                extras.put("18", page_number);
                js.put("15", extras);
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }

        return js;
    }

    /**
     * Every value other than Frequency.ONCE counts as repeating, and that includes a null
     * frequency.
     */
    public boolean isRepeating() {
        return frequency != Frequency.ONCE;
    }

    @Override
    public String toString() {
        return "Alarm{" +
                "id=" + id +
                ", bundle=" + extras +
                '}';
    }

    /**
     * Returns null for a null or empty string, or when the text is not valid JSON. Errors inside
     * parseJson are logged there and still return the partly filled alarm.
     */
    public static Alarm fromJson(String s) {
        Alarm al = null;
        if (!TextUtils.isEmpty(s)) {
            try {
                JSONObject js = new JSONObject(s);
                al = new Alarm();
                al.parseJson(js);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return al;
    }

    public void setItemId(int itemId) {
        getExtras().putInt(KEY_ITEM_ID, itemId);
    }

    /**
     * The getters read the bundle field directly and return 0 when the key was never set. The
     * setters write through getExtras().
     */
    public int getItemId() {
        return extras.getInt(KEY_ITEM_ID, 0);
    }

    public void setPageNumber(int pageNumber) {
        getExtras().putInt(KEY_PAGE_NUMBER, pageNumber);
    }

    public int getPageNumber() {
        return extras.getInt(KEY_PAGE_NUMBER, 0);
    }

    public void setAppWidgetId(int appWidgetId) {
        getExtras().putInt(KEY_APP_WIDGET_ID, appWidgetId);
    }

    public int getAppWidgetId() {
        return extras.getInt(KEY_APP_WIDGET_ID, 0);
    }
}

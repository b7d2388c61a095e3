package com.alravia.notewidgetold.model.database;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row of a page table: its id, the item text, the value (0 unchecked, any other value checked),
 * the date it was saved and its alarm as JSON.
 */
public class Note {

    private final int itemId;
    private String title;
    private final int value;
    private final String date;
    private String alarm;

    public Note(int itemId, String title, int value, String date, String alarm) {
        this.itemId = itemId;
        this.title = title;
        this.value = value;
        this.date = date;
        this.alarm = alarm;
    }

    /**
     * The row of a backup file's JSON; its id is not kept (restoring gives new rows).
     */
    public Note(JSONObject json) {
        this(0, json.optString("text"), json.optInt("value"), json.optString("date", null), json.optString("alarm", null));
    }

    public int getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public int getColor() {
        return value;
    }

    public boolean isChecked() {
        return value != 0;
    }

    public String getDate() {
        return date;
    }

    public String getAlarm() {
        return alarm;
    }

    public void setAlarm(String alarm) {
        this.alarm = alarm;
    }

    public void clearText() {
        title = "";
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("text", title);
        json.put("value", value);
        json.putOpt("date", date);
        json.putOpt("alarm", alarm);
        return json;
    }
}

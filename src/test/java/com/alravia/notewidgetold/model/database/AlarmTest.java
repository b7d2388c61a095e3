/*
 * Round-trips a fully set Alarm through toJson() and fromJson(). It checks that every field comes
 * back and that the JSON uses numeric keys, with the item extras in a nested object.
 */
package com.alravia.notewidgetold.model.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlavo.alarm.model.Frequency;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmTest {

    @Test
    public void numericKeyJsonKeepsEveryFieldAndTheItemExtras() throws Exception {
        // The stored format has whole seconds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        List<Boolean> days = Arrays.asList(true, false, true, false, true, false, false);
        Alarm alarm = new Alarm("Shopping", "Buy milk", new Date(now), Frequency.MINUTELY);
        alarm.setId(42);
        // One hour either side of the alarm date: 3_600_000 ms.
        alarm.setBeginsIn(new Date(now - 3_600_000));
        alarm.setEndsIn(new Date(now + 3_600_000));
        alarm.setOngoing(true);
        alarm.setRepeatInt(15);
        alarm.setWeekDays(days);
        alarm.setColor(2);
        alarm.setItemId(7);
        alarm.setAppWidgetId(12);
        alarm.setPageNumber(3);

        JSONObject json = alarm.toJson();
        // Key 8 holds the frequency by its enum name. Key 15 is a nested object whose key 17 holds
        // the widget id.
        assertEquals("MINUTELY", json.getString("8"));
        assertEquals(12, json.getJSONObject("15").getInt("17"));

        Alarm back = Alarm.fromJson(json.toString());
        assertEquals(42, back.getId());
        assertEquals("Shopping", back.getTitle());
        assertEquals("Buy milk", back.getMessage());
        // The time was cut to whole seconds above, so 12_345 ms would have become 12_000 ms.
        // Nothing is lost in the round trip.
        assertEquals(now, back.getDate().getTime());
        assertEquals(now - 3_600_000, back.getBeginsIn().getTime());
        assertEquals(now + 3_600_000, back.getEndsIn().getTime());
        assertTrue(back.isOngoing());
        assertEquals(Frequency.MINUTELY, back.getFrequency());
        assertEquals(15, back.getRepeatInt());
        // The seven weekday flags come back as the same list.
        assertEquals(days, back.getWeekDaysList());
        assertEquals(2, back.getColor());
        assertEquals(7, back.getItemId());
        assertEquals(12, back.getAppWidgetId());
        assertEquals(3, back.getPageNumber());
    }
}

/*
 * Adapter that turns a list of AlarmItem into rows, each a TextView showing the item's title and
 * recolored when a color is supplied. It keeps the caller's list by reference, so getAlarms and
 * the rows both read that same list. After the caller changes the list, notifyDataSetChanged is
 * needed for the rows to update.
 */
package com.fenlavo.alarm.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fenlavo.alarm.model.AlarmItem;

import java.util.ArrayList;
import java.util.List;

import app.res.LayoutRes;

public class AlarmListAdapter extends BaseAdapter implements Filterable {

    /**
     * The constructor replaces this initial empty list with the list it is given.
     */
    private List<AlarmItem> alarms = new ArrayList<>();

    /**
     * -1 means the layout's own text color is kept.
     */
    private int textColor;

    public AlarmListAdapter(List<AlarmItem> alarms, int textColor) {
        this.alarms = alarms;
        this.textColor = textColor;
    }

    @Override
    public AlarmItem getItem(int position) {
        return alarms.get(position);
    }

    public List<AlarmItem> getAlarms() {
        return alarms;
    }

    @Override
    public int getCount() {
        return alarms.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                return null;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

            }
        };
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position, so an item's ID changes when items before it are added or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Recycles convertView when one is passed in and inflates a new row only the first time.
        if (view == null) {
            Context context = parent.getContext();
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(LayoutRes.alarmListItem, parent, false);
        }
        // The row layout's root must be a TextView for this cast to succeed.
        TextView textView = (TextView) view;
        AlarmItem alarm = getItem(position);
        textView.setText(alarm.getTitle());
        // -1 is the same int as opaque white (0xFFFFFFFF), so that color leaves the layout's color
        // in place.
        if (textColor != -1) {
            textView.setTextColor(textColor);
        }
        return view;
    }
}

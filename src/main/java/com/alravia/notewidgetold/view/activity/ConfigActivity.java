/*
 * Widget configuration screen that lists every WidgetTheme constant and saves the one the user
 * taps for the widget id received in the launch intent. A cancelled result is set first, so
 * leaving the screen without choosing reports cancellation. A tap stores the theme's ordinal in
 * the widget preferences, returns RESULT_OK with the same id, and refreshes the widget.
 * StyleAdapter has no list of its own: row positions are indexes into WidgetTheme.values().
 */
package com.alravia.notewidgetold.view.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alravia.notewidgetold.R;

import app.base.AppInitializer;
import app.core.AppCore;
import recycler.BaseRecyclerAdapter;
import recycler.BaseViewHolder;
import recycler.OnItemClickListener;
import app.widget.theme.WidgetTheme;

/**
 * Lets the user choose a style for a widget.
 */
public class ConfigActivity extends WidgetConfigActivity {

    /**
     * Carries the widget id extra. It is built once and reused for both the cancelled and the OK
     * result, so the host always gets the id back.
     */
    private Intent resultIntent;

    private final StyleAdapter styleAdapter = new StyleAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 首先设置结果为取消,这事先执行,避免因不小心退出程序
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // 假如没有widgetid,便结束activity
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() only schedules closing, so the setup below still runs with the invalid id.
            finish();
        }
        resultIntent = new Intent();
        resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Setting this before any UI is built means a back press or a crash before a choice is
        // reported to the host as a cancel.
        setResult(RESULT_CANCELED, resultIntent);
        setContentView(R.layout.activity_choice_of_style);
        RecyclerView styleRecyclerview = findViewById(R.id.style_recyclerview);
        styleRecyclerview.setLayoutManager(new LinearLayoutManager(this));
        // The listener must be set before the adapter is attached, because each holder copies it
        // when it is created in onCreateViewHolder.
        styleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final WidgetTheme style = styleAdapter.getStyle(position);
                saveStyleAndFinish(style);
            }
        });
        styleRecyclerview.setAdapter(styleAdapter);
    }

    @Override
    protected void setupBackground() {
    }

    @Override
    protected void setupToolbar() {
    }

    private void saveStyleAndFinish(WidgetTheme widgetStyle) {
        // 储存新的风格设置
        AppInitializer.getCoreAs(AppCore.class).getWidgetPrefs().setWidgetColor(appWidgetId, widgetStyle.ordinal());
        setResult(RESULT_OK, resultIntent);
        finish();
        // The widget is refreshed after the new color has been saved, so it redraws with the
        // chosen theme.
        refreshWidget();

        Toast toast = Toast.makeText(this, getResources().getString(R.string.drag_widget), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static class StyleAdapter extends BaseRecyclerAdapter<StyleViewHolder> {

        @Override
        public void onBindViewHolder(StyleViewHolder holder, int position) {
            final WidgetTheme style = getStyle(position);
            holder.bind(style);
        }

        public WidgetTheme getStyle(int position) {
            // Position 0 is the first declared constant. Positions run up to values().length - 1,
            // which matches getItemCount.
            return WidgetTheme.values()[position];
        }

        @Override
        public StyleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            final View v = LayoutInflater.from(context).inflate(R.layout.viewholder_style, parent, false);
            return new StyleViewHolder(v).withClickListener(getOnItemClickListener());
        }

        @Override
        public int getItemCount() {
            return WidgetTheme.values().length;
        }
    }

    private static class StyleViewHolder extends BaseViewHolder {

        private final ImageView imageView;
        private final TextView textView;

        public StyleViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.style_imageview);
            textView = v.findViewById(R.id.style_textview);
        }

        public void bind(WidgetTheme style) {
            Context context = itemView.getContext();
            // Glide loads the preview image asynchronously from the theme's image resource. The
            // label is set from its string resource.
            Glide.with(context)
                    .load(style.imageRes)
                    .into(imageView);
            textView.setText(style.textRes);
        }

    }
}

/*
 * Font-size screen for one widget. It reads the stored size and shows it both in a label and on a
 * seek bar with a maximum of 150. Each progress change updates the label text and the label's own
 * text size as a preview, and saves the size to the widget preferences straight away. RESULT_OK is
 * set unconditionally.
 */
package com.alravia.notewidgetold.view.activity.settings;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alravia.notewidgetold.R;
import com.alravia.notewidgetold.view.activity.WidgetConfigActivity;

public class FontSizeActivity extends WidgetConfigActivity {
    private SeekBar sizeSeekBar;
    private TextView sizeLabel;
    private int fontSize;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font_layout);
        // Find the widget id from the intent.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // A missing extra leaves INVALID_APPWIDGET_ID, which is still used below for the read
            // and for every save.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        fontSize = getAppCore().getWidgetPrefs().getFontSize(appWidgetId);
        sizeLabel = findViewById(R.id.text_volume);
        final String label = getResources().getString(R.string.font_height);
        sizeLabel.setText(label + " " + fontSize);
        sizeSeekBar = findViewById(R.id.font_progress_bar);
        // The maximum has to be set first, otherwise sizes above the default maximum get clamped.
        sizeSeekBar.setMax(150);
        // A stored size above 150 is clamped on the bar only. The preference stays unchanged until
        // the user moves the bar.
        sizeSeekBar.setProgress(fontSize);
        // The listener is attached after the initial setProgress, so the seeding does not trigger
        // a save.
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                fontSize = sizeSeekBar.getProgress();
                sizeLabel.setText(label + " " + fontSize);
                // TextView.setTextSize(float) takes sp units, so the preview scales with the
                // user's font-scale setting. At progress 0 the label text shrinks to nothing.
                sizeLabel.setTextSize(fontSize);
                getAppCore().getWidgetPrefs().setFontSize(appWidgetId, fontSize);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        setResult(RESULT_OK);
    }


}

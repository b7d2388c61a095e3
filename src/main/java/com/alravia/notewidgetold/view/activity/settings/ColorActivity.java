/*
 * Font-color picker for one widget. It reads the stored font color, seeds the picker wheel, the
 * saturation/value bar, the opacity bar and a preview text with it, and registers itself as the
 * change listener. Every change is written to the widget preferences at once, so nothing is saved
 * on exit. RESULT_OK is set unconditionally, and there is no cancel path that restores the old
 * color.
 */
package com.alravia.notewidgetold.view.activity.settings;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.alravia.notewidgetold.R;
import com.alravia.notewidgetold.view.activity.WidgetConfigActivity;

public class ColorActivity extends WidgetConfigActivity implements ColorPicker.OnColorChangedListener {

    private ColorPicker colorPicker;

    private TextView previewText;
    private SVBar svBar;
    private OpacityBar opacityBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The fallback 0 equals AppWidgetManager.INVALID_APPWIDGET_ID, but unlike
            // ConfigActivity this screen does not check for it.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        // 准备显示值
        int color = getAppCore().getWidgetPrefs().getFontColor(appWidgetId);
        colorPicker = findViewById(R.id.picker);
        svBar = findViewById(R.id.svbar);
        opacityBar = findViewById(R.id.opacitybar);
        previewText = findViewById(R.id.textTest);
        previewText.setTextColor(color);
        // The bars are attached before the colors are set, so that the picker and both bars start
        // from the stored color.
        colorPicker.addSVBar(svBar);
        colorPicker.addOpacityBar(opacityBar);
        colorPicker.setOnColorChangedListener(this);
        // The old center color keeps the stored color visible for comparison while the user picks
        // a new one.
        colorPicker.setOldCenterColor(color);
        opacityBar.setColor(color);
        svBar.setColor(color);
        colorPicker.setColor(color);
        setResult(RESULT_OK);
    }

    @Override
    public void onColorChanged(int color) {
        // The color is read back from the picker rather than from the parameter, and it is
        // persisted on every change event.
        previewText.setTextColor(colorPicker.getColor());
        getAppCore().getWidgetPrefs().setFontColor(appWidgetId, colorPicker.getColor());
    }

}

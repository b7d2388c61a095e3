/*
 * Settings hub for a single widget, identified by the id in the launch intent. The style,
 * font-size and font-color rows open ConfigActivity, FontSizeActivity and ColorActivity, passing
 * the same widget id. The single-line, delete-on-fling and numbering toggles write to the
 * preferences directly, and reset clears the stored item style. refreshValues rereads all shown
 * values in onResume, so changes made in a child screen appear on return. onPause notifies the
 * widget of changes.
 */
package com.alravia.notewidgetold.view.activity.settings;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.fenlavo.common.view.widget.CheckedTitleButton;
import com.fenlavo.common.view.widget.CircleCheckBox;
import com.alravia.notewidgetold.R;
import com.alravia.notewidgetold.view.activity.ConfigActivity;
import com.alravia.notewidgetold.view.activity.WidgetConfigActivity;

import text.LabelSet;

public class SettingsActivity extends WidgetConfigActivity implements View.OnClickListener {

    private CheckedTitleButton textSizeButton;
    private CheckedTitleButton textColorButton;
    private CheckedTitleButton singleLineButton;
    private CheckedTitleButton deleteOnFlyButton;
    private CheckedTitleButton numerateButton;
    private CheckedTitleButton resetButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The fallback 0 equals INVALID_APPWIDGET_ID, so a missing extra is caught by the
            // check below.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
        }
        // 假如没有widgetid,便结束activity
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // finish() does not return, so initViews still runs before the activity closes.
            finish();
        }
        initViews();
    }

    @Override
    protected void onPause() {
        // This runs on every pause, including when a child settings screen opens on top. The
        // widget therefore sees changes made here before the next screen appears.
        notifyWidgetChanged();
        super.onPause();
    }

    private void initViews() {
        final CheckedTitleButton styleButton = findViewById(R.id.style_button);
        textSizeButton = findViewById(R.id.text_size_button);
        textColorButton = findViewById(R.id.text_color_button);
        singleLineButton = findViewById(R.id.single_line_button);
        deleteOnFlyButton = findViewById(R.id.delete_runtime);
        numerateButton = findViewById(R.id.numeric_checkbox);
        resetButton = findViewById(R.id.reset_settings);

        int checkedColor = getAppCore().getData().getPalette().getColor(R.color.tag_color_selected_night);
        int uncheckedColor = getAppCore().getData().getPalette().getColor(R.color.tag_color_deselected_night);

        final LabelSet labels = getAppCore().getLabels();

        // The style row shows the same label checked and unchecked, and it acts only as a click
        // target.
        styleButton.setShadowEnabled(false).setCheckBoxState(true, true, false).setLabels(labels.checkedLabel, labels.checkedLabel, 20.0F, checkedColor, uncheckedColor).setTitleText(R.string.choose_a_style);
        // The labels start empty; refreshValues fills in the current size as the checkbox text.
        textSizeButton.setShadowEnabled(false).setCheckBoxState(true, true, false).setLabels("", "", 20.0F, checkedColor, uncheckedColor).setTitleText(R.string.font_size);
        textColorButton.setShadowEnabled(false).setCheckBoxState(true, true, false).setTitleText(R.string.font_color);
        singleLineButton.setShadowEnabled(false).setCheckBoxState(true, true, false).setTitleText(R.string.single_line).getCheckBox().setLabelStyle(labels.uncheckedLabel, "", 20.0F, 0, uncheckedColor, checkedColor, Color.GRAY);
        deleteOnFlyButton.setShadowEnabled(false).setCheckBoxState(true, true, false).setTitleText(R.string.delete_on_fly).getCheckBox().setLabelStyle(labels.uncheckedLabel, "", 20.0F, 0, uncheckedColor, checkedColor, Color.GRAY);
        numerateButton.setShadowEnabled(false).setCheckBoxState(true, true, false).setTitleText(R.string.numerate_items).getCheckBox().setLabelStyle(labels.uncheckedLabel, "", 20.0F, 0, uncheckedColor, checkedColor, Color.GRAY);
        resetButton.setShadowEnabled(false).setCheckBoxState(true, true, false).setTitleText(R.string.reset_settings).getCheckBox().setLabels(labels.resetLabel, labels.resetLabel, 20.0F, checkedColor, uncheckedColor);

        styleButton.setOnClickListener(this);
        textSizeButton.setOnClickListener(this);
        textColorButton.setOnClickListener(this);
        singleLineButton.setOnCheckedChangeListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CircleCheckBox cb, boolean checked) {
                if (checked) {
                    // Single-line mode is encoded as an item height of -1, and unchecking stores
                    // 0. refreshValues treats only -1 as single-line, so any other stored height
                    // shows as unchecked.
                    getAppCore().getWidgetPrefs().setItemHeight(appWidgetId, -1);
                } else {
                    getAppCore().getWidgetPrefs().setItemHeight(appWidgetId, 0);
                }
                // Only this toggle refreshes the widget immediately. Changes from the other two
                // reach it through notifyWidgetChanged in onPause.
                refreshWidget();
            }
        });
        deleteOnFlyButton.setOnCheckedChangeListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CircleCheckBox cb, boolean checked) {
                getAppCore().getWidgetPrefs().setDeleteOnFling(appWidgetId, checked);
            }
        });
        numerateButton.setOnCheckedChangeListener(new CircleCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CircleCheckBox cb, boolean checked) {
                getAppCore().getWidgetPrefs().setNumerateItems(appWidgetId, checked);
            }
        });
        resetButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rereading here covers both the first display and the return from a child screen that
        // changed the size or color.
        refreshValues();
    }

    private void refreshValues() {
        int color = getAppCore().getWidgetPrefs().getFontColor(appWidgetId);
        // The color row shows the current font color as its checkbox color in both states.
        textColorButton.getCheckBox().setColors(color, color, Color.GRAY);

        int size = getAppCore().getWidgetPrefs().getFontSize(appWidgetId);
        textSizeButton.getCheckBox().setText(String.valueOf(size));

        boolean singleLine = (getAppCore().getWidgetPrefs().getItemHeight(appWidgetId) == -1);
        singleLineButton.setCheckBoxState(singleLine, true, false);

        boolean deleteOnFling = getAppCore().getWidgetPrefs().isDeleteOnFling(appWidgetId);
        deleteOnFlyButton.setCheckBoxState(deleteOnFling, true, false);

        boolean numerate = getAppCore().getWidgetPrefs().isNumerateItems(appWidgetId);
        numerateButton.setCheckBoxState(numerate, true, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_settings:
                // The stored style is cleared first, so the reread and the widget refresh both
                // show the defaults.
                getAppCore().getWidgetPrefs().clearItemStyle(appWidgetId);
                refreshValues();
                refreshWidget();
                break;
            case R.id.style_button: {
                // Each child screen needs the widget id extra to know which widget's preferences
                // to read and write. The three put*Extra helpers add the same extra.
                openActivity(ConfigActivity.class, intent -> SettingsActivity.this.putStyleExtra(intent));
                break;
            }
            case R.id.text_color_button: {
                openActivity(ColorActivity.class, intent -> SettingsActivity.this.putColorExtra(intent));
                break;
            }
            case R.id.text_size_button: {
                openActivity(FontSizeActivity.class, intent -> SettingsActivity.this.putFontSizeExtra(intent));
                break;
            }
            default:
                break;
        }
    }

    private void putColorExtra(Intent intent) {
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    private void putFontSizeExtra(Intent intent) {
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    private void putStyleExtra(Intent intent) {
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    }

    @Override
    public int getTopOffset() {
        // The top offset combines the base and extra offsets defined in WidgetConfigActivity.
        return baseTopOffset + extraTopOffset;
    }

}

/*
 * A small floating editor for one widget note item. onCreate reads the item, widget and page ids
 * from the extras. Action 1 is handed to MarkService and action 2 just closes, both without
 * showing anything. Otherwise an ItemViewModel for the widget and page loads the item, and its
 * note and alarm observers fill the text field and the alarm button. The buttons delete, cancel or
 * save the text. The alarm button saves first, then opens the reminder dialog when reminders are
 * unlocked and notifications may be posted.
 */
package com.alravia.notewidgetold.view.activity

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import notification.AlarmListener
import app.core.AppCore
import app.ui.FontProvider
import app.ui.PermissionRequester
import app.utils.AppUtils
import app.views.applyText
import app.views.flagEmpty
import com.google.android.material.textfield.TextInputLayout
import com.fenlavo.alarm.core.AlarmHelper
import com.fenlavo.alarm.model.SDKAlarm
import com.fenlavo.alarm.view.AlarmDialogFragment
import com.fenlavo.view.widget.shaper.CheckedButton
import com.fenlavo.view.widget.shaper.CheckedIconButton
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.helper.MarkService
import com.alravia.notewidgetold.view.viewmodel.ItemViewModel

class ItemActivity : WidgetConfigActivity(), View.OnClickListener {

    private lateinit var editText: EditText
    private lateinit var textInputLayout: TextInputLayout
    private lateinit var alarmButton: CheckedIconButton
    /**
     * Created only on Android 13 and later. It stays null below that, and
     * requestNotificationPermission then does nothing.
     */
    private var permissionRequester: PermissionRequester? = null
    private lateinit var viewModel: ItemViewModel
    /**
     * Page and item ids come from the extras, with 0 used when a key is missing.
     */
    private var pageNumber: Int = 0
    private var itemId: Int = 0

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionRequester = PermissionRequester(
                android.Manifest.permission.POST_NOTIFICATIONS,
                this
            )
        }
    }

    /**
     * Empty text is flagged but not rejected. Text equal to the stored note returns true without
     * saving. With no note loaded, the result of saveText is returned.
     */
    private fun validateInput(): Boolean {
        val text: String = editText.text.toString()

        if (TextUtils.isEmpty(text)) {
            flagEmpty(editText)
        }

        val note = viewModel.getNote().value
        val noteText: String? = note?.getTitle()
        // Example: stored title "Milk" and typed "Milk" returns true with no save. Typed "Milk 2",
        // or an empty field, returns whatever saveText returns.
        val isEqual: Boolean = noteText.equals(text)

        return if (isEqual) true
        else viewModel.saveText(text)
    }

    private fun onAlarmButtonClick(button: CheckedButton) {
        // Ignores clicks while the activity is closing.
        if (AppUtils.isClosing(this)) return

        if (!appCore.features.isUnlocked(AppCore.REMINDERS)) {
            // Without the reminders feature, the button gets the empty placeholder and checked
            // state, the same look the alarm observer gives when there is no alarm, and the
            // premium offer is shown instead.
            alarmButton.setLabel("- - : - -")
            alarmButton.setChecked(true)
            showPremiumOffer()
            return
        }

        // The text is saved, or found unchanged, before any alarm is made; a false result leaves
        // without opening the dialog.
        if (!validateInput()) return

        if (AlarmHelper.getInstance().canPostNotifications()) showAlarmDialog()
        else requestNotificationPermission()
    }

    private fun showAlarmDialog() {
        val pageTitle = appCore.noteDatabase.getNoteName(pageNumber)

        // pageTitle!! throws if the database has no name for this page. The alarm takes the
        // field's current text.
        val alarm = viewModel.createAlarm(pageTitle!!, editText.text.toString())

        val dialog = AlarmDialogFragment.create(this)
        // Not cancelable, so back and outside taps do not dismiss it.
        dialog.setCancelable(false)
        dialog.setAlarm(alarm)
            .setCallback(object : AlarmListener {
                override fun onAlarmTriggered(alarm: SDKAlarm, mark: Boolean) {
                    // A set alarm is saved with its mark flag, and a dismissed one is deleted.
                    viewModel.saveAlarm(alarm, mark)
                }

                override fun onAlarmDismissed(alarm: SDKAlarm) {
                    viewModel.deleteAlarm(alarm)
                }

                override fun onAlarmStateChanged(alarm: SDKAlarm, swap: Boolean) {
                    // Only a state change with swap set is stored; others are ignored here.
                    if (swap) viewModel.updateAlarm(alarm)
                }

                override fun onAllAlarmsChanged() {

                }
            })
            .show(false)
    }

    private fun requestNotificationPermission() {
        permissionRequester?.request(object : PermissionRequester.PermissionCallback() {
            override fun onResult(isGranted: Boolean) {
                // A denial does nothing here; its message comes from getDeniedMessage.
                if (isGranted) showAlarmDialog()
            }

            override fun getDeniedMessage(): String {
                return appCore.data.context.getString(R.string.pp_notification)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without extras there is nothing to edit, so the activity closes at once.
        val extras: Bundle = intent.extras ?: run {
            finish()
            return
        }

        itemId = extras.getInt("item_id", 0)
        appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
        pageNumber = extras.getInt("page_number", 0)
        val action: Int = extras.getInt("action_mark", 0)

        // Action 1 forwards the same item, widget and page ids to MarkService and closes. Action 2
        // only closes. Any other value, including the 0 default, opens the editor.
        when (action) {
            1 -> {
                val intent = Intent(
                    this,
                    MarkService::class.java
                )
                intent.putExtra("item_id", itemId)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                intent.putExtra("page_number", pageNumber)
                startService(intent)
                finish()
                return
            }

            2 -> {
                finish()
                return
            }
        }

        // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH also reports them as ACTION_OUTSIDE events. Each setFlags call
        // changes only its own mask, so both flags stay set.
        val flags: Int = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        window.setFlags(flags, flags)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )

        setContentView(R.layout.activity_item)

        textInputLayout = findViewById(R.id.text_input_layout)
        editText = findViewById(R.id.item_edit_text)
        alarmButton = findViewById(R.id.alarm_button)

        val deleteButton: CheckedButton = findViewById(R.id.delete_button)
        val cancelButton: CheckedButton = findViewById(R.id.cancel_button)
        val okButton: CheckedButton = findViewById(R.id.ok_button)

        // The three action buttons start checked; the alarm button's checked state is left to the
        // alarm observer.
        deleteButton.setChecked(true)
        cancelButton.setChecked(true)
        okButton.setChecked(true)

        alarmButton.setOnClickListener(this)
        deleteButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)

        val labels = appCore.getLabels()
        deleteButton.setFont(FontProvider.getTypeface()).setLabel(labels.deleteText).setLabelSize(22f)
        cancelButton.setFont(FontProvider.getTypeface()).setLabel(labels.cancelText).setLabelSize(20f)
        okButton.setFont(FontProvider.getTypeface()).setLabel(labels.okText).setLabelSize(20f)

        viewModel = ItemViewModel(appWidgetId, pageNumber)

        lifecycle.addObserver(viewModel)

        viewModel.getNote().observe(this) { note ->
            if (note == null && AppUtils.isAlive(this)) {
                finish()
            } else if (note != null) {
                applyText(editText, note.getTitle())
                textInputLayout.hint = note.getTitle()
            }
        }

        viewModel.getAlarm().observe(this) { alarm ->
            if (alarm == null) {
                alarmButton.setLabel("- - : - -")
                alarmButton.setChecked(true)
            } else {
                // Repeating is tested before ongoing, so an alarm that is both shows the repeat
                // icon and its date. An ongoing one shows the placeholder instead of a time.
                when {
                    alarm.isRepeating() -> {
                        alarmButton.setDrawableIcon(R.drawable.ic_repeat)
                        alarmButton.setLabel(alarm.getDateText())
                    }

                    alarm.isOngoing() -> {
                        alarmButton.setDrawableIcon(R.drawable.ic_unpin)
                        alarmButton.setLabel("- - : - -")
                    }

                    else -> {
                        alarmButton.setDrawableIcon(R.drawable.ic_alarm)
                        alarmButton.setLabel(alarm.getDateText())
                    }
                }

                // Unchecked marks that an alarm exists; the null branch sets it checked again.
                alarmButton.setChecked(false)
            }
        }

        // Loading starts only after both observers are registered.
        viewModel.loadItem(itemId)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.alarm_button -> onAlarmButtonClick(alarmButton)

            R.id.delete_button -> {
                // The item is deleted through the view model before closing, and afterFinish
                // follows finish in each closing branch.
                viewModel.deleteItem()
                finish()
                afterFinish()
            }

            R.id.cancel_button -> {
                finish()
                afterFinish()
            }

            R.id.ok_button -> {
                // A false validateInput keeps the editor open.
                if (validateInput()) {
                    finish()
                    afterFinish()
                }
            }
        }
    }
}

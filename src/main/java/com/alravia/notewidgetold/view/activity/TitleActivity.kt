/*
 * Edits the title of one note page shown in an app widget and offers page actions: delete checked,
 * clear list, share, settings, backup and info. onCreate reads the widget id and page number from
 * the launch extras, loads the current title into the text field, wires every button to onClick
 * and builds a TitleViewModel for that page. Actions that change data go through the view model
 * with a TaskListener. On its onCancel callback the activity tells the widget its data changed,
 * returns RESULT_OK and finishes. Delete and clear first ask for confirmation in a dialog.
 */
package com.alravia.notewidgetold.view.activity

import android.animation.AnimatorSet
import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import app.billing.task.MainTask
import app.base.AppInitializer
import app.storage.ErrorLogger
import app.task.TaskListener
import com.google.android.material.textfield.TextInputLayout
import com.fenlavo.common.view.activity.InfoActivity
import com.fenlavo.common.view.widget.CheckedTitleButton
import com.fenlavo.view.widget.shaper.CheckedButton
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.view.activity.settings.BackupActivity
import com.alravia.notewidgetold.view.activity.settings.SettingsActivity
import com.alravia.notewidgetold.view.viewmodel.TitleViewModel
import app.dialog.DialogBuilder
import app.storage.AndroidIdStore
import app.view.ViewUtils
import app.ui.AnimatorHelper
import app.ui.ShareHelper

class TitleActivity : WidgetConfigActivity(), View.OnClickListener {

    /**
     * Title loaded from the note database in onCreate; it stays null when the lookup throws.
     */
    private var titleText: String? = null

    private lateinit var viewModel: TitleViewModel
    /**
     * Page index from the "page_number" extra, 0 when absent; it selects the note name, is handed
     * to TitleViewModel and is forwarded to BackupActivity.
     */
    private var pageNumber = 0
    /**
     * Kept as fields because they are used outside onCreate: shareButton is highlighted by
     * shareText, and infoButton's check box is animated by updateInfoAnimation.
     */
    private lateinit var shareButton: CheckedTitleButton
    private lateinit var backupButton: CheckedTitleButton

    /**
     * Re-evaluates the info animation after the base class processes each task response, so the
     * animation stops once session flag 9 becomes set.
     */
    override fun handleResponse(response: MainTask.TaskResponse) {
        super.handleResponse(response)
        updateInfoAnimation()
    }

    private lateinit var editText: EditText

    private lateinit var infoButton: CheckedTitleButton
    /**
     * The info animator that is currently running, or null; it is held so a second one is not
     * started and so it can be cancelled.
     */
    private var infoAnimator: AnimatorSet? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without extras there is no widget id or page, so the activity closes before any layout
        // is set.
        val bundle = intent.extras
        if (bundle == null) {
            finish()
            return
        }

        // Bundle.getInt returns 0 when the key is missing, so a launch without the widget id
        // targets widget id 0.
        appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID)
        pageNumber = bundle.getInt("page_number", 0)

        // A failing database read is logged and not shown; the form then opens with a null title.
        try {
            titleText = appCore.noteDatabase.getNoteName(pageNumber)
        } catch (cause: Throwable) {
            ErrorLogger.log(cause)
        }


        // Touches outside this window go to the windows behind it
        window.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )

        // Together with the flag above, touches outside the window are also reported to this
        // window as outside-touch events.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
        )

        setContentView(R.layout.activity_title)

        val clearButton = findViewById<CheckedButton>(R.id.clear_button)
        val cancelButton = findViewById<CheckedButton>(R.id.cancel_button)
        val okButton = findViewById<CheckedButton>(R.id.ok_button)

        // All three dialog buttons are drawn in the checked state.
        clearButton.setChecked(true)
        cancelButton.setChecked(true)
        okButton.setChecked(true)


        val deleteCheckedButton = findViewById<CheckedTitleButton>(R.id.delete_checked_button)
        val clearListButton = findViewById<CheckedTitleButton>(R.id.clear_list_button)
        shareButton = findViewById(R.id.share_button)
        val settingsButton = findViewById<CheckedTitleButton>(R.id.settings_button)
        backupButton = findViewById(R.id.backup_button)
        infoButton = findViewById(R.id.info_button)

        // The night variants of the tag colors serve as the checked and unchecked colors for all
        // six action buttons.
        val checkedColor = appCore.data.getPalette().getColor(R.color.tag_color_selected_night)
        val defaultColor = appCore.data.getPalette().getColor(R.color.tag_color_deselected_night)

        // Each action button below gets the same setup: no shadow, the same check box state, one
        // icon for both label states at size 20.0f, and its own title string.
        deleteCheckedButton
            .setShadowEnabled(false)
            .setCheckBoxState(true, true, false)
            .setLabels(
                appCore.actionIcons.deleteCheckedIcon, appCore.actionIcons.deleteCheckedIcon,
                20.0f, checkedColor, defaultColor
            )
            .setTitleText(R.string.delete_checked_lbl)

        clearListButton
            .setShadowEnabled(false)
            .setCheckBoxState(true, true, false)
            .setLabels(
                appCore.actionIcons.clearListIcon, appCore.actionIcons.clearListIcon,
                20.0f, checkedColor, defaultColor
            )
            .setTitleText(R.string.clear_list_lbl)

        shareButton
            .setShadowEnabled(false)
            .setCheckBoxState(true, true, false)
            .setLabels(
                appCore.actionIcons.shareIcon, appCore.actionIcons.shareIcon,
                20.0f, checkedColor, defaultColor
            )
            .setTitleText(R.string.share_lbl)

        settingsButton
            .setShadowEnabled(false)
            .setCheckBoxState(true, true, false)
            .setLabels(
                appCore.actionIcons.settingsIcon, appCore.actionIcons.settingsIcon,
                20.0f, checkedColor, defaultColor
            )
            .setTitleText(R.string.settings_lbl)

        backupButton
            .setShadowEnabled(false)
            .setCheckBoxState(true, true, false)
            .setLabels(
                appCore.actionIcons.backupIcon, appCore.actionIcons.backupIcon,
                20.0f, checkedColor, defaultColor
            )
            .setTitleText(R.string.backup_lbl)

        infoButton
            .setShadowEnabled(false)
            .setCheckBoxState(true, true, false)
            .setLabels(
                appCore.actionIcons.infoIcon, appCore.actionIcons.infoIcon,
                20.0f, checkedColor, defaultColor
            )
            .setTitleText(R.string.info_lbl)


        // This activity is the one listener for every button; onClick tells them apart by view id.
        clearButton.setOnClickListener(this)
        cancelButton.setOnClickListener(this)
        okButton.setOnClickListener(this)
        deleteCheckedButton.setOnClickListener(this)
        clearListButton.setOnClickListener(this)
        shareButton.setOnClickListener(this)
        settingsButton.setOnClickListener(this)
        backupButton.setOnClickListener(this)
        infoButton.setOnClickListener(this)


        val textInputLayout = findViewById<TextInputLayout>(R.id.text_input_layout)
        // The local editText shadows the field; the let block copies it into the field that
        // onClick uses for clear and ok.
        val editText = findViewById<EditText>(R.id.title_edit_text)
        editText.let {
            this.editText = it
            AndroidIdStore.setText(it, titleText)
            textInputLayout.hint = getString(R.string.title)
            it.requestFocusFromTouch()

        }

        // Runs once here so the info animation matches the session flag from the start, not only
        // after the first task response.
        updateInfoAnimation()

        // The view model is created last; the share, delete, clear and ok paths in onClick use it,
        // and clicks are delivered on the main thread only after onCreate returns.
        viewModel = TitleViewModel(pageNumber)

    }

    private fun updateInfoAnimation() {
        // While session flag 9 is unset, the info check box keeps animating, with one animator at
        // a time. Once the flag is set, any running animator loses its listeners and is cancelled.
        if (!AppInitializer.getInstance().session!!.hasFlag(9)) {
            // isRunning != true holds for both a null and a finished animator, so a new one starts
            // only when none is running; a second response during the animation leaves the current
            // animator in place.
            if (infoAnimator?.isRunning != true) infoAnimator = AnimatorHelper.animate(infoButton.checkBox, true)
        } else {
            infoAnimator?.removeAllListeners()
            infoAnimator?.cancel()
        }
    }


    /**
     * Asks the view model for the page's text and shares it if it is non-empty.
     */
    private fun shareText() {

        viewModel.loadTitle(object : TaskListener<String>{

            override fun onResult(result: String) {
                // On an empty result the share button is highlighted and the activity stays open
                // instead of sharing nothing.
                if (TextUtils.isEmpty(result)) {
                    ViewUtils.highlight(shareButton)
                } else {
                    ShareHelper.share(result)
                    finish()
                }
            }
        })



    }


    /**
     * Runs after the delete-checked dialog is confirmed. Errors are shown and the activity stays
     * open; on onCancel the widget is told its data changed, RESULT_OK is set and the activity
     * finishes.
     */
    private fun deleteChecked() {

        viewModel.deleteChecked(object : TaskListener<Unit> {

            override fun onError(cause: Throwable) {
                showError(cause)
            }

            override fun onCancel() {
                notifyWidgetChanged()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

    }

    /**
     * Same flow as deleteChecked, but calls the view model's clearList.
     */
    private fun clearList() {

        viewModel.clearList(object : TaskListener<Unit> {

            override fun onError(cause: Throwable) {
                showError(cause)
            }

            override fun onCancel() {
                notifyWidgetChanged()
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

    }



    override fun onClick(view: View) {
        when (view.id) {

            // Opens the backup screen for the same widget and page, then closes this one.
            R.id.backup_button -> {
                intent = Intent(this, BackupActivity::class.java)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                intent.putExtra("page_number", pageNumber)
                startActivity(intent)

                finish()
            }

            R.id.info_button -> {
                InfoActivity.start(this)
            }

            // The delete runs only from the dialog's positive button; answering no changes
            // nothing.
            R.id.delete_checked_button -> {

                DialogBuilder.Builder()
                    .setTitle(R.string.delete_checked_lbl)
                    .setMessage(R.string.dialog_confirmation_question)
                    .setPositiveButton(android.R.string.yes)
                    .setNegativeButton(android.R.string.no)
                    .build()
                    .setListener(object : DialogBuilder.DialogListener() {
                        override fun onPositive(action: String, extras: Any?) {
                            confirmDeleteChecked(this@TitleActivity)
                        }
                    })
                    .show(this)

            }

            R.id.clear_list_button -> {

                DialogBuilder.Builder()
                    .setTitle(R.string.clear_list_lbl)
                    .setMessage(R.string.dialog_confirmation_question)
                    .setPositiveButton(android.R.string.yes)
                    .setNegativeButton(android.R.string.no)
                    .build()
                    .setListener(object : DialogBuilder.DialogListener() {
                        override fun onPositive(action: String, extras: Any?) {
                            confirmClearList(this@TitleActivity)
                        }
                    })
                    .show(this)

            }

            R.id.share_button -> {
                shareText()
            }

            // Only empties the field; nothing is saved until ok is pressed.
            R.id.clear_button -> editText.setText("")
            R.id.cancel_button -> finish()
            R.id.ok_button -> {

                // The text is saved as typed, including an empty string; on onCancel the widget is
                // notified and the activity closes with RESULT_OK.
                val title = editText.text.toString()
                viewModel.saveTitle(title, object : TaskListener<Unit>{
                    override fun onCancel() {
                        notifyWidgetChanged()
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })

            }
            // Unlike backup, settings receives only the widget id, not the page number.
            R.id.settings_button -> {
                val intent = Intent(this, SettingsActivity::class.java)
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                startActivity(intent)
                finish()
            }
        }

    }

    /**
     * Static entry points that forward to the private clearList and deleteChecked methods of the
     * given activity; the confirmation dialog listeners call them.
     */
    companion object {

        fun confirmClearList(activity: TitleActivity) {
            activity.clearList()
        }


        fun confirmDeleteChecked(activity: TitleActivity) {
            activity.deleteChecked()
        }


    }
}

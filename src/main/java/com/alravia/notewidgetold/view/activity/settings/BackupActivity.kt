/*
 * Lets a user make backups, browse saved backup files, preview one, restore it into a widget, and
 * delete one file or all of them. onCreate wires the views first and then builds the view model,
 * whose LiveData streams feed the preview text, the note list, the file list and the messages
 * passed to showMsg or showError. Row clicks turn an adapter position into a file from the view
 * model's current file list. Deleting and restoring each wait for a confirmation dialog, and a
 * successful restore refreshes the widget and closes the screen.
 */
package com.alravia.notewidgetold.view.activity.settings

import android.annotation.TargetApi
import android.appwidget.AppWidgetManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dialog.DialogBuilder
import app.list.FileListAdapter
import app.list.TextItemAdapter
import recycler.OnItemClickListener
import app.notes.NoteGroup
import app.task.TaskListener
import app.view.ViewUtils
import app.widget.theme.UiEvent
import com.fenlavo.view.widget.shaper.CheckedButton
import com.alravia.notewidgetold.R
import com.alravia.notewidgetold.view.activity.WidgetConfigActivity
import com.alravia.notewidgetold.view.viewmodel.BackupViewModel
import java.io.File

class BackupActivity : WidgetConfigActivity() {
	
	/**
	 * Assigned in setupViewModel, after initViews has attached the click listeners; those
	 * listeners read it, so they depend on onCreate finishing first.
	 */
	private lateinit var viewModel: BackupViewModel
	
	private lateinit var noteTextView: TextView
	private lateinit var filesRecyclerView: RecyclerView
	private lateinit var notesRecyclerView: RecyclerView
	
	/**
	 * Created with the activity so initViews can attach them to their lists before any data
	 * arrives from the view model.
	 */
	private val fileListAdapter = FileListAdapter()
	private val noteListAdapter = TextItemAdapter()
	
	private fun handleUiEvent(event: UiEvent) {
		when (event) {
			is UiEvent.Message -> showMsg(event.value)
			is UiEvent.Error -> showError(event.value)
		}
	}
	
	private fun initViews() {
		noteTextView = findViewById(R.id.note_text_view)
		val exportButton = findViewById<CheckedButton>(R.id.backup_export_button)
		val importButton = findViewById<CheckedButton>(R.id.backup_import_button)
		
		exportButton.setChecked(true)
		importButton.setChecked(true)
		exportButton.setOnClickListener { onExportClicked(it) }
		importButton.setOnClickListener { onImportClicked(it) }
		
		notesRecyclerView = findViewById(R.id.note_recyclerview)
		notesRecyclerView.layoutManager = LinearLayoutManager(this)
		notesRecyclerView.adapter = noteListAdapter
		
		filesRecyclerView = findViewById(R.id.files_recyclerview)
		filesRecyclerView.layoutManager = LinearLayoutManager(this)
		filesRecyclerView.adapter = fileListAdapter
		fileListAdapter.setOnItemClickListener(object : OnItemClickListener {
			override fun onItemClick(view: View, position: Int) {
				// The row's menu button opens the popup, as a long press does.
				if (view.id == R.id.file_image_button) return showPopupMenu(view, position)
				// getOrNull gives null when the list is not loaded yet or the position is out of
				// range, and that null is passed on to readBackupFile as is.
				val file: File? = viewModel.fileListLiveData.value?.getOrNull(position)
				viewModel.readBackupFile(file)
			}
			
			override fun onItemLongClick(view: View, position: Int) {
				showPopupMenu(view, position)
			}
		})
		
		// Only the file list gets the black divider; the note preview list has none.
		val divider = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
		divider.setDrawable(ColorDrawable(Color.BLACK))
		filesRecyclerView.addItemDecoration(divider)
	}
	
	private fun onExportClicked(view: View) {
		viewModel.createBackup()
	}
	
	private fun onImportClicked(view: View) {
		confirmImport()
	}
	
	/**
	 * The annotation tells lint that this method targets a newer API level.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private fun showPopupMenu(view: View, position: Int) {
		val popupMenu = PopupMenu(this, view)
		popupMenu.inflate(R.menu.bookmark_menu)
		// Only the row position is captured here; it is turned into a file when the delete is
		// confirmed, not when the menu opens.
		popupMenu.setOnMenuItemClickListener { onPopupItemSelected(position, it) }
		popupMenu.show()
	}
	
	/**
	 * Returning true marks the item as handled; false leaves unknown items to the menu's default
	 * handling. delete_all ignores the position.
	 */
	private fun onPopupItemSelected(position: Int, menuItem: MenuItem): Boolean {
		return when (menuItem.getItemId()) {
			R.id.delete_all -> {
				confirmDeleteAll()
				true
			}
			
			R.id.delete_popup_menu -> {
				confirmDeleteFile(position)
				true
			}
			
			else -> false
		}
	}
	
	private fun confirmDeleteAll() {
		createConfirmDialog(
				R.string.delete_all_files, R.string.delete_all_files_message, R.string.ok,
				R.string.cancel, null
		)
				.setListener(object : DialogBuilder.DialogListener() {
					override fun onPositive(action: String, extra: Any?) {
						viewModel.deleteAll()
					}
				})
				.show(this)
	}
	
	private fun confirmDeleteFile(position: Int) {
		createConfirmDialog(
				R.string.delete_file, R.string.delete_file_message, R.string.ok,
				R.string.cancel, null
		)
				.setListener(object : DialogBuilder.DialogListener() {
					override fun onPositive(action: String, extra: Any?) {
						// The file is read from the list as it stands when OK is pressed, so an
						// out-of-range position yields null.
						val file: File? = viewModel.fileListLiveData.value?.getOrNull(position)
						viewModel.deleteFile(file)
					}
				})
				.show(this)
	}
	
	private fun confirmImport() {
		createConfirmDialog(
				R.string.import_to_note, R.string.import_to_note_message, R.string.ok,
				R.string.cancel, null
		)
				.setListener(object : DialogBuilder.DialogListener() {
					override fun onPositive(action: String, extra: Any?) {
						// Only onResult is handled here: the widget is notified before finish
						// closes the screen.
						viewModel.restoreBackup(object : TaskListener<Unit> {
							override fun onResult(data: Unit) {
								notifyWidgetChanged()
								finish()
							}
						})
					}
				})
				.show(this)
	}
	
	private fun setupViewModel() {
		// appWidgetId is inherited from WidgetConfigActivity and falls back to
		// INVALID_APPWIDGET_ID when the intent has no extra; the page number falls back to 1.
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
		val pageNumber = intent.getIntExtra("page_number", 1)
		viewModel = BackupViewModel(pageNumber, appWidgetId)
		// Registering the view model as an observer lets it react to this activity's lifecycle
		// events.
		lifecycle.addObserver(viewModel)
		
		// A null backup leaves the current preview as it is. The text view is hidden when the note
		// text is null or empty, so a backup that holds only notes shows just the list.
		viewModel.backupLiveData.observe(this) { backupNote: NoteGroup? ->
			if (backupNote != null) {
				val note = backupNote.getNoteText()
				noteTextView.setText(note)
				ViewUtils.setVisible(noteTextView, !note.isNullOrEmpty())
				noteListAdapter.setItems(backupNote.getNotes())
			}
		}
		viewModel.fileListLiveData.observe(this) { files ->
			fileListAdapter.setFiles(
					files
			)
		}
		viewModel.messageLiveData.observe(this) { event -> handleUiEvent(event) }
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		// setContentView must come before initViews so findViewById can find the views, and
		// initViews before setupViewModel so the lateinit views exist when the observers first
		// deliver data.
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_backup)
		initViews()
		setupViewModel()
	}
}

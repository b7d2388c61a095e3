/*
 * Keeps each page of notes in its own SQLite table, named by formatting a table number, with all
 * SQL text and column names taken from SqlStatements. A page table holds a fixed number of rows:
 * 100 when created, with blank rows as padding, and the page name stored on row id 1. Writes go
 * through buildValues, where a null string or a value of -1 leaves that column unchanged.
 * saveNoteGroup and refillNotes rebuild a whole table by dropping it, recreating it and padding it
 * again inside a transaction, and any alarm JSON is then pointed at the new row id. Most readers
 * log errors and return an empty list, "" or null.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alravia.notewidgetold.R;
import com.alravia.notewidgetold.model.database.Alarm;

import java.util.ArrayList;
import java.util.List;

import app.base.AppInitializer;
import com.alravia.notewidgetold.model.database.Note;
import app.notes.NoteGroup;
import app.sql.SqlStatements;
import app.storage.ErrorLogger;

public class NoteDatabase extends SQLiteOpenHelper implements BaseColumns {

    /**
     * Used only to read the default page name string in createDefaultTable.
     */
    private final Context context;
    /**
     * Supplies every SQL text, table-name format and column name. Each format is filled with
     * String.format, using a table number or, for selectAllFormat, an already formatted table
     * name.
     */
    private final SqlStatements statements;

    public NoteDatabase(Context context, SqlStatements statements) {
        // Schema version 2 sends an existing version 1 file through onUpgrade.
        super(context, "note_base.db", null, 2);
        this.context = context;
        this.statements = statements;
    }

    /**
     * Returns the names from tableListQuery that contain "note_table_". A query failure is logged
     * and the names collected so far are returned.
     */
    private List<String> listNoteTables(SQLiteDatabase db) {
        List<String> tables = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery(statements.tableListQuery, null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String tableName = cursor.getString(0);
                if (tableName != null && tableName.contains("note_table_")) {
                    tables.add(tableName);
                }
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return tables;
    }

    private long insertRow(SQLiteDatabase db, int table, String note, String text,
                           int value, String date, String alarm) {
        ContentValues values = buildValues(note, text, value, date, alarm);
        // Returns the new row id, or -1 when the insert fails; saveNoteGroup and refillNotes check
        // this before touching alarms.
        return db.insert(String.format(statements.tableNameFormat, table), null, values);
    }

    private long insertNote(SQLiteDatabase db, int table, String text,
                            int value, String date, String alarm) {
        return insertRow(db, table, null, text, value, date, alarm);
    }

    private void updateRow(SQLiteDatabase db, int table, int id, String note, String text,
                           int value, String date, String alarm) {
        ContentValues values = buildValues(note, text, value, date, alarm);
        // When every argument means leave as is, no column remains, and the update is skipped
        // rather than issued with no values.
        if (values.size() > 0) {
            db.update(String.format(statements.tableNameFormat, table), values, statements.idColumn + "=?",
                    new String[]{String.valueOf(id)});
        }
    }

    private void updateNote(SQLiteDatabase db, int table, int id, String text,
                            int value, String date, String alarm) {
        updateRow(db, table, id, null, text, value, date, alarm);
    }

    /**
     * A null string or a value of -1 leaves that column out, so callers can change one column at a
     * time, but an empty string is still written. For example, setNoteValue yields only the value
     * column, while clearNoteText writes "" to text, date and alarm and 0 to value.
     */
    private ContentValues buildValues(String note, String text, int value, String date, String alarm) {
        ContentValues values = new ContentValues();
        if (text != null) {
            values.put(statements.textColumn, text);
        }
        if (value != -1) {
            values.put(statements.valueColumn, value);
        }
        if (date != null) {
            values.put(statements.dateColumn, date);
        }
        if (note != null) {
            values.put(statements.nameColumn, note);
        }
        if (alarm != null) {
            values.put(statements.alarmColumn, alarm);
        }
        return values;
    }

    // The note's name is stored on the row with id 1.
    private void setNoteMarker(SQLiteDatabase db, int table, String note) {
        updateRow(db, table, 1, note, null, -1, null, null);
    }

    /**
     * Relies on the select formats returning id, text, value, date and alarm in that order as
     * columns 0 to 4.
     */
    private Note readNote(Cursor cursor) {
        int id = cursor.getInt(0);
        String text = cursor.getString(1);
        int value = cursor.getInt(2);
        String date = cursor.getString(3);
        String alarm = cursor.getString(4);
        return new Note(id, text, value, date, alarm);
    }

    public List<Note> getAllNotes() {
        List<Note> notes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            List<String> tables = listNoteTables(db);
            for (String table : tables) {
                // Each table is read by the full name from listNoteTables. A failure ends the
                // loop, and the notes read so far are returned.
                Cursor cursor = db.rawQuery(String.format(statements.selectAllFormat, table), null);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    notes.add(readNote(cursor));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return notes;
    }

    public List<Note> getNotesOfTable(int table) {
        List<Note> notes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            // The number is turned into a full name first, because selectAllFormat takes a table
            // name, as in getAllNotes.
            String tableName = String.format(statements.tableNameFormat, table);
            Cursor cursor = db.rawQuery(String.format(statements.selectAllFormat, tableName), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                notes.add(readNote(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return notes;
    }

    public NoteGroup getNoteGroup(int table) {
        // This reads through AppCore's note database rather than querying directly. Rows with an
        // empty title are padding and are dropped. It returns null when the name is empty or no
        // note is filled.
        String noteName = AppInitializer.getCoreAs(AppCore.class).getNoteDatabase().getNoteName(table);
        List<Note> loaded = AppInitializer.getCoreAs(AppCore.class).getNoteDatabase().loadNotes(table, false);
        List<Note> notes = new ArrayList<>();
        for (Note note : loaded) {
            if (note != null && !TextUtils.isEmpty(note.getTitle())) {
                notes.add(note);
            }
        }
        if (!noteName.isEmpty() && !notes.isEmpty()) {
            return new NoteGroup(noteName, notes);
        } else {
            return null;
        }
    }

    public String getNoteName(int table) {
        SQLiteDatabase db = this.getReadableDatabase();
        String noteName = "";
        try {
            // If several rows match, the last one's name wins. With no row or a failure the result
            // stays "", which getNoteGroup treats as no group.
            Cursor cursor = db.rawQuery(String.format(statements.selectNameFormat, table), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                noteName = cursor.getString(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return noteName;
    }

    /**
     * Compares each listed name exactly with the formatted name for this number. Unlike the other
     * readers it does not catch query errors, so they reach the caller.
     */
    public boolean hasTable(SQLiteDatabase db, int table) {
        Cursor cursor = db.rawQuery(statements.tableListQuery, null);
        cursor.moveToFirst();
        boolean hasTable = false;
        while (!cursor.isAfterLast()) {
            if (cursor.getString(0).equals(String.format(statements.tableNameFormat, table))) {
                hasTable = true;
            }
            cursor.moveToNext();
        }
        cursor.close();
        return hasTable;
    }

    public void saveNoteGroup(NoteGroup noteGroup, int table, int appWidgetId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // The table is emptied by drop and recreate, so the group's notes are inserted into a
            // fresh table in list order. With no catch, any failure rolls back and leaves the old
            // table.
            db.execSQL(String.format(statements.dropTableFormat, table));
            db.execSQL(String.format(statements.createTableFormat, table));
            int count = 0;
            List<Note> notes = noteGroup.getNotes();
            if (notes != null) {
                count = notes.size();

                for (Note note : notes) {
                    Alarm alarm = Alarm.fromJson(note.getAlarm());
                    // The note's color goes into the value column and the alarm is left out,
                    // because the alarm must first learn the id of the row just made.
                    long id = insertNote(db, table, note.getTitle(), note.getColor(), note.getDate(), null);
                    if (id != -1 && alarm != null) {
                        // The alarm's id is reset to 0 and regenerated by ensureId, then tied to
                        // the new row id, this table number as page, and the widget. saveNote gets
                        // the database from this same helper, so its update joins this
                        // transaction. It also sets value to 0 and the date to now, and writes
                        // nothing for an empty title.
                        Note temp = findNote(db, table, id);
                        if (temp != null) {
                            alarm.setId(0);
                            alarm.ensureId();
                            alarm.setItemId(temp.getItemId());
                            alarm.setPageNumber(table);
                            alarm.setAppWidgetId(appWidgetId);
                            temp.setAlarm(alarm.toJsonString());
                            saveNote(table, temp);
                        }
                    }
                }
            }
            // Pads the table to 100 rows: 30 notes give 70 blank rows, and a group of 100 or more
            // gets none.
            if (count < 100) {
                for (int i = 0; i < 100 - count; i++) {
                    insertNote(db, table, "", 0, null, null);
                }
            }
            // Written last, to row id 1, the first row inserted above. A null name leaves no
            // column to update.
            setNoteMarker(db, table, noteGroup.getName());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Compacts the table: filled rows move to the front in their old order and blank rows follow,
     * keeping the row count and the name.
     */
    public void refillNotes(int table) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // The row count and name are read before the drop, since the rebuilt table is sized
            // and named from them.
            int preRows = countRows(db, table);
            String noteName = getNoteName(table);
            List<Note> notes = new ArrayList<>();
            Cursor cursor = db.rawQuery(String.format(statements.selectFilledFormat, table), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                notes.add(readNote(cursor));
                cursor.moveToNext();
            }
            cursor.close();
            // With no filled row, the table is left untouched.
            if (notes.size() > 0) {
                db.execSQL(String.format(statements.dropTableFormat, table));
                db.execSQL(String.format(statements.createTableFormat, table));

                for (Note note : notes) {
                    // Value is reset to 0 and the old alarm JSON is copied as is, then rewritten
                    // below with the new row id.
                    long id = insertNote(db, table, note.getTitle(), 0, note.getDate(), note.getAlarm());
                    // A kept alarm follows its item to the new row, as in saveNoteGroup.
                    Alarm alarm = Alarm.fromJson(note.getAlarm());
                    if (id != -1 && alarm != null) {
                        alarm.setItemId((int) id);
                        updateNote(db, table, (int) id, null, -1, null, alarm.toJsonString());
                    }
                }

                // Example: 100 rows with 3 filled give 3 moved rows and 97 blank ones, 100 again.
                for (int i = 0; i < preRows - notes.size(); i++) {
                    insertNote(db, table, "", 0, null, null);
                }
                setNoteMarker(db, table, noteName);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearNoteText(int table, int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            updateNote(db, table, itemId, "", 0, "", "");
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    public void setNoteValue(int table, int itemId, int value) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            updateNote(db, table, itemId, null, value, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * An empty or null name is ignored, so the stored name is never blanked here.
     */
    public void setTableName(String tableName, int table) {
        if (!TextUtils.isEmpty(tableName)) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                setNoteMarker(db, table, tableName);
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Blanks every row but keeps the row count and the name on row 1. Unlike refillNotes it runs
     * without a transaction and catches no errors.
     */
    public void resetTable(int table) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows = countRows(db, table);
        String noteName = getNoteName(table);
        db.execSQL(String.format(statements.dropTableFormat, table));
        db.execSQL(String.format(statements.createTableFormat, table));
        for (int i = 0; i < rows; i++) {
            insertNote(db, table, "", 0, null, null);
        }
        setNoteMarker(db, table, noteName);
    }

    public void toggleNoteFlag(int table, int itemId) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            boolean isFlag = false;
            // A nonzero stored value flips to 0 and zero flips to 1. With no matching row the flag
            // reads as false and 1 is written, which updates nothing.
            Cursor cursor = db.rawQuery(String.format(statements.selectValueFormat, table, itemId), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                isFlag = cursor.getInt(0) != 0;
                cursor.moveToNext();
            }
            cursor.close();
            updateNote(db, table, itemId, null, isFlag ? 0 : 1, null, null);
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
    }

    public void createDefaultTable(int position) {
        // The widget position is mapped to a table number through the widget preferences. An
        // existing table is left as it is.
        int table = AppInitializer.getCoreAs(AppCore.class).getWidgetPrefs().getTableId(position);
        SQLiteDatabase db = this.getWritableDatabase();
        if (!hasTable(db, table)) {
            db.beginTransaction();
            try {
                db.execSQL(String.format(statements.createTableFormat, table));
                // A new page gets the same 100 blank rows that saveNoteGroup pads to, then the
                // name from the note string resource on row 1.
                for (int i = 0; i < 100; i++) {
                    insertNote(db, table, "", 0, null, null);
                }
                setNoteMarker(db, table, context.getResources().getString(R.string.note));
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                ErrorLogger.log(e);
            } finally {
                db.endTransaction();
            }
        }
    }

    public boolean saveNote(int table, Note note) {
        // A null note or an empty title returns false and writes nothing. False also means the
        // update failed and was logged.
        if (note != null && !TextUtils.isEmpty(note.getTitle())) {
            SQLiteDatabase db = this.getWritableDatabase();
            try {
                // The date column gets the current time in milliseconds as text and value is reset
                // to 0. A null alarm leaves the stored alarm unchanged.
                String date = String.valueOf(System.currentTimeMillis());
                updateNote(db, table, note.getItemId(), note.getTitle(), 0, date, note.getAlarm());
                return true;
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
        return false;
    }

    /**
     * Returns 0 when the count query fails or gives no row. refillNotes and resetTable then
     * rebuild with no blank rows.
     */
    public int countRows(SQLiteDatabase db, int table) {
        int rows = 0;
        try {
            Cursor cursor = db.rawQuery(String.format(statements.countRowsFormat, table), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                rows = cursor.getInt(0);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return rows;
    }

    /**
     * No table exists at creation; page tables are made later by createDefaultTable or
     * saveNoteGroup.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No operation needed
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from 1 to 2 is handled. The loop sits inside one try, so a failing table
        // stops the upgrade of the tables after it.
        if (oldVersion == 1 && newVersion == 2) {
            try {
                List<String> tables = listNoteTables(db);
                for (String table : tables) {
                    db.execSQL(String.format(statements.upgradeTableFormat, table));
                }
            } catch (Throwable e) {
                ErrorLogger.log(e);
            }
        }
    }

    public Note getNoteById(int table, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return findNote(db, table, id);
    }

    /**
     * The last matching row wins, and the result is null when none matches or the query fails.
     * saveNoteGroup calls this inside its transaction with its own db.
     */
    public Note findNote(SQLiteDatabase db, int table, long id) {
        Note note = null;
        try {
            Cursor cursor = db.rawQuery(String.format(statements.selectItemFormat, table, id), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                note = readNote(cursor);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return note;
    }

    /**
     * The rows of the table that hold an alarm.
     */
    public List<Note> getItemsWithAlarm(int table) {
        List<Note> items = new ArrayList<>();
        // Keeps rows whose alarm text is not empty. clearNoteText writes "" to the alarm, so
        // cleared rows drop out here.
        for (Note note : loadNotes(table, false)) {
            if (!TextUtils.isEmpty(note.getAlarm())) {
                items.add(note);
            }
        }
        return items;
    }

    /**
     * When exceptText is true, each note is passed through clearText before it is added. A query
     * failure returns the notes read so far.
     */
    public List<Note> loadNotes(int table, boolean exceptText) {
        List<Note> notes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try {
            Cursor cursor = db.rawQuery(String.format(statements.selectNotesFormat, table), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Note note = readNote(cursor);
                if (exceptText) {
                    note.clearText();
                }
                notes.add(note);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Throwable e) {
            ErrorLogger.log(e);
        }
        return notes;
    }
}

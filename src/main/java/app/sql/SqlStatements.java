package app.sql;

/**
 * The SQL of the notes database: one table per page, note_table_N, with the columns below; row 1
 * also holds the page name. Selects of notes return id, text, value, date and alarm in that order.
 */
public class SqlStatements {

    public final String idColumn = "_id";
    public final String textColumn = "text";
    public final String valueColumn = "value";
    public final String dateColumn = "date";
    public final String nameColumn = "name";
    public final String alarmColumn = "alarm";

    public final String tableListQuery = "SELECT name FROM sqlite_master WHERE type = 'table'";
    public final String tableNameFormat = "note_table_%d";

    private final String noteColumns = "_id, text, value, date, alarm";

    /** Takes a table name. */
    public final String selectAllFormat = "SELECT " + noteColumns + " FROM %s ORDER BY _id";
    /** Takes a table name: the v1 to v2 step adds the alarm column. */
    public final String upgradeTableFormat = "ALTER TABLE %s ADD COLUMN alarm TEXT";

    public final String createTableFormat = "CREATE TABLE IF NOT EXISTS note_table_%d"
            + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT, value INTEGER DEFAULT 0, date TEXT, name TEXT, alarm TEXT)";
    public final String dropTableFormat = "DROP TABLE IF EXISTS note_table_%d";
    public final String selectNameFormat = "SELECT name FROM note_table_%d WHERE _id = 1";
    public final String countRowsFormat = "SELECT COUNT(*) FROM note_table_%d";
    public final String selectNotesFormat = "SELECT " + noteColumns + " FROM note_table_%d ORDER BY _id";
    /** The filled rows that are not checked, in order. */
    public final String selectFilledFormat = "SELECT " + noteColumns
            + " FROM note_table_%d WHERE text IS NOT NULL AND text <> '' AND value = 0 ORDER BY _id";
    /** Takes the table and the row id. */
    public final String selectValueFormat = "SELECT value FROM note_table_%d WHERE _id = %d";
    /** Takes the table and the row id. */
    public final String selectItemFormat = "SELECT " + noteColumns + " FROM note_table_%d WHERE _id = %d";
}

/*
 * Keeps one SQLite row per page in a single table, keyed by title plus creation time, through a
 * process-wide helper. update writes a whole row from a Document and replaces any row with the
 * same key. findIn reads back the rows whose stored path lies under a directory and returns them
 * keyed by path. All access goes through getInstance, so every caller shares one helper and its
 * open database.
 */
package docscan.app.main.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.alvizo.cropdemo.mode.Document;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The page records: one row per page, known by its title and creation time, holding its file and counters. */
public class DocumentDatabase extends SQLiteOpenHelper {
    public static final String TABLE = "pages";
    /**
     * The one shared helper, created lazily under the class lock in getInstance.
     */
    private static DocumentDatabase instance;

    public static synchronized DocumentDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so this long-lived helper
            // does not hold an activity alive.
            instance = new DocumentDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private DocumentDatabase(Context context) {
        // The database file is documents.db at schema version 1; the open helper runs onCreate
        // only when the file does not exist yet.
        super(context, "documents.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (title TEXT, create_time INTEGER NOT NULL, path TEXT NOT NULL,"
                + " modify_time INTEGER, page_count INTEGER, edit_count INTEGER, processing_count INTEGER,"
                + " PRIMARY KEY (title, create_time))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Writes the page's record, adding it when there is none; true when it was written. */
    public boolean update(Document document) {
        ContentValues values = new ContentValues();
        values.put("title", document.title);
        values.put("create_time", document.createTime);
        values.put("path", document.path);
        values.put("modify_time", document.modifyTime);
        values.put("page_count", document.pageCount);
        values.put("edit_count", document.editCount);
        values.put("processing_count", document.processingCount);
        // CONFLICT_REPLACE makes the insert an upsert on (title, create_time): an existing row
        // with that key is deleted and the new one inserted, so every column is overwritten.
        // insertWithOnConflict returns -1 on error, which gives false.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** The records of the pages whose files lie in {@code dir}, by file path. */
    public Map<String, Document> findIn(File dir) {
        Map<String, Document> records = new HashMap<>();
        // The pattern is the directory, a separator and %, so "/a/b" gives "/a/b/%". That matches
        // "/a/b/p.jpg" and also deeper files such as "/a/b/c/p.jpg", but not "/a/bc/p.jpg".
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"title", "create_time", "modify_time",
                "edit_count", "processing_count", "path"}, "path LIKE ?", new String[]{dir.getAbsolutePath() + File.separator + "%"},
                null, null, null)) {
            while (cursor.moveToNext()) {
                // Indices follow the projection above: 0 title, 1 create_time, 2 modify_time, 3
                // edit_count, 4 processing_count, 5 path. The page_count column is not read.
                Document page = new Document(cursor.getString(0), 1, cursor.getString(5), cursor.getLong(1), cursor.getLong(2), null, cursor.getInt(3));
                page.processingCount = cursor.getInt(4);
                // Rows that share a path collapse into one entry, and the last one read wins.
                records.put(page.path, page);
            }
        }
        return records;
    }
}

/*
 * Base of the stand-in providers of other apps on the phone (vendorapps.*): each keeps, per URI
 * path (its "table"), the rows that were inserted, in memory, and answers the call methods its
 * callers use from those rows. Tests register a stand-in under its authority
 * (Robolectric.setupContentProvider) and insert the rows the check should see.
 */
package vendorapps;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RowsProvider extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new ConcurrentHashMap<>();

    /** The rows of one table (a URI path such as "allow_list"), in insertion order. */
    protected List<ContentValues> rows(String table) {
        return tables.computeIfAbsent(table, key -> new CopyOnWriteArrayList<>());
    }

    /** The string column of every row of the table. */
    protected ArrayList<String> column(String table, String column) {
        ArrayList<String> values = new ArrayList<>();
        for (ContentValues row : rows(table)) {
            values.add(row.getAsString(column));
        }
        return values;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows(uri.getPath()).add(new ContentValues(values));
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<ContentValues> rows = rows(uri.getPath());
        if (rows.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        String[] columns = rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

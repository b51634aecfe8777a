package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the device's calendar provider (content://com.android.calendar), which Robolectric
 * does not have: the calendars, events and reminders tables kept as rows in memory, with insert,
 * query of a whole table or of the rows matching "column = ?" terms joined by AND, and delete by
 * row id, as a calendar app's provider answers them.
 */
public class CalendarProviderStandIn extends ContentProvider {
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new ArrayList<>());
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<ContentValues> rows = new ArrayList<>();
        String[] terms = selection == null ? new String[0] : selection.split(" AND ");
        for (ContentValues row : table(uri)) {
            boolean match = true;
            for (int i = 0; i < terms.length; i++) {
                match &= selectionArgs[i].equals(row.getAsString(terms[i].replace("= ?", "").trim()));
            }
            if (match) rows.add(row);
        }
        Set<String> columns = new LinkedHashSet<>();
        for (ContentValues row : rows) columns.addAll(row.keySet());
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues row : rows) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : columns) builder.add(row.get(column));
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        return table(uri).removeIf(row -> row.getAsLong("_id") == id) ? 1 : 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Always 0 and no row changes, whereas the calendar provider writes the values into the
        // matching rows.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

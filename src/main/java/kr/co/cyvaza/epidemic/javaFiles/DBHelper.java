/*
 * Keeps each user's recorded positions in one SQLite table and answers queries over a time window.
 * GpsInfo inserts one row per timer tick when the user's epidemicId is "-1". deleteByTime removes
 * exactly the rows that listByTime returns for the same arguments, because both use one WHERE
 * clause.
 */
package kr.co.cyvaza.epidemic.javaFiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The positions that the location service keeps on the device until a contact search uploads
 * them. Times are "yyyy-MM-dd HH:mm:ss", so they compare as text.
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Both bounds are inclusive and compared as text. With the test's bounds "0" and "9", every
     * stored time matches, because each one starts with a digit.
     */
    private static final String TIME_RANGE = "id = ? AND time >= ? AND time <= ?";

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so the same id and time can be stored twice, and a
        // query then returns both rows.
        db.execSQL("CREATE TABLE location (id TEXT NOT NULL, latitude REAL NOT NULL, longitude REAL NOT NULL, time TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every stored position rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS location");
        onCreate(db);
    }

    public void insert(String id, LocationForm location) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("latitude", location.getLatitude());
        values.put("longitude", location.getLongitude());
        values.put("time", location.getTime());
        getWritableDatabase().insert("location", null, values);
    }

    // that user's positions with start <= time <= end, oldest first
    public List<LocationForm> listByTime(String id, String start, String end) {
        List<LocationForm> locations = new ArrayList<>();
        // Sorting the time column as text gives chronological order, because the fixed-width
        // format puts year, then month, then day first. A day in January sorts before one in
        // February because the month digits come before the day digits.
        Cursor cursor = getReadableDatabase().query("location", new String[]{"latitude", "longitude", "time"},
                TIME_RANGE, new String[]{id, start, end}, null, null, "time");
        while (cursor.moveToNext()) {
            locations.add(new LocationForm(cursor.getDouble(0), cursor.getDouble(1), cursor.getString(2)));
        }
        cursor.close();
        return locations;
    }

    public void deleteByTime(String id, String start, String end) {
        // Takes the same id and bounds as listByTime.
        getWritableDatabase().delete("location", TIME_RANGE, new String[]{id, start, end});
    }
}

/*
 * Keeps two SQLite tables in one database: pins (a name, category, type, creation time and on/off
 * state) and a history of walls keyed by full link. init must run before getInstance, which
 * otherwise returns null. The constructor opens the writable database at once, so every method
 * works on that single handle. Pins are never deleted: insertPin writes state 1 and disablePin
 * rewrites the row with state 0. getPins keeps only rows in state 1, and getAllHistory reads
 * history back as Wall objects labelled by day.
 */
package mobi.qualeren.oemwallpapers.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import mobi.qualeren.oemwallpapers.R;
import mobi.qualeren.oemwallpapers.model.Pin;
import mobi.qualeren.oemwallpapers.model.Wall;

public class DbHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wallz.db";
    private static final String TABLE_NAME = "wallztb";
    private static final String HISTORY_TABLE_NAME = "historytb";
    /**
     * onUpgrade only branches on old versions 1 and 2.
     */
    private static final int DB_VERSION = 3;


    private static final String KEY_ID = "id";
    private static final String KEY_PIN_NAME = "pinName";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_PIN_TYPE = "pinId";
    private static final String KEY_CATEGORY = "category";
    private static final String KEY_STATE = "state";
    private static final String KEY_THUMB = "thumb";
    private static final String KEY_COMPRESSED = "compressed";
    private static final String KEY_LINK = "link";
    private static final String KEY_LAST_UPDATE = "lastUpdate";
    /**
     * Only getStatePin uses this; the other pin lookups build their own "= ?" clause.
     */
    private static final String WHERE_CLAUSE_PIN_NAME = KEY_PIN_NAME + "=?";

    public static DbHelper sInstance;
    private SQLiteDatabase mDB;
    private Context mContext;

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
        mDB = getWritableDatabase();
    }

    /**
     * A fresh install creates both tables in their current layout, including the state column that
     * version 1 lacked.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String query = "CREATE TABLE IF NOT EXISTS "
                + TABLE_NAME + " "
                + '('
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_PIN_NAME + " TEXT, "
                + KEY_CATEGORY + " TEXT, "
                + KEY_PIN_TYPE + " INTEGER, "
                + KEY_CREATE_TIME + " TEXT, "
                + KEY_STATE + " INTEGER "
                + ')';
        db.execSQL(query);
        createTableHistory(db);
    }

    /**
     * A version 1 database gains the state column, with existing pins defaulting to 1 (enabled),
     * and then the history table. Version 2 only gains the history table. CREATE TABLE IF NOT
     * EXISTS keeps that step harmless if the table already exists.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + KEY_STATE + " INTEGER DEFAULT 1 ");
            createTableHistory(db);
        } else if (oldVersion == 2) {
            createTableHistory(db);
        }
    }

    private void createTableHistory(SQLiteDatabase db) {
        String query = "CREATE TABLE IF NOT EXISTS "
                + HISTORY_TABLE_NAME + " "
                + '('
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_THUMB + " TEXT, "
                + KEY_COMPRESSED + " TEXT, "
                + KEY_LINK + " TEXT, "
                + KEY_LAST_UPDATE + " TEXT "
                + ')';
        db.execSQL(query);
    }

    /**
     * Builds the shared helper on the first call only; later calls return it and ignore their
     * context.
     */
    public static DbHelper init(Context context) {
        if (sInstance == null) {
            sInstance = new DbHelper(context);
        }
        return sInstance;
    }

    public static DbHelper getInstance() {
        return sInstance;
    }

    /**
     * Upsert keyed by pin name: a new name inserts a row and an existing name is overwritten in
     * place. Either way, state is reset to 1 and createTime to the current epoch milliseconds
     * stored as text. Re-adding a disabled pin therefore enables it again.
     */
    public void insertPin(String pinName, String category, int type) {
        if (!isExistPin(pinName)) {
            ContentValues values = new ContentValues();
            values.put(KEY_PIN_NAME, pinName);
            values.put(KEY_CATEGORY, category);
            values.put(KEY_PIN_TYPE, type);
            values.put(KEY_CREATE_TIME, String.valueOf(System.currentTimeMillis()));
            values.put(KEY_STATE, 1);
            mDB.insert(TABLE_NAME, null, values);
        } else {
            ContentValues values = new ContentValues();
            values.put(KEY_PIN_NAME, pinName);
            values.put(KEY_CATEGORY, category);
            values.put(KEY_PIN_TYPE, type);
            values.put(KEY_CREATE_TIME, String.valueOf(System.currentTimeMillis()));
            values.put(KEY_STATE, 1);
            mDB.update(TABLE_NAME, values, KEY_PIN_NAME + " = ? ", new String[]{String.valueOf(pinName)});
        }
    }

    /**
     * Unknown names are ignored. Category and type are copied from the stored row, so the update
     * only sets state to 0 and refreshes createTime.
     */
    public void disablePin(String pinName) {
        Pin pin = getPin(pinName);
        if (pin == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_PIN_NAME, pinName);
        values.put(KEY_CATEGORY, pin.getCategory());
        values.put(KEY_PIN_TYPE, pin.getPinType());
        values.put(KEY_CREATE_TIME, String.valueOf(System.currentTimeMillis()));
        values.put(KEY_STATE, 0);
        mDB.update(TABLE_NAME, values, KEY_PIN_NAME + " = ? ", new String[]{String.valueOf(pinName)});
    }

    /**
     * Returns null, not an empty list, when the table has no rows. It returns an empty list when
     * rows exist but all are disabled. The column order in the select must match the indexes read
     * by getPinFromCursor.
     */
    public ArrayList<Pin> getPins() {
        ArrayList<Pin> pins = null;
        Cursor c = null;
        try {
            String selectQuery = " select " +
                    KEY_ID + "," +
                    KEY_PIN_NAME + "," +
                    KEY_CATEGORY + "," +
                    KEY_PIN_TYPE + ", " +
                    KEY_CREATE_TIME + ", " +
                    KEY_STATE +
                    " from " + TABLE_NAME + " ";
            c = mDB.rawQuery(selectQuery, null);
            if (c == null || c.getCount() <= 0) {
                return null;
            } else {
                pins = new ArrayList<>();
                Pin pin = null;
                while (c.moveToNext()) {
                    pin = getPinFromCursor(c);
                    // Rows with state 0 (disabled) are left out.
                    if (pin != null && pin.getState() == 1) {
                        pins.add(pin);
                    }
                }
            }
        } finally {
            close(c);
        }
        return pins;
    }

    /**
     * True when at least one row has this name; callers rely on it to choose between insert and
     * update.
     */
    public boolean isExistPin(String pinName) {
        String selectQuery = " select * from " + TABLE_NAME + " where "
                + KEY_PIN_NAME + " = ? ";
        Cursor c = null;
        try {
            c = mDB.rawQuery(selectQuery, new String[]{String.valueOf(pinName)});
            if (c == null) {
                return false;
            }
            if (c.getCount() <= 0) {
                return false;
            } else {
                return true;
            }
        } finally {
            close(c);
        }
    }

    /**
     * Returns the state of the first matching row, or 0 when no row matches, so a missing pin
     * reads the same as a disabled one.
     */
    public int getStatePin(String pinName) {
        Cursor c = null;
        try {
            c = mDB.query(TABLE_NAME, new String[]{KEY_STATE},
                    WHERE_CLAUSE_PIN_NAME, new String[]{pinName}, null, null, null);
            if (c != null && c.getCount() > 0) {
                c.moveToFirst();
                return c.getInt(0);
            }
        } finally {
            close(c);
        }
        return 0;
    }

    /**
     * Null-safe close shared by the finally blocks, which run even on the early returns inside
     * try.
     */
    private void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     * Returns null when no row has this name; if several do, only the first is read.
     */
    public Pin getPin(String pinName) {
        Cursor c = null;
        try {
            String selectQuery = " select " +
                    KEY_ID + "," +
                    KEY_PIN_NAME + "," +
                    KEY_CATEGORY + "," +
                    KEY_PIN_TYPE + "," +
                    KEY_CREATE_TIME + "," +
                    KEY_STATE +
                    " from " + TABLE_NAME + " where " +
                    KEY_PIN_NAME + " = ? ";
            c = mDB.rawQuery(selectQuery, new String[]{String.valueOf(pinName)});
            if (c == null || c.getCount() <= 0) {
                return null;
            } else {
                c.moveToNext();
                return getPinFromCursor(c);
            }
        } finally {
            close(c);
        }
    }

    /**
     * Reads columns by position: 0 id, 1 name, 2 category, 3 type, 4 createTime, 5 state, so every
     * caller's select must list them in that order. createTime is stored as text and parsed with
     * Long.valueOf, so a non-numeric value throws NumberFormatException.
     */
    private Pin getPinFromCursor(Cursor c) {
        Pin pin = new Pin();
        pin.setId(c.getInt(0));
        pin.setPinName(c.getString(1));
        pin.setCategory(c.getString(2));
        pin.setPinType(c.getInt(3));
        pin.setCreateTime(Long.valueOf(c.getString(4)));
        pin.setState(c.getInt(5));
        return pin;
    }

    /**
     * Each row becomes a Wall with a group label. The label is the localized "today" string for a
     * timestamp from today; otherwise it is the weekday name, two-digit day and short month in the
     * default locale. The list is then sorted newest first. An empty table gives an empty list.
     */
    public ArrayList<Wall> getAllHistory() {
        ArrayList<Wall> result = new ArrayList<>();
        String selectQuery = " select " + KEY_LINK + ", " + KEY_COMPRESSED + ", " + KEY_THUMB + ","
                + KEY_LAST_UPDATE + " from " + HISTORY_TABLE_NAME + " ";
        Cursor c = mDB.rawQuery(selectQuery, null);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd MMM", Locale.getDefault());
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                Wall wall = new Wall();
                wall.setLink(c.getString(0));
                wall.setLinkCompressed(c.getString(1));
                wall.setLinkThumb(c.getString(2));
                // insertHistory stored a long here, so it parses back to the same epoch
                // milliseconds.
                wall.setLastUpdate(Long.valueOf(c.getString(3)));
                if (DateUtils.isToday(wall.getLastUpdate())) {
                    wall.setGroup(mContext.getResources().getString(R.string.today));
                } else {
                    wall.setGroup(sdf.format(wall.getLastUpdate()));
                }
                result.add(wall);
            }
            // newest first
            Collections.sort(result, new Comparator<Wall>() {
                @Override
                public int compare(Wall lhs, Wall rhs) {
                    // The arguments are compared in reverse order (rhs against lhs), which gives a
                    // descending sort.
                    return Long.valueOf(rhs.getLastUpdate()).compareTo(Long.valueOf(lhs.getLastUpdate()));
                }
            });
        }
        close(c);
        return result;
    }

    /**
     * Deduplicates by full link: if any row already has this link, nothing is written, and the
     * first stored lastUpdate is kept. The stored link is whatever Wall.getLink returns after
     * Utils.formatLink.
     */
    public void insertHistory(Wall wall) {
        if (DatabaseUtils.queryNumEntries(mDB, HISTORY_TABLE_NAME, KEY_LINK + " = ? ",
                new String[]{String.valueOf(wall.getLink())}) == 0) {
            ContentValues values = new ContentValues();
            values.put(KEY_LINK, wall.getLink());
            values.put(KEY_COMPRESSED, wall.getLinkCompressed());
            values.put(KEY_THUMB, wall.getLinkThumb());
            values.put(KEY_LAST_UPDATE, wall.getLastUpdate());
            mDB.insert(HISTORY_TABLE_NAME, null, values);
        }
    }

    /**
     * Removes every row whose link equals the wall's formatted link.
     */
    public void deleteHistory(Wall wall) {
        mDB.delete(HISTORY_TABLE_NAME, KEY_LINK + " = ? ",
                new String[]{
                        wall.getLink()
                });
    }
}

/*
 * Checks DbHelper's pin rules and its schema upgrades. upgradeFrom closes the shared helper,
 * deletes the database file and writes an older-version file directly with SQLiteDatabase. It then
 * clears the singleton so init builds a new helper that upgrades that file, and inserts one
 * history row to prove the history table exists afterwards. The pin test runs on the rows seeded
 * at start, so its counts are relative to seeded.
 */
package mobi.qualeren.oemwallpapers.db;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import mobi.qualeren.oemwallpapers.AppTestBase;
import mobi.qualeren.oemwallpapers.model.Pin;
import mobi.qualeren.oemwallpapers.model.Wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** DbHelper's pins (upsert, soft delete, null and empty answers) and its upgrades from versions 1 and 2. */
public class DbHelperTest extends AppTestBase {
    /**
     * Pin table with a state column. The version 1 table is built from it by removing that column.
     */
    private static final String PINS_V2 = "CREATE TABLE wallztb (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "pinName TEXT, category TEXT, pinId INTEGER, createTime TEXT, state INTEGER)";
    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Replaces the app's database with one of an older version holding the given pins table and rows. */
    private DbHelper upgradeFrom(int version, String pinsTable, ContentValues... pins) {
        // The helper must be closed before the file is deleted, and sInstance must be cleared
        // before init. Otherwise init would hand back the old helper with the old open file.
        DbHelper.getInstance().close();
        mApp.deleteDatabase("wallz.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(mApp.getDatabasePath("wallz.db"), null);
        old.execSQL(pinsTable);
        for (ContentValues pin : pins) old.insert("wallztb", null, pin);
        // setVersion writes the database's user version. The helper compares this with its own
        // version to decide whether to upgrade.
        old.setVersion(version);
        old.close();
        DbHelper.sInstance = null;
        DbHelper db = DbHelper.init(mApp);
        Wall wall = new Wall();
        wall.setLink("Samsung/full/galaxy-s9-1.jpg");
        wall.setLastUpdate(1000L);
        db.insertHistory(wall);
        assertEquals("history table", 1, db.getAllHistory().size());
        return db;
    }

    @Test
    public void pinUpsertKeepsOneRowAndDisableHidesItUntilPinnedAgain() {
        DbHelper db = DbHelper.getInstance();
        int seeded = db.getPins().size();
        // Inserting an existing pin name updates its row: the count grows by only one, and the
        // category and type come from the second call.
        db.insertPin("#fog", "Fog", 0);
        db.insertPin("#fog", "Fog walls", 1);
        assertEquals(seeded + 1, db.getPins().size());
        assertEquals("Fog walls", db.getPin("#fog").getCategory());
        assertEquals(1, db.getPin("#fog").getPinType());

        db.disablePin("#fog");
        // Disabling a name with no row is accepted without effect.
        db.disablePin("#unknown");
        assertEquals(seeded, db.getPins().size());
        // A disabled pin only drops out of getPins. getPin still returns it with state 0 and its
        // category, and isExistPin stays true.
        Pin hidden = db.getPin("#fog");
        assertEquals(0, hidden.getState());
        assertEquals("Fog walls", hidden.getCategory());
        assertTrue(db.isExistPin("#fog"));

        // Pinning it again sets its state back to 1, so it shows once more.
        db.insertPin("#fog", "Fog", 0);
        assertEquals(1, db.getStatePin("#fog"));
        assertEquals(seeded + 1, db.getPins().size());
    }

    @Test
    public void upgradeFromVersion1KeepsItsPinsShown() {
        ContentValues pin = new ContentValues();
        pin.put("pinName", "#old");
        pin.put("category", "Old");
        pin.put("pinId", 0);
        pin.put("createTime", "1000");
        // A version 1 row has no state column. After the upgrade it counts as shown, with state 1.
        DbHelper db = upgradeFrom(1, PINS_V2.replace(", state INTEGER", ""), pin);
        assertEquals(1, db.getPins().size());
        assertEquals("#old", db.getPins().get(0).getPinName());
        assertEquals(1, db.getStatePin("#old"));
    }

    @Test
    public void upgradeFromVersion2AddsHistoryAndGetPinsIsNullWhenEmptyAndEmptyWhenAllHidden() {
        DbHelper db = upgradeFrom(2, PINS_V2);
        // getPins gives null when the table has no rows, but an empty list when rows exist and all
        // are disabled, so callers must handle both.
        assertNull(db.getPins());
        db.insertPin("#fog", "Fog", 0);
        db.disablePin("#fog");
        assertEquals(0, db.getPins().size());
    }
}

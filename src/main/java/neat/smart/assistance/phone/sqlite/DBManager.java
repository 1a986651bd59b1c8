/*
 * Keeps one SQLite table, equipment, with one row per gateway id and equipment name as the primary
 * key. Each row holds the equipment serialized by DCEquipment.toXml. The constructor creates or
 * opens the database at once, and the owner must call closeDB when done, as ShortCutActivity does
 * in onDestroy.
 */
package neat.smart.assistance.phone.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tcxy.assistance.DCEquipment;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's local records: the shortcut equipments kept per gateway.
 */
public class DBManager {

    private final SQLiteDatabase db;

    public DBManager(Context context) {
        db = new SQLiteOpenHelper(context, "assistance.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE equipment (gwid TEXT, name TEXT, xml TEXT, PRIMARY KEY (gwid, name))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public void closeDB() {
        db.close();
    }

    public List<DCEquipment> queryEquipments(String gwid) {
        List<DCEquipment> equipments = new ArrayList<DCEquipment>();
        // Ordering by rowid returns equipments in the order their rows were inserted, each rebuilt
        // with DCEquipment.fromXml.
        Cursor cursor = db.rawQuery("SELECT xml FROM equipment WHERE gwid = ? ORDER BY rowid", new String[]{gwid});
        while (cursor.moveToNext()) {
            equipments.add(DCEquipment.fromXml(cursor.getString(0)));
        }
        cursor.close();
        return equipments;
    }

    public void addEquipment(DCEquipment equipment, String gwid) {
        ContentValues values = new ContentValues();
        values.put("gwid", gwid);
        values.put("name", equipment.getName());
        values.put("xml", equipment.toXml());
        // Adding the same name again for the same gateway replaces the stored XML instead of
        // failing on the key.
        db.insertWithOnConflict("equipment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void DeleteAssignEq(String name, String gwid) {
        db.delete("equipment", "name = ? AND gwid = ?", new String[]{name, gwid});
    }

    /**
     * Removes every shortcut of one gateway and leaves the rows of other gateways.
     */
    public void clearDB(String gwid) {
        db.delete("equipment", "gwid = ?", new String[]{gwid});
    }
}

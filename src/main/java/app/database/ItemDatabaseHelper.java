/*
 * Keeps confirmed order lines in one SQLite table on the device. onCreate builds the table the
 * first time the database file is opened. getItems reads every row back as ItemDetail objects, and
 * deleteRows removes rows through a where clause that the caller builds. Every column is text
 * except the autoincrement serial sno.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import app.remote.model.ItemDetail;

/**
 * Holds the sales order lines confirmed on the device until the order is submitted.
 */
public class ItemDatabaseHelper extends SQLiteOpenHelper {

    public boolean initialized;

    public ItemDatabaseHelper(Context context) {
        // Version 1 with no cursor factory, so onCreate runs only when item_detail.db does not
        // exist yet.
        super(context, "item_detail.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE temp_item_detail (sno INTEGER PRIMARY KEY AUTOINCREMENT, it_id TEXT, "
                + "it_qty TEXT, it_price TEXT, it_amount TEXT, it_remark TEXT, it_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public ArrayList<ItemDetail> getItems() {
        ArrayList<ItemDetail> items = new ArrayList<>();
        // Ordering by sno returns lines in insertion order, because AUTOINCREMENT gives each new
        // row a larger number. An empty table yields an empty list.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT sno, it_id, it_qty, it_price, it_amount, it_remark, it_name "
                + "FROM temp_item_detail ORDER BY sno", null);
        while (cursor.moveToNext()) {
            ItemDetail item = new ItemDetail();
            // Column indexes follow the SELECT list, so sno lands in serial as text; row 3 gives
            // "3".
            item.serial = cursor.getString(0);
            item.itemId = cursor.getString(1);
            item.qty = cursor.getString(2);
            item.price = cursor.getString(3);
            item.amount = cursor.getString(4);
            item.itemRemarks = cursor.getString(5);
            item.itemName = cursor.getString(6);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    /**
     * Runs "DELETE FROM table" followed by the caller's where clause, such as " where sno='3'".
     */
    public boolean deleteRows(String table, String whereClause) {
        try {
            // whereClause is appended as is, so it must begin with a space, and an empty clause
            // deletes every row. Any SQL error is printed and reported as false.
            getWritableDatabase().execSQL("DELETE FROM " + table + whereClause);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}

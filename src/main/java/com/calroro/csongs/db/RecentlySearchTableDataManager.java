/*
 * Saves recent searches in one SQLite table as itemID, itemType and data rows, and reads them back
 * by position 0 to 3 into RecentSearch objects. The list read returns the newest first by ordering
 * on Id descending. Lookups match on itemID, and deletes go by row Id or clear the whole table.
 */
package com.calroro.csongs.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calroro.csongs.entity.RecentSearch;
import com.calroro.csongs.utils.PLog;

import java.util.ArrayList;

public class RecentlySearchTableDataManager {

    public static final String RECENTLY_SEARCH_INFO_TABLE = "RECENTLY_SEARCH_INFO_TABLE";

    private static RecentlySearchTableDataManager instance;
    public static final String ID = "Id";

    public static final String ITEM_ID = "itemID";

    public static final String ITEM_TYPE = "itemType";

    public static final String ITEM_DATA = "data";

    private RecentlySearchTableDataManager() {
    }

    public static RecentlySearchTableDataManager getInstance() {
        if (instance == null) {
            instance = new RecentlySearchTableDataManager();
        }
        return instance;
    }


    /**
     * Returns the new row id, or -1 from the insert. Whether a repeated itemID makes a second row
     * depends on the table's constraints, because CONFLICT_IGNORE only skips rows that break one.
     */
    public int insertSongInToQueue(RecentSearch item) {
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();

        int result;
        ContentValues values = new ContentValues();

        values.put(ITEM_ID, item.getItemId());
        values.put(ITEM_TYPE, item.getType());
        values.put(ITEM_DATA, item.getItemData());
        result = (int)db.insertWithOnConflict(RECENTLY_SEARCH_INFO_TABLE,null,values,SQLiteDatabase.CONFLICT_IGNORE);

        PLog.showLog("DB", "row result : " + result);


        return result;
    }


    /**
     * Returns the first row whose itemID matches through LIKE. A % or _ in itemID acts as a
     * wildcard, and ASCII case is ignored. Returns null when nothing matches or an exception is
     * thrown. The finally block closes the cursor even on the early return.
     */
    public RecentSearch findRecentlySearchItem(String itemID) {
        String selectQuery;

        try {
          selectQuery = "SELECT  * FROM " + RECENTLY_SEARCH_INFO_TABLE + " WHERE " + ITEM_ID + " LIKE ?";

            DatabaseHelper instance = DatabaseHelper.getInstance();
            SQLiteDatabase db = instance.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(itemID)});
            try {
            if (cursor.moveToFirst()) {
                RecentSearch recentSearch = new RecentSearch();
                recentSearch.set_id(cursor.getInt(0));
                recentSearch.setItemId(cursor.getString(1));
                recentSearch.setType(cursor.getInt(2));
                recentSearch.setItemData(cursor.getString(3));

                return recentSearch;
            }
            } finally {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Newest searches come first because rows are ordered by Id descending. An empty table gives
     * an empty list.
     */
    public ArrayList<RecentSearch> getRecentlySearchList() {

        String selectQuery = "SELECT  * FROM " + RECENTLY_SEARCH_INFO_TABLE + " ORDER BY " + ID + " DESC";
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        ArrayList<RecentSearch> recentSearches = new ArrayList<>();

        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    RecentSearch recentSearch = new RecentSearch();
                    recentSearch.set_id(cursor.getInt(0));
                    recentSearch.setItemId(cursor.getString(1));
                    recentSearch.setType(cursor.getInt(2));
                    recentSearch.setItemData(cursor.getString(3));
                    recentSearches.add(recentSearch);
                } while (cursor.moveToNext());
            }

        }

        if (cursor != null) {
            cursor.close();
        }

        return recentSearches;
    }

    /**
     * Deletes by the row key Id, not by itemID, and returns the number of rows removed.
     */
    public int deleteRecentlySearchItem(int ID1) {
        int result = -1;
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        result = db.delete(RECENTLY_SEARCH_INFO_TABLE, ID + " = ?",
                new String[]{String.valueOf(ID1)});
        return result;
    }

    /**
     * Removes every row. Errors are printed and swallowed, and the deleted count is not returned.
     */
    public void deleteRecentlySearchTableData() {
        try {
            DatabaseHelper instance = DatabaseHelper.getInstance();
            SQLiteDatabase db = instance.getWritableDatabase();
            db.delete(RECENTLY_SEARCH_INFO_TABLE, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

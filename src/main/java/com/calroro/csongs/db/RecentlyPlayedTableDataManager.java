/*
 * Saves recently played home-screen tiles in one SQLite table, flattening each row into section
 * fields and tile fields. An insert stores only the first tile of a HomeItem. A lookup rebuilds a
 * HomeItem holding that one tile, and the list read gathers every row's tile into one HomeItem.
 * Columns are read by position 0 to 10: Id, sectionId, sectionIndex, sectionTitle, _id, itemID,
 * itemType, itemIndex, itemImageURL, itemTitle, itemSubTitle.
 */
package com.calroro.csongs.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calroro.csongs.entity.HomeItem;
import com.calroro.csongs.entity.HomeTiles;
import com.calroro.csongs.utils.PLog;

import java.util.ArrayList;

public class RecentlyPlayedTableDataManager {

    public static final String RECENTLY_PLAYED_INFO_TABLE = "RECENTLY_PLAYED_INFO_TABLE";

    private static RecentlyPlayedTableDataManager instance;
    public static final String ID = "Id";
    public static final String SECTION_ID = "sectionId";
    public static final String SECTION_INDEX = "sectionIndex";
    public static final String SECTION_TITLE = "sectionTitle";

    /**
     * The tile's own id, kept apart from the row key stored under Id.
     */
    public static final String TILE_ID = "_id";
    public static final String ITEM_TYPE = "itemType";

    public static final String ITEM_INDEX = "itemIndex";
    public static final String ITEM_TITLE = "itemTitle";
    public static final String ITEM_IMAGE = "itemImageURL";
    public static final String ITEM_SUB_TITLE = "itemSubTitle";
    public static final String ITEM_ID = "itemID";

    private RecentlyPlayedTableDataManager() {
    }

    public static RecentlyPlayedTableDataManager getInstance() {
        if (instance == null) {
            instance = new RecentlyPlayedTableDataManager();
        }
        return instance;
    }


    /**
     * Only tiles.get(0) is stored, so an empty tile list makes get(0) throw and extra tiles are
     * dropped. Returns the new row id, or -1 from the insert. CONFLICT_IGNORE skips rows that
     * break a table constraint.
     */
    public int insertSongInToQueue(HomeItem homeItem) {
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();

        int result;
        ContentValues values = new ContentValues();

        values.put(SECTION_ID, homeItem.get_id());
        values.put(SECTION_INDEX, homeItem.getSectionIndex());
        values.put(SECTION_TITLE, homeItem.getTitle());

        values.put(TILE_ID, homeItem.getTiles().get(0).get_id());
        values.put(ITEM_ID, homeItem.getTiles().get(0).getItemID());
        values.put(ITEM_TYPE, homeItem.getTiles().get(0).getType());
        values.put(ITEM_INDEX, homeItem.getTiles().get(0).getItemIndex());
        values.put(ITEM_IMAGE, homeItem.getTiles().get(0).getImagePath());
        values.put(ITEM_TITLE, homeItem.getTiles().get(0).getTitle());
        values.put(ITEM_SUB_TITLE, homeItem.getTiles().get(0).getSubTitle());
        result = (int)db.insertWithOnConflict(RECENTLY_PLAYED_INFO_TABLE,null,values,SQLiteDatabase.CONFLICT_IGNORE);

        PLog.showLog("DB", "row result : " + result);


        return result;
    }

    /**
     * An empty itemID switches the search to itemType. A null itemID makes isEmpty throw, which is
     * caught, so the method returns null. It also returns null when nothing matches. LIKE matches
     * the whole value, with % and _ acting as wildcards.
     */
    public HomeItem findRecentlyPlayedItem(String itemID, String itemType) {
        String selectQuery;
        String selectionArg;
        HomeItem homeItem;

        try {
            // Without an item id, look the entry up by its type
            if (itemID.isEmpty()) {
                selectQuery = "SELECT  * FROM " + RECENTLY_PLAYED_INFO_TABLE + " WHERE " + ITEM_TYPE + " LIKE ?";
                selectionArg = String.valueOf(itemType);
            } else {
                selectQuery = "SELECT  * FROM " + RECENTLY_PLAYED_INFO_TABLE + " WHERE " + ITEM_ID + " LIKE ?";
                selectionArg = itemID;
            }
            DatabaseHelper instance = DatabaseHelper.getInstance();
            SQLiteDatabase db = instance.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{selectionArg});
            try {
            // Only the first matching row is read. The finally block closes the cursor on both the
            // found and not-found paths.
            if (cursor.moveToFirst()) {
                homeItem = new HomeItem();
                homeItem.setId(cursor.getInt(0));
                homeItem.set_id(cursor.getString(1));
                homeItem.setSectionIndex(cursor.getInt(2));
                homeItem.setTitle(cursor.getString(3));

                HomeTiles homeTiles = new HomeTiles();
                homeTiles.set_id(cursor.getString(4));
                homeTiles.setItemID(cursor.getString(5));
                homeTiles.setType(cursor.getInt(6));
                homeTiles.setItemIndex(cursor.getInt(7));
                homeTiles.setImagePath(cursor.getString(8));
                homeTiles.setTitle(cursor.getString(9));
                homeTiles.setSubTitle(cursor.getString(10));
                ArrayList<HomeTiles> tilesArrayList = new ArrayList<>();
                tilesArrayList.add(homeTiles);
                homeItem.setTiles(tilesArrayList);


                cursor.close();
                return homeItem;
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
     * Builds one HomeItem whose tiles are all the rows, in Id order, ascending or descending. The
     * section fields are copied from item, not from the table, and stay unset when item is null.
     * Each row replaces album, so the returned Id belongs to the last row read. Example: rows 1,
     * 2, 3 with isASC false give tiles 3, 2, 1 and Id 1. An empty table returns a new HomeItem
     * with no tiles set.
     */
    public HomeItem getRecentlyPlayedList(boolean isASC, HomeItem item) {
        String direction;
        if (!isASC) {
            direction = "DESC";
        } else {
            direction = "ASC";
        }

        String selectQuery = "SELECT  * FROM " + RECENTLY_PLAYED_INFO_TABLE + " ORDER BY " + ID + " " + direction;
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        HomeItem album = new HomeItem();
        ArrayList<HomeTiles> tilesArrayList = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    album = new HomeItem();
                    album.setId(cursor.getInt(0));
                    if (item != null) {
                        album.set_id(item.get_id());
                        album.setSectionIndex(item.getSectionIndex());
                        album.setTitle(item.getTitle());
                    }

                    HomeTiles homeTiles = new HomeTiles();
                    homeTiles.set_id(cursor.getString(4));
                    homeTiles.setItemID(cursor.getString(5));
                    homeTiles.setType(cursor.getInt(6));
                    homeTiles.setItemIndex(cursor.getInt(7));
                    homeTiles.setImagePath(cursor.getString(8));
                    homeTiles.setTitle(cursor.getString(9));
                    homeTiles.setSubTitle(cursor.getString(10));

                    tilesArrayList.add(homeTiles);

                } while (cursor.moveToNext());
            }
            album.setTiles(tilesArrayList);

        }
        if (cursor != null) {
            cursor.close();
        }
        return album;
    }

    /**
     * Deletes by the row key Id and returns the number of rows removed.
     */
    public int deleteHomeItem(int ID1) {
        int result = -1;
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        result = db.delete(RECENTLY_PLAYED_INFO_TABLE, ID + " = ?",
                new String[]{String.valueOf(ID1)});
        PLog.showLog("delete song result row : " + result);
        return result;
    }

    /**
     * Clears the whole table. Errors are printed and swallowed.
     */
    public void deleteRecentlyPlayedTableData() {
        try {
            DatabaseHelper instance = DatabaseHelper.getInstance();
            SQLiteDatabase db = instance.getWritableDatabase();
            int result = db.delete(RECENTLY_PLAYED_INFO_TABLE, null, null);
            PLog.showLog("delete songs list result row : " + result);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Keeps the playback queue in SQLite tables reached through the shared DatabaseHelper, and turns
 * each row back into a Song by reading columns 0 to 17 by position. Methods that take TABLE_NAME
 * serve the plain queue, add-to-queue, repeat and shuffle tables with one column set, while others
 * always work on QUEUE_SONG. Reads order rows by Id, so insertion order is the order callers get
 * back. Inserts write sortNo as 0, and within this class only the swap method changes it. The
 * singleton itself holds no state; all data lives in the database.
 */
package com.calroro.csongs.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.calroro.csongs.analytics.AnalyticsWebEngage;
import com.calroro.csongs.entity.Song;
import com.calroro.csongs.utils.PLog;

import java.util.ArrayList;
import java.util.List;

public class QueueTableDataManager {

    /**
     * The methods that take TABLE_NAME read and write each of these tables with the same columns
     * in the same positions, so a table passed in must share that layout.
     */
    public static final String SONGS_QUEUE_TABLE = "QUEUE_SONG";
    public static final String SONGS_ADD_TO_QUEUE_TABLE = "SONGS_ADD_TO_QUEUE_TABLE";
    public static final String SONGS_QUEUE_REPEAT_TABLE = "SONGS_QUEUE_REPEAT_TABLE";
    public static final String SONGS_QUEUE_SHUFFLE_TABLE = "SONGS_QUEUE_SHUFFLE_TABLE";

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static QueueTableDataManager instance;
    /**
     * The readers ignore these names and use column positions, so the table's columns must be in
     * this order: Id, artistName, artistID, albumName, albumID, albumThumb, songID, songName,
     * songPath, sortNo, songPlayedProgress, stream, sas, isRecommended, songSlug, albumSlug,
     * artistSlug, sourceScreen.
     */
    public static final String ID = "Id";
    public static final String artistName = "artistName";
    public static final String artistID = "artistID";
    public static final String albumName = "albumName";
    public static final String albumID = "albumID";
    public static final String albumThumb = "albumThumb";
    public static final String songID = "songID";
    public static final String songName = "songName";
    public static final String songPath = "songPath";
    public static final String sortNo = "sortNo";
    public static final String songPlayedProgress = "songPlayedProgress";
    public static final String stream = "stream";
    public static final String sas = "sas";
    public static final String recommended = "isRecommended";
    public static final String songSlug = "songSlug";
    public static final String albumSlug = "albumSlug";
    public static final String artistSlug = "artistSlug";
    public static final String sourceScreen = "sourceScreen";

    private QueueTableDataManager() {
    }

    public static QueueTableDataManager getInstance() {
        if (instance == null) {
            instance = new QueueTableDataManager();
        }
        return instance;
    }

    /**
     * Returns every row of TABLE_NAME as a Song, oldest first when isASC is true and newest first
     * when it is false. An empty table gives an empty list, not null. TABLE_NAME is pasted into
     * the SQL, so it must be one of the table constants.
     */
    public ArrayList<Song> getSongsListFromQueue(boolean isASC, String TABLE_NAME) {


        String direction;
        if (!isASC) {
            direction = "DESC";
        } else {
            direction = "ASC";
        }
        ArrayList<Song> songsArrayList = new ArrayList<>();
        // For example, isASC false with QUEUE_SONG builds "SELECT  * FROM QUEUE_SONG ORDER BY Id
        // DESC".
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + ID + " " + direction;
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);


        // The count check keeps an empty result from being read, which leaves the list empty.
        if (cursor != null && cursor.getCount() > 0) {

            if (cursor.moveToFirst()) {
                do {
                    Song song = new Song();
                    song.id = cursor.getInt(0);
                    song.artistName = cursor.getString(1);
                    song.artistID = cursor.getString(2);
                    song.albumName = cursor.getString(3);
                    song.albumID = cursor.getString(4);
                    song.albumThumb = cursor.getString(5);
                    song.songID = cursor.getString(6);
                    song.songName = cursor.getString(7);
                    song.setSongPath(cursor.getString(8));
                    song.sortNo = cursor.getInt(9);
                    song.setSongPlayedProgress(cursor.getInt(10));
                    song.setStream(cursor.getString(11));
                    song.setSas(cursor.getString(12));
                    // The flag is stored as an integer. Any non-zero value reads as true, which
                    // matches the insert writing 1 or 0.
                    int isRec = cursor.getInt(13);
                    if (isRec == 0) {
                        song.setRecommended(false);
                    } else {
                        song.setRecommended(true);
                    }
                    song.setSongSlug(cursor.getString(14));
                    song.setAlbumSlug(cursor.getString(15));
                    song.setArtistSlug(cursor.getString(16));
                    song.setSourceScreen(cursor.getString(17));
                    songsArrayList.add(song);
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }


        return songsArrayList;
    }

    /**
     * Matches rows by songID rather than by row Id, so every row with that song in QUEUE_SONG and
     * in the repeat table gets the new progress. A table with no matching row is left as it is.
     * The shuffle and add-to-queue tables are not touched.
     */
    public void updateSongProgress(Song song) {

        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(songPlayedProgress, song.getSongPlayedProgress());
        db.update(SONGS_QUEUE_TABLE, values, songID + "=?", new String[]{song.songID});
        db.update(SONGS_QUEUE_REPEAT_TABLE, values, songID + "=?", new String[]{song.songID});

    }

    /**
     * Only QUEUE_SONG is updated, again for every row with the song's songID. The number of
     * changed rows is logged but not returned.
     */
    public void updateSongSourceScreen(Song song) {

        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(sourceScreen, song.getSourceScreen());
        int i = db.update(SONGS_QUEUE_TABLE, values, songID + "=?", new String[]{song.songID});


        PLog.showLog("Song Progress Updation Status " + i);

    }

    /**
     * Returns the new row id cast to int, or -1 when song is null. CONFLICT_IGNORE means a row
     * that breaks a table constraint is skipped instead of throwing. The song is written to
     * TABLE_NAME, but the column check below looks only at QUEUE_SONG.
     */
    public int insertSongInToQueue(Song song, String TABLE_NAME) {
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        // Only the cursor's column names are used, so this probe works on an empty table as well.
        // It always reads QUEUE_SONG whatever TABLE_NAME is.
        String selectQuery = "SELECT  * FROM " + SONGS_QUEUE_TABLE + " ORDER BY " + ID + " DESC LIMIT 1";


        Cursor cursor = db.rawQuery(selectQuery, null);
        // Older databases lack the sourceScreen column; add it on demand
        int index = cursor.getColumnIndex(sourceScreen);
        // getColumnIndex returns -1 for a missing column. If the ALTER fails, the error is printed
        // and the insert still goes ahead.
        if (index < 0) {
            String query = "ALTER TABLE " + SONGS_QUEUE_TABLE + " ADD COLUMN " + sourceScreen + " TEXT;";
            try {
                db.execSQL(query);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // The probe cursor is closed before the insert so it does not stay open.
        cursor.close();
        int result = -1;
        ContentValues values = new ContentValues();
        if (song != null) {

            values.put(artistName, song.artistName);
            values.put(artistID, song.artistID);
            values.put(albumName, song.albumName);
            values.put(albumID, song.albumID);
            // With albumThumb "a.jpg" and albumThumbBig "b.jpg", the stored value is
            // "a.jpg,b.jpg". The readers put that whole string into song.albumThumb and never set
            // albumThumbBig, so callers must split it themselves.
            if (song.albumThumbBig == null || song.albumThumbBig.isEmpty()) {
                values.put(albumThumb, song.albumThumb);
            } else {
                values.put(albumThumb, song.albumThumb + "," + song.albumThumbBig);
            }
            values.put(songID, song.songID);
            values.put(songName, song.songName);
            values.put(songPath, song.getSongPath());
            // Every new row starts with sortNo 0, whatever value the Song carries.
            values.put(sortNo, 0);
            values.put(songPlayedProgress, song.getSongPlayedProgress());
            values.put(stream, song.getStream());
            values.put(sas, song.getSas());
            values.put(recommended, song.isRecommended() ? 1 : 0);
            values.put(songSlug, song.getSongSlug());
            values.put(albumSlug, song.getAlbumSlug());
            values.put(artistSlug, song.getArtistSlug());
            values.put(sourceScreen, song.getSourceScreen());
            result = (int) db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);

            PLog.showLog("DB", "row result : " + result);
        }

        // The analytics add-to-queue event is sent even when song is null or the insert returned
        // -1.
        AnalyticsWebEngage.sendAnalyticsAddToQueue(song, "");

        return result;
    }

    /**
     * Reads the row with the highest Id in QUEUE_SONG. LIMIT 1 means the loop runs at most once.
     * An empty table returns a blank new Song, not null, so callers cannot test for null to spot
     * an empty queue.
     */
    public Song getLastAddedSongFromQueue() {
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + QueueTableDataManager.SONGS_QUEUE_TABLE + " ORDER BY " + QueueTableDataManager.ID + " DESC LIMIT 1";


        Cursor cursor = db.rawQuery(selectQuery, null);

        Song song = new Song();
        if (cursor.moveToFirst()) {
            do {

                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);
                song.songID = cursor.getString(6);
                song.songName = cursor.getString(7);
                song.setSongPath(cursor.getString(8));
                song.sortNo = cursor.getInt(9);
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                int isRec = cursor.getInt(13);
                if (isRec == 0) {
                    song.setRecommended(false);
                } else {
                    song.setRecommended(true);
                }
                song.setSongSlug(cursor.getString(14));
                song.setAlbumSlug(cursor.getString(15));
                song.setArtistSlug(cursor.getString(16));
                song.setSourceScreen(cursor.getString(17));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return song;
    }

    /**
     * Reads the row with the lowest Id in TABLE_NAME, which is the oldest one inserted. An empty
     * table returns a blank Song, not null.
     */
    public Song getFirstSongFromQueue(String TABLE_NAME) {
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_NAME + " ORDER BY " + ID + " ASC LIMIT 1";


        Cursor cursor = db.rawQuery(selectQuery, null);

        Song song = new Song();
        if (cursor.moveToFirst()) {
            do {

                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);
                song.songID = cursor.getString(6);
                song.songName = cursor.getString(7);
                song.setSongPath(cursor.getString(8));
                song.sortNo = cursor.getInt(9);
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                int isRec = cursor.getInt(13);
                if (isRec == 0) {
                    song.setRecommended(false);
                } else {
                    song.setRecommended(true);
                }
                song.setSongSlug(cursor.getString(14));
                song.setAlbumSlug(cursor.getString(15));
                song.setArtistSlug(cursor.getString(16));
                song.setSourceScreen(cursor.getString(17));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return song;

    }

    /**
     * Uses LIKE with no added wildcards, so it matches the whole value. A % or _ in songID1 still
     * acts as a wildcard, and SQLite's LIKE ignores ASCII case. Returns the first matching row, or
     * null when nothing matches or any exception is thrown. A null songID1 becomes the text "null"
     * through String.valueOf.
     */
    public Song findSongFromQueue(String songID1, String TABLE_NAME) {
        Cursor cursor = null;
        try {
            DatabaseHelper instance = DatabaseHelper.getInstance();
            String selectQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + songID + " LIKE ?";
            SQLiteDatabase db = instance.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(songID1)});
            Song song = new Song();
            if (cursor.moveToFirst()) {

                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);
                song.songID = cursor.getString(6);
                song.songName = cursor.getString(7);
                song.setSongPath(cursor.getString(8));
                song.sortNo = cursor.getInt(9);
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                int isRec = cursor.getInt(13);
                if (isRec == 0) {
                    song.setRecommended(false);
                } else {
                    song.setRecommended(true);
                }
                song.setSongSlug(cursor.getString(14));
                song.setAlbumSlug(cursor.getString(15));
                song.setArtistSlug(cursor.getString(16));
                song.setSourceScreen(cursor.getString(17));
                // The cursor is closed before returning. The finally block checks isClosed, so it
                // closes the cursor only on the paths that did not close it already.
                cursor.close();
                return song;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return null;
    }


    /**
     * Returns the QUEUE_SONG rows whose column exactly equals value. The column name is pasted
     * into the SQL, so it must be a real column such as songID. Example: (songID, "42") builds
     * "SELECT  * FROM QUEUE_SONG where songID = ?" with "42" bound. No match gives an empty list.
     */
    public List<Song> getSongsFromQueueByColumnValue(String cloumn, String value) {
        List<Song> songsArrayList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + SONGS_QUEUE_TABLE + " where " + cloumn + " = ?";
        DatabaseHelper instance = DatabaseHelper.getInstance();

        SQLiteDatabase db = instance.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(value)});


        if (cursor.moveToFirst()) {
            do {
                Song song = new Song();
                song.id = cursor.getInt(0);
                song.artistName = cursor.getString(1);
                song.artistID = cursor.getString(2);
                song.albumName = cursor.getString(3);
                song.albumID = cursor.getString(4);
                song.albumThumb = cursor.getString(5);
                song.songID = cursor.getString(6);
                song.songName = cursor.getString(7);
                song.setSongPath(cursor.getString(8));
                song.sortNo = cursor.getInt(9);
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                int isRec = cursor.getInt(13);
                if (isRec == 0) {
                    song.setRecommended(false);
                } else {
                    song.setRecommended(true);
                }
                song.setSongSlug(cursor.getString(14));
                song.setAlbumSlug(cursor.getString(15));
                song.setArtistSlug(cursor.getString(16));
                song.setSourceScreen(cursor.getString(17));
                songsArrayList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return songsArrayList;
    }


    /**
     * Deletes by row Id, not songID, so the Song must come from a read of the same table for its
     * id to point at the right row. Returns the number of rows removed, which is 0 when none
     * match.
     */
    public int deleteSongFromQueue(Song song, String TABLE_NAME) {
        int result;
        DatabaseHelper instance = DatabaseHelper.getInstance();
        SQLiteDatabase db = instance.getWritableDatabase();
        result = db.delete(TABLE_NAME, ID + " = ?", new String[]{String.valueOf(song.id)});
        PLog.showLog("delete song result row : " + result);
        return result;
    }

    /**
     * Removes every row of TABLE_NAME. Errors are printed and swallowed, so callers get no sign of
     * failure.
     */
    public void deleteSongsQueueTableData(String TABLE_NAME) {
        try {
            DatabaseHelper instance = DatabaseHelper.getInstance();
            SQLiteDatabase db = instance.getWritableDatabase();
            int result = db.delete(TABLE_NAME, null,
                    null);
            PLog.showLog("delete songs list result row : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the sortNo values of two QUEUE_SONG rows, using the sortNo values held in the Song
     * objects rather than values read again from the table. Example: row 3 with sortNo 5 and row 7
     * with sortNo 2 end up with 2 and 5. The readers order by Id, so the swap does not change the
     * order that getSongsListFromQueue returns.
     */
    public void swapSortKeysOfSongsInQueueTable(Song first_item, Song second_item) {

        PLog.showLog("swapSort first : " + first_item.sortNo + " : second : " + second_item.sortNo);
        DatabaseHelper instance = DatabaseHelper.getInstance();
        SQLiteDatabase mDatabase = instance.getWritableDatabase();
        ContentValues updateVal;
        updateVal = new ContentValues();
        updateVal.put(sortNo, second_item.sortNo);
        // The int id is concatenated straight into the where clause, so it needs no quoting or
        // bound argument.
        mDatabase.update(SONGS_QUEUE_TABLE, updateVal, "Id = " + first_item.id, null);
        updateVal = new ContentValues();
        updateVal.put(sortNo, first_item.sortNo);
        mDatabase.update(SONGS_QUEUE_TABLE, updateVal, "Id = " + second_item.id, null);
    }

    /**
     * Counts rows by opening a full SELECT and reading the cursor count. Returns 0 on any
     * exception, such as a missing table.
     */
    public int getNumOfRecordInQueueTable(String TABLE_NAME) {
        try {
            DatabaseHelper instance = DatabaseHelper.getInstance();
            SQLiteDatabase database = instance.getWritableDatabase();
            String querySelect = "SELECT * FROM " + TABLE_NAME;
            Cursor cursorOrders = database.rawQuery(querySelect, null);
            int count = cursorOrders.getCount();
            cursorOrders.close();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}

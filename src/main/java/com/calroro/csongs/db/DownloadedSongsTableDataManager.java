/*
 * Reads and writes rows of the DOWNLOADED_SONGS SQLite table as DownloadedSong objects through one
 * lazily created shared instance. Every method fetches the database from
 * DatabaseHelper.getInstance().getWritableDatabase() on each call and keeps no other state. The
 * list readers run a raw SELECT and copy each cursor row into a DownloadedSong by column position
 * 0 to 21. Some readers then filter in Java by download status or server-sync value. Writers build
 * ContentValues keyed by the column constants below, and every update and delete targets rows by
 * songID rather than by _id.
 */
package com.calroro.csongs.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calroro.csongs.entity.DownloadedSong;
import com.calroro.csongs.utils.PLog;

import java.util.ArrayList;

public class DownloadedSongsTableDataManager {
    //Table Name(s)

    public static final String DOWNLOADED_SONGS_TABLE = "DOWNLOADED_SONGS";

    //Field Names

    public static final String ID = "_id";
    /**
     * Column-name constants used by the writers and in SQL text. The readers never look columns up
     * by these names; they read by position, so each reader's index-to-field mapping depends on
     * the table's physical column order, not on these declarations.
     */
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
    public static final String downloadingId = "downloadingId";
    /**
     * The unfinished-download queries treat exactly 100 as done and select every other non-null
     * value.
     */
    public static final String downloadProgress = "downloadProgress";
    /**
     * Written from DownloadedSong.getDownloadedUrl and read back at index 15 into
     * setDownloadedUrl.
     */
    public static final String downloadedPath = "downloadedPath";
    public static final String downloadingStatus = "downloadingStatus";
    /**
     * Stored from getDownloadStart; readers fetch index 17 as text and parse it with
     * Long.parseLong.
     */
    public static final String downloadTime = "downloadTime";
    /**
     * The Java name and the stored column name differ: the SQL column is downloadingSessionId.
     */
    public static final String downloadSessionId = "downloadingSessionId";
    /**
     * Server-sync marker read at index 21; getAllPendingServerSync counts a row as synced only
     * when this holds exactly the text true.
     */
    public static final String SYNC_SAVED_SONG_SERVER = "syncServer";
    public static final String locatorName = "locatorName";
    public static final String playlistID = "playlistID";

    /**
     * Single shared instance, created on the first getInstance call since the constructor is
     * private.
     */
    private static DownloadedSongsTableDataManager instance;


    private DownloadedSongsTableDataManager() {

    }

    /**
     * Creates the instance on first use and hands back the same object afterwards.
     */
    public static DownloadedSongsTableDataManager getInstance() {
        if (instance == null) {
            instance = new DownloadedSongsTableDataManager();
        }
        return instance;
    }



    /**
     * Returns every row ordered by _id, lowest first when isAscending is true and highest first
     * otherwise. Any exception while querying or mapping is printed and swallowed, and the list
     * built up to that point is returned. Callers therefore get a possibly partial list rather
     * than an error.
     */
    public ArrayList<DownloadedSong> getDownloadedSongs(boolean isAscending) {

        ArrayList<DownloadedSong> downloadedSongsList =null;

        try {

            // The leading space matters: the suffix is appended straight after the column name in
            // the query text, giving for example ORDER BY _id DESC.
            String order = "";
            if (isAscending)
                order = " ASC";
            else
                order = " DESC";

            downloadedSongsList = new ArrayList<>();
            // The whole table is selected, so every column comes back in table order, which the
            // index mapping below depends on.
            String selectQuery = "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE + " ORDER BY " + ID + order;

            // The writable database is used even for reads; the handle comes from DatabaseHelper's
            // shared instance.
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            // Move to first row
            if (cursor.moveToFirst()) {
                // Each row is copied field by field by column index. Indexes 19, 20 and 21 are
                // taken as locator name, playlist ID and server status.
                do {
                    DownloadedSong song = new DownloadedSong();
                    song.setId(cursor.getInt(0));
                    song.setArtistName(cursor.getString(1));
                    song.setArtistID(cursor.getString(2));
                    song.setAlbumName(cursor.getString(3));
                    song.setAlbumID(cursor.getString(4));
                    song.setAlbumThumb(cursor.getString(5));
                    song.setSongID(cursor.getString(6));
                    song.setSongName(cursor.getString(7));
                    song.setSongPath(cursor.getString(8));
                    song.setSortNo(cursor.getInt(9));
                    song.setSongPlayedProgress(cursor.getInt(10));
                    song.setStream(cursor.getString(11));
                    song.setSas(cursor.getString(12));
                    song.setDownloadingId(cursor.getInt(13));
                    song.setDownloadProgress(cursor.getInt(14));
                    song.setDownloadedUrl(cursor.getString(15));
                    song.setDownloadingStatus(cursor.getString(16));
                    // Column 17 is read as text so a missing value can be detected: null or empty
                    // falls back to the current time. Otherwise the text must parse as a long, so
                    // "12345" becomes 12345L. Non-numeric text throws NumberFormatException, which
                    // the catch below turns into a truncated list.
                    if ((cursor.getString(17) != null) && (!cursor.getString(17).isEmpty()))
                        song.setDownloadStart(Long.parseLong(cursor.getString(17)));
                    else
                        song.setDownloadStart(System.currentTimeMillis());
                    song.setDownloadingSessionId(cursor.getString(18));
                    song.setLocatorName(cursor.getString(19));
                    song.setPlaylistID(cursor.getString(20));
                    // Index 21 is read without the guarded try used in findSong, so a failure here
                    // goes to the catch below and ends the loop.
                    song.setServerStatus(cursor.getString(21));
                    downloadedSongsList.add(song);


                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return downloadedSongsList;
    }

    /**
     * Looks up a row whose songID matches songId and returns it as a DownloadedSong, or null when
     * no row matches. If several rows match, only the first is used.
     */
    public DownloadedSong findSong(String songId) {

        // LIKE compares as a pattern, not as equality: % and _ inside the id act as wildcards and
        // ASCII letters match case-insensitively. For example, the id ab_1 also matches ab91.
        String selectQuery = "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE + " WHERE songID LIKE ?";

        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // String.valueOf turns a null songId into the text null, so a null argument searches for
        // that literal rather than failing.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(songId)});
        // A cursor that is null or already closed skips straight to the null return.
        if (cursor != null && !cursor.isClosed()) {
            DownloadedSong song = new DownloadedSong();
            try {
                // Move to first row; no row means no song
                if (cursor.moveToFirst()) {
                    song.setId(cursor.getInt(0));
                    song.setArtistName(cursor.getString(1));
                    song.setArtistID(cursor.getString(2));
                    song.setAlbumName(cursor.getString(3));
                    song.setAlbumID(cursor.getString(4));
                    song.setAlbumThumb(cursor.getString(5));
                    song.setSongID(cursor.getString(6));
                    song.setSongName(cursor.getString(7));
                    song.setSongPath(cursor.getString(8));
                    song.setSortNo(cursor.getInt(9));
                    song.setSongPlayedProgress(cursor.getInt(10));
                    song.setStream(cursor.getString(11));
                    song.setSas(cursor.getString(12));
                    song.setDownloadingId(cursor.getInt(13));
                    song.setDownloadProgress(cursor.getInt(14));
                    song.setDownloadedUrl(cursor.getString(15));
                    song.setDownloadingStatus(cursor.getString(16));
                    if ((cursor.getString(17) != null) && (!cursor.getString(17).isEmpty()))
                        song.setDownloadStart(Long.parseLong(cursor.getString(17)));
                    else
                        song.setDownloadStart(System.currentTimeMillis());
                    song.setDownloadingSessionId(cursor.getString(18));
                    song.setLocatorName(cursor.getString(19));
                    song.setPlaylistID(cursor.getString(20));
                    // Column 21 is read in its own try, so a failure there only leaves the server
                    // status unset and the song is still returned.
                    try {
                        song.setServerStatus(cursor.getString(21));
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Returning from inside the try still runs the finally, so the cursor is
                    // closed on both the hit and the miss path.
                    return song;
                }
            }
            finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Returns the open cursor over all rows, highest _id first; the caller owns it and must close
     * it.
     */
    public Cursor getAllDowloadedSongs() {

        String selectQuery = "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE + " ORDER BY " + ID + " DESC";
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        return db.rawQuery(selectQuery, null);

    }

    /**
     * Counts rows by fetching every row and asking the cursor for its size, so the cost grows with
     * the table.
     */
    public int getRowCounts() {
        String countQuery = "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE;
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;

    }

    /**
     * Returns every row with no ORDER BY, so the order is whatever SQLite yields. Unlike
     * getDownloadedSongs, nothing is caught here: a query or Long.parseLong failure propagates to
     * the caller.
     */
    public ArrayList<DownloadedSong> getAllSongs() {

        ArrayList<DownloadedSong> songList = new ArrayList<>();
// 1. build the query
        String query =
                "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE;

// 2. get reference to writable DB
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

// 3 data

        if (cursor.moveToFirst()) {
            do {
                DownloadedSong song = new DownloadedSong();
                song.setId(cursor.getInt(0));
                song.setArtistName(cursor.getString(1));
                song.setArtistID(cursor.getString(2));
                song.setAlbumName(cursor.getString(3));
                song.setAlbumID(cursor.getString(4));
                song.setAlbumThumb(cursor.getString(5));
                song.setSongID(cursor.getString(6));
                song.setSongName(cursor.getString(7));
                song.setSongPath(cursor.getString(8));
                song.setSortNo(cursor.getInt(9));
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                song.setDownloadingId(cursor.getInt(13));
                song.setDownloadProgress(cursor.getInt(14));
                song.setDownloadedUrl(cursor.getString(15));
                song.setDownloadingStatus(cursor.getString(16));
                if((cursor.getString(17) != null) &&(!cursor.getString(17).isEmpty()))
                    song.setDownloadStart(Long.parseLong(cursor.getString(17)));
                else
                    song.setDownloadStart(System.currentTimeMillis());
                song.setDownloadingSessionId(cursor.getString(18));
                song.setLocatorName(cursor.getString(19));
                song.setPlaylistID(cursor.getString(20));
                // The mapping here repeats getDownloadedSongs exactly, including the column 17
                // fallback to the current time.
                song.setServerStatus(cursor.getString(21));

                songList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return songList;
    }

    /**
     * Returns rows whose downloadProgress is not 100, in table order. In SQL a NULL
     * downloadProgress makes the comparison NULL, so such rows are left out along with the
     * finished ones.
     */
    public ArrayList<DownloadedSong> getAllRemainingSongs() {

        ArrayList<DownloadedSong> songList = new ArrayList<DownloadedSong>();
// 1. build the query
        String query =
                "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE + " WHERE downloadProgress != 100";

// 2. get reference to writable DB
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

// 3 data
        if (cursor.moveToFirst()) {
            do {
                DownloadedSong song = new DownloadedSong();
                song.setId(cursor.getInt(0));
                song.setArtistName(cursor.getString(1));
                song.setArtistID(cursor.getString(2));
                song.setAlbumName(cursor.getString(3));
                song.setAlbumID(cursor.getString(4));
                song.setAlbumThumb(cursor.getString(5));
                song.setSongID(cursor.getString(6));
                song.setSongName(cursor.getString(7));
                song.setSongPath(cursor.getString(8));
                song.setSortNo(cursor.getInt(9));
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                song.setDownloadingId(cursor.getInt(13));
                song.setDownloadProgress(cursor.getInt(14));
                song.setDownloadedUrl(cursor.getString(15));
                song.setDownloadingStatus(cursor.getString(16));
                if((cursor.getString(17) != null) &&(!cursor.getString(17).isEmpty()))
                    song.setDownloadStart(Long.parseLong(cursor.getString(17)));
                else
                    song.setDownloadStart(System.currentTimeMillis());
                song.setDownloadingSessionId(cursor.getString(18));
                song.setLocatorName(cursor.getString(19));
                song.setPlaylistID(cursor.getString(20));
                song.setServerStatus(cursor.getString(21));
                songList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return songList;
    }

    /**
     * Runs the same unfinished-progress query as getAllRemainingSongs, then keeps only rows whose
     * status equals Downloading.
     */
    public ArrayList<DownloadedSong> getAllDownloadingSongs() {

        ArrayList<DownloadedSong> songList = new ArrayList<>();
// 1. build the query
        String query =
                "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE + " WHERE downloadProgress != 100";

// 2. get reference to writable DB
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        Cursor cursor = db.rawQuery(query, null);

// 3 data
        if (cursor.moveToFirst()) {
            do {
                DownloadedSong song = new DownloadedSong();
                song.setId(cursor.getInt(0));
                song.setArtistName(cursor.getString(1));
                song.setArtistID(cursor.getString(2));
                song.setAlbumName(cursor.getString(3));
                song.setAlbumID(cursor.getString(4));
                song.setAlbumThumb(cursor.getString(5));
                song.setSongID(cursor.getString(6));
                song.setSongName(cursor.getString(7));
                song.setSongPath(cursor.getString(8));
                song.setSortNo(cursor.getInt(9));
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                song.setDownloadingId(cursor.getInt(13));
                song.setDownloadProgress(cursor.getInt(14));
                song.setDownloadedUrl(cursor.getString(15));
                song.setDownloadingStatus(cursor.getString(16));
                if((cursor.getString(17) != null) &&(!cursor.getString(17).isEmpty()))
                    song.setDownloadStart(Long.parseLong(cursor.getString(17)));
                else
                    song.setDownloadStart(System.currentTimeMillis());
                song.setDownloadingSessionId(cursor.getString(18));
                song.setLocatorName(cursor.getString(19));
                song.setPlaylistID(cursor.getString(20));
                song.setServerStatus(cursor.getString(21));
                // The match is exact and case-sensitive: downloading, or Downloading with a
                // trailing space, is skipped.
                if(song.getDownloadingStatus().equals("Downloading"))
                    songList.add(song);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return songList;
    }

    /**
     * Runs the same unfinished-progress query, keeping rows whose status is exactly Queued. A row
     * with progress 40 and status Queued is kept; the same row with status Downloading is not.
     */
    public ArrayList<DownloadedSong> getAllRemainingQueuedSongs() {

        ArrayList<DownloadedSong> songList = new ArrayList<DownloadedSong>();
// 1. build the query
        String query =
                "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE + " WHERE downloadProgress != 100";

// 2. get reference to writable DB
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
        // When no database is returned, the method skips the query and returns an empty list.
        if (db != null) {
            Cursor cursor = db.rawQuery(query, null);

// 3 data
            if (cursor.moveToFirst()) {
                do {
                    DownloadedSong song = new DownloadedSong();
                    song.setId(cursor.getInt(0));
                    song.setArtistName(cursor.getString(1));
                    song.setArtistID(cursor.getString(2));
                    song.setAlbumName(cursor.getString(3));
                    song.setAlbumID(cursor.getString(4));
                    song.setAlbumThumb(cursor.getString(5));
                    song.setSongID(cursor.getString(6));
                    song.setSongName(cursor.getString(7));
                    song.setSongPath(cursor.getString(8));
                    song.setSortNo(cursor.getInt(9));
                    song.setSongPlayedProgress(cursor.getInt(10));
                    song.setStream(cursor.getString(11));
                    song.setSas(cursor.getString(12));
                    song.setDownloadingId(cursor.getInt(13));
                    song.setDownloadProgress(cursor.getInt(14));
                    song.setDownloadedUrl(cursor.getString(15));
                    song.setDownloadingStatus(cursor.getString(16));
                    if((cursor.getString(17) != null) &&(!cursor.getString(17).isEmpty()))
                        song.setDownloadStart(Long.parseLong(cursor.getString(17)));
                    else
                        song.setDownloadStart(System.currentTimeMillis());
                    song.setDownloadingSessionId(cursor.getString(18));
                    song.setLocatorName(cursor.getString(19));
                    song.setPlaylistID(cursor.getString(20));
                    song.setServerStatus(cursor.getString(21));
                    if(song.getDownloadingStatus().equals("Queued")){
                        songList.add(song);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return songList;
    }

    /**
     * Returns rows not yet confirmed on the server: those whose sync column is null or holds
     * anything other than exactly true.
     */
    public ArrayList<DownloadedSong> getAllPendingServerSync() {

        ArrayList<DownloadedSong> songList = new ArrayList<>();
// 1. build the query
        String query =
                "SELECT  * FROM " + DOWNLOADED_SONGS_TABLE;

// 2. get reference to writable DB
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // All rows are fetched; the filtering happens in Java below rather than in the SQL.
        Cursor cursor = db.rawQuery(query, null);

// 3 data
        if (cursor.moveToFirst()) {
            do {
                DownloadedSong song = new DownloadedSong();
                song.setId(cursor.getInt(0));
                song.setArtistName(cursor.getString(1));
                song.setArtistID(cursor.getString(2));
                song.setAlbumName(cursor.getString(3));
                song.setAlbumID(cursor.getString(4));
                song.setAlbumThumb(cursor.getString(5));
                song.setSongID(cursor.getString(6));
                song.setSongName(cursor.getString(7));
                song.setSongPath(cursor.getString(8));
                song.setSortNo(cursor.getInt(9));
                song.setSongPlayedProgress(cursor.getInt(10));
                song.setStream(cursor.getString(11));
                song.setSas(cursor.getString(12));
                song.setDownloadingId(cursor.getInt(13));
                song.setDownloadProgress(cursor.getInt(14));
                song.setDownloadedUrl(cursor.getString(15));
                song.setDownloadingStatus(cursor.getString(16));
                if((cursor.getString(17) != null) &&(!cursor.getString(17).isEmpty()))
                    song.setDownloadStart(Long.parseLong(cursor.getString(17)));
                else
                    song.setDownloadStart(System.currentTimeMillis());
                song.setDownloadingSessionId(cursor.getString(18));
                song.setLocatorName(cursor.getString(19));
                song.setPlaylistID(cursor.getString(20));
                song.setServerStatus(cursor.getString(21));
                // For example, null, false, TRUE and the empty string are all kept; only the exact
                // text true drops the row.
                if(song.getServerStatus() != null) {
                    if (!song.getServerStatus().equals("true"))
                        songList.add(song);
                }else{
                    songList.add(song);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return songList;
    }

    /**
     * Inserts the song as a new row and returns its row ID. _id is not supplied and sortNo is
     * forced to 0, so neither field of the passed song is stored.
     */
    public int insertSong(DownloadedSong song) {

        int row; // to keep the new_id and return


        // 1. get reference to WRITABLE database
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // 2. create ContentValues to add key "column"/value
        ContentValues values = new ContentValues();
        values.put(DownloadedSongsTableDataManager.artistName, song.getArtistName());
        values.put(DownloadedSongsTableDataManager.artistID, song.getArtistID());
        values.put(DownloadedSongsTableDataManager.albumName, song.getAlbumName());
        values.put(DownloadedSongsTableDataManager.albumID, song.getAlbumID());
        values.put(DownloadedSongsTableDataManager.albumThumb, song.getAlbumThumb());
        values.put(DownloadedSongsTableDataManager.songID, song.getSongID());
        values.put(DownloadedSongsTableDataManager.songName, song.getSongName());
        values.put(DownloadedSongsTableDataManager.songPath, song.getSongPath());
        values.put(DownloadedSongsTableDataManager.sortNo, 0);
        values.put(DownloadedSongsTableDataManager.songPlayedProgress, song.getSongPlayedProgress());
        values.put(DownloadedSongsTableDataManager.stream, song.getStream());
        values.put(DownloadedSongsTableDataManager.sas, song.getSas());
        values.put(DownloadedSongsTableDataManager.downloadingId, song.getDownloadingId());
        values.put(DownloadedSongsTableDataManager.downloadProgress, song.getDownloadProgress());
        values.put(DownloadedSongsTableDataManager.downloadedPath, song.getDownloadedUrl());
        values.put(DownloadedSongsTableDataManager.downloadingStatus, song.getDownloadingStatus());
        values.put(DownloadedSongsTableDataManager.downloadTime, song.getDownloadStart());
        values.put(DownloadedSongsTableDataManager.downloadSessionId, song.getDownloadingSessionId());
        values.put(DownloadedSongsTableDataManager.locatorName, song.getLocatorName());
        values.put(DownloadedSongsTableDataManager.playlistID, song.getPlaylistID());
        // The server-sync value is stored as given; null leaves the column null, which
        // getAllPendingServerSync counts as pending.
        values.put(DownloadedSongsTableDataManager.SYNC_SAVED_SONG_SERVER, song.getServerStatus());
        song.setServerStatus(song.getServerStatus());
        // 3. insert


        row = (int) db.insertWithOnConflict(DownloadedSongsTableDataManager.DOWNLOADED_SONGS_TABLE, // table
                null, //nullColumnHack
                values, // key/value -> keys = column names/ values = column values
                SQLiteDatabase.CONFLICT_IGNORE);

        // row is the long row ID narrowed to int, or -1 when CONFLICT_IGNORE skipped a conflicting
        // row or the insert failed. A caller can compare against -1 to detect a duplicate.
        PLog.showLog("DB","row result : "+row);
        // 4. return
        return row;

    }

    /**
     * Rewrites the download-related columns of every row whose songID equals the song's ID and
     * returns how many rows changed. sortNo, locatorName, playlistID and the server-sync column
     * are not included, so those stored values stay as they were.
     */
    public int updateSongDetails(DownloadedSong song) {

        int song_id = 0;
        try {


        // 1. get reference to WRITABLE database
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();

            values.put(DownloadedSongsTableDataManager.artistName, song.getArtistName());
            values.put(DownloadedSongsTableDataManager.artistID, song.getArtistID());
            values.put(DownloadedSongsTableDataManager.albumName, song.getAlbumName());
            values.put(DownloadedSongsTableDataManager.albumID, song.getAlbumID());
            values.put(DownloadedSongsTableDataManager.albumThumb, song.getAlbumThumb());
            values.put(DownloadedSongsTableDataManager.songID, song.getSongID());
            values.put(DownloadedSongsTableDataManager.songName, song.getSongName());
            values.put(DownloadedSongsTableDataManager.songPath, song.getSongPath());
            values.put(DownloadedSongsTableDataManager.songPlayedProgress, song.getSongPlayedProgress());
            values.put(DownloadedSongsTableDataManager.stream, song.getStream());
            values.put(DownloadedSongsTableDataManager.sas, song.getSas());
            values.put(DownloadedSongsTableDataManager.downloadingId, song.getDownloadingId());
            values.put(DownloadedSongsTableDataManager.downloadProgress, song.getDownloadProgress());
            values.put(DownloadedSongsTableDataManager.downloadedPath, song.getDownloadedUrl());
            values.put(DownloadedSongsTableDataManager.downloadingStatus, song.getDownloadingStatus());
            values.put(DownloadedSongsTableDataManager.downloadTime, song.getDownloadStart());
            values.put(DownloadedSongsTableDataManager.downloadSessionId, song.getDownloadingSessionId());

        // Matching uses =, unlike findSong's LIKE, so the stored songID must equal the given one
        // exactly. songID is also in the values but is rewritten with the same text.
        song_id = db.update(DownloadedSongsTableDataManager.DOWNLOADED_SONGS_TABLE, values, // column/value
                DownloadedSongsTableDataManager.songID + "=?",  // selections
                new String[]{song.getSongID()});

        } catch (Exception e) {
            e.printStackTrace();
        }

        // song_id is the changed-row count, not an ID: 0 means no row matched or an exception was
        // caught above.
        PLog.showLog("Song Progress Updation Status "+song_id);

        // return number of updated rows
        return song_id;

    }

    /**
     * Deletes every row whose songID equals id exactly. The deleted-row count is only logged, so
     * callers cannot tell whether anything was removed.
     */
    public void deleteSongDetails(String id) {
        //DELETE
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        // delete record based on the song id
        int code = db.delete(DownloadedSongsTableDataManager.DOWNLOADED_SONGS_TABLE,
                DownloadedSongsTableDataManager.songID + "=?",
                new String[]{String.valueOf(id)});

        PLog.showLog("Song Delete Status "+code);
    }

    /**
     * Updates only progress, status and download time for rows matching the song's songID; other
     * columns keep their stored values. A missing match is not reported to the caller.
     */
    public void updateDownloadProgress(DownloadedSong song) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(DownloadedSongsTableDataManager.downloadProgress, song.getDownloadProgress());
        values.put(DownloadedSongsTableDataManager.downloadingStatus, song.getDownloadingStatus());
        values.put(DownloadedSongsTableDataManager.downloadTime, song.getDownloadStart());
        db.update(DownloadedSongsTableDataManager.DOWNLOADED_SONGS_TABLE, values, // column/value
                DownloadedSongsTableDataManager.songID + "=?",  // selections
                new String[]{song.getSongID()});

        PLog.showLog("Name : " + song.getSongName() + "Progress " + song.getDownloadProgress());
    }

    /**
     * Writes only the sync column for rows matching the song's songID. Once the value is exactly
     * true, a later getAllPendingServerSync excludes the song.
     */
    public void updateServerStatus(DownloadedSong song) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(SYNC_SAVED_SONG_SERVER, song.getServerStatus());
        db.update(DownloadedSongsTableDataManager.DOWNLOADED_SONGS_TABLE, values, // column/value
                DownloadedSongsTableDataManager.songID + "=?",  // selections
                new String[]{song.getSongID()});

        PLog.showLog("Song name : " + song.getSongName() + "server status " + song.getServerStatus());
    }


}

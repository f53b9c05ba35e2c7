package com.calroro.csongs.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calroro.csongs.app.PatariApplication;

public class DatabaseHelper extends SQLiteOpenHelper {//table create


	private static final String DATABASE_NAME = "pataridb.sqlite";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion. The switch there lists 8 through 15, so any other stored version gets only the
	 * unconditional block that follows the switch.
	 */
	private static final int DATABASE_VERSION = 16;
	private static DatabaseHelper instance = null;
	/**
	 * Monitor for getInstance; that method is also synchronized on the class, so the inner block
	 * takes a second lock.
	 */
	private static final Integer lock = 0;
	/**
	 * Adds syncServer to DOWNLOADED_SONGS tables that were created without it. SQLite raises an
	 * error for a duplicate column, which is why each use is preceded by an isFieldExist check.
	 */
	private static final String DATABASE_ALTER_TABLE = "ALTER TABLE "  + "DOWNLOADED_SONGS" + " ADD COLUMN " + "syncServer" + " TEXT;";

	/**
	 * The four queue tables share this column list and differ only in table name. Inserts that
	 * leave out songID, songSlug, albumSlug, artistSlug or sourceScreen fail on NOT NULL, while
	 * sortNo, songPlayedProgress and isRecommended default to 0.
	 */
	private final String CREATE_SONGS_QUEUE_REPEAT_TABLE ="create table if not exists "
			+ "SONGS_QUEUE_REPEAT_TABLE"
			+ "("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
			+ "artistName" + " TEXT , "
			+ "artistID" + " TEXT , "
			+ "albumName" + " TEXT , "
			+ "albumID" + " TEXT , "
			+ "albumThumb" + " TEXT , "
			+ "songID" + " TEXT NOT NULL , "
			+ "songName" + " TEXT , "
			+ "songPath" + " TEXT , "
			+ "sortNo" + " INTEGER DEFAULT 0 , "
			+ "songPlayedProgress" + " INTEGER DEFAULT 0 , "
			+ "stream" + " TEXT , "
			+ "sas" + " TEXT , "
			+ "isRecommended" + " INTEGER DEFAULT 0 , "
			+ "songSlug" + " TEXT NOT NULL , "
			+ "albumSlug" + " TEXT NOT NULL , "
			+ "artistSlug" + " TEXT NOT NULL , "
			+ "sourceScreen" + " TEXT NOT NULL );"
			+ " ";
	private final String CREATE_SONGS_QUEUE_SHUFFLE_TABLE ="create table if not exists "
			+ "SONGS_QUEUE_SHUFFLE_TABLE"
			+ "("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
			+ "artistName" + " TEXT , "
			+ "artistID" + " TEXT , "
			+ "albumName" + " TEXT , "
			+ "albumID" + " TEXT , "
			+ "albumThumb" + " TEXT , "
			+ "songID" + " TEXT NOT NULL , "
			+ "songName" + " TEXT , "
			+ "songPath" + " TEXT , "
			+ "sortNo" + " INTEGER DEFAULT 0 , "
			+ "songPlayedProgress" + " INTEGER DEFAULT 0 , "
			+ "stream" + " TEXT , "
			+ "sas" + " TEXT , "
			+ "isRecommended" + " INTEGER DEFAULT 0 , "
			+ "songSlug" + " TEXT NOT NULL , "
			+ "albumSlug" + " TEXT NOT NULL , "
			+ "artistSlug" + " TEXT NOT NULL , "
			+ "sourceScreen" + " TEXT NOT NULL );"
			+ " ";
	private final String CREATE_SONGS_QUEUE_TABLE ="create table if not exists "
			+ "QUEUE_SONG"
			+ "("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
			+ "artistName" + " TEXT , "
			+ "artistID" + " TEXT , "
			+ "albumName" + " TEXT , "
			+ "albumID" + " TEXT , "
			+ "albumThumb" + " TEXT , "
			+ "songID" + " TEXT NOT NULL , "
			+ "songName" + " TEXT , "
			+ "songPath" + " TEXT , "
			+ "sortNo" + " INTEGER DEFAULT 0 , "
			+ "songPlayedProgress" + " INTEGER DEFAULT 0 , "
			+ "stream" + " TEXT , "
			+ "sas" + " TEXT , "
			+ "isRecommended" + " INTEGER DEFAULT 0 , "
			+ "songSlug" + " TEXT NOT NULL , "
			+ "albumSlug" + " TEXT NOT NULL , "
			+ "artistSlug" + " TEXT NOT NULL , "
			+ "sourceScreen" + " TEXT NOT NULL );"
			+ " ";
	private final String CREATE_SONGS_ADD_TO_QUEUE_TABLE ="create table if not exists "
			+ "SONGS_ADD_TO_QUEUE_TABLE"
			+ "("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
			+ "artistName" + " TEXT , "
			+ "artistID" + " TEXT , "
			+ "albumName" + " TEXT , "
			+ "albumID" + " TEXT , "
			+ "albumThumb" + " TEXT , "
			+ "songID" + " TEXT NOT NULL , "
			+ "songName" + " TEXT , "
			+ "songPath" + " TEXT , "
			+ "sortNo" + " INTEGER DEFAULT 0 , "
			+ "songPlayedProgress" + " INTEGER DEFAULT 0 , "
			+ "stream" + " TEXT , "
			+ "sas" + " TEXT , "
			+ "isRecommended" + " INTEGER DEFAULT 0 , "
			+ "songSlug" + " TEXT NOT NULL , "
			+ "albumSlug" + " TEXT NOT NULL , "
			+ "artistSlug" + " TEXT NOT NULL , "
			+ "sourceScreen" + " TEXT NOT NULL );"
			+ " ";
	/**
	 * The key here is _id rather than Id, and songID is UNIQUE, so a second row with the same song
	 * ID violates the constraint. downloadingId is NOT NULL with no default, so every insert must
	 * supply it.
	 */
	private final String CREATE_DOWNLOADED_SONGS_TABLE ="create table if not exists "
			+ "DOWNLOADED_SONGS"
			+ "("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
			+ "artistName" + " TEXT , "
			+ "artistID" + " TEXT , "
			+ "albumName" + " TEXT , "
			+ "albumID" + " TEXT , "
			+ "albumThumb" + " TEXT , "
			+ "songID" + " TEXT NOT NULL UNIQUE , "
			+ "songName" + " TEXT , "
			+ "songPath" + " TEXT , "
			+ "sortNo" + " INTEGER DEFAULT 0 , "
			+ "songPlayedProgress" + " INTEGER DEFAULT 0 , "
			+ "stream" + " TEXT , "
			+ "sas" + " TEXT , "
			+ "downloadingId" + " INTEGER NOT NULL , "
			+ "downloadProgress" + " INTEGER DEFAULT 0 , "
			+ "downloadedPath" + " TEXT , "
			+ "downloadingStatus" + " TEXT , "
			+ "downloadTime" + " TEXT , "
			+ "downloadingSessionId" + " TEXT , "
			+ "locatorName" + " TEXT , "
			+ "playlistID" + " TEXT , "
			+ "syncServer" + " TEXT );"
			+ " ";
	/**
	 * Besides the Id key, this table has a separate TEXT column named _id, and every other column
	 * is TEXT as well, including indexes.
	 */
	private final String CREATE_RECENTLY_PLAYED_TABLE ="create table if not exists "
			+ "RECENTLY_PLAYED_INFO_TABLE"
			+ "("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
			+ "sectionId" + " TEXT , "
			+ "sectionIndex" + " TEXT , "
			+ "sectionTitle" + " TEXT , "
			+ "_id" + " TEXT , "
			+ "itemID" + " TEXT , "
			+ "itemType" + " TEXT , "
			+ "itemIndex" + " TEXT , "
			+ "itemImageURL" + " TEXT , "
			+ "itemTitle" + " TEXT , "
			+ "itemSubTitle" + " TEXT );"
			+ " ";
	/**
	 * Each search entry keeps its payload as one TEXT value in data, next to the item ID and type.
	 */
	private final String CREATE_RECENTLY_SEARCH_TABLE ="create table if not exists "
			+ "RECENTLY_SEARCH_INFO_TABLE"
			+ "("
			+ "Id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE , "
			+ "itemID" + " TEXT , "
			+ "itemType" + " TEXT , "
			+ "data" + " TEXT );"
			+ " ";

	/**
	 * The constructor is private, so instances come only from getInstance.
	 */
	private DatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
	}

	private DatabaseHelper(Context ctx, String databaseName,
                           SQLiteDatabase.CursorFactory factory, int databaseVersion) {
		super(ctx, DATABASE_NAME, factory, DATABASE_VERSION);
	}

	/**
	 * The first call builds the helper from PatariApplication.getAppContext(); every later call
	 * returns that same object, so all callers share one helper.
	 */
	public synchronized static DatabaseHelper getInstance() {

		synchronized (lock) {
			if (instance == null) {
				instance = new DatabaseHelper(PatariApplication.getAppContext());
			}
			return instance;
		}
	}// end getinstance

	/**
	 * Runs only when the database file does not exist yet. It creates all seven tables, whose
	 * DOWNLOADED_SONGS definition already includes syncServer, so no ALTER is needed here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
//create  table
		//songs_queue_repeat_table
		db.execSQL(CREATE_SONGS_QUEUE_REPEAT_TABLE);
		//songs_queue_shuffle_table
		db.execSQL(CREATE_SONGS_QUEUE_SHUFFLE_TABLE);
		//songs_queue_table
		db.execSQL(CREATE_SONGS_QUEUE_TABLE);
		//songs_add_to_queue_table
		db.execSQL(CREATE_SONGS_ADD_TO_QUEUE_TABLE);
		//downloaded songs table
		db.execSQL(CREATE_DOWNLOADED_SONGS_TABLE);
		//recently played table
		db.execSQL(CREATE_RECENTLY_PLAYED_TABLE);
		//recently searched songs table
		db.execSQL(CREATE_RECENTLY_SEARCH_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// The switch runs only for a real upgrade; the block after it runs in every case.
		if(newVersion>oldVersion) {

			// For example, with a stored version of 12 and a new version of 16, cases 9 to 15 fall
			// through into one shared block. Creates for existing tables do nothing, and
			// syncServer is added if it is missing. Case 8 skips that column check, but the block
			// after the switch adds the column anyway.
			switch (oldVersion) {
				case 8:
					// Each statement has its own try, so a failing statement is logged and the
					// remaining tables are still created.
					try {
						db.execSQL(CREATE_SONGS_QUEUE_REPEAT_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_SONGS_QUEUE_SHUFFLE_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_SONGS_QUEUE_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_DOWNLOADED_SONGS_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_SONGS_ADD_TO_QUEUE_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_RECENTLY_PLAYED_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_RECENTLY_SEARCH_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
					try {
						db.execSQL(CREATE_SONGS_QUEUE_REPEAT_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_SONGS_QUEUE_SHUFFLE_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_SONGS_QUEUE_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_SONGS_ADD_TO_QUEUE_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_DOWNLOADED_SONGS_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					if (!isFieldExist(db, "DOWNLOADED_SONGS", "syncServer")) {
						try {
							db.execSQL(DATABASE_ALTER_TABLE);
						} catch (SQLException e1) {
							e1.printStackTrace();
						}
					}
					try {
						db.execSQL(CREATE_RECENTLY_PLAYED_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					try {
						db.execSQL(CREATE_RECENTLY_SEARCH_TABLE);
					} catch (SQLException e1) {
						e1.printStackTrace();
					}
					break;
			}
		}
		// This block also runs for stored versions the switch does not list, such as 5, so they
		// reach the same set of tables. After a listed case it repeats the same statements, and
		// these now change nothing.
		try {
			db.execSQL(CREATE_SONGS_QUEUE_REPEAT_TABLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			db.execSQL(CREATE_SONGS_QUEUE_SHUFFLE_TABLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			db.execSQL(CREATE_SONGS_QUEUE_TABLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			db.execSQL(CREATE_SONGS_ADD_TO_QUEUE_TABLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			db.execSQL(CREATE_DOWNLOADED_SONGS_TABLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			if (!isFieldExist(db, "DOWNLOADED_SONGS", "syncServer")) {
				try {
					db.execSQL(DATABASE_ALTER_TABLE);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			//adding column to Downloaded songs table
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			db.execSQL(CREATE_RECENTLY_PLAYED_TABLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		try {
			db.execSQL(CREATE_RECENTLY_SEARCH_TABLE);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

	}



	private boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
		boolean isExist = false;
		Cursor res = null;
		try {
			res = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
			while (res.moveToNext()) {
				if (fieldName.equals(res.getString(res.getColumnIndex("name")))) {
					isExist = true;
				}
			}
			res.close();
		}finally {
			// The finally block closes the cursor even when the loop throws before the close
			// inside the try is reached.
			if(res!=null)res.close();
		}
		return isExist;
	}
}// end DataBaseHelper

/*
 * Supplies a cursor over all downloaded songs, fetched from the shared
 * DownloadedSongsTableDataManager instance when the loader runs its background load.
 */
package com.calroro.csongs.loader;

import android.content.Context;
import android.database.Cursor;

import com.calroro.csongs.db.DownloadedSongsTableDataManager;

public class SavedSongsLoader extends SimpleCursorLoader {

	public SavedSongsLoader(Context ctx) {
		super(ctx);
	}

	@Override
	public Cursor loadInBackground() {
		Cursor cursor = null;
		cursor = DownloadedSongsTableDataManager.getInstance()
				.getAllDowloadedSongs();
		return cursor;
	}

}

/*
 * Downloads one audio ad in the background into the app's "ads" directory, using the ad ID as the
 * file name, and then asks the media scanner to index it. The constructor stores the context, ad
 * ID and relative URL. doInBackground resolves the URL through Backend.url, streams the response
 * into the file and returns false on any download error. onPostExecute then runs on the main
 * thread and requests a scan whatever the result was. The Song arguments passed to execute are
 * never read.
 */
package com.calroro.csongs.offlinemedia;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;

import com.calroro.csongs.entity.Song;
import com.calroro.csongs.networkcalls.Backend;
import com.calroro.csongs.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AudioAdDownloader extends AsyncTask<Song, String, Boolean> {
	private String audioAdId;

	private String downloadUrl;

	public AudioAdDownloader(Context context, String audioAdId, String downloadUrl) {
		this.context = context;
		this.audioAdId = audioAdId;
		this.downloadUrl = downloadUrl;
	}

	private Context context;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Song... params) {
		try {
			// A failure to create the directory is only logged; if the folder is really missing,
			// the file write later throws and the task returns false.
			Utils.fileDirectory(context,"ads");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File file = Utils.file(context,"ads",audioAdId);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {

			URL url = new URL(Backend.url(downloadUrl));
			// This connection is only connected; the bytes are read from a second stream opened by
			// url.openStream().
			URLConnection conection = url.openConnection();
			conection.connect();

			// download the file
			try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
				 OutputStream output = new FileOutputStream(file)) {

				// Copies in 1 KB chunks until read returns -1; writing only count bytes handles
				// the short last chunk, e.g. a 2,500-byte file is written as 1024, 1024 and 452
				// bytes.
				byte data[] = new byte[1024];
				int count;
				while ((count = input.read(data)) != -1) {
					output.write(data, 0, count);
				}
				output.flush();
			}

		} catch (Exception e) {
			e.printStackTrace();

			return false;
		}
		return true;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		// API 19 and later get one scan-file broadcast for the ad file; older versions get
		// media-mounted broadcasts for the storage root and for the file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(Uri.fromFile(Utils.file(context,"ads",audioAdId)));
				context.sendBroadcast(mediaScanIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			try {
				this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
						Uri.parse("file://" + Utils.file(context,"ads",audioAdId))));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// This direct scan request runs on every version in addition to the broadcasts, with no
		// completion callback.
		try {
			MediaScannerConnection.scanFile(context, new String[]{
							Utils.file(context,"ads",audioAdId).getAbsolutePath()},
					null,
					null);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}

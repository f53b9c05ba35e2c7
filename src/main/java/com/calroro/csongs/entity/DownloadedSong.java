/*
 * Extends a song with download bookkeeping: start and elapsed times, a download id, progress, a
 * local URL, status text and a session id, plus locator and playlist values for offline analytics.
 */
package com.calroro.csongs.entity;

import java.io.Serializable;

public class DownloadedSong extends Song implements Serializable {
	/**
	 * Id for serialization of object
	 */
	private static final long serialVersionUID = -9089310009450287109L;

	private long downloadStart;

	// Offline analytics
	private String locatorName;
	private String playlistID;

	private long downloadingTime;
	private long downloadingId;
	private int downloadProgress = 0;
	private String downloadedUrl;
	/**
	 * Starts as "", so the status is not null unless a caller sets null.
	 */
	private String downloadingStatus = "";
	/**
	 * The server flag is text and starts as the string "false" rather than as a boolean.
	 */
	private String serverStatus = "false";
	private String downloadingSessionId;

	public String getDownloadingSessionId() {
		return downloadingSessionId;
	}

	public void setDownloadingSessionId(String downloadingSessionId) {
		this.downloadingSessionId = downloadingSessionId;
	}

	public String getServerStatus() {
		return serverStatus;
	}

	public void setServerStatus(String serverStatus) {
		this.serverStatus = serverStatus;
	}

	public String getLocatorName() {
		return locatorName;
	}

	public void setLocatorName(String locatorName) {
		this.locatorName = locatorName;
	}

	public String getPlaylistID() {
		return playlistID;
	}

	public void setPlaylistID(String playlistID) {
		this.playlistID = playlistID;
	}

	public long getDownloadStart() {
		return downloadStart;
	}

	/**
	 * Despite the parameter name, this writes downloadStart, not downloadingTime.
	 */
	public void setDownloadStart(long downloadingTime) {
		this.downloadStart = downloadingTime;
	}

	public long getDownloadingTime() {
		return downloadingTime;
	}

	public void setDownloadingTime(long downloadingTime) {
		this.downloadingTime = downloadingTime;
	}

	public long getDownloadingId() {
		return downloadingId;
	}

	public void setDownloadingId(long downloadedId) {
		this.downloadingId = downloadedId;
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	/**
	 * Stores the value unchanged; no range such as 0 to 100 is enforced here.
	 */
	public void setDownloadProgress(int bytes) {
		this.downloadProgress = bytes;
	}

	public String getDownloadedUrl() {
		return downloadedUrl;
	}

	public void setDownloadedUrl(String downloadedUrl) {
		this.downloadedUrl = downloadedUrl;
	}

	public String getDownloadingStatus() {
		return downloadingStatus;
	}

	public void setDownloadingStatus(String downloadingStatus) {
		this.downloadingStatus = downloadingStatus;
	}
}

/*
 * Flat record of one analytics event holding locator, content IDs, search, genre, session and
 * track-timing values, plus an int id. Every text field starts as an empty string, so getters
 * return "" rather than null unless a caller sets null. All values, including times, counts and
 * percentages, are held as text, so callers must turn numbers into strings before setting them.
 */
package com.calroro.csongs.entity;

public class AnalyticsOffline {
	/**
	 * Defaults to 0 until setId is called; no other field here depends on it.
	 */
	private int id;
	private String locatorName = "";
	private String locatorType = "";
	private String eventType = "";
	private String categoryID = "";
	private String artistID = "";
	private String albumID = "";
	private String playlistID = "";
	private String message = "";

	/**
	 * Paired with trendingItemType below, though the two are independent and setting one does not
	 * set the other.
	 */
	private String trendingItemId = "";

	private String trendingItemType = "";
	private String songID = "";
	/**
	 * Held as a string rather than a boolean, so whatever text the caller passes is kept
	 * unchanged.
	 */
	private String isRecommended = "";
	private String rightHolderID = "";
	/**
	 * Free text; nothing here parses or checks a time format.
	 */
	private String time = "";
	private String searchTerm = "";
	private String genre = "";
	private String event = "";
	private String count = "";
	private String timeTaken = "";
	private String trackLength = "";
	private String trackStreamTime = "";
	private String trackedPlayedTime = "";
	/**
	 * The percentage is held as text with no range check, so any string is accepted.
	 */
	private String trackPlayedPercentage = "";
	private String trackBufferTime = "";
	private String playSession = "";

	/**
	 * The getter and setter pairs below store and return values as given, with no trimming or null
	 * checks.
	 */
	public String getPlaySession() {
		return playSession;
	}

	public void setPlaySession(String playSession) {
		this.playSession = playSession;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(String timeTaken) {
		this.timeTaken = timeTaken;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLocatorName() {
		return locatorName;
	}

	public void setLocatorName(String locatorName) {
		this.locatorName = locatorName;
	}

	public String getLocatorType() {
		return locatorType;
	}

	public void setLocatorType(String locatorType) {
		this.locatorType = locatorType;
	}

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}

	public String getArtistID() {
		return artistID;
	}

	public void setArtistID(String artistID) {
		this.artistID = artistID;
	}

	public String getAlbumID() {
		return albumID;
	}

	public void setAlbumID(String albumID) {
		this.albumID = albumID;
	}

	public String getPlaylistID() {
		return playlistID;
	}

	public void setPlaylistID(String playlistID) {
		this.playlistID = playlistID;
	}

	public String getTrendingItemId() {
		return trendingItemId;
	}

	public void setTrendingItemId(String trendingItemId) {
		this.trendingItemId = trendingItemId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTrendingItemType() {
		return trendingItemType;
	}

	public void setTrendingItemType(String trendingItemType) {
		this.trendingItemType = trendingItemType;
	}

	public String getIsRecommended() {
		return isRecommended;
	}

	public void setIsRecommended(String isRecommended) {
		this.isRecommended = isRecommended;
	}

	public String getSongID() {
		return songID;
	}

	public void setSongID(String songID) {
		this.songID = songID;
	}

	public String getRightHolderID() {
		return rightHolderID;
	}

	public void setRightHolderID(String rightHolderID) {
		this.rightHolderID = rightHolderID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSearchTerm() {
		return searchTerm;
	}

	public void setSearchTerm(String searchTerm) {
		this.searchTerm = searchTerm;
	}

	public String getGenre() {
		return genre;
	}

	public void setGenre(String genre) {
		this.genre = genre;
	}

	public String getTrackPlayedPercentage() {
		return trackPlayedPercentage;
	}

	public void setTrackPlayedPercentage(String trackPlayedPercentage) {
		this.trackPlayedPercentage = trackPlayedPercentage;
	}

	public String getTrackLength() {
		return trackLength;
	}

	public void setTrackLength(String trackLength) {
		this.trackLength = trackLength;
	}

	public String getTrackStreamTime() {
		return trackStreamTime;
	}

	public void setTrackStreamTime(String trackStreamTime) {
		this.trackStreamTime = trackStreamTime;
	}

	public String getTrackedPlayedTime() {
		return trackedPlayedTime;
	}

	public void setTrackedPlayedTime(String trackedPlayedTime) {
		this.trackedPlayedTime = trackedPlayedTime;
	}

	public String getTrackBufferTime() {
		return trackBufferTime;
	}

	public void setTrackBufferTime(String trackBufferTime) {
		this.trackBufferTime = trackBufferTime;
	}
}

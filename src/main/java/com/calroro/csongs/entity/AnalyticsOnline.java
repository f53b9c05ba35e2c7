/*
 * Flat record of one analytics event that pairs locator, ID, search and track-timing text with
 * object references to a song, an ad, home tiles and a home item. It also carries podcast and
 * offline flags. Text fields start as "", object references as null and flags as false, so callers
 * must null-check the object fields but not the text ones unless they set them to null. Every
 * setter stores the given value or reference as is, with no copying or validation.
 */
package com.calroro.csongs.entity;

public class AnalyticsOnline {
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
     * Free text with no format check; "" until setAccountKit is called.
     */
    private String accountKit = "";
    private String time = "";
    private String searchTerm = "";
    private String event = "";
    private String count = "";
    private String timeTaken = "";
    private String trackLength = "";
    private String trackStreamTime = "";
    private String trackedPlayedTime = "";
    private String trackPlayedPercentage = "";
    private String trackBufferTime = "";
    private String from = "";
    /**
     * Null until setHomeTiles is called; the caller's own instance is kept, so later changes to
     * that object show through here.
     */
    private HomeTiles homeTiles = null;
    private String number = "";
    /**
     * Starts false and is read through getPodcast.
     */
    private boolean podcast= false;
    private String playSession = "";
    /**
     * Download session tag, kept apart from playSession and set separately.
     */
    private String trackDownloadSession = "";
    /**
     * Song reference kept as given; null unless setSong was called.
     */
    private Song song = null;

    /**
     * Ad record linked to the event; null unless setAdData was called.
     */
    private AdData adData = null;
    private String sourceScreen  ="";
    /**
     * Starts false; written by setOffline and read by isOffline.
     */
    private boolean isOffline  = false;
    /**
     * Text timestamp held apart from the time field; the two are set separately and nothing keeps
     * them in step.
     */
    private String timestamp  ="";

    private String referral  ="";
    /**
     * Home item reference; null by default and stored without copying.
     */
    private HomeItem item= null;

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getReferral() {
        return referral;
    }

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public AdData getAdData() {
        return adData;
    }

    public void setAdData(AdData adData) {
        this.adData = adData;
    }

    public String getSourceScreen() {
        return sourceScreen;
    }

    public void setSourceScreen(String sourceScreen) {
        this.sourceScreen = sourceScreen;
    }

    public Song getSong() {
        return song;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public HomeItem getItem() {
        return item;
    }

    public void setItem(HomeItem item) {
        this.item = item;
    }

    public HomeTiles getHomeTiles() {
        return homeTiles;
    }

    public void setHomeTiles(HomeTiles homeTiles) {
        this.homeTiles = homeTiles;
    }

    public String getAccountKit() {
        return accountKit;
    }

    public void setAccountKit(String accountKit) {
        this.accountKit = accountKit;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public boolean getPodcast() {
        return podcast;
    }

    public void setPodcast(boolean podcast) {
        this.podcast = podcast;
    }

    public String getPlaySession() {
        return playSession;
    }

    public void setPlaySession(String playSession) {
        this.playSession = playSession;
    }

    public String getTrackDownloadSession() {
        return trackDownloadSession;
    }

    public void setTrackDownloadSession(String trackDownloadSession) {
        this.trackDownloadSession = trackDownloadSession;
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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

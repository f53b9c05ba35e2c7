/*
 * Collects the figures for one playback, such as the session, track length, buffer and stream
 * start and total times, and played time and percentage, as strings, together with the Song they
 * belong to. Every text value starts empty rather than null. The song reference stays null until
 * setSong is called. Unlike Song, this class is not Serializable.
 */
package com.calroro.csongs.entity;

public class SongPlayedInfo {

	/**
	 * Every value is held as a string, so numbers are formatted by callers before setting and
	 * parsed by them after reading.
	 */
	private String playSession = "";
	private String trackLength = "";
	private String bufferStartTime = "";
	private String bufferTotalTime = "";
	private String streamStartTime = "";
	private String streamTotalTime = "";
	private String trackPlayedTime = "";
	private String trackPlayedPercentage = "";


	public String getPlaySession() {
		return playSession;
	}

	public void setPlaySession(String playSession) {
		this.playSession = playSession;
	}

	public String getTrackLength() {
		return trackLength;
	}

	public void setTrackLength(String trackLength) {
		this.trackLength = trackLength;
	}

	public String getBufferStartTime() {
		return bufferStartTime;
	}

	public void setBufferStartTime(String bufferStartTime) {
		this.bufferStartTime = bufferStartTime;
	}

	public String getBufferTotalTime() {
		return bufferTotalTime;
	}

	public void setBufferTotalTime(String bufferTotalTime) {
		this.bufferTotalTime = bufferTotalTime;
	}

	public String getStreamStartTime() {
		return streamStartTime;
	}

	public void setStreamStartTime(String streamStartTime) {
		this.streamStartTime = streamStartTime;
	}

	public String getStreamTotalTime() {
		return streamTotalTime;
	}

	public void setStreamTotalTime(String streamTotalTime) {
		this.streamTotalTime = streamTotalTime;
	}

	public String getTrackPlayedTime() {
		return trackPlayedTime;
	}

	public void setTrackPlayedTime(String trackPlayedTime) {
		this.trackPlayedTime = trackPlayedTime;
	}

	public String getTrackPlayedPercentage() {
		return trackPlayedPercentage;
	}

	public void setTrackPlayedPercentage(String trackPlayedPercentage) {
		this.trackPlayedPercentage = trackPlayedPercentage;
	}

	/**
	 * Package-private and declared after the accessors, so same-package code can read or replace
	 * it without going through the getter.
	 */
	Song song = null;

	public Song getSong() {
		return song;
	}

	public void setSong(Song song) {
		this.song = song;
	}

}

package com.calroro.csongs.entity;

/**
 * A device registered to a subscription, under the keys the app sends when it asks for its premium
 * information. Nothing reads it yet.
 */
public class RegisteredDevices {
	private String deviceID;
	private String deviceName;
}

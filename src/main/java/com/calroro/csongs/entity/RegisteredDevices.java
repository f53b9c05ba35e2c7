package com.calroro.csongs.entity;

/**
 * A device registered to a subscription, as Premium lists them. The app reads none of its fields,
 * so it holds none.
 */
public class RegisteredDevices {
}

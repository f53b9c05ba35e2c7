package com.calroro.csongs.entity;

/**
 * The banner image of a browse section. Nothing in the app reads its members yet, so none are
 * declared and Gson skips the object's keys.
 */
public class BrowseImage {
}

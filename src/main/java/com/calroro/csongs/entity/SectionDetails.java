package com.calroro.csongs.entity;

/**
 * The header of a Genres section. Nothing in the app reads its members yet, so none are declared
 * and Gson skips the object's keys.
 */
public class SectionDetails {
}

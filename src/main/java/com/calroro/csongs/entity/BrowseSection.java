/*
 * Describes one browse-screen section with its title, subtitle, banner image, visual type, tiles
 * and two indexes, plus a flag marking it as a native ad slot. Every field is plain storage: ints
 * start at 0, the flag at false and objects at null.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class BrowseSection {
	private String _id;
	private String title;
	private BrowseImage imageBanner;
	private int itemIndex;
	private String subTitle;
	private int visualType;
	/**
	 * Held as text rather than as a boolean, so callers compare strings to read it.
	 */
	private String archived;
	private ArrayList<BrowseTile> tiles;

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public int getVisualType() {
		return visualType;
	}

	public void setVisualType(int visualType) {
		this.visualType = visualType;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getArchived() {
		return archived;
	}

	public void setArchived(String archived) {
		this.archived = archived;
	}

	public ArrayList<BrowseTile> getTiles() {
		return tiles;
	}

	public void setTiles(ArrayList<BrowseTile> tiles) {
		this.tiles = tiles;
	}

	public BrowseImage getImageBanner() {
		return imageBanner;
	}

	public void setImageBanner(BrowseImage imageBanner) {
		this.imageBanner = imageBanner;
	}

	/**
	 * Separate from itemIndex; the two are set independently and nothing here ties them together.
	 */
	private int sectionIndex;

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(int sectionIndex) {
		this.sectionIndex = sectionIndex;
	}

	/**
	 * Package-private, so other code in this package can also write it without calling
	 * setNativeAd.
	 */
	boolean isNativeAd = false;
	public boolean isNativeAd() {
		return isNativeAd;
	}

	public void setNativeAd(boolean nativeAd) {
		isNativeAd = nativeAd;
	}
}

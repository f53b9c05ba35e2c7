package com.calroro.csongs.entity;

/**
 * One tile of a browse section. type: 0 playlist, 1 album, 2 song, 3 web page, 4 artist, 5 browse
 * page; itemID is what the tile opens.
 */
public class BrowseTile {
	private String _id;
	private String itemID;
	private int type;
	private String title;
	private String subTitle;
	private String imagePath;
	/**
	 * Kept as text, unlike the int indices of HomeTiles and BrowseSection.
	 */
	private String itemIndex;

	public String get_id() {
		return _id;
	}

	public String getItemID() {
		return itemID;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getItemIndex() {
		return itemIndex;
	}
}

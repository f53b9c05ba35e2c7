/*
 * Holds one home tile's data with a getter and a setter for each field, except typeDescription,
 * which has a getter only and so can be filled only by code that writes the field directly.
 */
package com.calroro.csongs.entity;

/**
 * One tile of a home section. type is a MainMenu.ITEM_TYPE code and itemID the id of the item the
 * tile opens.
 */
public class HomeTiles {

	private String _id;
	private String itemID;
	private int type;
	/**
	 * An int here, whereas BrowseTile keeps its itemIndex as text.
	 */
	private int itemIndex;
	private String imagePath;
	private String title;
	private String subTitle;
	private String typeDescription;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getItemID() {
		return itemID;
	}

	public void setItemID(String itemID) {
		this.itemID = itemID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getItemIndex() {
		return itemIndex;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getTypeDescription() {
		return typeDescription;
	}

}

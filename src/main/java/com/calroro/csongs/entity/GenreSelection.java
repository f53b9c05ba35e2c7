/*
 * Models one genre option in a pick list, with its id, name and image. The select flag records
 * whether the user has chosen it; it starts false and changes only through setSelect.
 */
package com.calroro.csongs.entity;

public class GenreSelection {

	private String _id;
	private String name;
	private String genreImage;
	private boolean select = false;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGenreImage() {
		return genreImage;
	}

	public void setGenreImage(String genreImage) {
		this.genreImage = genreImage;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}

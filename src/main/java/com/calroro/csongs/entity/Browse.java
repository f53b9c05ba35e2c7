package com.calroro.csongs.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The sections of one browse page.
 */
public class Browse {

	/**
	 * The getter is singular and the setter plural, so the reply's key is read under either name.
	 */
	@SerializedName(value = "pageSection", alternate = {"pageSections"})
	private ArrayList<BrowseSection> pageSection;

	/**
	 * Never null: an empty list is created when there is none.
	 */
	public ArrayList<BrowseSection> getPageSection() {
		if (pageSection == null) {
			pageSection = new ArrayList<>();
		}
		return pageSection;
	}

	public void setPageSections(ArrayList<BrowseSection> pageSections) {
		this.pageSection = pageSections;
	}
}

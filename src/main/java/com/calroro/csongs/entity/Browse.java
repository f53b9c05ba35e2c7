package com.calroro.csongs.entity;

import java.util.ArrayList;

/**
 * The sections of one browse page.
 */
public class Browse {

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

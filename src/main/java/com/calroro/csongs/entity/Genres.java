/*
 * Groups a section header with a list of discover items. The list starts empty, so getLists
 * returns non-null unless setLists was given null.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Genres {

	private SectionDetails sectionDetails;
	public ArrayList<DiscoverItem> lists = new ArrayList<>();

	public ArrayList<DiscoverItem> getLists() {
		return lists;
	}

	public void setLists(ArrayList<DiscoverItem> list) {
		this.lists = list;
	}

	public SectionDetails getSectionDetails() {
		return sectionDetails;
	}

}

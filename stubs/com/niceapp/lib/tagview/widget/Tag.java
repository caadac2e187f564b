/*
 * Stand-in for com.niceapp.lib.tagview.widget.Tag, a tag-list widget's item served by no registry.
 * This is a stand-in written from the app's callers, not the widget's code.
 */
package com.niceapp.lib.tagview.widget;

/** One tag: an id, a title and whether it is checked (shown highlighted). */
public class Tag {

	private int id;
	private boolean checked;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	int getId() {
		return id;
	}

	boolean isChecked() {
		return checked;
	}

	String getTitle() {
		return title;
	}
}

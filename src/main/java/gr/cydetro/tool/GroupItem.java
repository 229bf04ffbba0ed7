package gr.cydetro.tool;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of the drawer list: a title with an optional icon, divider flag and child titles.
 */
public class GroupItem {

	final String title;
	Drawable icon;
	boolean divider;
	/**
	 * Final and starts empty; add children to this list rather than replacing it.
	 */
	final List<String> children = new ArrayList<>();

	public GroupItem(String title) {
		this.title = title;
	}

}

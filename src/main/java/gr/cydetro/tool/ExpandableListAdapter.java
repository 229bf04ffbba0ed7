/*
 * Feeds an ExpandableListView from a list of GroupItem entries, each with a title, icon, divider
 * flag and a list of child strings. Group rows are GroupView and child rows ChildView, created
 * when the list offers no recycled view and otherwise reused with only their text, icon and
 * divider refreshed. Ids are the positions themselves, so group 2 has id 2 and its third child
 * also has id 2.
 */
package gr.cydetro.tool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Held by reference, not copied; the caller owns the list and later calls see its current
	 * contents.
	 */
	private final List<GroupItem> items;

	public ExpandableListAdapter(List<GroupItem> items) {
		this.items = items;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).children.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return items.get(groupPosition).children.size();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ChildView view;
		// A non-null convertView is cast to ChildView, relying on the list to hand back only views
		// this method created.
		if (convertView == null) {
			view = new ChildView(parent.getContext());
		} else {
			view = (ChildView) convertView;
		}
		// Children must be Strings; any other type fails this cast.
		String item = (String) getChild(groupPosition, childPosition);
		view.title.setText(item);
		return view;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupView view;
		if (convertView == null) {
			view = new GroupView(parent.getContext());
		} else {
			view = (GroupView) convertView;
		}
		GroupItem item = (GroupItem) getGroup(groupPosition);
		// The divider appears only when item.divider is set, so a group can be visually separated
		// from the one above.
		view.divider.setVisibility(item.divider ? View.VISIBLE : View.GONE);
		// The icon goes to the left of the title at its intrinsic size; a null icon leaves the
		// title without one.
		view.title.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		view.title.setText(item.title);
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

}

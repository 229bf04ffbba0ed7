/*
 * Adapter for the file picker's grid or list, turning an array of File objects into icon-labelled
 * TextViews. The caller supplies the entries with setFiles, optionally marking the first as a back
 * entry, and the fixed ViewMode chooses between icons above two-line labels (GRID) and small icons
 * to the left (LIST). Icons come from the shared DrawableCache, so each drawable is loaded once.
 */
package gr.cydetro.tool;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import gr.cydetro.tool.ResourceProvider.DrawableKey;

import java.io.File;

class FileAdapter extends BaseAdapter {

	private final DrawableCache icons;
	private final ViewMode mode;

	private boolean showBack;
	private boolean showFullPath;

	/**
	 * Stays null until setFiles runs, and getCount reports 0 meanwhile.
	 */
	private File[] files;

	/**
	 * Scratch fields overwritten by each getView call; they carry nothing between calls.
	 */
	private File file;
	private TextView textView;

	FileAdapter(DrawableCache icons, ViewMode mode) {
		this.icons = icons;
		this.mode = mode;
	}

	/**
	 * Clones the array so later changes to the caller's array don't alter the displayed rows; a
	 * null array throws.
	 */
	void setFiles(File[] files, boolean showBack) {
		this.files = files.clone();
		this.showBack = showBack;
	}

	void setShowFullPath(boolean showFullPath) {
		this.showFullPath = showFullPath;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.length;
	}

	@Override
	public Object getItem(int position) {
		return files[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 5 and 10 dp converted to pixels, e.g. 10 and 20 px at a density of 2.0.
		int padding5 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, parent.getContext()
				.getResources().getDisplayMetrics());
		int padding10 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, parent.getContext()
				.getResources().getDisplayMetrics());
		// A recycled TextView keeps the layout set when it was created, which stays correct
		// because mode never changes.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(parent.getContext());
			switch (mode) {
			case GRID:
				textView.setLines(2);
				textView.setGravity(Gravity.CENTER_HORIZONTAL);
				textView.setPadding(padding5, padding10, padding5, padding10);
				break;
			case LIST:
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(padding10, padding5, padding5, padding5);
				break;
			}
		}
		// With showBack, row 0 is drawn as '..' with the back icon whatever File sits at index 0,
		// so the caller must reserve that slot.
		if (position == 0 && showBack) {
			switch (mode) {
			case GRID:
				textView.setCompoundDrawablesWithIntrinsicBounds(null,
						icons.getDrawable(DrawableKey.tool_file_picker_back), null, null);
				break;
			case LIST:
				textView.setCompoundDrawablesWithIntrinsicBounds(
						icons.getDrawable(DrawableKey.tool_file_picker_back_small), null, null, null);
				textView.setCompoundDrawablePadding(padding10);
				break;
			}
			textView.setText("..");
		} else {
			file = files[position];
			if (file.isDirectory()) {
				switch (mode) {
				case GRID:
					textView.setCompoundDrawablesWithIntrinsicBounds(null, icons.getDrawable(DrawableKey.tool_file_picker_folder), null, null);
					break;
				case LIST:
					textView.setCompoundDrawablesWithIntrinsicBounds(icons.getDrawable(DrawableKey.tool_file_picker_folder_small), null, null, null);
					textView.setCompoundDrawablePadding(padding10);
					break;
				}
			} else {
				switch (mode) {
				case GRID:
					textView.setCompoundDrawablesWithIntrinsicBounds(null, icons.getDrawable(DrawableKey.tool_file_picker_file), null, null);
					break;
				case LIST:
					textView.setCompoundDrawablesWithIntrinsicBounds(icons.getDrawable(DrawableKey.tool_file_picker_file_small), null, null, null);
					textView.setCompoundDrawablePadding(padding10);
					break;
				}
			}
			// Shows either the absolute path, e.g. /sdcard/maps/a.map, or just the name a.map.
			textView.setText(showFullPath ? file.getAbsolutePath() : file.getName());
		}
		return textView;
	}

}

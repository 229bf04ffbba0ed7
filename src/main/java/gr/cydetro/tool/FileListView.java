/*
 * Single-column counterpart of FileGridView that fills its parent and fades a 30 dp vertical edge
 * while scrolling.
 */
package gr.cydetro.tool;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListView;

class FileListView extends ListView {

	FileListView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics()));
	}

}

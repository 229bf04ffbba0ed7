/*
 * Grid for picker entries that fills its parent, fits as many 100 dp columns as the width allows
 * (five on a 500 dp wide screen) and fades a 30 dp edge at top and bottom while scrolling.
 */
package gr.cydetro.tool;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.GridView;

class FileGridView extends GridView {

	FileGridView(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		setColumnWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics()));
		setVerticalFadingEdgeEnabled(true);
		setFadingEdgeLength((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getContext().getResources().getDisplayMetrics()));
		setNumColumns(AUTO_FIT);
	}

}

/*
 * Row view for a child entry in ExpandableListAdapter: a vertical layout holding a single TextView
 * that the adapter fills through the title field.
 */
package gr.cydetro.tool;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChildView extends LinearLayout {

    final TextView title;

    ChildView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        title = new TextView(getContext());
        // Indents the text by the theme's expandableListPreferredChildPaddingLeft so children line
        // up under their group; the 8 dp vertical padding becomes 16 px at a density of 2.0.
        final TypedValue tv = new TypedValue();
        getContext().getTheme().resolveAttribute(android.R.attr.expandableListPreferredChildPaddingLeft, tv, true);
        final int leftIndent = (int) tv.getDimension(getContext().getResources().getDisplayMetrics());
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext()
                .getResources().getDisplayMetrics());
        title.setPadding(leftIndent, padding, 0, padding);
        // Text colour is fixed when the view is built, from ActivityHelper.lightTheme, so a later
        // configure call does not recolour existing rows.
        title.setTextColor(ActivityHelper.lightTheme ? Color.DKGRAY : Color.WHITE);
        addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

}

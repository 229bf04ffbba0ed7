/*
 * Row view for a group in ExpandableListAdapter: a vertical layout with a thin divider line above
 * a bold title that can carry an icon on its left. The divider starts hidden and the adapter shows
 * it per item.
 */
package gr.cydetro.tool;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

class GroupView extends LinearLayout {

    final TextView title;

    final View divider;

    GroupView(Context context) {
        super(context);
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        divider = new View(getContext());
        // Reads the theme's listDivider drawable so the line matches the system list style; the
        // TypedArray is recycled once the drawable is taken, as the platform requires.
        final TypedArray ta = getContext().obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        final Drawable dividerDrawable = ta.getDrawable(0);
        ta.recycle();
        UiUtils.setBackground(divider, dividerDrawable);
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext()
                .getResources().getDisplayMetrics());
        divider.setPadding(0, padding, 0, padding);
        divider.setVisibility(View.GONE);
        // Height is fixed at 1 dp, e.g. 2 px at a density of 2.0, and the width spans the row.
        addView(divider, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 1, getContext().getResources().getDisplayMetrics())));
        title = new TextView(getContext());
        title.setCompoundDrawablePadding(padding);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setPadding(padding, padding, 0, padding);
        // Colour is fixed at construction from ActivityHelper.lightTheme: dark grey on light
        // themes, white otherwise.
        title.setTextColor(ActivityHelper.lightTheme ? Color.DKGRAY : Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

}

package gr.cydetro.tool;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/** Extends an ordinary ListPreference with a summary showing the selected entry */
public class ListPreferenceWithSummary extends ListPreference {

	/**
	 * @param context The current context
	 */
	public ListPreferenceWithSummary(final Context context) {
		super(context);
	}

	/**
	 * @param context The current context
	 * @param attrs The attribute set
	 */
	public ListPreferenceWithSummary(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.ListPreference#setValue(java.lang.String)
	 */
	@Override
	public void setValue(final String value) {
		super.setValue(value);
		// Only triggers a refresh; setSummary below ignores the value.
		setSummary(value);
	}

	/*
	 * (non-Javadoc)
	 * @see android.preference.ListPreference#setSummary(java.lang.CharSequence)
	 */
	@Override
	public void setSummary(final CharSequence summary) {
		// The summary is always the label of the current entry, whatever text is passed in.
		super.setSummary(this.getEntry());
	}
}

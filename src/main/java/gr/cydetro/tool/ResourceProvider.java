/*
 * Source of the library's strings and drawables, keyed by enums whose constant names double as the
 * Android resource names that AndroidResourceProvider looks up, so renaming a constant changes
 * which resource is found.
 */
package gr.cydetro.tool;

import android.graphics.drawable.Drawable;

public interface ResourceProvider {

	enum StringKey {

		tool_button_no,
		tool_button_ok,
		tool_button_yes,
		tool_dialog_file_invalid,
		tool_dialog_storage,
		tool_message_dir_select,
		tool_message_exit,
		tool_message_file_select,
		tool_message_press_again

	}

	enum DrawableKey {

		tool_file_picker_back,
		tool_file_picker_back_small,
		tool_file_picker_file,
		tool_file_picker_file_small,
		tool_file_picker_folder,
		tool_file_picker_folder_small

	}

	String getString(StringKey key);

	Drawable getDrawable(DrawableKey key);

}

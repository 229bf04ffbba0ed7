/*
 * Lets the user browse directories and return one file. refreshList fills the adapter with the
 * current directory's filtered entries, directories first, headed by a parent entry. Choosing a
 * directory moves into it. Choosing a file either returns its path as the "selectedFile" extra
 * with RESULT_OK or, if the acceptor rejects it, opens the invalid-file dialog. The filter,
 * acceptor, view mode and storage option are static and must be set before launch. On KitKat and
 * later, moving above a storage root shows the list of storage roots instead. The current
 * directory is saved to shared preferences on pause and restored on resume.
 */
package gr.cydetro.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;

import gr.cydetro.tool.ResourceProvider.StringKey;

import java.io.File;
import java.io.FileFilter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class FilePicker extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * The start directory, and the fallback when the saved directory is missing or unreadable.
	 */
	static String rootDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
	static String prefsName = "FilePicker";
	private static Comparator<File> fileComparator = createComparator();
	private static ViewMode viewMode = ViewMode.LIST;
	/**
	 * When false, only the first external files directory is turned into a storage root.
	 */
	private static boolean includeAllStorage = true;
	private static FileFilter fileFilter;
	private static ConfigurableFileFilter fileAcceptor;

	private File currentDir;
	private FileAdapter adapter;
	/**
	 * Filled only on KitKat and later; isStorageRootView checks the version before reading it.
	 */
	private File[] storageRoots;
	private File[] filesWithParent;
	/**
	 * Indexed by item id in onItemClick; when there is a parent entry, index 0 is the parent
	 * directory.
	 */
	private File[] visibleFiles;
	private ResourceProvider resources;

	/**
	 * Sets the filter of the listed files, which must be an ExtensionFilter, and the acceptor of
	 * the chosen file, which may be null to accept any.
	 */
	public static void setFileFilters(final FileFilter filter, final ConfigurableFileFilter acceptor) {
		fileFilter = filter;
		fileAcceptor = acceptor;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Applied before super.onCreate so the theme is in place before any view is created;
		// MIN_VALUE means no theme was set.
		if(ActivityHelper.theme != Integer.MIN_VALUE){
			setTheme(ActivityHelper.theme);
		}
		super.onCreate(savedInstanceState);

		// Setup view
		AbsListView view;
		switch (viewMode) {
		case GRID:
			view = new FileGridView(this);
			break;
		case LIST:
			view = new FileListView(this);
			break;
		default:
			view = null;
			break;
		}
		setContentView(view);

		// Setup view adapter
		this.resources = new AndroidResourceProvider(this);
		final DrawableCache icons = new DrawableCache(resources);
		this.adapter = new FileAdapter(icons, viewMode);
		view.setOnItemClickListener(this);
		view.setAdapter(adapter);

		// Shown only on a fresh start; with extensions a and b, the inserted text is "a / b".
		if (savedInstanceState == null) {
			// initially show a message
			final StringBuilder message = new StringBuilder();
			for (final String ext : ((ExtensionFilter) FilePicker.fileFilter).getExtensions()) {
				if (!message.toString().isEmpty()) {
					// separate extensions with slash
					message.append(" / ");
				}
				message.append(ext);
			}
			final String text = MessageFormat.format(resources.getString(StringKey.tool_message_file_select), message.toString());
			UiUtils.showToastAt(this, text, Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			storageRoots = getExternalFilesDirs(null);
			final List<File> buffer = new ArrayList<File>(storageRoots.length);
			for (int i = 0; i < storageRoots.length; i++) {
				final File root = storageRoots[i];
				if (!includeAllStorage && i > 0) {
					// ignore all but 1st
					break;
				}
				if (root == null) {
					// skip unavailable storage
					continue;
				}
				// The part before "/Android/data" is the volume root, so
				// "/storage/emulated/0/Android/data/..." yields "/storage/emulated/0".
				final String[] split = root.getAbsolutePath().split("/Android/data");
				buffer.add(new File(split[0]));
			}
			storageRoots = buffer.toArray(new File[buffer.size()]);
		}
	}

	private static Comparator<File> createComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(final File o1, final File o2) {
				return compareFiles(o1, o2);
			}

			public int compareFiles(final File file1, final File file2) {
				// directories come first
				if (file1.isDirectory() && !file2.isDirectory()) {
					return -1;
				}
				if (!file1.isDirectory() && file2.isDirectory()) {
					return 1;
				}
				// both are same kind, compare names
				return file1.getName().compareToIgnoreCase(file2.getName());
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setIcon(android.R.drawable.ic_menu_info_details);
			builder.setTitle(resources.getString(StringKey.tool_dialog_file_invalid));
			// fileAcceptor is non-null here, since onItemClick shows this dialog only when an
			// acceptor has rejected the file.
			builder.setMessage(fileAcceptor.getOptions().getValue());
			builder.setPositiveButton(resources.getString(StringKey.tool_button_ok), null);
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with end in onStop, so the picker counts as busy while it is started.
		BusyCounter.begin();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// restore state
		SharedPreferences prefs = getSharedPreferences(prefsName, 0);
		currentDir = new File(prefs.getString("currentDirectory", rootDirectory));
		// The existence and readability check is skipped in storage-root view, which shows
		// storageRoots instead of reading the directory.
		if (!isStorageRootView() && (!currentDir.exists() || !currentDir.canRead())) {
			currentDir = new File(rootDirectory);
		}
		refreshList();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();

		// save state
		SharedPreferences.Editor edit = getSharedPreferences(prefsName, 0).edit();
		// Clearing first leaves only the current directory in these preferences.
		edit.clear();
		if (currentDir != null) {
			edit.putString("currentDirectory", currentDir.getAbsolutePath());
		}
		edit.apply();
	}

	@Override
	protected void onStop() {
		BusyCounter.end();
		super.onStop();
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// Uses the item id, not the position, so the adapter's ids must index the array last
		// passed to setFiles.
		final File file = visibleFiles[(int) id];
		if (file.isDirectory()) {
			// show directory
			currentDir = file;
			refreshList();
		} else {
			// File selected: finish
			if (fileAcceptor == null || fileAcceptor.accept(file)) {
				Intent startData = new Intent().putExtra("selectedFile", file.getAbsolutePath());
				setResult(RESULT_OK, startData);
				finish();
			} else {
				showDialog(0);
			}
		}
	}

	private void refreshList() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isStorageRootView()) {
			// show storage list
			setTitle(resources.getString(StringKey.tool_dialog_storage));
			visibleFiles = storageRoots;

			adapter.setFiles(visibleFiles, false);
			adapter.setShowFullPath(true);
			adapter.notifyDataSetChanged();
		} else {
			// normal file list
			setTitle(currentDir.getAbsolutePath());

			if (FilePicker.fileFilter == null) {
				// listFiles gives null when the directory cannot be listed, and that becomes an
				// empty list.
				visibleFiles = currentDir.listFiles();
			} else {
				visibleFiles = currentDir.listFiles(FilePicker.fileFilter);
			}
			if (visibleFiles == null) {
				visibleFiles = new File[] {};
			} else {
				// Sorting happens before the parent is prepended, so the parent stays at index 0.
				Arrays.sort(visibleFiles, fileComparator);
			}

			// provide parent dir entry
			final File dir = currentDir.getParentFile();
			// The file system root has no parent, so it gets no parent entry.
			if (dir != null) {
				filesWithParent = new File[visibleFiles.length + 1];
				filesWithParent[0] = currentDir.getParentFile();
				System.arraycopy(visibleFiles, 0, filesWithParent, 1, visibleFiles.length);
				visibleFiles = filesWithParent;

				adapter.setFiles(visibleFiles, true);
			} else {
				adapter.setFiles(visibleFiles, false);
			}
			adapter.setShowFullPath(false);
			adapter.notifyDataSetChanged();
		}
	}

	private boolean isStorageRootView() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (File root : storageRoots) {
				// True when the current directory is the parent of some storage root, for example
				// /storage/emulated for /storage/emulated/0.
				if (currentDir.equals(root.getParentFile())) {
					// current dir is the storage root
					return true;
				}
			}
		}
		return false;
	}
}

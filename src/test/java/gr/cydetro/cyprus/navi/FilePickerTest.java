/*
 * Robolectric tests of FilePicker covering listing, folder navigation, returning a chosen file,
 * the invalid-file dialog and the storage-roots view. Each test sets the static file filters, then
 * open stores the start folder in the picker's "FilePicker" preferences before building the
 * activity. tearDown destroys the activity and clears the static filters so the next test starts
 * without them. list, shown and click read and drive the picker's ListView through its adapter.
 */
package gr.cydetro.cyprus.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import gr.cydetro.tool.ConfigurableFileFilter;
import gr.cydetro.tool.ExtensionFilter;
import gr.cydetro.tool.FilePicker;
import gr.cydetro.tool.Placeholder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ActivityController<FilePicker> controller;
    private File root;

    @Before
    public void folder() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = temp.newFolder("root");
        new File(root, "sub").mkdir();
        // The root holds files with mixed-case names, a subfolder holding d.gpx, and notes.txt,
        // which matches no filter used here.
        for (String name : new String[]{"c.GPX", "a.json", "B.gpx", "notes.txt", "sub/d.gpx"}) {
            new File(root, name).createNewFile();
        }
    }

    @After
    public void tearDown() {
        // controller is set by open, which every test calls, so it is never null here.
        controller.pause().stop().destroy();
        FilePicker.setFileFilters(null, null);
    }

    private FilePicker open(File dir) {
        // commit writes synchronously, so the start folder is stored before setup creates the
        // activity.
        RuntimeEnvironment.getApplication().getSharedPreferences("FilePicker", Context.MODE_PRIVATE).edit()
                .putString("currentDirectory", dir.getAbsolutePath()).commit();
        controller = Robolectric.buildActivity(FilePicker.class).setup();
        return controller.get();
    }

    private ListView list() {
        // The ListView is taken as the first child of the content view.
        return (ListView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
    }

    private List<File> shown() {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            files.add((File) list().getAdapter().getItem(i));
        }
        return files;
    }

    private void click(File file) {
        int position = shown().indexOf(file);
        // The item view is passed as null; only the position and id reach the click listener.
        list().performItemClick(null, position, list().getAdapter().getItemId(position));
    }

    @Test
    public void listsFolderOpensSubfolderAndReturnsChosenFile() {
        FilePicker.setFileFilters(new ExtensionFilter("gpx", "json"), null);
        FilePicker picker = open(root);
        // The toast lists the filter's extensions in the order they were given.
        assertEquals("Select a file (gpx / json)", ShadowToast.getTextOfLatestToast());
        File sub = new File(root, "sub");
        // The parent entry comes first, then folders, then matching files sorted by name ignoring
        // case (a.json, B.gpx, c.GPX); notes.txt is left out.
        assertEquals(List.of(root.getParentFile(), sub, new File(root, "a.json"), new File(root, "B.gpx"), new File(root, "c.GPX")), shown());
        // The parent entry is labelled "..", not with its path.
        assertEquals("..", ((TextView) list().getAdapter().getView(0, null, list())).getText().toString());

        click(sub);
        File chosen = new File(sub, "d.gpx");
        // Inside sub, the list holds its parent, root, and d.gpx.
        assertEquals(List.of(root, chosen), shown());
        click(chosen);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the absolute path in the "selectedFile" extra, and the picker
        // finishes.
        assertEquals(chosen.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("selectedFile"));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void refusedFileShowsInvalidFileDialog() {
        // The second filter accepts nothing, so a file that passes the extension filter is still
        // refused.
        FilePicker.setFileFilters(new ExtensionFilter("gpx"), new ConfigurableFileFilter() {
            @Override
            public Placeholder getOptions() {
                return Placeholder.INSTANCE;
            }

            @Override
            public boolean accept(File file) {
                return false;
            }
        });
        FilePicker picker = open(root);
        click(new File(root, "B.gpx"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Invalid file", shadowOf(dialog).getTitle().toString());
        // After a refused file the picker stays open.
        assertFalse(picker.isFinishing());
    }

    @Test
    public void parentOfStorageRootListsStorageRoots() {
        File files = RuntimeEnvironment.getApplication().getExternalFilesDirs(null)[0];
        // Cuts the app's files folder at "/Android/data" to get the storage root it lies on.
        File storage = new File(files.getAbsolutePath().split("/Android/data")[0]);
        FilePicker.setFileFilters(new ExtensionFilter("gpx"), null);
        FilePicker picker = open(storage.getParentFile());
        // Opening at the parent of a storage root lists only the root, titled "Storage" and
        // labelled with its full path instead of "..".
        assertEquals(List.of(storage), shown());
        assertEquals("Storage", picker.getTitle().toString());
        assertEquals(storage.getAbsolutePath(), ((TextView) list().getAdapter().getView(0, null, list())).getText().toString());

        click(storage);
        // Inside the storage root the first entry is its parent again, and clicking it goes back
        // to the storage list.
        assertEquals(storage.getParentFile(), shown().get(0));
        click(storage.getParentFile());
        assertEquals(List.of(storage), shown());
    }
}

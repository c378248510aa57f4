/*
 * Tests the storage-folder flow. FolderChoiceActivity lists the external-storage paths it finds
 * and, from its button, opens FolderChoiceListActivity at "/". The list screen browses folders,
 * creates one through a dialog and returns the chosen path, which the storage screen saves as the
 * podcast folder. setUp places a folder and a file under the external-storage root so both kinds
 * of row appear, and the helpers find and tap rows by their model's title.
 */
package api.folderchoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import api.utils.FoldersUtils;
import app.dao.PropertiesDAO;
import leus.dev.app.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import support.TestSupport;

/**
 * Each test builds the activities with Robolectric and passes the intent and result between them
 * by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderChoiceActivityTest {

    private File root;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Both storage permissions are granted so the screens can read and write the external
        // root.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        // Robolectric's external storage directory, which the screens list as a root.
        root = Environment.getExternalStorageDirectory().getAbsoluteFile();
        // Passes if Music already exists or is created now, giving the picker one folder row.
        assertTrue(new File(root, "Music").isDirectory() || new File(root, "Music").mkdirs());
        // notes.txt gives a file row, used to show that tapping a file does not navigate.
        assertTrue(new File(root, "notes.txt").isFile() || new File(root, "notes.txt").createNewFile());
    }

    // The storage screen lists each lookup's paths with their state, then opens the picker on "/".
    @Test
    public void storageScreenListsRootsAndOpensPicker() {
        FolderChoiceActivity activity = Robolectric.buildActivity(FolderChoiceActivity.class).setup().get();
        activity.findViewById(R.id.button).performClick();

        String text = ((TextView) activity.findViewById(R.id.textView)).getText().toString();
        // The report names the lookup used, then each found path with its existence, write, read
        // and free-space state.
        assertTrue(text, text.contains("getStorageDirectories"));
        assertTrue(text, text.contains("Folder: " + root.getPath() + " > Exist: true > Write: true Read: true Free: "));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FolderChoiceListActivity.class.getName(), next.getComponent().getClassName());
        // The picker starts at "/", passed as the title extra.
        assertEquals("/", next.getStringExtra("title"));
    }

    // Browse into a root, create a folder, enter it, go back up, enter it again and save it: the
    // storage screen that opened the picker stores it as the downloads' folder.
    @Test
    public void pickerBrowsesCreatesAndSavesFolder() {
        FolderChoiceActivity storage = Robolectric.buildActivity(FolderChoiceActivity.class).setup().get();
        storage.findViewById(R.id.button).performClick();
        Intent opened = shadowOf(storage).getNextStartedActivity();
        // The list screen is built from the very intent the storage screen started.
        Activity activity = Robolectric.buildActivity(FolderChoiceListActivity.class, opened).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.lisview);
        TextView label = (TextView) activity.findViewById(R.id.textViewPath);

        assertTrue(rowOf(list, root.getPath()) >= 0);
        tap(list, root.getPath());
        assertEquals(root.getPath(), label.getText().toString());
        assertTrue(rowOf(list, new File(root, "Music").getPath()) >= 0);

        // A file row leaves the folder as it is.
        tap(list, new File(root, "notes.txt").getPath());
        assertEquals(root.getPath(), label.getText().toString());

        activity.findViewById(R.id.buttonCreateFolder).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_edittext1)).setText("Shows");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's queued work so that the folder exists before it is checked.
        ShadowLooper.idleMainLooper();
        File created = new File(root, "Shows");
        assertTrue(created.isDirectory());

        tap(list, created.getPath());
        assertEquals(created.getPath(), label.getText().toString());
        activity.findViewById(R.id.buttonBackFolder).performClick();
        // Back returns to the parent folder.
        assertEquals(root.getPath(), label.getText().toString());
        tap(list, created.getPath());

        activity.findViewById(R.id.buttonSave).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(created.getPath(), shadowOf(activity).getResultIntent().getStringExtra("path"));
        // Saving writes nothing into the chosen folder.
        assertEquals(0, created.list().length);

        // Hands the picker's result back to the storage screen, which stores the path both in the
        // properties and in FoldersUtils.
        shadowOf(storage).receiveResult(opened, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        assertEquals(created.getPath(), PropertiesDAO.getInstance(storage).selectFolderPodcasts().getValue());
        assertEquals(created.getPath(), FoldersUtils.getFolderPodStore());
    }

    private static int rowOf(ListView list, String path) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches on the model's title, which holds the full path; returns -1 when no row has
            // it.
            if (path.equals(((FolderChoiceModel) adapter.getItem(i)).getTitle())) return i;
        }
        return -1;
    }

    // Taps the row the way the list does: the row view carries the model id.
    private static void tap(ListView list, String path) {
        int position = rowOf(list, path);
        assertTrue(path, position >= 0);
        // Passes the row's view and position, with the position also used as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }
}

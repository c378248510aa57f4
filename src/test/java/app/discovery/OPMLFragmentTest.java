/*
 * Drives the OPML screen through its real buttons. A file is written to the public Downloads
 * directory and picked in the Import chooser dialog. The test then checks which listed feeds show
 * as already subscribed. Subscribing a new feed through its row's status control and the confirm
 * dialog must add the feed to NavigationController's feed map and to the drawer. A text file that
 * is not OPML must give an empty list and a count toast of zero. setUp opens the screen from the
 * main toolbar, so every test starts on a visible opml_list.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import api.model.SimpleModel;

import app.dialog.NavigationDialog;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.NavigationController;

import java.io.File;
import java.io.FileWriter;

import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OPMLFragmentTest {

    /**
     * The path mixes capital letters, so matching the file's URL against the stored subscription
     * is tested with case present.
     */
    private static final String KNOWN = "http://127.0.0.1/Podcasts/Known.xml";
    private static final String NEW = "http://127.0.0.1/new.xml";

    private PodstoreActivity activity;
    private File downloads;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.bindPlayerService(app);
        activity = Robolectric.buildActivity(PodstoreActivity.class).setup().get();
        // Clicks and saves post work to the main looper, and idling it runs that work before the
        // next assertion.
        ShadowLooper.idleMainLooper();
        downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The chooser opens on Downloads, so the directory must exist before files are written
        // there.
        assertTrue(downloads.isDirectory() || downloads.mkdirs());

        // Opened from the main screen's toolbar.
        activity.findViewById(R.id.podstore_opml).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.findViewById(R.id.opml_list));
    }

    // Import lists the file's feeds, marks the one already subscribed (its URL has capitals), and
    // subscribing a new one adds it to the drawer.
    @Test
    public void importListsFeedsAndSubscribesOne() throws Exception {
        // Stores the known feed as a podcast subscription before the import, so its row can show
        // as subscribed.
        NavigationDialog.save(activity, "Known", KNOWN, false, NavigationType.GROUP_PODCAST.code);
        ShadowLooper.idleMainLooper();
        write("subs.opml", "<?xml version=\"1.0\"?><opml version=\"1.1\"><body>"
                + "<outline text=\"Known\" xmlUrl=\"" + KNOWN + "\"/><outline text=\"New Show\" xmlUrl=\"" + NEW + "\"/>"
                + "</body></opml>");

        importFile("subs.opml");
        AbsListView list = (AbsListView) activity.findViewById(R.id.opml_list);
        // Two outline elements in the file give two rows, in file order.
        assertEquals(2, list.getAdapter().getCount());
        SimpleModel known = (SimpleModel) list.getAdapter().getItem(0);
        SimpleModel fresh = (SimpleModel) list.getAdapter().getItem(1);
        assertTrue(known.isStatus());
        assertFalse(fresh.isStatus());

        // Builds a fresh row view for position 1, the new feed, so its status control can be
        // clicked the way a user would.
        View row = list.getAdapter().getView(1, null, list);
        row.findViewById(R.id.simple_adapter_status).performClick();
        // The status click opens a confirm dialog, and pressing its positive button performs the
        // subscription.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(fresh.isStatus());
        // The feed map is keyed by feed URL, and the stored title comes from the outline's text
        // attribute.
        NavigationModel added = NavigationController.getInstance().getMapFeed().get(NEW);
        assertEquals("New Show", added.getTitle());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.podstore_drawer)).getAdapter();
        boolean inDrawer = false;
        for (int i = 0; i < drawer.getCount(); i++) {
            // The OR-assignment keeps any earlier match, so one drawer row with the new id is
            // enough.
            inDrawer |= ((NavigationModel) drawer.getItem(i)).getId() == added.getId();
        }
        assertTrue(inDrawer);
    }

    // A file that is not OPML gives an empty list and the count message.
    @Test
    public void notOpmlGivesEmptyList() throws Exception {
        write("notes.txt", "just some text, no xml");
        importFile("notes.txt");
        assertEquals(0, ((AbsListView) activity.findViewById(R.id.opml_list)).getAdapter().getCount());
        // The toast text is compared exactly, including the double space before "Podcasts" and the
        // trailing space.
        assertEquals("Load OPML : 0  Podcasts ", ShadowToast.getTextOfLatestToast());
    }

    private void write(String name, String text) throws Exception {
        // Writes into Downloads so that the file appears among the chooser's items.
        FileWriter writer = new FileWriter(new File(downloads, name));
        writer.write(text);
        writer.close();
    }

    // Taps Import and picks the file in the chooser, which opens on Downloads.
    private void importFile(String name) {
        activity.findViewById(R.id.button_load_opml).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView files = find(dialog.getWindow().getDecorView());
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            // Clicks only the item whose adapter value equals the file name, passing the position
            // as both position and id.
            if (name.equals(files.getAdapter().getItem(i))) files.performItemClick(null, i, i);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Searches depth first and returns the first ListView found, or null if the tree has none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}

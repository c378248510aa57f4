/*
 * Checks OPML import and export under Robolectric. An export of a name-to-URL map goes through its
 * save dialog and is read back with readOpml, and hand-written files cover nesting, title-only
 * names and input that is not OPML. Each test starts from TestSupport.reset() and a fresh activity
 * made in setUp. The export tests take the latest dialog shown and idle the main looper after the
 * save click, so anything the click posted runs before the checks. Two helpers serve the tests:
 * write puts text in a temp file, and find searches a view tree.
 */
package api.opml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class OpmlUtilsTest {

    /**
     * The host the export dialog is opened from; rebuilt before every test.
     */
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
        // setup() takes the activity through create, start and resume, so a dialog can be shown
        // over it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    // Export goes through the save dialog (its name field holds the proposed name) and the file
    // reads back with every name and URL, special characters and capitals included.
    @Test
    public void exportThenReadGivesTheSameFeeds() throws Exception {
        // The test looks for the exported file in the public Downloads folder; mkdirs creates that
        // folder on a fresh Robolectric file system where it may not exist yet.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(downloads.isDirectory() || downloads.mkdirs());
        // LinkedHashMap keeps insertion order, which the index-based asserts below rely on: the
        // first entry put is read back at index 0.
        LinkedHashMap<String, String> feeds = new LinkedHashMap<>();
        // The name and URL carry &, <, > and quotes, which XML has to escape, so the round trip
        // shows they come back unescaped.
        feeds.put("Tom & Jerry <Live>", "http://127.0.0.1/Feed.xml?a=1&b=\"2\"");
        feeds.put("Second", "http://127.0.0.1/second.rss");

        new OpmlUtils().exportFileOPML(activity, feeds);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = find(dialog.getWindow().getDecorView(), EditText.class);
        // The proposed name is the prefix, two six-digit groups and .xml, for example
        // podstore-opml-123456-123456.xml.
        assertTrue(name.getText().toString().matches("podstore-opml-\\d{6}-\\d{6}\\.xml"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The file is looked up by the name the field held when save was clicked.
        File file = new File(downloads, name.getText().toString());
        assertTrue(file.isFile());
        List<OpmlData> read = OpmlUtils.readOpml(file.getAbsolutePath());
        assertEquals(2, read.size());
        assertEquals("Tom & Jerry <Live>", read.get(0).getDefaultName());
        assertEquals("http://127.0.0.1/Feed.xml?a=1&b=\"2\"", read.get(0).getDefaultUrl());
        assertEquals("Second", read.get(1).getDefaultName());
        assertEquals("http://127.0.0.1/second.rss", read.get(1).getDefaultUrl());
    }

    // A name in a folder that does not exist cannot be written: the export is not reported done.
    @Test
    public void anExportThatCannotBeWrittenIsNotReportedCompleted() {
        LinkedHashMap<String, String> feeds = new LinkedHashMap<>();
        feeds.put("Second", "http://127.0.0.1/second.rss");
        new OpmlUtils().exportFileOPML(activity, feeds);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Replaces the proposed name with a path under a folder that is never created, so the file
        // cannot be written.
        find(dialog.getWindow().getDecorView(), EditText.class).setText("no-such-folder/feeds.xml");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // A toast starting with Completed fails the test, and any other text passes; the toast
        // text also serves as the failure message.
        assertFalse(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Completed"));
    }

    // Folder outlines give no entry, a feed inside one does; a name may come from title alone.
    @Test
    public void readsNestedOutlinesAndTitleNames() throws Exception {
        // The folder outline has text but no xmlUrl. Its child, the title-only outline and the
        // outline with neither text nor title each carry an xmlUrl.
        File file = write("<?xml version=\"1.0\"?><opml version=\"2.0\"><head><title>x</title></head><body>"
                + "<outline text=\"Folder\"><outline type=\"rss\" text=\"Inner\" xmlUrl=\"http://127.0.0.1/inner\"/></outline>"
                + "<outline title=\"Only title\" xmlUrl=\"http://127.0.0.1/title\"/>"
                + "<outline xmlUrl=\"http://127.0.0.1/noname\"/></body></opml>");
        List<OpmlData> read = OpmlUtils.readOpml(file.getAbsolutePath());
        assertEquals(3, read.size());
        assertEquals("Inner", read.get(0).getDefaultName());
        assertEquals("Only title", read.get(1).getDefaultName());
        // With neither text nor title, the name stays null rather than taking the URL, and the URL
        // is still read.
        assertNull(read.get(2).getDefaultName());
        assertEquals("http://127.0.0.1/noname", read.get(2).getDefaultUrl());
    }

    // A file that is not XML, or XML that is not OPML, reads as an empty list instead of failing.
    @Test
    public void notOpmlGivesEmptyList() throws Exception {
        // Malformed text and a well-formed RSS document both read as zero entries, with no
        // exception reaching the test.
        assertEquals(0, OpmlUtils.readOpml(write("this is { not xml <at all").getAbsolutePath()).size());
        assertEquals(0, OpmlUtils.readOpml(write("<rss><channel><title>t</title></channel></rss>").getAbsolutePath()).size());
    }

    private File write(String text) throws Exception {
        File file = File.createTempFile("opml", ".xml");
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
        return file;
    }

    /**
     * Depth-first, pre-order search for the first view that is an instance of the given class,
     * subclasses included; it returns null if there is none. The root is checked first, so passing
     * an EditText itself returns it at once.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

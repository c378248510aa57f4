/*
 * Robolectric tests of DiscoveryTabsActivity and ManualFeedFragment. A LocalServer serves an RSS
 * feed, an Atom feed and an HTML page that has no feed. Each test types a URL into a form's field,
 * clicks its connect button and polls until the progress dialog closes. It then checks the confirm
 * dialog and the stored NavigationModel, or the error toast. The activity controller is kept so
 * that one test can drive the screen through pause, stop and destroy while loads are still
 * running.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import api.rss.parse.handler.RSSParserTest;
import app.dao.NavigationDAO;
import app.model.NavigationModel;
import app.model.NavigationType;
import leus.dev.app.activity.R;
import support.LocalServer;
import support.TestSupport;

/** The manual subscribe screen: type a feed URL in a tab, connect, confirm. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTabsActivityTest {

    private LocalServer server;
    private DiscoveryTabsActivity activity;
    private ActivityController<DiscoveryTabsActivity> screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new LocalServer()
                .put("/podcast.xml", "application/rss+xml", RSSParserTest.RSS)
                .put("/videos.xml", "application/atom+xml", RSSParserTest.ATOM)
                .put("/page.html", "text/html", "<html><body>no feed here</body></html>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscoveryTabsActivity.class);
        // setup() takes the activity through create, start and resume, so its views and tabs exist
        // before any test runs.
        screen = Robolectric.buildActivity(DiscoveryTabsActivity.class, intent).setup();
        activity = screen.get();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** Types the URL, taps Connect and idles until the loading dialog is gone. */
    private void connect(int field, int button, String url) throws InterruptedException {
        ((EditText) activity.findViewById(field)).setText(url);
        activity.findViewById(button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The connect click must first show a ProgressDialog, which is the dialog the loop below
        // waits on.
        assertTrue(progress instanceof ProgressDialog);
        // The wait is capped at about 20 s of wall-clock time; each 20 ms it idles the main looper
        // so the load's posted result can dismiss the dialog. On timeout it simply returns, and
        // the next assertions fail.
        long end = System.currentTimeMillis() + 20000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AlertDialog confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly; otherwise a lingering
        // progress dialog would pass as the confirm dialog.
        assertTrue(dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog));
        return (AlertDialog) dialog;
    }

    @Test
    public void podcastUrlIsCheckedCountedAndSavedInThePodcastGroup() throws Exception {
        String url = server.url("/podcast.xml");
        connect(R.id.podcasts_button_rss_field, R.id.podcasts_button_rss_connect, url);

        AlertDialog dialog = confirmDialog();
        // The message joins the parsed feed title and its item count, here 3.
        assertEquals("Local Cast : 3 podcasts", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NavigationModel saved = NavigationDAO.getInstance(activity).selectByUrl(url);
        assertNotNull(saved);
        assertEquals("Local Cast", saved.getTitle());
        assertEquals(NavigationType.GROUP_PODCAST.code, saved.getCode().intValue());
    }

    @Test
    public void atomFeedInTheVideosTabGoesToTheVideoGroup() throws Exception {
        // Tab index 1 is the videos form; idling lets that tab's views exist before its field is
        // looked up.
        activity.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        String url = server.url("/videos.xml");
        connect(R.id.videos_button_rss_field, R.id.videos_button_rss_connect, url);

        AlertDialog dialog = confirmDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        NavigationModel saved = NavigationDAO.getInstance(activity).selectByUrl(url);
        assertEquals("Local Videos", saved.getTitle());
        assertEquals(NavigationType.GROUP_YOUTUBE.code, saved.getCode().intValue());
        // An Atom feed entered through the videos form is saved in the video group and flagged as
        // video.
        assertTrue(saved.isVideo());
    }

    @Test
    public void aWrongUrlOrAPageWithoutItemsGivesTheConnectionError() throws Exception {
        String error = activity.getString(R.string.connection_error_feed);

        connect(R.id.podcasts_button_rss_field, R.id.podcasts_button_rss_connect, server.url("/missing.xml"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // The toast is reset between the two URLs so the second check cannot pass on the first
        // error.
        ShadowToast.reset();

        connect(R.id.podcasts_button_rss_field, R.id.podcasts_button_rss_connect, server.url("/page.html"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // A page with no feed items must not be stored.
        assertNull(NavigationDAO.getInstance(activity).selectByUrl(server.url("/page.html")));
    }

    /** The one-form screen for video feeds, over the tabs. */
    private void addVideosForm() {
        // commitNow adds the videos fragment over the tabs synchronously, so its views can be
        // found straight away.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ManualFeedFragment.getInstanceVideos()).commitNow();
    }

    @Test
    public void theVideosFormShowsItsHelpLinkAsALink() {
        addVideosForm();
        TextView help = activity.findViewById(R.id.button_rss_result);
        assertFalse(help.getText().toString().contains("<a"));
        // The help text is rendered as a span rather than raw markup: no "<a" remains, and exactly
        // one URLSpan covers it.
        assertEquals(1, ((Spanned) help.getText()).getSpans(0, help.length(), URLSpan.class).length);
    }

    @Test
    public void leavingTheScreenWhileFeedsLoadIsNoCrash() throws Exception {
        addVideosForm();
        activity.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The empty prefix is the added one-form screen; the other three are the tab forms. Every
        // form starts a load that will fail.
        for (String form : new String[]{"podcasts_", "videos_", "news_", ""}) {
            ((EditText) activity.findViewById(id(form + "button_rss_field"))).setText(server.url("/missing.xml"));
            activity.findViewById(id(form + "button_rss_connect")).performClick();
        }
        // The screen is destroyed while the loads are pending; the test passes if draining the
        // executor and idling the looper raise no exception.
        screen.pause().stop().destroy();
        DiscoveryActivityTest.awaitBackgroundTasks(30);
        // each load ends on a form whose screen is gone
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int id(String name) {
        // Looks the view id up by name because the ids are built from a prefix; getIdentifier
        // gives 0 when no such id exists.
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}

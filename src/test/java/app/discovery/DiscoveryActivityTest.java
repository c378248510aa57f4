/*
 * Robolectric tests of DiscoveryActivity and DiscoveryFragment against a local ItunesServer. setUp
 * starts the server, points ItunesUtils at it through a system property, builds the activity and
 * waits for the first top list; tearDown empties the static drawer list, clears the property and
 * closes the server. Rows are read by asking the adapter for fresh views. Waits combine idling the
 * main looper with draining AsyncTask.SERIAL_EXECUTOR, so that background fetches and the work
 * they post back have run before the assertions. The tests cover the top list per country, the
 * stored country, search, subscribe and unsubscribe, opening a row's page, and the fragment doing
 * its fetches and lookups off the UI thread.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import api.model.GenericModel;

import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.model.PropertiesModel;
import app.view.NavigationController;
import app.webview.WebViewActivity;
import itunes.ItunesServer;
import leus.dev.app.activity.R;
import support.TestSupport;

/** The discovery screen against the iTunes stand-in: top list by country, search, subscribe, open page. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryActivityTest {

    private ItunesServer server;
    private DiscoveryActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = ItunesServer.start();
        // The property must be set before the activity is built, because building it starts the
        // first fetch.
        System.setProperty(ItunesUtils.PROPERTY_BASE_URL, server.getBaseUrl());
        activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        list = activity.findViewById(R.id.discovery_list);
        waitForList();
    }

    @After
    public void tearDown() {
        // the drawer list lives in statics: leave it empty for the tests that follow
        for (NavigationModel entry : new ArrayList<>(NavigationController.getList())) {
            NavigationController.removeNavigationModel(entry);
        }
        System.clearProperty(ItunesUtils.PROPERTY_BASE_URL);
        server.close();
    }

    /** The fetch runs on the main looper one second after it is asked for. */
    private void waitForList() {
        // Idling 1.5 s of looper time passes the one-second delay; the progress layout being GONE
        // shows that the fetch has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutProgressDiscovery).getVisibility());
    }

    private View row(int position) {
        // Passing no convertView builds a new row from the adapter's current data, so the checks
        // do not depend on the ListView having laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) row(i).findViewById(R.id.simple_adapter_title)).getText().toString());
        }
        return titles;
    }

    private String status(int position) {
        return ((Button) row(position).findViewById(R.id.simple_adapter_status)).getText().toString();
    }

    /**
     * Clicks the newest alert's positive button, then settles so the background work it starts,
     * and that work's UI follow-up, have finished.
     */
    private void confirm() throws InterruptedException {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The background tasks queued so far have ended, and what they handed back has run. */
    private static void settle() throws InterruptedException {
        // Each round runs what is queued on the UI thread, which may queue more background tasks,
        // then waits for those tasks. Three rounds cover a chain of up to three hand-offs, and the
        // last idle runs what the final round posted.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            awaitBackgroundTasks(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The background tasks queued so far have ended (what they hand to the UI thread has not run yet). */
    static void awaitBackgroundTasks(int seconds) throws InterruptedException {
        // The executor runs tasks one at a time in order, so this latch only counts down after
        // every task queued before it has ended; the assertion fails if that takes longer than the
        // given seconds.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(seconds, TimeUnit.SECONDS));
    }

    /** The list fragment on a plain host, its first top list loaded. */
    private static ListView fragmentList(DiscoveryFragment fragment) throws InterruptedException {
        // the drawer list as the main screen loads it
        NavigationController.initList(RuntimeEnvironment.getApplication());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, and settle then lets its first top-list
        // fetch complete.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        return host.findViewById(R.id.discovery_list);
    }

    /** Confirms the add dialog while background tasks are held: the UI thread must not look the feed up. */
    private static void confirmAddWhileTheLookupRuns() throws InterruptedException {
        // The executor is blocked by a task waiting on the latch, so any lookup queued by the
        // dialog cannot run. A progress dialog still showing after the UI thread idles therefore
        // means the lookup was not done on the UI thread.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try { hold.await(); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        });
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue("still looking the feed up", ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // Releasing in finally keeps the shared serial executor from staying blocked for later
            // tests when an assertion fails.
            hold.countDown();
        }
        settle();
        // Once the lookup has run and its result has been handled, the progress dialog must be
        // closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private void search(String term) {
        // The search view exists only once the toolbar menu has been created.
        assertNotNull("the search action is in the toolbar", activity.mSearchView);
        // Passing true submits the query, which starts a new fetch.
        activity.mSearchView.setQuery(term, true);
        waitForList();
    }

    @Test
    public void listsTheTopPodcastsOfTheCountryAndReloadsForAnotherCountry() {
        assertEquals(Arrays.asList("Estúdio Farol", "Coletivo Maré", "Rádio Quintal", "Orbit Lane Media", "Casa Sem Feed"), titles());
        View first = row(0);
        assertEquals("Farol Ciência", ((TextView) first.findViewById(R.id.simple_adapter_subtitle)).getText().toString());
        assertEquals(activity.getString(R.string.simple_adapter_subscribe), status(0));
        // Each row view's id is its model's id, and the first model has id 0.
        assertEquals("the row carries the model id", 0, first.getId());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().contains("BR / Top 100"));

        Spinner spinner = activity.findViewById(R.id.discovery_spinner);
        assertEquals("br", ((ItunesUtils.Country) spinner.getSelectedItem()).getCode());
        // The spinner selection change is handled on the looper, so it is idled before the wait
        // for the new list.
        spinner.setSelection(position(spinner, "us"));
        shadowOf(Looper.getMainLooper()).idle();
        waitForList();
        assertEquals(Arrays.asList("Orbit Lane Media", "Lighthouse Talks", "Northwind Studio", "Garden Hour Crew"), titles());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().contains("US / Top 100"));
    }

    @Test
    public void startsOnTheStoreCountryChosenOnTheCountryScreen() {
        // The country is stored as a property row; the activity is rebuilt so it reads the new
        // value on start.
        PropertiesModel stored = PropertiesDAO.getInstance(activity).selectCountryCode();
        stored.setValue("gb");
        PropertiesDAO.getInstance(activity).update(stored);
        activity = Robolectric.buildActivity(DiscoveryActivity.class).setup().get();
        list = activity.findViewById(R.id.discovery_list);
        waitForList();
        assertEquals(Arrays.asList("Northwind Studio"), titles());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().contains("GB / Top 100"));
        Spinner spinner = activity.findViewById(R.id.discovery_spinner);
        assertEquals("gb", ((ItunesUtils.Country) spinner.getSelectedItem()).getCode());
    }

    /**
     * Linear scan of the spinner's countries by code; a missing code throws an AssertionError
     * naming it, so the test fails with that code.
     */
    static int position(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ItunesUtils.Country) spinner.getItemAtPosition(i)).getCode().equals(code)) {
                return i;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void searchListsOnlyMatchingPodcastsAndAnEmptyResultGivesAnEmptyList() {
        search("orbit");
        assertEquals(Arrays.asList("Orbit Lane Media"), titles());
        assertTrue(activity.getSupportActionBar().getSubtitle().toString().contains("BR / orbit"));

        search("ciência farol");
        assertEquals(Arrays.asList("Estúdio Farol"), titles());

        // Lighthouse Radio is in the US store only.
        search("lighthouse");
        assertEquals(0, list.getAdapter().getCount());

        // The stand-in answers this one without a feed URL: the app leaves it out.
        search("arquivo perdido");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void subscribingAResultSavesItsLookedUpFeedAndUnsubscribingRemovesIt() throws Exception {
        // The feed URL comes from the lookup, not from the top-list entry; it is built from the
        // server's base URL.
        String feedUrl = server.getBaseUrl() + "/feed/1002.xml";
        // The status button of a not-yet-subscribed row opens the add dialog rather than the row's
        // page.
        row(1).findViewById(R.id.simple_adapter_status).performClick();
        assertEquals(activity.getString(R.string.add_channel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirmAddWhileTheLookupRuns();

        NavigationModel saved = NavigationDAO.getInstance(activity).selectByUrl(feedUrl);
        assertNotNull("saved with the feed URL the lookup gave", saved);
        assertEquals("Coletivo Maré", saved.getTitle());
        // Both sides are compared as int so that a boxed code compares by value.
        assertEquals((int) NavigationType.GROUP_PODCAST.code, (int) saved.getCode());
        assertEquals(activity.getString(R.string.simple_adapter_subscribed), status(1));

        // A long press on a subscribed row asks to remove it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(1), 1, 1);
        assertEquals(activity.getString(R.string.remove_channel), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        confirm();
        assertNull(NavigationDAO.getInstance(activity).selectByUrl(feedUrl));
        assertEquals(activity.getString(R.string.simple_adapter_subscribe), status(1));
    }

    @Test
    public void tappingARowOpensItsPageInTheWebView() {
        list.performItemClick(row(2), 2, 2);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Rádio Quintal", started.getStringExtra("title"));
        // The page URL is served relative to the server's base URL for the row's podcast.
        assertEquals(server.getBaseUrl() + "/podcast/id1003", started.getStringExtra("url"));
    }

    @Test
    public void theListFragmentFetchesOffTheUiThreadAndSwapsTheRowsOnIt() throws Exception {
        DiscoveryFragment fragment = new DiscoveryFragment();
        ListView rows = fragmentList(fragment);
        assertEquals(5, rows.getAdapter().getCount());
        // The new search runs on the serial executor; draining it alone must leave the five old
        // rows, and the single match shows only after the UI thread idles.
        fragment.reloadListView("orbit");
        awaitBackgroundTasks(20);
        assertEquals("rows change only on the UI thread, where the list is told", 5, rows.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void theListFragmentLooksTheFeedUpOffTheUiThreadWhenSubscribing() throws Exception {
        ListView rows = fragmentList(new DiscoveryFragment());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.simple_adapter_status).performClick();
        confirmAddWhileTheLookupRuns();
        // The saved row is read with the activity built in setUp as the DAO context.
        assertNotNull(NavigationDAO.getInstance(activity).selectByUrl(server.getBaseUrl() + "/feed/1002.xml"));
    }

    @Test
    public void aSearchResultKeepsItsTrackName() throws Exception {
        // Calls the handler directly on the test thread with a term and a country code, with no
        // screen involved.
        List<GenericModel> found = DiscoveryHandler.getItunesPodcastChannels("orbit", "br");
        assertEquals("Quiet Orbit", ((ItunesUtils.ChannelItunes) found.get(0)).getTrackName());
    }
}

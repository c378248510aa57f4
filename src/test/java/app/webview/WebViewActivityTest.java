/*
 * Follows a channel's "Web site" drawer menu entry into WebViewActivity. The page and the feed URL
 * are served by a local server. The test checks the toolbar title and the loaded URL. It checks
 * that the progress bar hides after a successful load and that pull to refresh reloads the page.
 * The two menu items must open the page and the feed with outside view intents, and Home must
 * finish the screen.
 */
package app.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.lang.reflect.Field;
import app.model.*;
import leus.dev.app.activity.R;
import support.*;

/** The in-app browser, opened from the Web site entry of a channel's drawer menu. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private Activity host;

    @Before
    public void setUp() {
        TestSupport.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theChannelSiteOpensInTheBrowserScreenAndItsMenuOpensPageOrFeedOutside() throws Exception {
        // try-with-resources closes the server even when an assertion fails.
        try (LocalServer server = new LocalServer()) {
            server.put("/site.html", "text/html", "<html><body>Channel site</body></html>");
            NavigationModel channel = Menus.channel(host, "Channel", server.url("/feed.xml"), "podcast", NavigationType.GROUP_PODCAST.code);
            channel.setWeb(server.url("/site.html"));
            // The web address is written back to storage, so the drawer menu built later sees it.
            app.dao.NavigationDAO.getInstance(host).update(channel);
            Activity main = Menus.startMain();

            Menus.longPress(main, "Channel");
            Menus.tap("Web site");
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

            // Builds the browser from the very intent the menu started, with its extras.
            WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
            assertNotNull(browser.getSupportActionBar());
            assertEquals("Channel", browser.getSupportActionBar().getTitle().toString());
            WebView webView = browser.findViewById(R.id.webView);
            assertEquals(server.url("/site.html"), shadowOf(webView).getLastLoadedUrl());
            // Runs the WebView client's page-load callbacks, which is what hides the progress bar.
            shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
            assertEquals(View.GONE, browser.findViewById(R.id.progressBarWebview).getVisibility());

            // pull to refresh reloads the page
            SwipeRefreshLayout swipe = browser.findViewById(R.id.swipe_container_webview);
            // SwipeRefreshLayout offers no getter for its listener, so the private mListener field
            // is read. The test therefore depends on that field's name.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            assertEquals(1, shadowOf(webView).getReloadInvocations());

            // Both menu items start ACTION_VIEW intents, one for the site page and one for the
            // feed URL.
            shadowOf(browser).clickMenuItem(R.id.action_web);
            Intent page = shadowOf(browser).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(server.url("/site.html"), page.getDataString());
            shadowOf(browser).clickMenuItem(R.id.action_feed);
            assertEquals(server.url("/feed.xml"), shadowOf(browser).getNextStartedActivity().getDataString());

            shadowOf(browser).clickMenuItem(android.R.id.home);
            assertTrue(browser.isFinishing());
        }
    }
}

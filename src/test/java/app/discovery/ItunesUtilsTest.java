/*
 * Checks how iTunes search, lookup and top answers are parsed, with each request sent to a local
 * server whose replies are set per test. Before each test the ItunesUtils base URL system property
 * is pointed at that server, and after each test it is cleared. Search answers go through
 * DiscoveryHandler, which returns ChannelItunes lists. A lookup goes through getFeedDetail, and
 * parseHashMapInChannelItunes turns its result into one channel. With no reply set, the server's
 * 404 must give empty lists.
 */
package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.LocalServer;
import support.TestSupport;

/** The parsing of the iTunes answers, served as given by a local server. */
@RunWith(RobolectricTestRunner.class)
public class ItunesUtilsTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = new LocalServer();
        // System properties are global to the JVM, so tearDown clears this one before the server
        // closes, and later tests do not reach a closed port.
        System.setProperty(ItunesUtils.PROPERTY_BASE_URL, server.url("/"));
    }

    @After
    public void tearDown() {
        System.clearProperty(ItunesUtils.PROPERTY_BASE_URL);
        server.close();
    }

    @Test
    public void searchResultWithoutFeedUrlIsSkippedAndTheOthersAreNumberedInOrder() throws Exception {
        server.put("/search", "text/javascript", "{\"resultCount\":3,\"results\":["
                + "{\"collectionId\":11,\"artistName\":\"No Feed\",\"collectionName\":\"Gone\"},"
                + "{\"collectionId\":12,\"artistName\":\"First\",\"collectionName\":\"One\",\"feedUrl\":\"http://127.0.0.1/1.xml\","
                + "\"artworkUrl100\":\"http://127.0.0.1/1.png\",\"releaseDate\":\"2026-12-01T00:00:00Z\",\"genres\":[\"News\"],\"primaryGenreName\":\"News\"},"
                + "{\"collectionId\":13,\"artistName\":\"Second\",\"collectionName\":\"Two\",\"feedUrl\":\"http://127.0.0.1/2.xml\"}]}");
        // Three results go in and two come out, because the first has no feedUrl. Ids count the
        // kept results from 0 in answer order, so "First" gets 0 and "Second" gets 1. The
        // collectionId value 12 appears only as the string code "12".
        List<ItunesUtils.ChannelItunes> channels = DiscoveryHandler.getItunesPodcastSearch("br", "any");
        assertEquals(2, channels.size());
        ItunesUtils.ChannelItunes first = channels.get(0);
        assertEquals(0, first.getId());
        assertEquals("First", first.getArtistName());
        assertEquals("12", first.getCode());
        assertEquals("http://127.0.0.1/1.xml", first.getFeedUrl());
        assertEquals("http://127.0.0.1/1.png", first.getArtworkUrl100());
        assertEquals("News", first.getPrimaryGenreName());
        assertEquals(1, channels.get(1).getId());
        assertEquals("Second", channels.get(1).getArtistName());
    }

    @Test
    public void lookupOfAnUnknownIdGivesAChannelWithoutFeed() {
        server.put("/lookup", "text/javascript", "{\"resultCount\":0,\"results\":[]}");
        // The lookup answer holds zero results, yet parsing still returns a channel object, and
        // its feed URL is null rather than a thrown error.
        ItunesUtils.ChannelItunes channel = ItunesUtils.parseHashMapInChannelItunes(ItunesUtils.getFeedDetail("404"));
        assertNull(channel.getFeedUrl());
    }

    @Test
    public void anErrorAnswerGivesAnEmptyListNotAParseError() throws Exception {
        // Nothing is served at /search: the server answers 404 with no JSON body.
        assertEquals(0, DiscoveryHandler.getItunesPodcastSearch("br", "any").size());
        // The top listing must also come back empty when the server answers 404.
        assertEquals(0, DiscoveryHandler.getItunesPodcastTop("br").size());
        // the default listing asks for each recommended channel first
        assertEquals(0, DiscoveryHandler.getItunesPodcastChannels(null, "br").size());
    }
}

/*
 * Checks the SAX feed parser on inline RSS 2.0 and Atom text, and the reader that fetches feeds
 * over HTTP from local servers. parse hands UTF-8 bytes to RSSParser with a default RSSConfig. utc
 * builds expected Dates in UTC, so the asserts do not depend on the machine's time zone. The RSS
 * sample mixes a full item, one with an unreadable date and an empty length, and a minimal item: a
 * bad field costs one value, while a failing stream fails the whole parse. The last two tests
 * fetch through RSSReader.load, once from a missing path and once through a relative 301 redirect.
 */
package api.rss.parse.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import api.rss.parse.RSSConfig;
import api.rss.parse.RSSFault;
import api.rss.parse.RSSFeed;
import api.rss.parse.RSSItem;
import api.rss.parse.RSSReaderException;
import support.LocalServer;

/** The SAX reader on a small RSS 2.0 podcast feed and a small Atom (video channel) feed. */
@RunWith(RobolectricTestRunner.class)
public class RSSParserTest {

    // The namespace declaration of <rss> goes on over a line break with no leading space: joined
    // without a separator the start tag is no longer XML and nothing is read.
    public static final String RSS = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<rss version=\"2.0\"\n"
            + "xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\"\n"
            + "xmlns:content=\"http://purl.org/rss/1.0/modules/content/\">\n"
            + "<channel>\n"
            + "<title>Local Cast</title>\n"
            + "<link>http://127.0.0.1/site</link>\n"
            + "<description>A podcast</description>\n"
            + "<item>\n"
            + "<title>Episode\ntwo</title>\n"
            + "<link>http://127.0.0.1/site/2</link>\n"
            + "<description>Second</description>\n"
            + "<content:encoded><![CDATA[<p><img src=\"http://127.0.0.1/2.png\"/></p>]]></content:encoded>\n"
            + "<published>Wed, 02 Dec 2026 10:00:00 +0000</published>\n"
            + "<enclosure url=\"http://127.0.0.1/2.mp3\" length=\"5000000000\" type=\"audio/mpeg\"/>\n"
            + "<itunes:duration>00:42:00</itunes:duration>\n"
            + "</item>\n"
            + "<item>\n"
            + "<title>Undated</title>\n"
            + "<published>some day</published>\n"
            + "<enclosure url=\"http://127.0.0.1/u.mp3\" length=\"\"/>\n"
            + "</item>\n"
            + "<item>\n"
            + "<title>Episode one</title>\n"
            + "<published>1 Dec 2026 09:30:00 GMT</published>\n"
            + "<enclosure url=\"http://127.0.0.1/1.mp3\" length=\"1234\" type=\"audio/mp4\"/>\n"
            + "</item>\n"
            + "</channel>\n"
            + "</rss>\n";

    /**
     * Entries give published dates with microseconds or with an offset. Only the first has a link,
     * and neither has an enclosure.
     */
    public static final String ATOM = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<feed xmlns:yt=\"http://www.youtube.com/xml/schemas/2015\" xmlns=\"http://www.w3.org/2005/Atom\">\n"
            + " <title>Local Videos</title>\n"
            + " <entry>\n"
            + "  <title>Clip B</title>\n"
            + "  <link rel=\"alternate\" href=\"http://127.0.0.1/watch/b\"/>\n"
            + "  <published>2026-12-02T08:30:15.123456Z</published>\n"
            + " </entry>\n"
            + " <entry>\n"
            + "  <title>Clip A</title>\n"
            + "  <published>2026-12-01T12:00:00+01:00</published>\n"
            + " </entry>\n"
            + "</feed>\n";

    private static RSSFeed parse(String text) {
        // The second argument is null in every parse call of this class.
        return new RSSParser(new RSSConfig()).parse(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
    }

    private static Date utc(String text) throws Exception {
        // The pattern has milliseconds so the Atom fraction can be expected exactly; it is parsed
        // in UTC.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(text);
    }

    @Test
    public void rssFeedIsReadInDocumentOrderWithDatesEnclosuresAndContent() throws Exception {
        RSSFeed feed = parse(RSS);

        assertEquals("Local Cast", feed.getTitle());
        assertEquals("http://127.0.0.1/site", feed.getLink().toString());
        // Three items in document order: the undated item in the middle does not end the parse.
        assertEquals(3, feed.getItems().size());

        RSSItem two = feed.getItems().get(0);
        // the line break inside the title stays a separator, the words do not merge
        assertEquals("Episode two", two.getTitle().replaceAll("\\s+", " "));
        assertEquals("http://127.0.0.1/site/2", two.getLink().toString());
        assertEquals("Second", two.getDescription());
        assertTrue(two.getContent().contains("http://127.0.0.1/2.png"));
        // The +0000 offset makes 10:00 the UTC time as written.
        assertEquals(utc("2026-12-02 10:00:00.000"), two.getPubDate());
        assertEquals("http://127.0.0.1/2.mp3", two.getEnclosure().getUrl().toString());
        // a length beyond int takes the default instead of ending the parse
        assertEquals(-1, two.getEnclosure().getLength());
        // The duration is kept as the raw text.
        assertEquals("00:42:00", two.getItunesDuration());
        // The image inside the content is not taken as the item's thumbnail.
        assertNull(two.getThumbnail());

        // a date it cannot read leaves the item undated, and the items after it are still read
        RSSItem undated = feed.getItems().get(1);
        assertNull(undated.getPubDate());
        // An empty length also gives -1.
        assertEquals(-1, undated.getEnclosure().getLength());
        // The enclosure has no type attribute, yet the parser reports audio/mpeg.
        assertEquals("audio/mpeg", undated.getEnclosure().getMimeType());

        RSSItem one = feed.getItems().get(2);
        // A date without a weekday is read too; 09:30 GMT is 09:30 UTC.
        assertEquals(utc("2026-12-01 09:30:00.000"), one.getPubDate());
        assertEquals(1234, one.getEnclosure().getLength());
        assertEquals("audio/mp4", one.getEnclosure().getMimeType());
    }

    @Test
    public void atomEntriesAreItemsDatedByTheirIsoPublishedDate() throws Exception {
        RSSFeed feed = parse(ATOM);

        assertEquals("Local Videos", feed.getTitle());
        assertEquals(2, feed.getItems().size());
        assertEquals("Clip B", feed.getItems().get(0).getTitle());
        // The microseconds .123456 are cut to milliseconds, .123.
        assertEquals(utc("2026-12-02 08:30:15.123"), feed.getItems().get(0).getPubDate());
        assertEquals("Clip A", feed.getItems().get(1).getTitle());
        // 12:00 at +01:00 is 11:00 UTC.
        assertEquals(utc("2026-12-01 11:00:00.000"), feed.getItems().get(1).getPubDate());
        // An entry without an enclosure gives null, not an empty enclosure.
        assertNull(feed.getItems().get(1).getEnclosure());
    }

    @Test
    public void textThatIsNoFeedGivesAnEmptyFeed() {
        // Well-formed HTML yields a non-null feed with no items, rather than null or an exception.
        RSSFeed feed = parse("<html><body><p>not a feed</p></body></html>");
        assertNotNull(feed);
        assertEquals(0, feed.getItems().size());
    }

    @Test
    public void atomEntryTakesItsLinkFromTheHrefAttribute() {
        assertEquals("http://127.0.0.1/watch/b", parse(ATOM).getItems().get(0).getLink().toString());
    }

    // The first line names the encoding; the text is decoded in it, not in the platform's.
    @Test
    public void feedIsDecodedInTheEncodingItDeclares() {
        // The declaration and the bytes both switch to ISO-8859-1, where é is a single byte that
        // is not valid UTF-8 on its own.
        String feed = RSS.replace("UTF-8", "ISO-8859-1").replace("Local Cast", "Caf\u00e9 Cast");
        RSSFeed latin = new RSSParser(new RSSConfig()).parse(
                new ByteArrayInputStream(feed.getBytes(StandardCharsets.ISO_8859_1)), null);
        assertEquals("Caf\u00e9 Cast", latin.getTitle());
        // The same title in UTF-8 reads alike, so both encodings are covered.
        assertEquals("Caf\u00e9 Cast", parse(RSS.replace("Local Cast", "Caf\u00e9 Cast")).getTitle());
    }

    // A read that breaks off midway fails the parse instead of giving the items read so far.
    @Test
    public void aReadThatFailsMidwayFailsTheParse() {
        final byte[] bytes = RSS.getBytes(StandardCharsets.UTF_8);
        InputStream broken = new InputStream() {
            int at;

            @Override
            public int read() throws IOException {
                // Throws once half the bytes are read; at no longer advances, so every later read
                // throws too.
                if (at == bytes.length / 2) throw new IOException("connection reset");
                return bytes[at++];
            }
        };
        try {
            new RSSParser(new RSSConfig()).parse(broken, null);
            fail("a truncated feed was parsed");
        } catch (RSSFault expected) {
            // The stream's IOException is kept as the cause of the RSSFault.
            assertTrue(expected.getCause() instanceof IOException);
        }
    }

    @Test
    public void removeTagXmlRemovesTheClosingTag() {
        // Only the closing </b> is removed; the opening <b> stays.
        assertEquals("<a><b>x</a>", RSSParser.removeTagXml("<a><b>x</b></a>", "b"));
    }

    @Test
    public void aFeedThatCannotBeFetchedThrowsTheReadersException() throws Exception {
        try (LocalServer server = new LocalServer()) {
            // The local server has nothing at this path, so load has to throw its declared
            // RSSReaderException.
            new RSSReader().load(server.url("/missing.xml"));
            fail("no exception for a missing feed");
        } catch (RSSReaderException expected) {
            // declared by load
        }
    }

    // A redirect to a path on the same host (a relative Location) is followed.
    @Test
    public void aRelativeRedirectIsFollowed() throws Exception {
        // Port 0 takes a free port, read back from getAddress for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean old = exchange.getRequestURI().getPath().equals("/old.xml");
            byte[] body = RSS.getBytes(StandardCharsets.UTF_8);
            // A relative Location, which the reader has to resolve against the request URL.
            if (old) exchange.getResponseHeaders().set("Location", "/new.xml");
            // -1 sends the redirect with no body; the 200 response declares the RSS byte length.
            exchange.sendResponseHeaders(old ? 301 : 200, old ? -1 : body.length);
            if (!old) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            RSSFeed feed = new RSSReader().load("http://127.0.0.1:" + server.getAddress().getPort() + "/old.xml");
            assertEquals("Local Cast", feed.getTitle());
        } finally {
            // Stops at once, whether or not the load succeeded.
            server.stop(0);
        }
    }
}

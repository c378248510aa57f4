package api.rss.parse;

import java.io.InputStream;

/**
 * A parser that reads a feed from a stream.
 */
public interface RSSParserSPI {

    RSSFeed parse(InputStream is, String fileEncoding);
}

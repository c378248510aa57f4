package api.rss.parse;

/**
 * Unchecked error of the parser (configuration, SAX or I/O failure).
 */
public class RSSFault extends RuntimeException {

    /**
     * Unchecked, so parse methods need not declare it.
     */
    public RSSFault(Throwable cause) {
        super(cause);
    }
}

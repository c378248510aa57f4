package api.rss.parse;

/**
 * A feed that could not be loaded, with the HTTP status when there is one.
 */
public class RSSReaderException extends Exception {

    private final int status;

    public RSSReaderException(int status, String message) {
        super(message);
        // Kept exactly as passed; no value is set aside here for a missing status.
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}

package api.opml;

/**
 * Creates the empty records a stream parser fills, one per record found.
 */
public interface DataFactory<T> {
    /**
     * Must return a new record on each call; every one is added to the data set.
     */
    T createRecord();
}

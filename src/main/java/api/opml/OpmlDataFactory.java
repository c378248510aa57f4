package api.opml;

/**
 * Every call returns a new OpmlData, so parsed outlines never share state.
 */
public class OpmlDataFactory implements DataFactory<OpmlData> {
    @Override
    public OpmlData createRecord() {
        // Each fetched record is kept in the data set, so a shared one would overwrite earlier
        // outlines.
        return new OpmlData();
    }
}

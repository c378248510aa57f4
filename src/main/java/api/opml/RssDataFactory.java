package api.opml;

/**
 * Every call returns a new RssData, so parsed records never share state.
 */
public class RssDataFactory implements DataFactory<RssData>{
    /**
     * Create an instance of RssData to put data in
     */
    @Override
    public RssData createRecord() {
        return new RssData();
    }
}

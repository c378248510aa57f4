package api.opml;

/**
 * Record filled by an RSS pull parser; RssDataFactory creates it. No parser fills it yet.
 */
public class RssData {
}

package api.opml;

/**
 * Handles one kind of XML fragment for a stream parser. The stream parser feeds it tags and text,
 * then asks inTarget() whether a record is complete. If so, it calls populateRecord() to copy the
 * gathered values into that record.
 */
public interface PullParser<T> {
    /*
     * Prepare pull parser to use the next fragment of the document
     * This may reset all states or just some states and leave the others unchanged.
     * It must leave the parser ready to call the process*() methods
     */
    void reset();

    /**
     * Process text
     * @param textValue
     */
    void processText (String textValue);

    /*
     * handle start tag of the fragment being processed
     * the parser must extract any attributes or other data from the start tag
     * Return true if processing should stop at this point, false to continue
     */
    boolean processStartTag(String name);

    /*
    Handle end tag of the fragment being processed
    Return true if processing should stop at this point, false to continue
     */
    boolean processEndTag(String name);

    /**
     * Pass back information gathered by this parser for a record
     * record are either added to the passed record, or added to the data or factory
     * @param record that data is added to
     */
    void populateRecord(T record);

    /*
    Check the state of the parser
    If true is returned, the parser has found data meeting is criteria and is also ready
    to continue to use the same PullParser to process another record or group of records.
    In that case, the parser must reset itself to a state ready for use to process the next
    record
     */
    boolean inTarget();

}

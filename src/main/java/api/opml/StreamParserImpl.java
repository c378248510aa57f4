package api.opml;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Drives one XmlPullParser over a stream and hands each tag and text to the added PullParsers.
 * When a PullParser reports a complete record, a new record from the factory is filled and added
 * to the data set. A document that is not well-formed XML ends the fetch with ERROR, keeping the
 * records read so far.
 */
public class StreamParserImpl<T> implements StreamParser<T> {

    private final XmlPullParser parser = Xml.newPullParser();
    private final List<PullParser<T>> pullParsers = new ArrayList<>();
    private volatile boolean cancelled;
    /**
     * Volatile because cancel() and getState() may be called from another thread while fetch runs.
     */
    private volatile int state = WAITING;

    @SuppressWarnings("unchecked")
    @Override
    public void addParser(PullParser pullParser) {
        pullParsers.add(pullParser);
    }

    @Override
    public XmlPullParser getParser() {
        return parser;
    }

    @Override
    public int fetch(InputStream inputStream, List<T> dataSet, DataFactory<T> dataFactory) {
        state = BUSY;
        try {
            // A null encoding lets the parser take it from the XML declaration.
            parser.setInput(inputStream, null);
            int event = parser.getEventType();
            boolean stop = false;
            while (event != XmlPullParser.END_DOCUMENT && !stop) {
                // Checked once per event; the records added so far stay in the data set.
                if (cancelled) {
                    state = CANCELLED;
                    return state;
                }
                for (PullParser<T> pullParser : pullParsers) {
                    if (event == XmlPullParser.START_TAG) {
                        // "|=" keeps a true from any parser. The other parsers still get this
                        // event, and the loop ends after it.
                        stop |= pullParser.processStartTag(parser.getName());
                    } else if (event == XmlPullParser.END_TAG) {
                        stop |= pullParser.processEndTag(parser.getName());
                    } else if (event == XmlPullParser.TEXT) {
                        pullParser.processText(parser.getText());
                    }
                    // Asked after every event, including ones that are not tags or text.
                    if (pullParser.inTarget()) {
                        T record = dataFactory.createRecord();
                        pullParser.populateRecord(record);
                        dataSet.add(record);
                    }
                }
                // After a stop, state is DONE with the rest of the document unread.
                if (!stop) event = parser.next();
            }
            state = DONE;
        } catch (Exception e) {
            e.printStackTrace();
            // The records added before the error stay in the data set.
            state = ERROR;
        }
        return state;
    }

    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void reset() {
        // Clears cancelled so fetch can run again; the data set of an earlier fetch is not
        // touched.
        cancelled = false;
        state = WAITING;
        for (PullParser<T> pullParser : pullParsers) {
            pullParser.reset();
        }
    }
}

package api.opml;

import java.io.InputStream;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/*
    Parser to retrieve (partial) document
    The Parser reads a stream for a document matching a particular factory
 */
public interface StreamParser<T> {
    // State values
    int WAITING = 0;
    /**
     * BUSY holds while a fetch is running. DONE, CANCELLED and ERROR are the results fetch() can
     * report once it returns.
     */
    int BUSY = 1;
    int DONE = 2;
    int CANCELLED = 3;
    int ERROR = 4;

    
    // Add to the pull parser that defines how each portion of the XML document is handled
    void addParser(PullParser pullParser);

    //Get the actual PullParser of this StreamParser for creating other elements
    XmlPullParser getParser();

    // Fetch record(s) from the reader
    // Pass the input stream containing the document
    // Pass the list or record(s) to collect the data into
    // Pass a class that creates new instances of the type of data record to return from the parse
    // Return the state of the parser following the fetch
    int fetch(InputStream inputStream, List<T> dataSet, DataFactory<T> dataFactory);

    // Sending a cancel request to a parser MUST cause the parser to stop as soon as possible
    // and return the cancelled result from the fetch() request, whichever thread that call is in.
    void cancel();

    // Return the current state of the parser
    int getState();

    // The reset operation initializes the parser, sets to resynchronize at the next Tag
    // state must be ready to read the next record after this operation
    void reset();
    
}

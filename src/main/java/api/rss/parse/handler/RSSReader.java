/*
 * Downloads a feed over HTTP and hands the response stream to an RSSParserSPI, which is RSSParser
 * unless one is passed in. load follows one redirect by hand from the Location header, asks the
 * server for uncompressed data, and sets the feed link to the requested URL when the parsed feed
 * has none. Connection errors are only logged; any failure while parsing, including a missing
 * stream, is reported as RSSReaderException.
 */
package api.rss.parse.handler;

import android.net.Uri;
import android.util.Log;

import api.rss.parse.RSSConfig;
import api.rss.parse.RSSFeed;
import api.rss.parse.RSSParserSPI;
import api.rss.parse.RSSReaderException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public class RSSReader implements Closeable {

    /**
     * Parser used by every load call; the no-argument and config constructors create an RSSParser.
     */
    private final RSSParserSPI parser;

    public RSSReader(final RSSParserSPI parser)
    {
        this.parser = parser;
    }

    public RSSReader(final RSSConfig config)
    {
        this(new RSSParser(config));
    }

    public RSSReader()
    {
        this(new RSSParser(new RSSConfig()));
    }

    // ==============================================================
    // Public Methods
    // ==============================================================

    public RSSFeed load(final String urlAsString) throws RSSReaderException {
        RSSFeed feed = null;
        // A null URL returns null without any network access.
        if (urlAsString == null) return null;
        InputStream is = null;

        HttpURLConnection urlConnection = null;

        try {
        	// These static settings change the defaults for every HttpURLConnection in the
        	// process, not just this one; identity asks servers not to compress, since parse
        	// expects plain bytes.
        	HttpURLConnection.setFollowRedirects(true);

        	// default is: gzip, deflate
        	HttpURLConnection.setDefaultRequestProperty("Accept-Encoding", "identity");
        } catch (Exception e) {
        	e.printStackTrace();
        }

        try {

        	urlConnection = (HttpURLConnection) new URL(urlAsString).openConnection();

            //HeaderField
            urlConnection.setInstanceFollowRedirects(false);
            // Automatic redirects are turned off for this first request so that the Location
            // header can be read.
            urlConnection.connect();
            
            try {
            	String location = urlConnection.getHeaderField("Location");
                Log.d("HeaderField(","Location:"+location);
                if(location!=null){
                	urlConnection.disconnect();
                	// A relative Location is resolved against the current URL; the new connection
                	// uses the default follow-redirects setting set to true above, so further hops
                	// are followed automatically, and it connects when getInputStream is called.
                	URL novo = new URL(urlConnection.getURL(), location);
                	urlConnection = (HttpURLConnection) novo.openConnection();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            
            is = urlConnection.getInputStream();

            try {
            	String ContentCoding = urlConnection.getContentEncoding();
            	String ContentType = urlConnection.getContentType();
                
                System.out.println("[#] ContentEncoding: "+ContentCoding);
                System.out.println("[#] ContentType: "+ContentType);
                
			} catch (Exception e) {
				e.printStackTrace();
			}
            
            is = new BufferedInputStream(is);
            
		} catch (MalformedURLException e) {
			Log.d("MalformedURLException", ""+urlAsString);
			e.printStackTrace();
		} catch (IOException e) {
			Log.d("IOException", ""+urlAsString);
			e.printStackTrace();
		} catch (Exception e) {
			Log.d("Exception", ""+urlAsString);
			e.printStackTrace();
		}

        // Elapsed time is logged in whole seconds, e.g. 1999 ms is logged as 1 sec.
        final long t = new Date().getTime(); 
        try {
        	// If connecting failed, is is still null; RSSParser rejects a null stream, and that
        	// exception becomes an RSSReaderException like any other parse failure.
        	feed = parser.parse(is, null);
        	Log.d("[HttpResponse parse]", ((new Date().getTime() - t)/1000) +" sec = URL : "+urlAsString);
        	// Falls back to the requested URL when the feed declared no link.
        	if(feed.getLink() == null){
        		feed.setLink(Uri.parse(urlAsString)); 
        	}
        }
        catch(Exception e){
        	e.printStackTrace();
        	throw new RSSReaderException(-1, "Feed not loaded: " + urlAsString);
        }
        finally {
        	try {
        		// urlConnection is null if the URL could not be opened; the resulting exception is
        		// ignored.
        		urlConnection.disconnect();
        	} catch (Exception e) {
        		// urlConnection Null
        	} 
        }
        
        return feed;

    }


    // ====================================================
    // Overrides
    // ====================================================


    @Override
	public void close() {
        // no-op
    }
    
}

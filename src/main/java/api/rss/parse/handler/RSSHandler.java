/*
 * Turns SAX callbacks for an RSS or Atom document into an RSSFeed with its RSSItem entries. Each
 * start tag's qualified name picks a Setter from a map keyed by element name. Attribute setters
 * act at once on the start tag, while content setters open a text buffer that characters fills and
 * endElement hands over. An item or entry start tag creates the current item, and its end tag adds
 * that item to the feed and clears it, so setters write to the feed when no item is open and to
 * the item otherwise. The handler holds state for one document and is read through feed() after
 * parsing.
 */
package api.rss.parse.handler;

import android.net.Uri;

import api.rss.parse.Dates;
import api.rss.parse.Integers;
import api.rss.parse.MediaAttributes;
import api.rss.parse.MediaEnclosure;
import api.rss.parse.MediaThumbnail;
import api.rss.parse.RSSConfig;
import api.rss.parse.RSSFeed;
import api.rss.parse.RSSItem;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class acts as a SAX content handler for SAX xml parsing
 */
public class RSSHandler extends DefaultHandler
{

    /**
     * Created once per handler; items are appended on each item or entry end tag, and
     * channel-level values are set on it whenever no item is open.
     */
    final RSSFeed feed;
    /**
     * The item being filled; null outside an item or entry element, which is how the setters tell
     * feed-level values from item-level values.
     */
    RSSItem item; 
    /**
     * Supplies the categoryAvg and thumbnailAvg values passed to each new RSSItem.
     */
    private final RSSConfig config; 	
	
    private static final String RSS_ENTRY = "entry";
    private static final String RSS_ITEM = "item";

    /**
     * Maps a qualified element name, prefix included (such as content:encoded), to the setter that
     * handles it; names missing from the map are ignored, except item and entry.
     */
    private final Map<String, Setter> setters; 
    /**
     * Setter chosen by the most recent start tag, or null when that tag was unmapped; end tags do
     * not clear it, so whether text is being collected also depends on buffer.
     */
    private Setter setter;

    /**
     * Non-null only while collecting the text of a content element; created on its start tag and
     * dropped once endElement hands it over.
     */
    private StringBuilder buffer;


    // ===========================================================
    // Public 
    // ===========================================================


    public RSSHandler(RSSConfig config)
    {
        this.feed = new RSSFeed(); 
        this.config = config; 
        // The setter fields below are instance field initializers, which run before this
        // constructor body, so they are already assigned when they are put into the map.
        this.setters = new HashMap<String, Setter>(); 

        this.setters.put("title", SET_TITLE);
        this.setters.put("description", SET_DESCRIPTION);
        this.setters.put("content:encoded", SET_CONTENT);
        this.setters.put("", SET_PUBDATE);
        this.setters.put("lastBuildDate", SET_LAST_BUILD_DATE);
        this.setters.put("enclosure", SET_ENCLOSURE);  //entra quando no item
        this.setters.put("itunes:duration", SET_ITUNES_DURATION);
        this.setters.put("published", SET_PUBDATE);
        this.setters.put("", SET_VIDEOID);
        this.setters.put("link", SET_LINK);
    }
    public RSSFeed feed()
    {
        return this.feed; 
    }


    // ==========================================================
    // Inherited
    // ==========================================================


    @Override
	public void startElement(final String uri, final String localName, String qName, final Attributes atts)
    {
        // Every start tag replaces the current setter, so text is collected only until the next
        // start tag; a nested unmapped tag sets it to null and further text is ignored.
        this.setter = this.setters.get(qName);
        // an Atom link gives its address in the href attribute of an empty element
        if (this.setter == SET_LINK && atts.getValue("href") != null) this.setter = SET_LINK_HREF;

        if (this.setter == null) 
        {
            // item and entry are not keys in the map, so they reach this branch; each one starts a
            // fresh item and replaces any item still open.
            if (RSSHandler.RSS_ITEM.equals(qName) || RSSHandler.RSS_ENTRY.equals(qName))
            {
                this.item = new RSSItem(this.config.categoryAvg, this.config.thumbnailAvg);
            }
        }

        else if (this.setter instanceof AttributeSetter) 
        {
            ((AttributeSetter) this.setter).set(atts);
        }

        else
        {
            // Only content setters reach this branch, so when the buffer is created it is paired
            // with a ContentSetter, which endElement relies on when it casts.
            this.buffer = new StringBuilder(); 
        }
    }


    @Override
	public void endElement(final String uri, final String localName, final String qName)
    {
        // Flushes on the end of whichever element closes while buffering, which for flat elements
        // is the one that started the buffer; setting buffer to null stops later text from being
        // collected.
        if (isBuffering())
        {
            ((ContentSetter) this.setter).set(buffer.toString()); 
            this.buffer = null; 
        }

        else if (RSSHandler.RSS_ITEM.equals(qName) || RSSHandler.RSS_ENTRY.equals(qName))
        {
            // Adds the finished item and clears it, so later title, link and similar elements
            // apply to the feed again.
            this.feed.addItem(this.item); 
            this.item = null; 
        }
    }    


    @Override 
	public void characters(final char ch[], final int start, final int length)
    {
        // SAX may split one text node across several calls, so the text is appended rather than
        // assigned.
        if (isBuffering())
        {
            this.buffer.append(ch, start, length); 
        }	
    }


    // ==========================================================
    // Private
    // ==========================================================


    boolean isBuffering()
    {
        // Both conditions are needed because an unmapped start tag nulls the setter while leaving
        // the buffer in place.
        return (this.buffer != null && this.setter != null); 
    }


    // ==========================================================
    // Types
    // ==========================================================


    /**
     * A marker interface for types that can set values on RSSFeed objects
     * from various RSS xml nodes as they are parsed 
     */
    private interface Setter {

    }


    /**
     * An interface to set values on RSSFeed objects from RSS attributes 
     */
    private interface AttributeSetter extends RSSHandler.Setter
    {
        /**
         * Called on the start tag with its attributes; no text is collected for these elements.
         */
        void set(Attributes attrs); 
    }


    /**
     * An interface to set values on RSSFeed objects from RSS nodes that
     * contain their value in content between tags, 
     * eg <title>My amazing blog, wow!</title>
     */
    private interface ContentSetter extends RSSHandler.Setter
    {
        /**
         * Called once on the end tag with the whole text collected between the tags, untrimmed.
         */
        void set(String content); 
    }


    // ==========================================================
    // Setter Implementations
    // ==========================================================



    private final Setter SET_TITLE = new ContentSetter()
    {
        public void set(String content)
        {
            // Sets the channel title when no item is open, else the title of the current item.
            if (RSSHandler.this.item == null) {
                RSSHandler.this.feed.setTitle(content);
            } 
            else 
            {
                RSSHandler.this.item.setTitle(content);
            }	
        }
    }; 

    private final Setter SET_DESCRIPTION = new ContentSetter()
    {
        public void set(String content)
        {
            if (RSSHandler.this.item == null) {
                RSSHandler.this.feed.setDescription(content); 
            } 
            else 
            {
            	RSSHandler.this.item.setDescription(content);
            }		
        }
    }; 

    private final Setter SET_CONTENT = new ContentSetter()
    {
        
		@Override
		public void set(String content){
			// Full encoded content applies only to items; outside an item it is dropped.
			if(RSSHandler.this.item != null)
				RSSHandler.this.item.setContent(content);
		}
    }; 
    
    
    private final Setter SET_LINK = new ContentSetter()
    {
        public void set(String content)
        {
        	// The text is parsed into a Uri before it is stored on the feed or the current item.
        	Uri uri = Uri.parse(content);
            if (RSSHandler.this.item == null) {
                RSSHandler.this.feed.setLink(uri);
            } 
            else 
            {
            	RSSHandler.this.item.setLink(uri);
            }		
        }
    };        
    
    private final Setter SET_LINK_HREF = new AttributeSetter()
    {
        private static final String href = "href";
		
        @Override
		public void set(final Attributes atts)
        {
			
        	// Atom href links are kept only for entries; a feed-level href link is ignored.
        	if (RSSHandler.this.item == null) 
        		return;

        	String token = null;
        	
        	token = MediaAttributes.stringValue(atts, href);
        	// A missing href leaves the item unchanged.
        	if (token == null)
                return;
        	
        	Uri uri = Uri.parse(token);
        	RSSHandler.this.item.setLink(uri);
        	
        	if(token.contains("https://www.youtube.com/watch?v=")){
        		token = token.replace("https://www.youtube.com/watch?v=", "");
	    		token = token.replace("http://www.youtube.com/watch?v=", "");
	    		RSSHandler.this.item.setImage("" + token + "");
    		}
        }
    };   
    
    
	//////////////////////////
    // Date setters         //
    //////////////////////////

    private final Setter SET_PUBDATE = new ContentSetter()
    {
        public void set(String content)
        {
            // Parsed with the RFC 822 date helper; the same setter is mapped to Atom published,
            // whose text goes through this same parser.
            Date dateTime = Dates.parseRfc822(content);
	
            if (RSSHandler.this.item == null) {
                RSSHandler.this.feed.setPubDate(dateTime);
            } 
            else
            {
            	RSSHandler.this.item.setPubDate(dateTime);
            	// Items also keep the original text alongside the parsed Date.
            	RSSHandler.this.item.setPubDateStr(content);
            }		
        }
    }; 
    
    
    //VIDEOID
    private final Setter SET_VIDEOID = new ContentSetter()
    {
        @Override
		public void set(String content)
        {
        	String ytLink = "https://www.youtube.com/watch?v=" + content;
        	RSSHandler.this.item.setLink(Uri.parse(ytLink));
        	
        	String imageUrl = "" + content + "";
        	RSSHandler.this.item.setImage(imageUrl);
        	
        	// The thumbnail gets 0 for both dimensions, and the enclosure gets a size of 0 and the
        	// type youtube.
        	MediaThumbnail thumbnail = new MediaThumbnail(Uri.parse(imageUrl),0,0);
        	RSSHandler.this.item.addThumbnail(thumbnail);
        	
        	MediaEnclosure enclosure = new MediaEnclosure(Uri.parse(ytLink),0,"youtube");
        	RSSHandler.this.item.setEnclosure(enclosure);
		}
    }; 
    
    private final Setter SET_LAST_BUILD_DATE = new ContentSetter()
    {
        @Override
		public void set(String content)
        {
            // Only the channel keeps a last build date; inside an item the parsed value is
            // discarded.
            Date dateTime = Dates.parseRfc822(content);
            if (RSSHandler.this.item == null) {
                    RSSHandler.this.feed.setLastBuildDate(dateTime);
            }
        }
    }; 

    private final Setter SET_TTL = new ContentSetter()
    {
        @Override
		public void set(String content)
        {
            // Parsed through Integers.parseInteger and stored only at feed level.
            Integer ttl = Integers.parseInteger(content); 
            if (RSSHandler.this.item == null) {
                RSSHandler.this.feed.setTTL(ttl);
            } 
        }
    }; 

    //////////////////////////
    // Category setters     //
    //////////////////////////

    private final Setter ADD_CATEGORY = new ContentSetter()
    {
        @Override
		public void set(String content)
        {
            // Categories accumulate: each call adds one to the feed or to the open item.
            if (RSSHandler.this.item == null) {
                RSSHandler.this.feed.addCategory(content);
            } 
            else 
            {
                RSSHandler.this.item.addCategory(content);
            }	
        }
    }; 
    
    private final Setter ADD_MEDIA_THUMBNAIL = new AttributeSetter() {
    	
    	// Used for the height or width when that attribute is absent, so -1 marks an unknown
    	// dimension.
    	private static final int DEFAULT_DIMENSION = -1;

        private static final String MEDIA_THUMBNAIL_HEIGHT = "height";
        
        private static final String MEDIA_THUMBNAIL_WIDTH = "width";

        private static final String MEDIA_THUMBNAIL_URL = "url";
        
        @Override
        public void set(final Attributes atts)
        {
        	if (RSSHandler.this.item == null)
                return;

        	int height = MediaAttributes.intValue(atts, MEDIA_THUMBNAIL_HEIGHT, DEFAULT_DIMENSION);

        	int width = MediaAttributes.intValue(atts, MEDIA_THUMBNAIL_WIDTH, DEFAULT_DIMENSION);

        	String thumbnailUrl = MediaAttributes.stringValue(atts, MEDIA_THUMBNAIL_URL);

        	// A thumbnail without a url attribute is skipped entirely, even if sizes are given.
        	if (thumbnailUrl == null)
                return;

        	// The constructor takes height before width.
        	MediaThumbnail thumbnail = new MediaThumbnail(Uri.parse(thumbnailUrl), height, width);
        	RSSHandler.this.item.addThumbnail(thumbnail);
        }
    
    };

    //////////////////////////
    // iTunes setters       //
    //////////////////////////

    private final Setter SET_ITUNES_DURATION = new ContentSetter()
    {
        @Override
		public void set(String content) 
        {
            // Duration text is stored as written, without conversion.
            if (RSSHandler.this.item == null) 
            	RSSHandler.this.feed.setItunesDuration(content);
            else 
            	RSSHandler.this.item.setItunesDuration(content);
                
        }

    }; 

    private final Setter SET_ENCLOSURE = new AttributeSetter()
    {


        private static final String LENGTH = "length"; 

        private static final String  MIMETYPE = "type"; 

        private static final String URL = "url"; 

        @Override
		public void set(final Attributes atts)
        {
            // Enclosures outside an item are ignored.
            if (RSSHandler.this.item == null)
                return;
            String path = MediaAttributes.stringValue(atts, URL);
            // A missing length gives -1 and a missing type gives audio/mpeg, but a missing url
            // drops the enclosure entirely.
            Integer size = MediaAttributes.intValueOrDefault(atts, LENGTH, -1);
            String mimeType = MediaAttributes.stringValueOrDefault(atts, MIMETYPE, "audio/mpeg");

            if (path == null)
                return;

            final MediaEnclosure enclosure = new MediaEnclosure(Uri.parse(path), size, mimeType);
            RSSHandler.this.item.setEnclosure(enclosure);
        }
    };

}

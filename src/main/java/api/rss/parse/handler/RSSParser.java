/*
 * Reads an RSS or Atom byte stream into memory as text, decodes it in a chosen encoding and runs a
 * SAX parse with RSSHandler to build an RSSFeed. The public parse configures a SAX parser so that
 * qualified names keep their prefixes. The private overload then loads the text through
 * getStringFromInputStreamFilter and getStringFromInputStream, which also detect the encoding from
 * the first line. Errors raised during the SAX run itself are printed rather than thrown, so the
 * feed collected up to that point is returned. parseFeed is a separate path for gzip-compressed
 * input that decodes the bytes and parses them with android.util.Xml.
 */
package api.rss.parse.handler;

import android.os.Build;
import android.util.Xml;

import api.rss.parse.RSSConfig;
import api.rss.parse.RSSFault;
import api.rss.parse.RSSFeed;
import api.rss.parse.RSSParserSPI;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class is the SAX RSS 
 * xml parsing implementation.
 */


public class RSSParser implements RSSParserSPI {


	/**
	 * Passed to every RSSHandler this parser creates.
	 */
	private final RSSConfig config; 


	RSSParser(final RSSConfig config)
	{
		this.config = config; 
	}

	// ===============================================================
	// Public Methods 
	// ===============================================================

	@Override
	public RSSFeed parse(final InputStream is, String fileEncoding){

		try 
		{
			final SAXParserFactory factory = SAXParserFactory.newInstance();
			// With namespaces off and prefixes on, startElement receives names such as
			// content:encoded or itunes:duration as qName, which is what RSSHandler's map is keyed
			// on.
			factory.setFeature("http://xml.org/sax/features/namespaces", false);
			factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
			final SAXParser parser = factory.newSAXParser();
			return parse(parser, is, fileEncoding);
		} 
		catch (final ParserConfigurationException pce)
		{
			// Checked failures from building the parser or reading the stream are wrapped in
			// RSSFault.
			throw new RSSFault(pce); 
		}
		catch (final SAXException se)
		{
			throw new RSSFault(se); 
		}
		catch (final IOException ioe)
		{
			throw new RSSFault(ioe); 
		}
	}


	// ===============================================================
	// Private Methods 
	// ===============================================================


	private RSSFeed parse(final SAXParser parser, final InputStream is, String fileEncoding)
	throws SAXException, IOException {


		if (parser == null) throw new IllegalArgumentException("RSS parser must not be null."); 
		if (is == null) throw new IllegalArgumentException("RSS feed must not be null."); 

		InputSource saxis = new InputSource();

		// Reads the whole stream and, as a side effect, sets the detected encoding on saxis; the
		// stream is closed afterwards.
		String xmlContent = getStringFromInputStreamFilter( saxis, is, fileEncoding );


		// The parser gets characters that are already decoded, so the encoding in the XML
		// declaration does not decide how the bytes are read.
		saxis.setCharacterStream(new StringReader(xmlContent));

		final XMLReader reader = parser.getXMLReader(); 

		// do not resolve external entities from remote feeds
		try
		{
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		}
		catch (SAXException e)
		{
			// feature not supported by this parser
		}

		// A fresh handler is made for each call, since it holds the feed and the current item.
		final RSSHandler handler = new RSSHandler(this.config); 
		reader.setContentHandler(handler); 

		try
		{
			// Parse failures are printed and swallowed, so a malformed document yields the items
			// completed before the error; an item still open at that point is not in the feed.
			reader.parse(saxis);
		}
		catch(SAXException e)
		{
			System.err.println("Error de sax LectorSAX.java: "+e);
		}
		catch(IOException e)
		{
			System.err.println("Error de  io LectorSAX.java: "+e);
		}
		catch (Exception e) {
			System.out.println("[#] N\u00e3o foi possivel abrir o Feed normalmente: RSSPArser");
		}



		return handler.feed(); 
	}


	/**
	 * Removes every closing tag with the given name, e.g. tag a turns <a>x</a> into <a>x, and
	 * keeps opening tags; because String.replaceAll is used, regex metacharacters in tag are
	 * treated as regex syntax.
	 */
	public static String removeTagXml(final String xml, String tag) {

		String tagClose = "</"+tag+">";
		
		String search = tagClose;
		String replace = "";

		return xml.replaceAll(search,replace);

	}

	
	//Fix Big Feeds Fails    
    private static String getStringFromInputStreamFilter(InputSource saxis, InputStream stream, String fileEncoding) throws IOException {

    	// Stays null if reading or filtering throws a RuntimeException, which is printed rather
    	// than rethrown; an IOException still propagates.
    	String manipulated = null;  

    	try {

    		String xmlContent = getStringFromInputStream(saxis, stream, fileEncoding);

    		System.out.println("[#] Buffer Feed Size Original: "+xmlContent.length());
    		
    		xmlContent = xmlContent.replaceAll("","");

    		xmlContent = xmlContent.replaceAll("", "");

    		System.out.println( xmlContent.length());

    		manipulated = xmlContent;

    		System.out.println("[#] Buffer Feed Lite: "+xmlContent.length());
    	} catch (RuntimeException e1) {
    		e1.printStackTrace();
    	}
    	return manipulated;
    }

    /**
     * Loads the stream line by line into one string and returns it decoded in fileEncoding, or in
     * the encoding guessed from the first line.
     */
    private static String getStringFromInputStream(InputSource saxis, InputStream stream, String fileEncoding) throws IOException {

        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        String line;
        String s = "";
        
        int linesRead  = 0;
        try {

            // Read byte for byte; the text is decoded below in the encoding found on the first line
            br = new BufferedReader(new InputStreamReader(stream, "ISO-8859-1"));
            
            // Only the first line is checked for the encoding: if it contains 8859 the text is
            // treated as ISO-8859-1, otherwise as UTF-8.
            if ((line = br.readLine()) != null) {
                // readLine drops line terminators, so each line is rejoined with a single newline;
                // CRLF input comes out with plain newlines.
                sb.append(line).append('\n');

                s = line.toString();

                String Str = s;
                String SubStr1 = "8859";

                if( Str.contains(SubStr1) ){
                	saxis.setEncoding("ISO-8859-1");
                	s = "1[ISO-8859-1]\t"+s;
                }else{
                	saxis.setEncoding("UTF-8");
                	s = "1[UTF-8]\t"+s;
                 
                }
                
                System.out.println(s);
                linesRead ++;
            }
            
            int LinesMax = 25;
            
            
            while ((line = br.readLine()) != null) {
                linesRead ++;
                
                //Strip
                if( linesRead < LinesMax ) {
                 
                	line = line.replace("xmlns:rawvoice=\"http://www.rawvoice.com/rawvoiceRssModule/\"", " ");
                    line = line.replace("xmlns:googleplay=\"http://www.google.com/schemas/play-podcasts/1.0\"", " ");
                    line = line.replace("", "");

                    System.out.println(linesRead+"\t"+line);
                }
                sb.append(line).append('\n');
                
                // Before Honeycomb, reading stops once more than 250000 characters are buffered,
                // so the rest of a large feed is dropped and the text can end partway through the
                // document.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && sb.length() > 250000){
                	System.out.println(linesRead+"\t"+line);
                	System.out.println("[#] Break Big Feed Android 2.3");
                	break;
                }
                
            }
            
            

        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both the reader and the caller's stream are closed here, so the caller cannot reuse
            // the stream.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if( stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} 
        }
        // An explicit fileEncoding takes precedence over the guess; encoding is null only when the
        // stream had no lines, because saxis then never got one.
        String encoding = fileEncoding != null ? fileEncoding : saxis.getEncoding();
        // Each byte was read as one ISO-8859-1 char, so getBytes in that charset restores the
        // original bytes, which are then decoded properly; for example, a two-byte UTF-8 letter is
        // first read as two chars and then becomes one char again.
        return encoding == null ? sb.toString() : new String(sb.toString().getBytes("ISO-8859-1"), encoding);
    }


	public RSSFeed parseFeed(final InputStream is, String fileEncoding) {
	    try {
	        // Expects the whole input to be gzip data; a plain stream fails in the GZIPInputStream
	        // constructor with an IOException, which becomes an RSSFault.
	        GZIPInputStream httpInput = new GZIPInputStream(is);
	        RSSHandler handler = new RSSHandler(this.config);
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        int resRead = 0;
	        byte[] bbuf = new byte[4096];
	        // Decompresses fully into memory in 4096-byte chunks before parsing.
	        while ((resRead = httpInput.read(bbuf)) > 0) {
	            bos.write(bbuf, 0, resRead);
	        }
	        // This copy uses the platform default charset and is only printed; the text that is
	        // parsed is decoded separately below.
	        String xml = bos.toString();
	        System.out.println(xml);
	        StringReader readerXML = new StringReader(new String(bos.toByteArray(), fileEncoding != null ? fileEncoding : "UTF-8"));
	        // Unlike parse, SAX errors here are rethrown as RSSFault instead of producing a
	        // partial feed.
	        Xml.parse(readerXML, handler);
	        return handler.feed();
	    } catch (IOException e) {
	        e.printStackTrace();
	        throw new RSSFault(e);
	    } catch (SAXException e) {
	        e.printStackTrace();
	        throw new RSSFault(e);
	    }
	}

}

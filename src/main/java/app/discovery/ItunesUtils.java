package app.discovery;

import android.util.Log;

import api.model.GenericModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * iTunes store access for podcast discovery: the store countries, the top podcasts of a country,
 * a search by term and the lookup of one collection (which gives its feed URL).
 */
public class ItunesUtils {

    /**
     * System property naming the base address of every iTunes call; without it the real service
     * is used. A run or a test sets it to a local stand-in server.
     */
    public static final String PROPERTY_BASE_URL = "itunes.base.url";
    public static final String DEFAULT_BASE_URL = "https://itunes.apple.com";

    /**
     * Lower-case two-letter codes used in the store URLs. Their order here does not matter, since
     * getListCountry sorts by name.
     */
    private static final String[] COUNTRY_CODES = {"ar", "at", "au", "be", "br", "ca", "ch", "cl", "co", "de",
            "dk", "es", "fi", "fr", "gb", "ie", "in", "it", "jp", "kr", "mx", "nl", "no", "nz", "pl", "pt",
            "ru", "se", "us", "za"};

    /**
     * Base address of the iTunes calls, read on each call so the setting can change while running.
     */
    public static String getBaseUrl() {
        String base = System.getProperty(PROPERTY_BASE_URL, DEFAULT_BASE_URL);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    /**
     * All store countries sorted by name, with the country of the given code (if known) moved to
     * the first place, so a spinner with no selection starts on it.
     */
    public static List<Country> getListCountry(String code) {
        List<Country> list = new ArrayList<>();
        for (String c : COUNTRY_CODES) {
            // The display name comes from the JDK locale data in English; "de" becomes "Germany".
            list.add(new Country(c, new Locale("", c.toUpperCase(Locale.US)).getDisplayCountry(Locale.ENGLISH)));
        }
        Collections.sort(list, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getName().compareTo(b.getName());
            }
        });
        for (int i = 0; i < list.size(); i++) {
            // A null or unknown code matches nothing, and the list stays in name order.
            if (list.get(i).getCode().equalsIgnoreCase(code)) {
                // Removing and then inserting at 0 shifts the earlier entries down by one, so the
                // rest stay sorted.
                list.add(0, list.remove(i));
                break;
            }
        }
        return list;
    }

    /**
     * Position of the country of this code in getListCountry(code); 0 when the code is unknown.
     */
    public static int getCountryId(String code) {
        // Uses the same code for the list, so the positions match what a spinner built from
        // getListCountry(code) shows.
        List<Country> list = getListCountry(code);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCode().equalsIgnoreCase(code)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * With a null search, the top podcasts of the country (entries carry no feed URL, only the
     * collection id as "code"); otherwise the podcasts matching the term in that country's store,
     * where a result without a feed URL is skipped. Each entry is a map of the iTunes field names.
     * A failed call gives an empty list.
     */
    public static List<HashMap<String, String>> getListFeed(String country, String search) throws UnsupportedEncodingException, JSONException {
        List<HashMap<String, String>> list = new ArrayList<>();
        String url;
        if (search == null) {
            // The country goes into the path unencoded; only codes from getListCountry fit this
            // form.
            url = getBaseUrl() + "/" + country + "/rss/toppodcasts/limit=100/json";
        } else {
            // The search term is URL-encoded as UTF-8, so spaces become '+'.
            url = getBaseUrl() + "/search?media=podcast&country=" + country + "&term=" + URLEncoder.encode(search, "UTF-8");
        }
        // Logs the full URL, search term included.
        Log.d("ItunesUtils", url);
        HttpRsp rsp = HttpManager.httpGet(url);
        // Only a non-200 status or a missing body gives the empty list. A body that is not the
        // expected JSON throws JSONException to the caller.
        if (rsp.getStatusCode() != 200 || rsp.getContent() == null) {
            return list;
        }
        JSONObject json = new JSONObject(rsp.getContent());
        if (search == null) {
            // The "feed" object is required, while "entry" may be missing and then gives an empty
            // list.
            JSONArray entries = json.getJSONObject("feed").optJSONArray("entry");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                list.add(parseTopEntry(entries.getJSONObject(i)));
            }
        } else {
            JSONArray results = json.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                HashMap<String, String> map = parseResult(results.getJSONObject(i));
                if (map.get("feedUrl") != null) {
                    list.add(map);
                }
            }
        }
        return list;
    }

    /**
     * The lookup of one collection by its id; the map holds its feedUrl. An unknown id or a failed
     * call gives an empty map.
     */
    public static HashMap<String, String> getFeedDetail(String code) {
        try {
            // String.valueOf turns a null code into the text "null", which is then looked up like
            // any other id.
            HttpRsp rsp = HttpManager.httpGet(getBaseUrl() + "/lookup?id=" + URLEncoder.encode(String.valueOf(code), "UTF-8"));
            if (rsp.getStatusCode() == 200 && rsp.getContent() != null) {
                JSONArray results = new JSONObject(rsp.getContent()).getJSONArray("results");
                if (results.length() > 0) {
                    // Only the first result is used.
                    return parseResult(results.getJSONObject(0));
                }
            }
        } catch (Exception e) {
            // Any failure, including bad JSON, falls through to the empty map.
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    public static ChannelItunes parseHashMapInChannelItunes(HashMap<String, String> map) {
        ChannelItunes channel = new ChannelItunes();
        // Keys missing from the map leave the matching field null. country is never set here.
        channel.setCode(map.get("code"));
        channel.setArtistName(map.get("artistName"));
        channel.setCollectionName(map.get("collectionName"));
        channel.setTrackName(map.get("trackName"));
        channel.setTrackCount(map.get("trackCount"));
        channel.setCollectionViewUrl(map.get("collectionViewUrl"));
        channel.setFeedUrl(map.get("feedUrl"));
        channel.setTrackViewUrl(map.get("trackViewUrl"));
        channel.setArtworkUrl30(map.get("artworkUrl30"));
        channel.setArtworkUrl60(map.get("artworkUrl60"));
        channel.setArtworkUrl100(map.get("artworkUrl100"));
        channel.setArtworkUrl600(map.get("artworkUrl600"));
        channel.setReleaseDate(map.get("releaseDate"));
        channel.setPrimaryGenreName(map.get("primaryGenreName"));
        return channel;
    }

    /**
     * A search or lookup result: every plain field under its own name, the collection id as
     * "code".
     */
    private static HashMap<String, String> parseResult(JSONObject result) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        Iterator<String> keys = result.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = result.get(key);
            // Nested objects, arrays and JSON null are dropped. Numbers and booleans become text,
            // so collectionId 12345 is stored as "12345".
            if (!(value instanceof JSONObject) && !(value instanceof JSONArray) && value != JSONObject.NULL) {
                map.put(key, String.valueOf(value));
            }
        }
        if (map.containsKey("collectionId")) {
            // Copied, not moved, so the map holds both keys. Any "code" field of the result is
            // overwritten.
            map.put("code", map.get("collectionId"));
        }
        return map;
    }

    /**
     * A top list entry: name, artist, images by size (55, 60, 170 px), page link, release date,
     * category and the collection id.
     */
    private static HashMap<String, String> parseTopEntry(JSONObject entry) throws JSONException {
        HashMap<String, String> map = new HashMap<>();
        map.put("collectionName", label(entry.optJSONObject("im:name")));
        // The name is stored under both keys, so readers of either field get it.
        map.put("trackName", label(entry.optJSONObject("im:name")));
        map.put("artistName", label(entry.optJSONObject("im:artist")));
        map.put("releaseDate", label(entry.optJSONObject("im:releaseDate")));
        JSONArray images = entry.optJSONArray("im:image");
        if (images != null && images.length() > 0) {
            map.put("artworkUrl30", label(images.getJSONObject(0)));
            // Images are taken by position: first, second (or first when there is only one) and
            // last. With three images that is 0, 1, 2; with one image all three keys point to
            // index 0.
            map.put("artworkUrl60", label(images.getJSONObject(Math.min(1, images.length() - 1))));
            map.put("artworkUrl100", label(images.getJSONObject(images.length() - 1)));
        }
        JSONObject link = entry.optJSONObject("link");
        if (link != null && link.optJSONObject("attributes") != null) {
            // Null when the attributes carry no href.
            map.put("collectionViewUrl", link.getJSONObject("attributes").optString("href", null));
        }
        JSONObject category = entry.optJSONObject("category");
        if (category != null && category.optJSONObject("attributes") != null) {
            map.put("primaryGenreName", category.getJSONObject("attributes").optString("label", null));
        }
        JSONObject id = entry.optJSONObject("id");
        if (id != null && id.optJSONObject("attributes") != null) {
            map.put("code", id.getJSONObject("attributes").optString("im:id", null));
        }
        return map;
    }

    private static String label(JSONObject node) {
        // Null for a missing node or a node without a label.
        return node == null ? null : node.optString("label", null);
    }

    /**
     * A store country: its lower-case code and its English name (the spinner label).
     */
    public static class Country {
        private final String code;
        private final String name;

        public Country(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            // Returns the name, so adapters that use toString, like ArrayAdapter, show the country
            // name.
            return name;
        }
    }

    /**
     * One podcast channel of the store; code is its collection id.
     */
    public static class ChannelItunes extends GenericModel {
        private String code;
        private String artistName;
        private String collectionName;
        private String trackName;
        private String trackCount;
        private String collectionViewUrl;
        private String feedUrl;
        private String trackViewUrl;
        private String artworkUrl30;
        private String artworkUrl60;
        private String artworkUrl100;
        private String artworkUrl600;
        private String releaseDate;
        private String primaryGenreName;
        private String country;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getArtistName() {
            return artistName;
        }

        public void setArtistName(String artistName) {
            this.artistName = artistName;
        }

        public String getCollectionName() {
            return collectionName;
        }

        public void setCollectionName(String collectionName) {
            this.collectionName = collectionName;
        }

        public String getTrackName() {
            return trackName;
        }

        public void setTrackName(String trackName) {
            this.trackName = trackName;
        }

        public String getTrackCount() {
            return trackCount;
        }

        public void setTrackCount(String trackCount) {
            this.trackCount = trackCount;
        }

        public String getCollectionViewUrl() {
            return collectionViewUrl;
        }

        public void setCollectionViewUrl(String collectionViewUrl) {
            this.collectionViewUrl = collectionViewUrl;
        }

        public String getFeedUrl() {
            return feedUrl;
        }

        public void setFeedUrl(String feedUrl) {
            this.feedUrl = feedUrl;
        }

        public String getTrackViewUrl() {
            return trackViewUrl;
        }

        public void setTrackViewUrl(String trackViewUrl) {
            this.trackViewUrl = trackViewUrl;
        }

        public String getArtworkUrl30() {
            return artworkUrl30;
        }

        public void setArtworkUrl30(String artworkUrl30) {
            this.artworkUrl30 = artworkUrl30;
        }

        public String getArtworkUrl60() {
            return artworkUrl60;
        }

        public void setArtworkUrl60(String artworkUrl60) {
            this.artworkUrl60 = artworkUrl60;
        }

        public String getArtworkUrl100() {
            return artworkUrl100;
        }

        public void setArtworkUrl100(String artworkUrl100) {
            this.artworkUrl100 = artworkUrl100;
        }

        public String getArtworkUrl600() {
            return artworkUrl600;
        }

        public void setArtworkUrl600(String artworkUrl600) {
            this.artworkUrl600 = artworkUrl600;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public void setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
        }

        public String getPrimaryGenreName() {
            return primaryGenreName;
        }

        public void setPrimaryGenreName(String primaryGenreName) {
            this.primaryGenreName = primaryGenreName;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }
}

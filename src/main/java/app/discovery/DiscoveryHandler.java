/*
 * Searches the iTunes podcast directory and turns each JSON result into an
 * ItunesUtils.ChannelItunes for list screens. getItunesPodcastChannels builds a search URL,
 * fetches it through HttpManager.httpGet on the calling thread, and parses each entry of "results"
 * with parseItunesJsonToChannel. When no term is given, it first gathers results for every fixed
 * recommended term and then appends those for a default term. getItunesPodcastSearch instead
 * builds channels from maps that ItunesUtils.getListFeed returns. Each id is the entry's position
 * in its own response, so merged lists can repeat ids.
 */
package app.discovery;

import android.util.Log;

import api.model.GenericModel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscoveryHandler {

    // The base address comes from the one iTunes setting (ItunesUtils.getBaseUrl()).
    private static String urlItunesDiscovery() {
        return ItunesUtils.getBaseUrl() + "/search";
    }
    /**
     * Searched in this order when no term is given. The single quotes belong to the term and are
     * URL-encoded with it.
     */
    private static final String[] listRecommends = {"LivroCast", "Dragoes de Garagem", "'RenegadosCast'", "Transmimento Cast"};

    public static List<ItunesUtils.ChannelItunes> getItunesPodcastTop(String country) throws UnsupportedEncodingException, JSONException {
        return getItunesPodcastSearch(country,null);
    }

    /**
     * Ids are assigned 0..n-1 in the order of the maps from getListFeed, so they match list
     * positions.
     */
    public static List<ItunesUtils.ChannelItunes> getItunesPodcastSearch(String country,String search) throws UnsupportedEncodingException, JSONException {
        List<ItunesUtils.ChannelItunes> channelsList = new ArrayList<>();
        List<HashMap<String, String>> listFeed = ItunesUtils.getListFeed(country, search);
        for (int i = 0; i < listFeed.size(); i++) {
            ItunesUtils.ChannelItunes channel = ItunesUtils.parseHashMapInChannelItunes(listFeed.get(i));
            channel.setId(i);
            channelsList.add(channel);
        }
        return channelsList;
    }

    public static List<GenericModel> getItunesPodcastChannels(String search, String country) throws UnsupportedEncodingException, JSONException {
        // A null search costs five requests: one per recommended term, then one for "nerdcast",
        // whose results are appended after the recommendations. A non-null search starts from an
        // empty list.
        List<GenericModel> list = search == null ? getItunesPodcastChannelsRecommends(country) : new ArrayList<>();
        // Only the term is URL-encoded as UTF-8, so "Dragoes de Garagem" is sent as
        // "Dragoes+de+garagem"-style text with spaces turned into "+".
        String url = urlItunesDiscovery() + "?media=podcast&country=" + country + "&term=" + URLEncoder.encode(search == null ? "nerdcast" : search, "UTF-8");
        Log.d("Itunes", "" + url);
        HttpRsp rsp = HttpManager.httpGet(url);
        // Any other status, including -999 for a network failure in HttpManager, returns the list
        // as it stands without error. Malformed JSON in a 200 answer throws JSONException out of
        // this method.
        if (rsp.getStatusCode() == 200) {
            JSONObject jsonobject = new JSONObject(rsp.getContent());
            int count = jsonobject.getJSONArray("results").length();
            System.out.println("Discovery URL: " + url);
            System.out.println("Discovery SEARCH: " + search);
            System.out.println("Discovery Count: " + count);
            ItunesUtils.ChannelItunes parseCh;
            // Each result is parsed on its own. A result that yields null is dropped but still
            // uses up its index, so ids can have gaps.
            for (int i = 0; i < count; i++) {
                try {
                    parseCh = parseItunesJsonToChannel(jsonobject.getJSONArray("results").getJSONObject(i));
                    if (parseCh != null) {
                        parseCh.setId(i);
                        list.add(parseCh);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }


    /**
     * Sends one blocking request per entry in listRecommends, in array order. An answer other than
     * 200 is skipped, as in getItunesPodcastChannels; a JSONException from a 200 answer propagates
     * and discards every recommendation gathered so far.
     */
    private static List<GenericModel> getItunesPodcastChannelsRecommends(String country) throws UnsupportedEncodingException, JSONException {
        List<GenericModel> list = new ArrayList<>();
        for (String search : listRecommends) {
            String url = urlItunesDiscovery() + "?media=podcast&country=" + country + "&term=" + URLEncoder.encode(search, "UTF-8");
            Log.d("Itunes", "" + url);
            HttpRsp rsp = HttpManager.httpGet(url);
            if (rsp.getStatusCode() != 200) continue;
            JSONObject jsonobject = new JSONObject(rsp.getContent());
            int count = jsonobject.getJSONArray("results").length();
            System.out.println("Discovery recomend URL: " + url);
            System.out.println("Discovery recomend SEARCH: " + search);
            System.out.println("Discovery recomend Count: " + count);
            ItunesUtils.ChannelItunes parseCh;
            for (int i = 0; i < count; i++) {
                try {
                    parseCh = parseItunesJsonToChannel(jsonobject.getJSONArray("results").getJSONObject(i));
                    if (parseCh != null) {
                        parseCh.setId(i);
                        list.add(parseCh);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return list;
    }

    /**
     * Each listed key must be present, or getString throws and the whole entry becomes null.
     * Android's org.json getString turns non-string values into text, so a numeric trackCount of
     * 12 is stored as "12". The value under "genres" is stored, in text form, as the primary genre
     * name.
     */
    private static ItunesUtils.ChannelItunes parseItunesJsonToChannel(JSONObject jsonNode) {
        try {
            ItunesUtils.ChannelItunes channel = new ItunesUtils.ChannelItunes();
            channel.setArtistName(jsonNode.getString("artistName"));
            channel.setCollectionName(jsonNode.getString("collectionName"));
            channel.setTrackName(jsonNode.getString("trackName"));
            channel.setCountry(jsonNode.getString("country"));
            channel.setTrackCount(jsonNode.getString("trackCount"));
            channel.setCollectionViewUrl(jsonNode.getString("collectionViewUrl"));
            channel.setFeedUrl(jsonNode.getString("feedUrl"));
            channel.setTrackViewUrl(jsonNode.getString("trackViewUrl"));
            channel.setArtworkUrl30(jsonNode.getString("artworkUrl30"));
            channel.setArtworkUrl60(jsonNode.getString("artworkUrl60"));
            channel.setArtworkUrl100(jsonNode.getString("artworkUrl100"));
            channel.setArtworkUrl600(jsonNode.getString("artworkUrl600"));
            channel.setReleaseDate(jsonNode.getString("releaseDate"));
            channel.setPrimaryGenreName(jsonNode.getString("genres"));
            return channel;
        } catch (Exception ex) {
            // Any failure is only logged; returning null tells both callers to skip this entry.
            Log.d("ChannelItunes", "" + ex.getMessage());
        }
        return null;
    }

}

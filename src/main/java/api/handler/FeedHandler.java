/*
 * Turns RSS feeds into DashboardModel entries. downloadFeedList parses a feed into a new list
 * without touching storage, and stops at the first item that is not newer than a cutoff.
 * downloadFeed loads a NavigationModel and sends radio entries to handlerRadio. For other entries
 * it reads the feed and filters items against the navigation's stored update time and the latest
 * stored entry. It then builds the models, batch-inserts them and saves the newest publish date
 * back to the navigation. After a load, checkAndRegisterFavoriteDownloads may start downloads of
 * stored entries for favorite feeds.
 */
package api.handler;

import android.content.Context;
import android.util.Log;

import api.controller.FeedController;
import api.model.GenericModel;
import api.rss.parse.RSSFeed;
import api.rss.parse.RSSItem;
import api.rss.parse.RSSReaderException;
import api.rss.parse.handler.RSSReader;

import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FeedHandler {

    /**
     * Parses dateUpdate as day/month/four-digit year and delegates to the Date overload. A parse
     * failure is printed and gives an empty list, never null.
     */
    public List<DashboardModel> downloadFeedList(String mediaStream,String dateUpdate){


        List<DashboardModel> list = new LinkedList<DashboardModel>();

        try {


            SimpleDateFormat simpleformat = new SimpleDateFormat("dd/MM/yyyy");
            Date d = simpleformat.parse(dateUpdate);

            list.addAll(downloadFeedList(mediaStream, d));


        } catch (Exception e) {

            e.printStackTrace();
        }

        return list;


    }



    /**
     * Reads the feed in document order and converts each item until it meets one published at or
     * before dateUpdate, then returns what it has collected. A null dateUpdate takes every item,
     * and an exception returns the entries built so far. Example: with a cutoff of 12:00 and items
     * at 14:00, 13:00, 11:00 and 15:00, only the 14:00 and 13:00 items are returned.
     */
    public List<DashboardModel> downloadFeedList(String mediaStream,Date dateUpdate){


        List<DashboardModel> list = new LinkedList<DashboardModel>();

        try {

            RSSFeed feed = new RSSReader().load(mediaStream);

            int ntotal = feed.getItems().size();

            for (int i = 0; i <ntotal ; i++) {

                RSSItem item = feed.getItems().get(i);
                Log.d("DashboardModel",  item.getPubDateStr() + " // "+item.getTitle());

                // Because the test is >=, an item published exactly at dateUpdate counts as
                // already seen and ends the scan.
                if (dateUpdate != null && dateUpdate.getTime() >= item.getPubDate().getTime()){
                    return list;
                }

                DashboardModel model = new DashboardModel();

                model.setTitle(item.getTitle());
                model.setDateUpdate(item.getPubDate());
                model.setImage(item.getThumbnail());

                model.setMediaStream(item.getEnclosure().getUrl().toString());


                if (item.getLink() != null){

                    model.setUrl(item.getLink().toString());

                } else{
                    // Without an item link, the URL falls back to a Google image search on the
                    // title.
                    model.setUrl("http://www.google.com/search?q=" + model.getTitle() + "&tbm=isch");

                }

                model.setMediaSize(item.getEnclosure().getLength());
                model.setMediaDuration(item.getItunesDuration());

                // Concatenating with an empty string turns a null description into the text "null"
                // instead of failing.
                model.setContent(""+item.getDescription());

                list.add(model);

            }


        } catch (Exception e) {

            e.printStackTrace();
        }

        return list;


    }

    /**
     * Looks up the navigation entry by URL and delegates to the id-based overload. If no row
     * matches, it returns 0 as the id-based overload does for a missing entry.
     */
    public int downloadFeed(String navigationLink,Context context){

        NavigationModel navigation = NavigationDAO.getInstance(context).selectByUrl(navigationLink);

        return navigation == null ? 0 : downloadFeed(navigation.getId(), context);




    }


    /**
     * Returns how many new items were inserted. A radio entry returns 1, and a missing entry, a
     * null feed or an unexpected exception returns 0. An RSSReaderException is only printed, so
     * control still reaches the favorite-download check and the count so far is returned. Storage
     * is written once, after the loop: first the batch insert, then the navigation update.
     */
    public int downloadFeed(int idNavigation,Context context){




        GenericModel lastCurrent = null;

        NavigationModel navigation = null;

        int countLoad =0;

        try {

            // Start time of the download-and-parse phase, logged later in whole seconds.
            long TIME = System.currentTimeMillis();

            navigation = NavigationDAO.getInstance(context).select(idNavigation);

            if (navigation != null) {



            String url = navigation.getUrl();


            // Radio entries are not parsed as feeds; handlerRadio only makes sure one stored entry
            // exists.
            if (navigation.isRadio()){
                return  handlerRadio(context, navigation);
            }

            RSSFeed feed = new RSSReader().load(url);

            if (feed != null) {

                // Starts at the stored update time and is raised to the newest inserted publish
                // date; if nothing is inserted, it is written back unchanged.
                Date mostRecentDate = navigation.getDateUpdate();


                String webSite = null;

                if (feed.getLink() != null){

                    webSite = feed.getLink().toString();

                }


                // The feed's own link replaces the stored web address, even with null when the
                // feed has no link.
                navigation.setWeb(webSite);
                // Fetches only the single most recent stored item. That
                // item is used to catch a republished copy of the latest episode.
                List<GenericModel> lastStored = DashboardDAO.getInstance(context).selectLast(navigation.getId(), 1);
                DashboardModel  lastLoad = null;

                if (lastStored != null) {
                    if (lastStored.size() > 0) {

                        lastLoad = (DashboardModel) lastStored.get(0);
                        lastCurrent = lastLoad;
                    }
                }


                boolean firstUpdate = (mostRecentDate == null);

                int ntotal = feed.getItems().size();

                HashMap<String, String> cacheDownload = FeedController.getInstance().getCacheDownload();

                ArrayList<GenericModel> array = new ArrayList<GenericModel>();


                for (int i = 0; i <ntotal ; i++) {

                    RSSItem item = feed.getItems().get(i);

                    try {

                        //Se o item for mais atual que a notícia mais recente da ultima carga, fazer insert
                        if (item.getPubDate() == null){


                            Log.d("RSSFeed Ignore::", item.getPubDate() + " :: " + item.getTitle());
                            lastCurrent = lastLoad;
                            continue;
                        }


                        // An item must be more than 5 seconds newer than the stored update time.
                        // Example: with a stored time of 10:00:00, an item at 10:00:04 is skipped
                        // and one at 10:00:06 is processed. A null stored time lets every dated
                        // item through.
                        if (navigation.getDateUpdate() == null || (navigation.getDateUpdate().getTime() + 5000) < item.getPubDate().getTime()) {


                            // Duplicate check against stored data. A title that matches the latest
                            // stored entry (trimmed, ignoring case) only refreshes that entry's
                            // stream URL. A title already stored anywhere is skipped. If the check
                            // throws, the item is still inserted.
                            if (lastLoad != null) {

                                try {

                                    if (item.getTitle().trim().equalsIgnoreCase(lastLoad.getTitle().trim())) {

                                        lastLoad.setMediaStream(item.getEnclosure().getUrl().toString());
                                        // lastCurrent refers to the same stored entry as lastLoad
                                        // here, so the new stream URL is saved at once, outside
                                        // the batch.
                                        DashboardDAO.getInstance(context).update(lastCurrent);
                                        continue;
                                    } else {

                                        if (DashboardDAO.getInstance(context).selectAllbyTitle(item.getTitle()).size() > 0) {
                                            continue;
                                        }

                                    }
                                } catch (Exception err){
                                    err.printStackTrace();
                                }
                            }

                            DashboardModel model = new DashboardModel();

                            Log.d("DashboardModel",  item.getPubDateStr() + " // "+item.getTitle());

                            model.setTitle(item.getTitle());
                            model.setDateUpdate(item.getPubDate());
                            model.setImage(item.getThumbnail());

                            model.setIdNavigation(navigation.getId());
                            model.setCode(navigation.getCode());

                            // News feeds play their article link, so getLink() must be non-null
                            // for them; other feeds take the enclosure URL and length.
                            if (navigation.isNews()) {
                                model.setMediaStream(item.getLink().toString());
                            } else{

                                model.setMediaStream(item.getEnclosure().getUrl().toString());
                                model.setMediaSize(item.getEnclosure().getLength());
                            }

                            if (item.getLink() != null){

                                model.setUrl(item.getLink().toString());

                            } else{
                                model.setUrl("http://www.google.com/search?q=" + model.getTitle() + "&tbm=isch");

                            }

                            model.setMediaDuration(item.getItunesDuration());
                            model.setContent(""+item.getDescription());

                            // A non-blank item image replaces the thumbnail set earlier. Otherwise
                            // the first img src found in the item's HTML is used, or an empty
                            // string, which also replaces the thumbnail.
                            if ((item.getImage() != null) && (!item.getImage().trim().isEmpty())){
                                model.setImage(item.getImage());

                            }

                            else {
                                model.setImage(extractImageUrl(item.getContent()));
                            }


                            // Only on the first load: feed positions 0 and 1 get CURRENT_00 and
                            // every later position gets CURRENT_100. The index counts all feed
                            // items, including skipped ones, so if item 0 had no date, position 1
                            // is the only CURRENT_00 insert.
                            if (firstUpdate){
                                if (i<=1){
                                    model.setStatusPlay(DashboardModel.StatusPosition.CURRENT_00);
                                } else{
                                    model.setStatusPlay(DashboardModel.StatusPosition.CURRENT_100);
                                }
                            }


                            if (!(cacheDownload.isEmpty())){

                                // The download cache is keyed by media stream URL; a hit supplies
                                // a local file path for the new entry.
                                if (cacheDownload.containsKey(model.getMediaStream())){



                                    String value=cacheDownload.get(model.getMediaStream());

                                    // cached paths containing URL-like characters are not imported as local media
                                    if (!(value.contains("?") || value.contains("#") || value.contains("=")  || value.contains("$") || value.contains("&"))) {
                                        model.setMediaLocal(cacheDownload.get(model.getMediaStream()));
                                    } else{
                                        Log.d("FeedHandler", "Ignore Inport: "+value);
                                    }

                                }

                            }

                            array.add(model);

                            // Keeps the latest publish date among inserted items, so the saved
                            // update time does not depend on the feed's order.
                            if (mostRecentDate == null){

                                mostRecentDate = item.getPubDate();

                            } else{
                                if (mostRecentDate.getTime() < item.getPubDate().getTime()){
                                    mostRecentDate = item.getPubDate();
                                }
                            }

                            // Counts only models actually added to the batch; skipped and
                            // duplicate items are not counted.
                            countLoad++;

                        }

                    } catch (Exception err){
                        // A failure on one item is printed and the loop moves on to the next item.
                        err.printStackTrace();
                    }

                    lastCurrent = lastLoad;


                }


                // TIME becomes the elapsed milliseconds since the start; TIME2 measures only the
                // batch insert and the navigation update.
                TIME = (System.currentTimeMillis() - TIME);

                long TIME2 = System.currentTimeMillis();
                DashboardDAO.getInstance(context).insertBatch(array);
                // Saved after the insert, so the next call filters against the newest inserted
                // publish date.
                navigation.setDateUpdate(mostRecentDate);
                NavigationDAO.getInstance(context).update(navigation);
                TIME2 = (System.currentTimeMillis() -TIME2);



                Log.d("Performance FeedHandler", "Time Download: "+(TIME/1000) + "s , Time Insert: "+(TIME2/1000)+"s");

            } else {

                Log.d(this.getClass().getName(), "NavigationModel not found feed : " + url);
                return 0;
            }

            } else {

                Log.d(this.getClass().getName(), "NavigationModel not found");
                return 0;

            }

        } catch (RSSReaderException e) {

            e.printStackTrace();
        } catch (Exception e) {

            e.printStackTrace();
            return 0;
        }



        // Reached after a successful load or after an RSSReaderException; the other exits return
        // before this point.
        checkAndRegisterFavoriteDownloads(context, countLoad, navigation);





        return  countLoad;

    }

    /**
     * A radio station keeps one stored entry. When none exists, a placeholder is inserted that is
     * titled after the navigation, streams the navigation URL and is marked CURRENT_00, and the
     * navigation's update time is set to now. Returns 1 whether or not an insert happened.
     */
    private int handlerRadio(Context context, NavigationModel navigation) {

        ArrayList<GenericModel> array = DashboardDAO.getInstance(context).selectLast(navigation.getId(), 1);

        if (array.size() == 0) {

            DashboardModel e = new DashboardModel();

            e.setTitle(navigation.getTitle());
            e.setIdNavigation(navigation.getId());
            e.setMediaStream(navigation.getUrl());
            e.setSubtitle(navigation.getTitle());
            e.setDateUpdate(new Date());
            e.setIdNavigation(navigation.getId());
            e.setCode(navigation.getCode());

            e.setUrl("http://www.google.com/search?q=" + e.getTitle() + "&tbm=isch");

            e.setContent("Radio");
            e.setStatusPlay(DashboardModel.StatusPosition.CURRENT_00);
            array.add(e);
            DashboardDAO.getInstance(context).insertBatch(array);

            navigation.setDateUpdate(new Date());

            NavigationDAO.getInstance(context).update(navigation);
        }

        return  1;
    }

    /**
     * Returns the src of the first img element that has one, parsed with Jsoup. Returns an empty
     * string for null or empty content, for no match, and for any error, including Jsoup classes
     * that fail to load.
     */
    private String extractImageUrl(String content) {

        try {

            if (content != null && !content.isEmpty()) {
                Document doc = Jsoup.parse(content);
                Elements images = doc.select("img");

                for (Element imgEl : images) {
                    if (imgEl.hasAttr("src")) {
                        return imgEl.attr("src");
                    }
                }
            }
        } catch (NoClassDefFoundError e) {
            // ignored, no image is extracted
        } catch (ExceptionInInitializerError e) {
            // ignored, no image is extracted
        } catch (Exception e) {
            // ignored, no image is extracted
        }

        return "";
    }

    /**
     * Runs only for favorite feeds when the favorite-downloads property is on. It marks stored
     * entries as downloading, saves them and starts each download through DashboardDialog. The
     * number started is the smallest of countLoad, 2 and the number of rows returned. Example:
     * countLoad 1 starts only the first entry from selectLast(id, 2), and countLoad 5 with two
     * rows starts both. Errors are printed and swallowed.
     */
    private void checkAndRegisterFavoriteDownloads(Context context, int countLoad, NavigationModel navigation){

        try {

            if (countLoad > 0 && navigation != null) {

                if (navigation.isFavorite() && PropertiesDAO.getInstance(context).selectFavoriteDownloads().isValue()) {

                    List<GenericModel> lastOnDownload = DashboardDAO.getInstance(context).selectLast(navigation.getId(), 2);

                    if (countLoad >= 1 && lastOnDownload.size() >= 1) {
                        DashboardModel dashboardModelA = (DashboardModel) lastOnDownload.get(0);
                        dashboardModelA.setDownloadActive(true);
                        DashboardDAO.getInstance(context).update(dashboardModelA);
                        DashboardDialog.download(dashboardModelA, context);
                        Log.d("Downloading [1]: ", dashboardModelA.getTitle());
                    }

                    if (countLoad >= 2 && lastOnDownload.size() >= 2) {
                        DashboardModel dashboardModelB = (DashboardModel) lastOnDownload.get(1);
                        dashboardModelB.setDownloadActive(true);
                        DashboardDAO.getInstance(context).update(dashboardModelB);
                        DashboardDialog.download(dashboardModelB, context);
                        Log.d("Downloading [2]: ", dashboardModelB.getTitle());
                    }


                }
            }


        }catch (Exception e){
            e.printStackTrace();

        }



    }







}

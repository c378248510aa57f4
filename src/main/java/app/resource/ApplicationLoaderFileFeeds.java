/*
 * Reads the bundled feeds.xml asset once into a Container with Simple XML and serves its items,
 * limited to the device language, as NavigationModel lists. getInstance builds the single shared
 * instance lazily. Each list method walks container.getListByLanguage(language) again and fills a
 * new LinkedList, with either every item or only those whose type matches a fixed category string.
 * showFileFeeds logs the titles of each category.
 */
package app.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import api.model.GenericModel;
import api.utils.FunctionsUtils;
import api.xml.Container;
import api.xml.Item;
import api.xml.Theme;

import app.model.NavigationModel;

import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ApplicationLoaderFileFeeds implements ApplicationLoaderFeeds {

    /**
     * Stays null if construction failed, so every later getInstance call tries to load the asset
     * again.
     */
    private static ApplicationLoaderFileFeeds instance;
    private final String XML_FILE = "feeds.xml";
    private final Container container;
    /**
     * Captured once at construction, so a language change has no effect until a new instance is
     * built.
     */
    private final String language;

    private ApplicationLoaderFileFeeds(Context context) throws Exception {
        AssetManager assetManager = context.getAssets();
        InputStream is = assetManager.open(XML_FILE);

        Serializer serializer = new Persister();
        // The false flag turns off strict mode, so XML elements and attributes that Container does
        // not map are ignored instead of failing the read.
        this.container = serializer.read(Container.class, is, false);
        this.language = FunctionsUtils.getLanguage(context);


        Log.d(Container.class.getSimpleName(), container.toString());
    }

    /**
     * Returns null when the asset can't be opened or parsed; the exception is only printed, so
     * callers must handle a null result.
     */
    public static ApplicationLoaderFileFeeds getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new ApplicationLoaderFileFeeds(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return instance;
    }


    public Theme getTheme() {
        return container.getTheme();
    }


    @Override
    public List<GenericModel> getListNavigationPodcast() {
        return getListByType("podcast");
    }

    @Override
    public List<GenericModel> getListNavigationRadio() {
        return getListByType("radio");
    }

    @Override
    public List<GenericModel> getListNavigationVideo() {
        return getListByType("video");
    }

    @Override
    public List<GenericModel> getListNavigationNews() {
        return getListByType("news");
    }


    /**
     * Matching ignores case, so the type "Podcast" in the XML matches the argument "podcast". A
     * type with no items gives an empty list, never null.
     */
    public List<GenericModel> getListByType(String type) {
        List<GenericModel> list = new LinkedList<>();
        for (Item item : container.getListByLanguage(this.language)) {
            if (item.getType().equalsIgnoreCase(type)) {
                list.add(new NavigationModel(item.getName(), item.getUrl(), item.getType(), item.getCode()));
            }
        }
        return list;
    }

    @Override
    public List<GenericModel> getListNavigationAll() {
        // A fresh list on each call, so callers may change it without touching the parsed
        // container.
        List<GenericModel> list = new LinkedList<>();
        for (Item item : container.getListByLanguage(this.language)) {
            list.add(new NavigationModel(item.getName(), item.getUrl(), item.getType(), item.getCode()));
        }
        return list;

    }

    /**
     * The casts hold because both list builders above only create NavigationModel objects. A null
     * instance from getInstance throws on the first list call, and the catch below absorbs it.
     */
    public static void showFileFeeds(Context ctx) {
        try {
            ApplicationLoaderFileFeeds feeds = ApplicationLoaderFileFeeds.getInstance(ctx);

            for (GenericModel generic : feeds.getListNavigationPodcast()) {
                Log.d("FeedLocal::Podcast", ((NavigationModel) generic).getTitle());
            }

            for (GenericModel generic : feeds.getListNavigationNews()) {
                Log.d("FeedLocal::News", ((NavigationModel) generic).getTitle());
            }

            for (GenericModel generic : feeds.getListNavigationVideo()) {
                // Video items are logged under the "Youtube" tag.
                Log.d("FeedLocal::Youtube", ((NavigationModel) generic).getTitle());
            }

            for (GenericModel generic : feeds.getListNavigationRadio()) {
                Log.d("FeedLocal::Radio", ((NavigationModel) generic).getTitle());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

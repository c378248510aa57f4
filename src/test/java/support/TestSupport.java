package support;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps static fields between the tests of one run: the DAO and controller singletons would
 * keep the previous test's database and context, and EventBus its subscribers. Each test calls
 * {@link #reset()} first.
 */
public final class TestSupport {

    private static final String[] SINGLETONS = {
            "app.dao.NavigationDAO", "app.dao.PropertiesDAO", "app.dao.DashboardDAO",
            "app.resource.ApplicationLoaderFileFeeds", "app.view.DashboardController", "app.view.NavigationController",
            "api.dao.CloudDAO", "api.controller.DownloadController", "api.controller.FeedController",
            "api.handler.ExoPlayerHandler", "leus.dev.app.activity.PodstoreActivity",
            "org.greenrobot.eventbus.EventBus"};

    private TestSupport() {
    }

    /** Nulls every static, non-final field of the singleton classes that holds an instance of its class. */
    public static void reset() {
        for (String name : SINGLETONS) {
            try {
                Class<?> type = Class.forName(name);
                for (Field field : type.getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                            && field.getType().isAssignableFrom(type)) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException e) {
                // not in the build yet
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

package support;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import api.player.PlayerControllerService;
import app.dao.PropertiesDAO;
import app.model.PropertiesModel;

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
                    // A static field of a wider type, such as Object or an interface the class
                    // implements, also passes this test and is nulled.
                    if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()
                            && field.getType().isAssignableFrom(type)) {
                        // The instance fields are usually private.
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException e) {
                // not in the build yet
            } catch (IllegalAccessException e) {
                // A field that cannot be set after setAccessible stops the test instead of leaving
                // the old instance in place.
                throw new IllegalStateException(e);
            }
        }
    }

    /** The main screen's bind to the player service reaches this service, as the system would hand it. */
    public static PlayerControllerService bindPlayerService(Application app) {
        // create() runs the service's onCreate before its binder is taken.
        PlayerControllerService service = Robolectric.buildService(PlayerControllerService.class).create().get();
        // Any bindService to this component name from now on gets this binder, as if the system
        // had connected it.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PlayerControllerService.class), service.onBind(null));
        return service;
    }

    /** Switches off the feed update at start, which would reach the hosts of the bundled list. */
    public static void withoutStartUpdate(Context app) {
        PropertiesModel update = PropertiesDAO.getInstance(app).selectStartUpdateFeed();
        update.setValue(false);
        // Written back to the database, because the main screen reads the property from there when
        // it starts.
        PropertiesDAO.getInstance(app).update(update);
    }
}

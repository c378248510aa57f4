package app.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import api.messages.MessageEvent;
import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.DashboardController;
import leus.dev.app.activity.R;
import support.Menus;
import support.TestSupport;

/** The item screen, opened as the episode menu's Info opens it. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private Activity host;
    private DashboardModel newest, middle, video;

    @Before
    public void setUp() {
        TestSupport.reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationModel channel = Menus.channel(host, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        video = Menus.episode(host, channel, "A video", "https://www.youtube.com/watch?v=abc", 1000L);
        middle = Menus.episode(host, channel, "Middle", "http://127.0.0.1:9/middle.mp3", 2000L);
        newest = Menus.episode(host, channel, "Newest", "http://127.0.0.1:9/newest.mp3", 3000L);
        DashboardController.getInstance().initList(host, channel.getId());
        DashboardController.getInstance().loadList(host, channel.getId(), false);
    }

    private ActivityController<InfoActivity> open(DashboardModel episode) {
        DashboardDialog.info(episode, host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(InfoActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheItemAndNextMovesToTheFollowingOne() {
        InfoActivity info = open(newest).get();
        assertEquals("Newest", text(info, R.id.info_title_full));
        assertEquals("Channel", text(info, R.id.info_subtitle_full));
        assertTrue(text(info, R.id.info_text_full).contains("About Newest"));

        info.findViewById(R.id.info_next).performClick();
        assertEquals("Middle", text(info, R.id.info_title_full));
        info.findViewById(R.id.info_back).performClick();
        assertEquals("Newest", text(info, R.id.info_title_full));
    }

    @Test
    public void checkTogglesTheReadMarkAndStoresIt() {
        InfoActivity info = open(middle).get();
        info.findViewById(R.id.info_check).performClick();
        assertTrue(Menus.stored(host, middle.getId()).isChecked());
        info.findViewById(R.id.info_check).performClick();
        assertFalse(Menus.stored(host, middle.getId()).isChecked());
    }

    @Test
    public void playOpensAVideoInTheViewerAndShareOffersTheShareMenu() {
        InfoActivity info = open(video).get();
        info.findViewById(R.id.info_audio).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.youtube.com/watch?v=abc", view.getDataString());
        assertTrue(view.getBooleanExtra("force_fullscreen", false));

        info.findViewById(R.id.info_share).performClick();
        Menus.tap("Share podcast");
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(info).getNextStartedActivity().getAction());
    }

    @Test
    public void itRedrawsOnDashboardReloadWhileOpenAndStopsListeningWhenClosed() {
        ActivityController<InfoActivity> controller = open(newest);
        InfoActivity info = controller.get();
        ImageView image = info.findViewById(R.id.info_image_full);
        Drawable before = image.getDrawable();

        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.DASHBOARD_RELOAD, -1, 0L));
        ShadowLooper.idleMainLooper();
        assertNotSame(before, image.getDrawable());

        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(info));
    }

    @Test
    public void withoutAnIdItClosesAtOnce() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(host, InfoActivity.class).putExtra("other", 1)).setup().get();
        assertTrue(info.isFinishing());
    }
}

/*
 * Opens InfoActivity the way the episode menu's Info entry does. DashboardDialog.info starts an
 * intent from the main screen, and the test builds the activity from that intent. The fixtures are
 * one channel and three episodes dated 1000, 2000 and 3000. Next and Back move between them in
 * date order, newest first. The tests cover the stored read mark, starting the shared
 * PlayerHandler or an external video view, and setting playback speed. They also check redrawing
 * on a dashboard reload event and the release of the event bus and speech engine on destroy. The
 * last test checks that Play does nothing once PodstoreActivity's static instance is null.
 */
package app.info;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.widget.*;
import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;
import api.handler.PlayerHandler;
import api.messages.MessageEvent;
import app.dialog.DashboardDialog;
import app.model.*;
import app.view.DashboardController;
import leus.dev.app.activity.*;
import api.player.PlayerRig;
import support.*;

/** The item screen, opened as the episode menu's Info opens it. */
@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

    private Activity host;
    /**
     * The dates 3000, 2000 and 1000 set the order newest, middle, video that the Next and Back
     * tests rely on.
     */
    private DashboardModel newest, middle, video;
    private LocalServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        Context app = RuntimeEnvironment.getApplication();
        NavigationModel channel = Menus.channel(app, "Channel", "http://127.0.0.1:9/feed.xml", "podcast", NavigationType.GROUP_PODCAST.code);
        video = Menus.episode(app, channel, "A video", "https://www.youtube.com/watch?v=abc", 1000L);
        // Only the middle episode's media URL reaches a live server, because the player must
        // actually load it. The other URLs use port 9 on 127.0.0.1.
        server = new LocalServer().put("/middle.mp3", "audio/wav", PlayerRig.wav(3));
        middle = Menus.episode(app, channel, "Middle", server.url("/middle.mp3"), 2000L);
        newest = Menus.episode(app, channel, "Newest", "http://127.0.0.1:9/newest.mp3", 3000L);
        host = Menus.startMain();
        // Opens the channel in the main screen, so the dashboard list holds its episodes when the
        // info screen is opened.
        Menus.open(host, "Channel");
    }

    /**
     * Takes the intent the dialog started and builds the activity from it, so the activity
     * receives exactly the extras the menu would pass.
     */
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

        // Next goes from Newest to the next older item, Middle, and Back returns to Newest.
        info.findViewById(R.id.info_next).performClick();
        assertEquals("Middle", text(info, R.id.info_title_full));
        info.findViewById(R.id.info_back).performClick();
        assertEquals("Newest", text(info, R.id.info_title_full));
    }

    @Test
    public void checkTogglesTheReadMarkAndStoresIt() {
        InfoActivity info = open(middle).get();
        info.findViewById(R.id.info_check).performClick();
        // Menus.stored reads the episode back from storage, so each click must persist the mark,
        // not only change the screen.
        assertTrue(Menus.stored(host, middle.getId()).isChecked());
        info.findViewById(R.id.info_check).performClick();
        assertFalse(Menus.stored(host, middle.getId()).isChecked());
    }

    @Test
    public void playStartsThePlayerOrTheVideoViewerAndTheSpeedListSetsTheSpeed() {
        InfoActivity info = open(middle).get();
        info.findViewById(R.id.info_audio).performClick();
        Intent player = shadowOf(info).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("START", player.getStringExtra("ACTION"));
        // Starting playback also makes this episode the dashboard's selected item.
        assertEquals(middle.getId(), DashboardController.getInstance().getDashboardModelSelected().getId());
        // the player screen starts it; the speed list then sets its speed
        PlayerHandler handler = PodstoreActivity.getInstance().gePlayerControllerService().getPlayerHandler();
        assertEquals(server.url("/middle.mp3"), handler.getUrl());
        handler.play();
        // Advancing the looper one second lets the player's posted start work run before the speed
        // is changed.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        DashboardDialog.showSpeed(info);
        Menus.tap("2.0x");
        assertEquals(2.0f, handler.getSpeed(), 0.01f);

        // From Middle, Next reaches the older YouTube item. Its Play starts a view intent with the
        // page URL and the force_fullscreen extra, not the audio player.
        info.findViewById(R.id.info_next).performClick();
        info.findViewById(R.id.info_audio).performClick();
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals("https://www.youtube.com/watch?v=abc", view.getDataString());
        assertTrue(view.getBooleanExtra("force_fullscreen", false));

    }

    @Test
    public void itRedrawsOnDashboardReloadWhileOpenAndStopsListeningWhenClosed() {
        ActivityController<InfoActivity> controller = open(newest);
        InfoActivity info = controller.get();
        ImageView image = info.findViewById(R.id.info_image_full);
        Drawable before = image.getDrawable();

        // A reload with id -1 must replace the image drawable. assertNotSame compares object
        // identity, so any new drawable passes.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.DASHBOARD_RELOAD, -1, 0L));
        ShadowLooper.idleMainLooper();
        assertNotSame(before, image.getDrawable());

        // Driving the lifecycle to destroy must unregister the activity from EventBus and shut
        // down its TextToSpeech.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(info));
        assertTrue("the speech engine is let go", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void playDoesNothingWhenTheMainScreenAndItsPlayerAreGone() {
        InfoActivity info = open(middle).get();
        // Clears PodstoreActivity's static instance through reflection, so the player service it
        // holds can no longer be reached.
        ReflectionHelpers.setStaticField(PodstoreActivity.class, "instance", null);
        info.findViewById(R.id.info_audio).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
    }
}

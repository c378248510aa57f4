package leus.dev.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.messages.MessageEvent;
import api.player.PlayerRig;
import app.adapter.DashboardInboxAdapterRecycler;
import app.model.DashboardModel;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The full player as the user reaches it from the episode list and works its buttons. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerRig.ClockAudioTrack.class)
public class PlayerActivityTest {

    private PlayerRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new PlayerRig(90, 90, 90);
    }

    @After
    public void tearDown() {
        rig.close();
    }

    /** Shows the channel on the main screen and taps the row of the episode. */
    private ActivityController<PlayerActivity> tapEpisode(PodstoreActivity main, DashboardModel episode) {
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.NAVIGATION_CLICK, rig.channel.getId(), 0));
        rig.idle(0);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.podstore_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder instanceof DashboardInboxAdapterRecycler.ViewHolder
                    && ((DashboardInboxAdapterRecycler.ViewHolder) holder).getId() == episode.getId()) {
                ((DashboardInboxAdapterRecycler.ViewHolder) holder).viewForeground.performClick();
                return rig.startNext(PlayerActivity.class);
            }
        }
        throw new AssertionError("no row for " + episode.getTitle());
    }

    private static String text(PlayerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnEpisodeOpensTheFullPlayerAndPlaysIt() {
        PodstoreActivity main = rig.startMain();
        DashboardModel episode = rig.episodes.get(1);
        PlayerActivity player = tapEpisode(main, episode).get();

        assertTrue(rig.idleUntil(10000, () -> rig.handler().isPlay()));
        rig.idle(2000);
        assertEquals("Episode 1", text(player, R.id.dashboard_title_player_full));
        assertTrue(text(player, R.id.info_subtitle_full).startsWith("STREAM - SPEED: 1.0x"));
        String before = text(player, R.id.dashboard_time_full);
        rig.idle(3000);
        String after = text(player, R.id.dashboard_time_full);
        System.out.println("time " + before + " -> " + after + " max " + text(player, R.id.dashboard_duration_full));
        assertNotEquals("00:00:00", before);
        assertNotEquals(before, after);
        assertEquals(episode.getMediaStream(), rig.handler().getUrl());
    }
}

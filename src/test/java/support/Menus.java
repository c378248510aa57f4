/*
 * Test helpers that build stored fixtures and drive the main screen as a user would. channel and
 * episode insert rows through the DAOs and write the returned ids back into the models, so a
 * channel must be created before its episodes. startMain prepares the database and the player
 * binding and then brings up the main screen. The press and dialog helpers act on that screen and
 * on the AlertDialog shown last, and they idle the main looper after each action so that posted
 * work has run before a test checks anything. Events records MessageEvents from the default
 * EventBus as "type(id)" strings.
 */
package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import api.messages.MessageEvent;
import app.adapter.DashboardInboxAdapterRecycler;
import app.dao.*;
import app.model.*;
import app.view.NavigationController;
import leus.dev.app.activity.*;

/** What the menu tests share: stored channels and episodes, the main screen, tapping dialogs, bus events. */
public final class Menus {

    public static NavigationModel channel(Context context, String title, String url, String type, int code) {
        NavigationModel channel = new NavigationModel();
        channel.setTitle(title);
        channel.setUrl(url);
        channel.setType(type);
        channel.setCode(code);
        // The DAO returns a long id, which is narrowed to int because the model stores an int.
        channel.setId((int) NavigationDAO.getInstance(context).insert(channel));
        return channel;
    }

    public static DashboardModel episode(Context context, NavigationModel channel, String title, String stream, long date) {
        DashboardModel episode = new DashboardModel();
        episode.setTitle(title);
        episode.setMediaStream(stream);
        episode.setUrl(stream);
        episode.setContent("<p>About " + title + ", a long enough text.</p>");
        // Takes its id and code from the channel, so the channel must come from channel(), which
        // holds the stored id.
        episode.setIdNavigation(channel.getId());
        episode.setCode(channel.getCode());
        episode.setStatusPlay(DashboardModel.StatusPosition.CURRENT_00);
        episode.setDateUpdate(new Date(date));
        episode.setId((int) DashboardDAO.getInstance(context).insert(episode));
        return episode;
    }

    public static DashboardModel stored(Context context, int id) {
        return (DashboardModel) DashboardDAO.getInstance(context).select(id);
    }

    public static PodstoreActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        // These three steps come before the activity is built: the start update is switched off so
        // no feed host is reached, the drawer list is loaded, and the player bind is set to be
        // answered.
        TestSupport.withoutStartUpdate(app);
        NavigationController.initList(app);
        TestSupport.bindPlayerService(app);
        // setup() takes the activity through create, start and resume and makes it visible; idling
        // afterwards runs the work those steps posted.
        PodstoreActivity main = Robolectric.buildActivity(PodstoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static int index(ListView drawer, String title) {
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Stored titles are trimmed before the comparison, and no match gives -1.
            if (((NavigationModel) drawer.getAdapter().getItem(i)).getTitle().trim().equals(title)) return i;
        }
        return -1;
    }

    public static View row(Activity main, String title) {
        ListView drawer = main.findViewById(R.id.podstore_drawer);
        int i = index(drawer, title);
        // Builds a new row view from the adapter instead of returning the one on screen.
        return i < 0 ? null : drawer.getAdapter().getView(i, null, drawer);
    }

    public static void longPress(Activity main, String title) {
        press(main, title, true);
    }

    public static void open(Activity main, String title) {
        press(main, title, false);
    }

    private static void press(Activity main, String title, boolean longPress) {
        ListView drawer = main.findViewById(R.id.podstore_drawer);
        int i = index(drawer, title);
        if (longPress) drawer.getOnItemLongClickListener().onItemLongClick(drawer, row(main, title), i, i);
        else drawer.performItemClick(row(main, title), i, i);
        ShadowLooper.idleMainLooper();
    }

    public static View listRow(Activity main, int episodeId) {
        RecyclerView list = main.findViewById(R.id.podstore_list);
        // RecyclerView creates its child rows only once it is measured and laid out. At 480 by
        // 1600 pixels, rows that fall below that height are not created, and the method returns
        // null for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((DashboardInboxAdapterRecycler.ViewHolder) list.getChildViewHolder(row)).getId() == episodeId) return row;
        }
        return null;
    }

    public static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static List<String> items() {
        List<String> labels = new ArrayList<>();
        for (CharSequence item : shadowOf(latest()).getItems()) labels.add(item.toString());
        return labels;
    }

    public static void tap(String label) {
        int index = items().indexOf(label);
        // Fails and lists the labels on offer when the label is missing.
        assertTrue(label + " not in " + items(), index >= 0);
        shadowOf(latest()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    public static void fill(String first, String second) {
        ((EditText) latest().findViewById(R.id.dialog_edittext1)).setText(first);
        if (second != null) ((EditText) latest().findViewById(R.id.dialog_edittext2)).setText(second);
        confirm();
    }

    public static void confirm() {
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static Events record() {
        Events events = new Events();
        // Registers on the default bus, whose instance TestSupport.reset drops, so a recorder made
        // before reset is not on the bus that EventBus.getDefault() returns afterwards.
        EventBus.getDefault().register(events);
        return events;
    }

    public static class Events {
        public final List<String> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            // Kept as type(id), the same text that has() builds to look an event up.
            seen.add(event.type + "(" + event.id + ")");
        }

        public boolean has(MessageEvent.EventType type, int id) {
            return seen.contains(type + "(" + id + ")");
        }
    }
}

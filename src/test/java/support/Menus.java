package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import api.messages.MessageEvent;
import app.dao.DashboardDAO;
import api.player.PlayerControllerService;
import app.adapter.DashboardInboxAdapterRecycler;
import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.PropertiesModel;
import app.view.NavigationController;
import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;

/** What the menu tests share: stored channels and episodes, tapping list dialogs, and the bus events seen. */
public final class Menus {

    private Menus() {
    }

    public static NavigationModel channel(Context context, String title, String url, String type, int code) {
        NavigationModel channel = new NavigationModel();
        channel.setTitle(title);
        channel.setUrl(url);
        channel.setType(type);
        channel.setCode(code);
        channel.setId((int) NavigationDAO.getInstance(context).insert(channel));
        return channel;
    }

    public static DashboardModel episode(Context context, NavigationModel channel, String title, String stream, long date) {
        DashboardModel episode = new DashboardModel();
        episode.setTitle(title);
        episode.setMediaStream(stream);
        episode.setUrl(stream);
        episode.setContent("<p>About " + title + ", a long enough text.</p>");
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

    /**
     * Starts the main screen as the launcher path leaves it (navigation list loaded, player service bound), without
     * the start-up feed update, which would reach the hosts of the bundled list.
     */
    public static PodstoreActivity startMain() {
        Application app = RuntimeEnvironment.getApplication();
        PropertiesModel update = PropertiesDAO.getInstance(app).selectStartUpdateFeed();
        update.setValue(false);
        PropertiesDAO.getInstance(app).update(update);
        NavigationController.initList(app);
        PlayerControllerService service = Robolectric.buildService(PlayerControllerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerControllerService.class),
                service.onBind(new Intent(app, PlayerControllerService.class)));
        PodstoreActivity main = Robolectric.buildActivity(PodstoreActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    public static ListView drawer(Activity main) {
        return main.findViewById(R.id.podstore_drawer);
    }

    private static int index(Activity main, String title) {
        ListView drawer = drawer(main);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((NavigationModel) drawer.getAdapter().getItem(i)).getTitle().trim().equals(title)) return i;
        }
        return -1;
    }

    /** The drawer row of the entry with this title, or null when the drawer does not list it. */
    public static View row(Activity main, String title) {
        int i = index(main, title);
        return i < 0 ? null : drawer(main).getAdapter().getView(i, null, drawer(main));
    }

    /** Long-presses the drawer row of the entry with this title. */
    public static void longPress(Activity main, String title) {
        int i = index(main, title);
        assertTrue(title + " not in the drawer", i >= 0);
        drawer(main).getOnItemLongClickListener().onItemLongClick(drawer(main), row(main, title), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the drawer row of the entry with this title, as the user opens it. */
    public static void open(Activity main, String title) {
        int i = index(main, title);
        assertTrue(title + " not in the drawer", i >= 0);
        drawer(main).performItemClick(row(main, title), i, i);
        ShadowLooper.idleMainLooper();
    }

    /** The episode list row showing this episode, laid out as on screen. */
    public static View listRow(Activity main, int episodeId) {
        RecyclerView list = main.findViewById(R.id.podstore_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((DashboardInboxAdapterRecycler.ViewHolder) list.getChildViewHolder(list.getChildAt(i))).getId() == episodeId) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    public static AlertDialog latest() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The title of the dialog on screen. */
    public static String shadowTitle() {
        return shadowOf(latest()).getTitle().toString();
    }

    /** The labels of the list dialog on screen. */
    public static List<String> items() {
        List<String> labels = new ArrayList<>();
        for (CharSequence item : shadowOf(latest()).getItems()) labels.add(item.toString());
        return labels;
    }

    /** Taps the item with this label in the list dialog on screen. */
    public static void tap(String label) {
        int index = items().indexOf(label);
        assertTrue(label + " not in " + items(), index >= 0);
        shadowOf(latest()).clickOnItem(index);
        ShadowLooper.idleMainLooper();
    }

    /** Types into the edit dialog on screen and presses its positive button. */
    public static void fill(String first, String second) {
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.dialog_edittext1)).setText(first);
        if (second != null) ((EditText) dialog.findViewById(R.id.dialog_edittext2)).setText(second);
        confirm();
    }

    public static void confirm() {
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static Events record() {
        Events events = new Events();
        EventBus.getDefault().register(events);
        return events;
    }

    /** Every MessageEvent posted while registered. */
    public static class Events {
        public final List<MessageEvent> seen = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            seen.add(event);
        }

        public boolean has(MessageEvent.EventType type, int id) {
            for (MessageEvent event : seen) if (event.type == type && event.id == id) return true;
            return false;
        }

        public String toString() {
            List<String> list = new ArrayList<>();
            for (MessageEvent event : seen) list.add(event.type + "(" + event.id + ")");
            return Arrays.toString(list.toArray());
        }
    }
}

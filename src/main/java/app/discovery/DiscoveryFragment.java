/*
 * Provides the same podcast discovery list as a fragment inside a host activity that holds its
 * list, spinner, swipe layout and progress views. After the activity is created it wires up the
 * list, swipe-to-refresh and the country spinner, and each reload runs the store fetch on a
 * LongThread. reloadListController builds row models in the background, marking a row subscribed
 * when its feed URL is a key of the feed map. The models are then posted to the main thread and
 * placed into the controller the adapter reads. A confirm dialog adds a channel after resolving
 * its feed, or deletes the entry found by feed URL.
 */
package app.discovery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.messages.MessageEvent;
import api.model.GenericModel;
import api.model.SimpleModel;
import api.utils.LongThread;

import app.adapter.SimpleAdapter;
import app.dialog.DashboardDialog;
import app.dialog.NavigationDialog;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.NavigationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class DiscoveryFragment extends Fragment {

    private AbsListView discoveryList;
    private SimpleAdapter discoveryAdapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Store country for each fetch. It starts as "br" and changes only through the spinner,
     * because no stored code is read here.
     */
    private String country = "br";
    /**
     * Backs the adapter's rows. It is replaced on the main thread by loadList calls posted from
     * reloadListController.
     */
    private final SimpleController controller = new SimpleController();

    public DiscoveryFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, so the fragment manager can add it to the
        // container.
        return inflater.inflate(R.layout.discovery_content_podstore, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("[ChannelListFragment]", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Views are found through the host activity, so these calls must wait until the activity
        // and this fragment's view exist, which is the case at this callback. As in the activity,
        // a failing step skips the steps after it.
        try {
            loadList();
            loadSwipe();
            loadSpinner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSpinner() {
        final Spinner spinner = (Spinner) getActivity().findViewById(R.id.discovery_spinner);
        // The spinner is filled from the current country, which is always "br" when
        // onActivityCreated runs.
        ArrayAdapter<ItunesUtils.Country> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), R.layout.spinner_item, ItunesUtils.getListCountry(country));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ItunesUtils.Country pais = (ItunesUtils.Country) spinner.getSelectedItem();
                country = pais.getCode();
                reloadListView();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadSwipe() {
        swipeLayout = (SwipeRefreshLayout) getActivity().findViewById(
                R.id.swipe_container_discovery);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe indicator is turned off at once, and the reload shows the progress
                // layout instead.
                swipeLayout.setRefreshing(false);

                reloadListView();
            }
        });
    }

    private void loadList() {
        controller.load();
        // The adapter is built over the controller's list after load, and notifyList refreshes it
        // once reloads replace that content.
        discoveryAdapter = new SimpleAdapter(getActivity(), controller.getList()) {
            @Override
            public void onClickSimpleAdapter(int position) {
                SimpleModel model = (SimpleModel) controller.get(position);
                dialogSaveOrDelete(model);
            }
        };
        discoveryList = (AbsListView) getActivity().findViewById(R.id.discovery_list);
        discoveryList.setAdapter(discoveryAdapter);
        //itemClick
        discoveryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                SimpleModel simpleModel = (SimpleModel)
                        controller.get(view.getId());
                ItunesUtils.ChannelItunes channel = (ItunesUtils.ChannelItunes)simpleModel.getObject();
                String title = channel.getArtistName();
                String urlWeb = channel.getCollectionViewUrl();
                String urlFeed = channel.getFeedUrl();
                DashboardDialog.shareWeb(title, urlWeb, urlFeed, getActivity());
            }
        });
        //onItemLongClick
        discoveryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleModel simpleModel = (SimpleModel)
                        controller.get(view.getId());
                dialogSaveOrDelete(simpleModel);
                ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetChanged();
                return true;
            }
        });
        // Nested scrolling is only available from API 21, and lets the list take part in its
        // parent's nested scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            discoveryList.setNestedScrollingEnabled(true);
        }
        reloadListView();
    }

    private void dialogSaveOrDelete(SimpleModel model) {
        final ItunesUtils.ChannelItunes channel =
                (ItunesUtils.ChannelItunes)model.getObject();
        final String name = channel.getArtistName();
        final String url = channel.getFeedUrl();
        if (model.isStatus()) {
            // The entry to remove is looked up by feed URL in the feed map, the same key
            // reloadListController used to mark the row.
            final NavigationModel group =
                    NavigationController.getInstance().getMapFeed().get(url);
            // Without a matching entry no dialog is shown, so a long press on such a row does
            // nothing visible.
            if (group != null) {
                new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.remove_channel))
                        .setMessage(name)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                NavigationDialog.delete(group, getActivity(), true);
                                model.setStatus(false);
                                ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null).show();
            }
        } else {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.add_channel))
                    .setMessage(name)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The progress dialog cannot be cancelled, so the user waits until the
                            // background lookup returns.
                            final ProgressDialog pDialog = new ProgressDialog(getActivity());
                            pDialog.setTitle(getString(R.string.loading) + "...");
                            pDialog.setMessage(getString(R.string.wait) + ".");
                            pDialog.setCancelable(false);
                            pDialog.show();
                            // The feed detail lookup runs off the UI thread while the progress
                            // dialog shows; the channel is saved once it is back, if the screen
                            // still is.
                            new LongThread() {
                                ItunesUtils.ChannelItunes channel2;
                                @Override
                                protected String doInBackground(Void... params) {
                                    // This add path always resolves the channel's code through a
                                    // feed detail lookup before saving, and stores the result in
                                    // channel2 for onPostExecute.
                                    channel2 = ItunesUtils.parseHashMapInChannelItunes(
                                            ItunesUtils.getFeedDetail(channel.getCode()));
                                    return null;
                                }
                                @Override
                                protected void onPostExecute(String result) {
                                    // When the fragment is no longer attached, getActivity is null
                                    // and nothing is saved.
                                    if (getActivity() == null) return;
                                    Log.d("ItunesUtils Feed", "" + channel2.getFeedUrl());
                                    // The channel is saved under its artist name with the resolved
                                    // feed URL as a podcast group.
                                    NavigationDialog.save(getActivity(), name, channel2.getFeedUrl(), true,
                                            NavigationType.GROUP_PODCAST.code);
                                    pDialog.dismiss();
                                    model.setStatus(true);
                                    notifyList();
                                }
                            }.execute();
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    public void reloadListView(final String... vars) {
        // As in the activity, the arguments are handed on as given: with none the top chart is
        // fetched.
        final View layoutProgress = getActivity()
                .findViewById(R.id.layoutProgressDiscovery);
        // A background task replaces the activity's fixed delay. The progress view is shown before
        // the fetch and hidden once it ends.
        new LongThread(){
            @Override
            protected void onPreExecute() {
                layoutProgress.setVisibility(View.VISIBLE);
            }
            @Override
            protected String doInBackground(Void... params) {
                // reloadListController runs off the main thread here and itself posts the new rows
                // to the main thread.
                reloadListController(vars);
                return null;
            }
            @Override
            protected void onPostExecute(String result) {
                layoutProgress.setVisibility(View.GONE);
                // Hides the progress layout, then refreshes the list from the controller.
                notifyList();
            }
        }.execute();
    }

    public void reloadListController(final String... vars) {
        try {
            HashMap<String, NavigationModel> feeds = NavigationController.getInstance().getMapFeed();
            // The rows are built here, off the UI thread, and handed to the controller (the list
            // the adapter reads) on the UI thread, just before onPostExecute notifies it.
            final List<GenericModel> models = new ArrayList<>();
            List<ItunesUtils.ChannelItunes> list = new ArrayList<>();
            if (vars == null || vars.length == 0) {
                list.addAll(DiscoveryHandler.getItunesPodcastTop(country));
            } else {
                list.addAll(DiscoveryHandler.getItunesPodcastSearch(country, vars[0]));
            }
            int id = 0;
            for (ItunesUtils.ChannelItunes channel : list) {
                SimpleModel model = new SimpleModel();
                model.setId(id);
                model.setTitle(channel.getArtistName());
                model.setSubtitle(channel.getCollectionName());
                model.setDate(channel.getReleaseDate());
                model.setData(channel.getFeedUrl());
                // The fragment uses the 60-pixel artwork for each row image.
                model.setImage(channel.getArtworkUrl60());
                model.setObject(channel);
                boolean status = false;
                // Unlike the activity, status here is matched by feed URL against the map keyed by
                // feed, the same key dialogSaveOrDelete uses to find the group to remove. A top
                // list entry has no feed URL, nor have the drawer's groups: no match there.
                if (channel.getFeedUrl() != null && feeds.containsKey(channel.getFeedUrl())) {
                    status = true;
                }
                model.setStatus(status);
                models.add(model);
                id++;
            }
            // Handing the models over on the main looper means the adapter's backing list is only
            // changed on the UI thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() { @Override public void run() {
                controller.loadList(models);
            }});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the adapter first that its data is invalid, then that it changed, so the list redraws
     * from the controller's current rows.
     */
    public void notifyList() {
        ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetInvalidated();
        ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetChanged();
    }

    private static void notifyBus(MessageEvent.EventType event, int id) {
        // Posts the event type and entry id, with 0L as the third value, and logs it at error
        // level.
        EventBus.getDefault().post(
                new MessageEvent(event, id, 0L));
        Log.e("EventBus DashboardDlg", event.name() + " id = " + id);
    }

}

/*
 * Shows a podcast discovery screen: a list of top-chart or search results for one store country,
 * which the user can subscribe to or unsubscribe from. onCreate builds the toolbar, the list,
 * swipe-to-refresh and a country spinner, in that order. Every reload goes through reloadListView,
 * which sets the subtitle and, one second later, calls reloadListController. That method refills
 * the shared discoveryController and marks each row as subscribed when its artist name is already
 * a navigation entry. Taps and long presses lead to sharing or to a confirm dialog that saves or
 * deletes the channel and posts an EventBus message.
 */
package app.discovery;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.messages.MessageEvent;
import api.model.GenericModel;
import api.model.SimpleModel;
import api.utils.LongThread;
import api.xml.Theme;

import app.adapter.SimpleAdapter;
import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.dialog.DashboardDialog;
import app.dialog.LoadingDialog;
import app.dialog.NavigationDialog;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.resource.ApplicationLoaderFileFeeds;
import app.view.NavigationController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class DiscoveryActivity extends AppCompatActivity {

    private AbsListView discoveryList;
    private SimpleAdapter discoveryAdapter;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Two-letter store code used for every fetch and upper-cased in the subtitle. It keeps "br"
     * unless a stored code or a spinner choice replaces it.
     */
    private String country = "br";
    /**
     * Holds the rows the adapter shows. Click handlers read it by index, and reloadListController
     * clears and refills it on each reload.
     */
    final SimpleController discoveryController = new SimpleController();
    /**
     * Kept in a field so the submit listener can collapse the search view after a query.
     */
    SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discovery_app_bar_podstore);
        // The store country chosen on the country screen, when one is stored.
        String countryCode = PropertiesDAO.getInstance(this).selectCountryCode().getValue();
        if (!countryCode.equalsIgnoreCase("N/D")) {
            country = countryCode;
        }
        // The order matters. reloadListView, reached from loadList, sets the action bar subtitle,
        // so the action bar must exist first. The list adapter must also be set before the
        // spinner's selection can trigger a reload.
        try {
            loadActionbar();
            loadList();
            loadSwipe();
            loadSpinner();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadSpinner() {
        final Spinner spinner = (Spinner) findViewById(R.id.discovery_spinner);
        // The country list is built with the current country, which onCreate has already taken
        // from the stored code by this point.
        ArrayAdapter<ItunesUtils.Country> spinnerArrayAdapter = new ArrayAdapter<>(
                this, R.layout.spinner_item, ItunesUtils.getListCountry(country));
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                ItunesUtils.Country pais = (ItunesUtils.Country) spinner.getSelectedItem();
                // Picking a country replaces the field and reloads the top chart. The reload
                // passes no search term, so an earlier search is dropped.
                country = pais.getCode();
                reloadListView();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadActionbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_36dp);
        // theme runs after the back arrow is set and clears the navigation icon again, so the
        // toolbar ends up with no arrow.
        theme(toolbar);
        // Sets a blank subtitle until the first reload writes the country and list name.
        updateTitleText("");
    }

    private void theme(Toolbar toolbar) {
        Theme theme = ApplicationLoaderFileFeeds.getInstance(this).getTheme();
        String statusString = theme.getStatusbar();
        String textString = theme.getText();
        // Color.parseColor throws IllegalArgumentException on a malformed colour string. That
        // exception reaches onCreate's catch.
        toolbar.setBackgroundColor(Color.parseColor(theme.getColor()));
        toolbar.setTitleTextColor(Color.parseColor(textString));
        // Window status and navigation bar colours can only be set from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(statusString));
            getWindow().setNavigationBarColor(Color.parseColor(theme.getBottomstatusbar()));
        }
        if (theme.isStatusbarlight()) {
            // setSystemUiVisibility replaces all visibility flags with just the light-status-bar
            // flag, which asks for dark status bar icons.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            toolbar.getContext().setTheme(R.style.ToolbarColoredBackArrow);
        } else {
            toolbar.getContext().setTheme(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Dark_ActionBar);
        }
        toolbar.setNavigationIcon(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
    }

    public Spanned getTitleCustom() {
        String colorsecondary =
                ApplicationLoaderFileFeeds.getInstance(this).getTheme().getColorsecondary();
        // The secondary colour goes into the tag as given. For example, "#ff9800" yields PODCASTS
        // in white followed by DISCOVERY in that orange.
        return Html.fromHtml("<font color=#ffffff>PODCASTS </font> <font color="
                + colorsecondary + ">DISCOVERY</font>");
    }

    private void updateTitleText(String value) {
        // For example, "BR / Top 100" becomes a grey subtitle under the fixed two-colour title,
        // which is rebuilt on each call.
        String html = "<font color=#b0bec5>" + value + "</font>";
        getSupportActionBar().setTitle(getTitleCustom());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setSubtitle(Html.fromHtml(html));
    }

    private void loadSwipe() {
        swipeLayout = (SwipeRefreshLayout) findViewById(
                R.id.swipe_container_discovery);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                     @Override
                    public void onRefresh() {
                         // The swipe spinner is hidden at once, because reloadListView shows its
                         // own progress layout instead.
                         swipeLayout.setRefreshing(false);
                         // A swipe always reloads the top chart with no search term.
                         reloadListView();
                     }
         });
    }

    private void loadList() {
        // The controller is loaded before the adapter is built over its list. Each later reload
        // refills that list and notifies this adapter.
        discoveryController.load();
        discoveryAdapter = new SimpleAdapter(this, discoveryController.getList()) {
            @Override
            public void onClickSimpleAdapter(int position) {
                GenericModel model = discoveryController.get(position);
                dialogSaveOrDelete((SimpleModel) model);
            }
        };
        discoveryList = (AbsListView) findViewById(R.id.discovery_list);
        discoveryList.setAdapter(discoveryAdapter);
        //itemClick
        discoveryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id) {
                SimpleModel simpleModel = (SimpleModel)
                        discoveryController.get(view.getId());
                ItunesUtils.ChannelItunes channel = (ItunesUtils.ChannelItunes)simpleModel.getObject();
                String title = channel.getArtistName();
                String urlWeb = channel.getCollectionViewUrl();
                String urlFeed = channel.getFeedUrl();
                // Tapping a row opens sharing with the channel's artist name, store page URL and
                // feed URL.
                DashboardDialog.shareWeb(title, urlWeb, urlFeed, DiscoveryActivity.this);
            }
        });
        //onItemLongClick
        discoveryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleModel simpleModel = (SimpleModel)
                        discoveryController.get(view.getId());
                dialogSaveOrDelete(simpleModel);
                ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetChanged();
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
        reloadListView();
    }

    private void dialogSaveOrDelete(SimpleModel model) {
        final ItunesUtils.ChannelItunes channel =
                (ItunesUtils.ChannelItunes)model.getObject();
        final String name = channel.getArtistName();
        final String url = channel.getFeedUrl();
        // Status is true when reloadListController found the artist name among the navigation
        // entries. In that case removal is offered instead of adding.
        if (model.isStatus()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.remove_channel))
                    .setMessage(name)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The entry is looked up by the artist name, the same key getMapName
                            // uses when rows are marked.
                            NavigationModel group =
                                    NavigationDAO.getInstance(DiscoveryActivity.this).selectByTitle(name);
                            NavigationDialog.delete(group, DiscoveryActivity.this, true);
                            model.setStatus(false);
                            ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetChanged();
                            // The removal event is posted only when an entry with that name was
                            // found.
                            if (group != null) {
                                notifyBus(MessageEvent.EventType.NAVIGATION_REMOVE, group.getId());
                            }
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.add_channel))
                    .setMessage(name)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading dialog stays up until the background lookup returns and
                            // the channel is saved.
                            final LoadingDialog loadingDialog = new LoadingDialog(DiscoveryActivity.this);
                            loadingDialog.start();
                            // A channel with a code is first resolved through a feed detail lookup
                            // to get its feed URL; without a code the listed channel is saved as
                            // is. The lookup runs off the UI thread; the channel is saved once it
                            // is back, and the screen updated if it still is.
                            new LongThread() {
                                ItunesUtils.ChannelItunes channel2;
                                @Override
                                protected String doInBackground(Void... params) {
                                    channel2 = (
                                            channel.getCode() != null ?
                                                    ItunesUtils.parseHashMapInChannelItunes(ItunesUtils.getFeedDetail(channel.getCode())) :
                                                    channel);
                                    return null;
                                }
                                @Override
                                protected void onPostExecute(String result) {
                                    Log.d("ItunesUtils Feed", "" + channel2.getFeedUrl());
                                    // The save happens before the destroyed check. A channel
                                    // confirmed just before the activity closes is therefore still
                                    // stored, and only the UI update is skipped.
                                    NavigationModel group = NavigationDialog.save(DiscoveryActivity.this, name, channel2.getFeedUrl(), true, NavigationType.GROUP_PODCAST.code);
                                    // isDestroyed exists only from API 17. On older devices the UI
                                    // update always runs.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) return;
                                    loadingDialog.stop();
                                    model.setStatus(true);
                                    ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetChanged();
                                    if (group != null) {
                                        // The add event carries the id of the entry that save
                                        // returned, and is skipped when save returns null.
                                        notifyBus(MessageEvent.EventType.NAVIGATION_ADD, group.getId());
                                    }
                                }
                            }.execute();
                        }})
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    public void reloadListView(final String... vars) {
        // Only the first argument counts. reloadListView("news") searches for "news", and
        // reloadListView() or an empty array means the top chart.
        String search = ((vars != null && vars.length > 0) ? vars[0] : null);
        if (search == null) {
            // For example, country "br" with no search gives the subtitle "BR / Top 100", and a
            // search for "tech" gives "BR / tech".
            updateTitleText(country.toUpperCase() + " / Top 100");
        } else {
            updateTitleText(country.toUpperCase() + " / " + search);
        }
        final View layoutProgress = DiscoveryActivity.this
                .findViewById(R.id.layoutProgressDiscovery);
        layoutProgress.setVisibility(View.VISIBLE);
        // The fetch runs on the main thread after a fixed 1000 ms delay. The progress layout stays
        // visible until reloadListController returns.
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() { @Override public void run() {
                    // The arguments are handed on as given, so with none reloadListController
                    // takes the top-chart branch.
                    reloadListController(vars);
                    layoutProgress.setVisibility(View.GONE);
                }}, 1000);
    }

    public void reloadListController(final String... vars) {
        try {
            // The navigation map is keyed by name, so a row counts as subscribed when its artist
            // name matches an existing entry's key.
            HashMap<String, NavigationModel> feeds = NavigationController.getInstance().getMapName();
            // Rows are cleared before the fetch, so each reload replaces the list rather than
            // adding to it.
            discoveryController.clear();
            List<ItunesUtils.ChannelItunes> list = new ArrayList<>();
            if (vars == null || vars.length == 0) {
                list.addAll(DiscoveryHandler.getItunesPodcastTop(country));
            } else {
                list.addAll(DiscoveryHandler.getItunesPodcastSearch(country, vars[0]));
            }
            // Row ids follow the result order from 0, so the third channel returned gets id 2.
            int id = 0;
            for (ItunesUtils.ChannelItunes channel : list) {
                SimpleModel model = new SimpleModel();
                model.setId(id);
                model.setTitle(channel.getArtistName());
                model.setSubtitle(channel.getCollectionName());
                model.setDate(channel.getReleaseDate());
                model.setData(channel.getFeedUrl());
                // This screen shows the 100-pixel artwork. The fragment uses the 60-pixel one.
                model.setImage(channel.getArtworkUrl100());
                model.setObject(channel);
                boolean status = false;
                if (feeds.containsKey(channel.getArtistName())) {
                    status = true;
                }
                model.setStatus(status);
                discoveryController.add(model);
                id++;
            }
            ((BaseAdapter) discoveryList.getAdapter()).notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.discovery, menu);

        // Links the search view to this activity's searchable configuration from the system search
        // service.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_discovery);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(true);
        mSearchView.setQueryHint(getString(R.string.search) + "...");

        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing. The list changes only when a query is submitted.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query becomes the search term for the current country, and the view
                // then collapses back to its icon.
                reloadListView(query);
                mSearchView.onActionViewCollapsed();
                return true;
            }
        };
        mSearchView.setOnQueryTextListener(queryTextListener);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button simply acts as the back button.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static void notifyBus(MessageEvent.EventType event, int id) {
        // The event carries the navigation entry id, with 0L as the third value. It is also logged
        // at error level with the event name and id.
        EventBus.getDefault().post(
                new MessageEvent(event, id, 0L));
        Log.e("EventBus DashboardDlg", event.name() + " id = " + id);
    }

}

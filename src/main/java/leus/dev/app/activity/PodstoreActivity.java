package leus.dev.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.admob.AdmobService;
import api.controller.DownloadController;
import api.controller.FeedController;
import api.folderchoice.FolderChoiceActivity;
import api.messages.MessageEvent;
import api.player.PlayerControllerService;
import api.xml.Theme;

import app.adapter.DashboardInboxAdapterRecycler;
import app.adapter.NavigationAdapter;
import app.calvetia.CalvetiaActivity;
import app.dao.DashboardDAO;
import app.dao.PropertiesDAO;
import app.dialog.NavigationDialog;
import app.discovery.OPMLFragment;
import app.model.DashboardModel;
import app.model.NavigationType;
import app.resource.ApplicationLoaderFileFeeds;
import app.view.DashboardController;
import app.view.DashboardPlayerView;
import app.view.NavigationController;

import com.google.android.gms.ads.InterstitialAd;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen: the navigation drawer, the episode list of the selected entry and the mini player.
 * It starts and binds the player service that the rest of the app reaches through getInstance().
 */
public class PodstoreActivity extends FragmentActivity {

    /**
     * Static so other screens can reach this screen. onDestroy clears it only while it still
     * points at this screen, so a newer screen's reference survives an older one's teardown.
     */
    private static PodstoreActivity instance;

    private PlayerControllerService playerControllerService;

    private final DashboardController dashboardController = DashboardController.getInstance();

    private NavigationAdapter navigationAdapter;

    private DrawerLayout drawerLayout;

    private FastScrollRecyclerView recyclerView;

    private Handler handler1s;

    private Handler handler5s;

    private boolean isActive = false;

    private boolean isResume = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast holds only while the service runs in this process and returns its
            // LocalBinder.
            playerControllerService = ((PlayerControllerService.LocalBinder) binder).getService();
            // Binding finishes after onCreate, so the mini player is reloaded once the service
            // exists.
            dashboardPlayerView.reload();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Set back to null on a crash or kill, so every caller of gePlayerControllerService
            // must check for null.
            playerControllerService = null;
        }
    };

    /**
     * The mini player; interstitials are shown through a main-thread handler as in PlayerActivity.
     */
    private final DashboardPlayerView dashboardPlayerView = new DashboardPlayerView() {
        @Override
        public void showAdmobHandler(final InterstitialAd mInterstitialAd, int delay) {
            // InterstitialAd.show must run on the main thread. The delay is in milliseconds.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            }, delay);
        }
    };

    // Premium purchase through the store's billing; closed with the screen.
    private final AdmobService admobService = new AdmobService();

    /** The live main screen, or null when there is none. */
    public static PodstoreActivity getInstance() {
        return instance;
    }

    /** The bound player service, or null while it is not bound. */
    public PlayerControllerService gePlayerControllerService() {
        return playerControllerService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which Android requires for window features.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_podstore);
        // Set before the lists are shown: row clicks reach the player through getInstance().
        instance = this;

        Intent intent = new Intent(this, PlayerControllerService.class);
        // The service is started as well as bound, so the unbind in onDestroy does not end
        // playback.
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        // Runs after setContentView because it looks up views. Color.parseColor throws on a
        // malformed theme color.
        theme();

        // Started from LanguageActivity the navigation list has not been loaded yet.
        if (NavigationController.getList().isEmpty()) {
            NavigationController.initList(this);
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.podstore_drawer_layout);
        ListView drawer = (ListView) findViewById(R.id.podstore_drawer);
        navigationAdapter = NavigationController.createAdapter(this);
        drawer.setAdapter(navigationAdapter);
        drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The old query would otherwise filter the newly chosen entry's list.
                dashboardController.clearSearch();
                loadNavigation(navigationAdapter.getItem(position).getId());
                drawerLayout.closeDrawers();
            }
        });
        // A long press opens the entry's menu (NavigationDialog), as the settings icon of a section row does.
        drawer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NavigationDialog.showDialog(PodstoreActivity.this, navigationAdapter.getItem(position).getId());
                // Returning true consumes the press, so no click and no navigation follow it.
                return true;
            }
        });
        findViewById(R.id.podstore_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(findViewById(R.id.podstore_drawer));
            }
        });

        // The OPML tool (subscribed podcasts, import and export) opens over the episode list; Back closes it.
        findViewById(R.id.podstore_opml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding to the back stack is what lets Back close the fragment rather than this
                // screen.
                getSupportFragmentManager().beginTransaction().replace(R.id.podstore_content, new OPMLFragment()).addToBackStack(null).commit();
            }
        });
        findViewById(R.id.podstore_folder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PodstoreActivity.this, FolderChoiceActivity.class));
            }
        });
        // The store country used by the discovery screens.
        findViewById(R.id.podstore_country).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PodstoreActivity.this, LanguageActivity.class));
            }
        });
        // The second home screen; its player strip works through this screen's player service.
        findViewById(R.id.podstore_calvetia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PodstoreActivity.this, CalvetiaActivity.class));
            }
        });
        // The store purchase of the premium item; the purchase's result comes back to onActivityResult.
        findViewById(R.id.podstore_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                admobService.showPremium(PodstoreActivity.this);
            }
        });

        recyclerView = (FastScrollRecyclerView) findViewById(R.id.podstore_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows swipe only after this helper is attached. The list has no adapter until
        // loadNavigation below.
        new ItemTouchHelper(swipeCallback).attachToRecyclerView(recyclerView);
        loadSearch();

        dashboardPlayerView.setContext(this);
        dashboardPlayerView.init(dashboardController);
        dashboardPlayerView.loadActionPlayerDashboard(this);
        dashboardPlayerView.loadActionInfoDashboard(this);
        dashboardPlayerView.loadAdmob(this);
        admobService.init(this);

        // Registered only after the list, drawer and mini player exist, because every event
        // handler uses them.
        EventBus.getDefault().register(this);

        // The screen always opens on the inbox.
        loadNavigation(NavigationType.INBOX.code);

        // Resumes the downloads still marked active and, when set, updates every feed.
        DownloadController.getInstance().init(this);
        if (PropertiesDAO.getInstance(this).selectStartUpdateFeed().isValue()) {
            FeedController.getInstance().setFirstSync(true);
            NavigationDialog.updateAll(this);
        }
    }

    private void theme() {
        Theme theme = ApplicationLoaderFileFeeds.getInstance(this).getTheme();
        // Status and navigation bar colors exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(theme.getStatusbar()));
            getWindow().setNavigationBarColor(Color.parseColor(theme.getBottomstatusbar()));
        }
        findViewById(R.id.podstore_toolbar).setBackgroundColor(Color.parseColor(theme.getColor()));
        findViewById(R.id.podstore_list).setBackgroundColor(Color.parseColor(theme.getListcolor()));
        ((TextView) findViewById(R.id.podstore_title)).setTextColor(Color.parseColor(theme.getText()));
        ((TextView) findViewById(R.id.podstore_subtitle)).setTextColor(Color.parseColor(theme.getTextunactive()));
    }

    /**
     * Shows the episodes of a navigation entry (the drawer row, or the id a NAVIGATION_CLICK names).
     */
    private void loadNavigation(int navigationId) {
        // Expanded rows belong to the previous entry, so they are cleared before its list is
        // loaded.
        dashboardController.clearExpand();
        dashboardController.initList(this, navigationId);
        dashboardController.loadList(this, navigationId, NavigationType.isGroupLocal(navigationId));
        // A new adapter is built for every entry, so holders of the old adapter are not reused.
        recyclerView.setAdapter(dashboardController.createAdapter(this));
        navigationAdapter.setItemSelected(navigationId);
        navigationAdapter.notifyDataSetChanged();
        showTitle();
    }

    private void reloadDashboard() {
        // Nothing is selected before the first loadNavigation, so there is nothing to reload.
        if (dashboardController.getNavigationModelSelected() == null) return;
        dashboardController.reloadList(this);
        repaintDashboard();
    }

    private void repaintDashboard() {
        // The adapter is null until an entry has been loaded.
        if (dashboardController.getAdapter() != null) {
            dashboardController.getAdapter().notifyDataSetChanged();
        }
        showTitle();
    }

    private void reloadNavigation() {
        NavigationController.reloadList(this);
        navigationAdapter.notifyDataSetChanged();
    }

    private void showTitle() {
        ((TextView) findViewById(R.id.podstore_title)).setText(dashboardController.getTitle());
        ((TextView) findViewById(R.id.podstore_subtitle)).setText(dashboardController.getCountNews() + " / " + dashboardController.getCount());
    }

    private void loadSearch() {
        SearchView searchView = (SearchView) findViewById(R.id.podstore_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                dashboardController.search(query);
                repaintDashboard();
                // Returning false leaves SearchView's own submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The list filters only on submit, not while the user types.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The full list comes back when the search is closed. Returning false lets the
                // view collapse as usual.
                dashboardController.clearSearch();
                reloadDashboard();
                return false;
            }
        });
    }

    /**
     * Swiping a row right marks it played or unplayed (check icon underneath); swiping it left opens
     * or closes its expanded view (expand icon underneath). Only the row's foreground moves.
     */
    private final ItemTouchHelper.SimpleCallback swipeCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Only inbox rows can swipe. The casts in onSwiped, onChildDraw and clearView depend
            // on this.
            return viewHolder instanceof DashboardInboxAdapterRecycler.ViewHolder ? super.getSwipeDirs(recyclerView, viewHolder) : 0;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Drag directions are 0, so this is never asked to move rows.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            DashboardInboxAdapterRecycler.ViewHolder holder = (DashboardInboxAdapterRecycler.ViewHolder) viewHolder;
            if (direction == ItemTouchHelper.RIGHT) {
                // The row's id must name a loaded model, otherwise this is null.
                DashboardModel dashboardModel = dashboardController.getDashboardModel(holder.getId());
                dashboardModel.setChecked(!dashboardModel.isChecked());
                DashboardDAO.getInstance(PodstoreActivity.this).update(dashboardModel);
                // The list is reloaded first, then every drawer counter, because the played flag
                // changes unread counts in several entries.
                reloadDashboard();
                NavigationController.getInstance().updateNavigationAll(PodstoreActivity.this);
                navigationAdapter.notifyDataSetChanged();
            } else {
                dashboardController.changeExpand(holder.getId(), !holder.isExpand());
                // Rebinding the row brings its foreground back after the swipe. The right swipe
                // gets the same effect from reloadDashboard.
                dashboardController.getAdapter().notifyItemChanged(holder.getAdapterPosition());
            }
        }

        @Override
        public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            View foreground = ((DashboardInboxAdapterRecycler.ViewHolder) viewHolder).viewForeground;
            // Only the foreground is translated, which uncovers the background and its icon.
            getDefaultUIUtil().onDraw(c, recyclerView, foreground, dX, dY, actionState, isCurrentlyActive);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Resets the foreground's translation so a recycled holder is not drawn still shifted.
            getDefaultUIUtil().clearView(((DashboardInboxAdapterRecycler.ViewHolder) viewHolder).viewForeground);
        }
    };

    /**
     * The tree posts these events and nothing else receives them; they reload or repaint the list
     * and the drawer, or refresh the mini player. UPDATE_NOTIFY comes from a worker thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Delivered on the main thread by threadMode MAIN, even when posted from a worker.
        if (event == null) return;

        switch (event.type) {
            case NAVIGATION_CLICK:
                loadNavigation(event.id);
                break;
            case NAVIGATION_ADD:
            case NAVIGATION_RELOAD:
            case PREMIUM_VERSION:
                reloadNavigation();
                break;
            case NAVIGATION_REMOVE:
                reloadNavigation();
                // When the removed entry was the one shown, the screen falls back to the inbox.
                if (dashboardController.getNavigationModelSelected() != null && dashboardController.getNavigationModelSelected().getId() == event.id) {
                    loadNavigation(NavigationType.INBOX.code);
                }
                break;
            case NAVIGATION_COUNTER:
            // A station added to a group carries the group's id: its counter follows.
            case DASHBOARD_ADD:
                NavigationController.getInstance().updateNavigation(this, event.id);
                navigationAdapter.notifyDataSetChanged();
                reloadDashboard();
                break;
            case NAVIGATION_NEWS:
            case NAVIGATION_COUNTER_ALL:
                // Posted as feeds are updated, which stores the channels too (their web address):
                // the drawer's models are read again with their counters.
                reloadNavigation();
                reloadDashboard();
                break;
            case NAVIGATION_REPAINT:
                navigationAdapter.notifyDataSetChanged();
                break;
            case DASHBOARD_RELOAD:
            case DASHBOARD_REMOVE:
                reloadDashboard();
                break;
            case DASHBOARD_REPAINT:
            case DASHBOARD_RELOAD_ITEM:
            case DOWNLOAD_START:
                repaintDashboard();
                break;
            case UPDATE_NOTIFY:
                dashboardPlayerView.updateButtonPlay();
                break;
            case UPDATE_PLAYER:
            case INFOPLAY:
            case ITEM_SELECTED:
                dashboardPlayerView.reload();
                break;
            case ADMOB:
                // Interstitials are shown only while the screen is resumed. Events that arrive
                // while it is paused are dropped.
                if (isResume)
                    dashboardPlayerView.showAdmob(getApplicationContext());
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The timer loops below run only while this is true.
        isActive = true;
        // The mini player's controller acts on player events (track end) from now on, until
        // another screen's player takes over.
        dashboardPlayerView.registerPlayer();
    }

    /**
     * Refreshes the mini player as PlayerActivity refreshes its own: progress every 0.9 s and the
     * time status every 4 s while the screen is started.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        dashboardPlayerView.setContext(this);
        dashboardPlayerView.loadTitle(true);

        // The handler is reused across resumes. Removing its callbacks keeps a pause and resume
        // from starting a second loop.
        if (handler1s == null)
            handler1s = new Handler(Looper.getMainLooper());
        handler1s.removeCallbacksAndMessages(null);
        handler1s.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive && dashboardPlayerView.getPlayerHandler() != null) {
                    dashboardPlayerView.updatePlayerAndInfo();
                    dashboardPlayerView.loadTitle(false);
                }
                // The Downloads list shows the live download models: repaint it for their progress.
                if (isActive && dashboardController.isDownloadGroup()) repaintDashboard();
                // Stops reposting after onStop. The next onResume restarts the loop.
                if (isActive) handler1s.postDelayed(this, 900);
            }
        }, 900);

        if (handler5s == null)
            handler5s = new Handler(Looper.getMainLooper());
        handler5s.removeCallbacksAndMessages(null);
        // First run after 0.9 s, then every 4 s.
        handler5s.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActive && dashboardPlayerView.getPlayerHandler() != null) {
                    dashboardPlayerView.updateTimeStatus();
                }
                if (isActive) handler5s.postDelayed(this, 4000);
            }
        }, 900);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ADMOB events from showing ads while the screen is paused.
        isResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper takes the results of its purchase flow; others go on as usual.
        if (admobService.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Billing closes and the event bus lets go before the service is unbound, so no event
        // reaches a half-torn-down screen.
        admobService.close();
        EventBus.getDefault().unregister(this);
        dashboardPlayerView.unregisterPlayer();
        // The service keeps running after unbinding because onCreate also started it.
        unbindService(serviceConnection);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

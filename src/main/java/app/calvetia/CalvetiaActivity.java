/*
 * Hosts a screen with a toolbar, a search action, a five-tab bottom bar and a small player strip.
 * onCreate puts CalvetiaListFragment into R.id.content, and each newly chosen tab replaces it with
 * a fresh fragment of that tab's kind. A main-looper Handler then runs updateStatus every 900 ms
 * while isActive is true. Each run copies the selected title from DashboardController and sets the
 * play or pause icon from the player handler, which is reached through PodstoreActivity's
 * instance. onDestroy clears isActive, and that ends the loop.
 */
package app.calvetia;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import api.handler.PlayerHandler;
import api.player.PlayerControllerService;

import app.view.DashboardController;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;

import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;

public class CalvetiaActivity extends AppCompatActivity {

    /**
     * Created on the main looper by the first startThreadStatus call and reused after that, so
     * updateStatus always runs on the UI thread.
     */
    private Handler handler1s = null;
    /**
     * Set by startThreadStatus and cleared by onDestroy; the polling runnable reads it before each
     * update and before each re-post.
     */
    private boolean isActive = false;

    private TextView titlePlayer;
    private ImageView buttonPlayPause, buttonShowPlayer;

    SearchView mSearchView;

    /**
     * The fragment most recently passed to changeFragment; fragmentManager is fetched again on
     * each call.
     */
    private Fragment fragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calvetia_activity);

        // changeFragment runs before bottomBar, and bottomBar attaches its tab listener only after
        // selecting the middle tab, so the first content is CalvetiaListFragment rather than a tab
        // fragment.
        actionBar();
        changeFragment(new CalvetiaListFragment());
        bottomBar();
        colorStatusBar(this);
        // player layout
        loadViewStatus();
        // The views found by loadViewStatus must exist before the first tick, because updateStatus
        // uses them without null checks; that tick comes 900 ms after this call.
        startThreadStatus();
    }

    private void actionBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * replace removes whatever fragment sits in R.id.content, and the transaction is not added to
     * the back stack, so Back does not return to an earlier tab.
     */
    private void changeFragment(Fragment mFragment) {
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment = mFragment;
        fragmentTransaction.replace(R.id.content, fragment).commit();
    }

    private void startThreadStatus() {
        isActive = true;
        if (this.handler1s == null) {
            this.handler1s = new Handler(Looper.getMainLooper());
        }

        // The runnable re-posts itself 900 ms after each run, so the first update comes 900 ms
        // after this call; once isActive is false it neither updates nor re-posts, and the chain
        // stops.
        this.handler1s.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (CalvetiaActivity.this.isActive) {
                    updateStatus();
                    CalvetiaActivity.this.handler1s.postDelayed(this, 900L);
                }
            }
        }, 900L);
    }

    public void onDestroy() {
        // Clearing the flag lets a tick that is still queued exit without touching the views.
        isActive = false;
        super.onDestroy();
    }

    // player layout
    private void loadViewStatus() {
        titlePlayer = (TextView) findViewById(R.id.calvetia_statusplayer);
        buttonPlayPause = (ImageView) findViewById(R.id.calvetia_pause_play);
        buttonShowPlayer = (ImageView) findViewById(R.id.calvetia_showplayer);
        // Selecting the title lets it scroll as a marquee when its layout enables that ellipsize
        // mode.
        titlePlayer.setSelected(true);

    }

    private void updateStatus() {
        String title = DashboardController.getInstance().getDashboardModelSelectedTitle();
        // The text is reset only when it differs ignoring case, so an unchanged title is not
        // rewritten every 900 ms; a null title never matches and is set again on every tick.
        if (!titlePlayer.getText().toString().equalsIgnoreCase(title)) {
            titlePlayer.setText(title);
        }


        // With no player handler, the icon keeps whatever it showed last.
        if (getPlayerHandler() != null) {

            if (getPlayerHandler().isPlayOrPrepareToPlay()) {
                buttonPlayPause.setImageResource(R.drawable.ic_pause_circle_outline_white_24dp);
            } else {
                buttonPlayPause.setImageResource(R.drawable.ic_play_circle_outline_white_24dp);
            }
        }

        // A new listener replaces the old one on every tick; it looks the handler up again at
        // click time, so it acts on the player's state at the moment of the click.
        buttonPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getPlayerHandler() != null) {
                    // Playing or preparing means pause; a stopped player starts again with
                    // play(0L); any other state resumes.
                    if (getPlayerHandler().isPlayOrPrepareToPlay()) {

                        getPlayerHandler().pause();
                    } else {
                        if (getPlayerHandler().isStop()) {
                            getPlayerHandler().play(0L);
                        } else {
                            getPlayerHandler().resume();
                        }


                    }
                }

            }
        });
    }


    public PlayerHandler getPlayerHandler() {
        // Returns null when PodstoreActivity has no instance or that instance has no player
        // controller service; the callers here check for null first.
        if (PodstoreActivity.getInstance() != null) {
            PlayerControllerService playerControllerService = PodstoreActivity.getInstance().gePlayerControllerService();
            if (playerControllerService != null) {
                return playerControllerService.getPlayerHandler();
            }
        }
        return null;
    }

    /**
     * Static so any activity can apply it, and it does nothing below Lollipop. The translucent
     * flag is cleared and system bar backgrounds are enabled because setStatusBarColor only takes
     * effect with that flag set.
     */
    public static void colorStatusBar(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_adapter_background));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The light status bar flag draws dark status bar icons
                // over the light background.
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            }

        }

    }

    private void bottomBar() {
        AHBottomNavigation bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);

        // Create items
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_1, R.drawable.ic_forum_black_24dp, R.color.theme_bottombar);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_2, R.drawable.ic_queue_music_black_24dp, R.color.theme_bottombar);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_3, R.drawable.ic_view_quilt_black_24dp, R.color.theme_bottombar);
        AHBottomNavigationItem item4 = new AHBottomNavigationItem(R.string.tab_4, R.drawable.ic_subscriptions_black_24dp, R.color.theme_bottombar);
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(R.string.tab_5, R.drawable.ic_import_export_black_24dp, R.color.theme_bottombar);

        // Add items
        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);
        bottomNavigation.addItem(item4);
        bottomNavigation.addItem(item5);

        // Set colored mode colors
        bottomNavigation.setColoredModeColors(ContextCompat.getColor(this, R.color.theme_bottombar_icons_active),
                ContextCompat.getColor(this, R.color.theme_bottombar_icons_inactive));

        // With five items this is 5 / 2 = 2, the third tab; the tab listener is not attached yet,
        // so this selection swaps no fragment.
        bottomNavigation.setCurrentItem(bottomNavigation.getItemsCount() / 2);
        bottomNavigation.setDefaultBackgroundColor(Color.parseColor("#ffffff"));
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setForceTint(true);

        // Manage titles
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setColored(true);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Selecting the current tab again keeps its fragment instead of rebuilding it.
                if (wasSelected) {
                    return true;
                }

                // Positions follow the order in which the items were added. Each case builds a new
                // fragment, so its list loads again on every switch; with five items, default
                // matches no tab.
                switch (position) {
                    case 0:
                        Toast.makeText(CalvetiaActivity.this, "Chat", Toast.LENGTH_SHORT).show();

                        changeFragment(new CalvetiaListFragmentChat());
                        break;
                    case 1:
                        Toast.makeText(CalvetiaActivity.this, "Podcasts", Toast.LENGTH_SHORT).show();
                        changeFragment(new CalvetiaListFragmentPodcasts());
                        break;
                    case 2:
                        Toast.makeText(CalvetiaActivity.this, "Timeline", Toast.LENGTH_SHORT).show();

                        changeFragment(new CalvetiaListFragmentTimeline());
                        break;
                    case 3:
                        Toast.makeText(CalvetiaActivity.this, "Videos", Toast.LENGTH_SHORT).show();
                        changeFragment(new CalvetiaListFragmentVideo());
                        break;

                    case 4:
                        Toast.makeText(CalvetiaActivity.this, "Download", Toast.LENGTH_SHORT).show();
                        changeFragment(new CalvetiaListFragmentDownload());
                        break;
                    default:
                        Toast.makeText(CalvetiaActivity.this, "Default", Toast.LENGTH_SHORT).show();
                        break;
                }
                return true;
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Ties the SearchView to this activity's searchable configuration; it starts collapsed to
        // an icon and shows a submit button.
        getMenuInflater().inflate(R.menu.discovery, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search_discovery);
        mSearchView = (SearchView) searchMenuItem.getActionView();
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconifiedByDefault(true);
        mSearchView.setSubmitButtonEnabled(true);

        mSearchView.setQueryHint(getString(R.string.search) + "...");
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            // Typing is accepted without filtering anything.
            public boolean onQueryTextChange(String newText) {
                return true;
            }

            // Submitting only collapses the search field; returning true tells SearchView the
            // query was handled, so its default search launch is skipped.
            public boolean onQueryTextSubmit(String query) {
                mSearchView.onActionViewCollapsed();
                return true;
            }
        };
        mSearchView.setOnQueryTextListener(queryTextListener);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The home button enabled in actionBar behaves like Back.
            case android.R.id.home:
                CalvetiaActivity.this.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

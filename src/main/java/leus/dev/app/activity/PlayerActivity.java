/*
 * Activity shell around an anonymous DashboardPlayerView that holds the player and screen logic,
 * driven by the shared DashboardController instance. onCreate gives the view this context, loads
 * actions, info, ads and the title, and starts playback when the intent extra ACTION is "START".
 * onStart registers the bus and the player and onStop unregisters the bus; the player is
 * unregistered only in onDestroy. onResume closes the screen if no dashboard item is selected.
 * Otherwise it starts two self-reposting main-thread loops that run only while isActive holds.
 * ADMOB bus events show an interstitial only between onResume and onPause.
 */
package leus.dev.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;

import api.messages.MessageEvent;
import api.xml.Theme;

import app.resource.ApplicationLoaderFileFeeds;
import app.view.DashboardController;
import app.view.DashboardPlayerView;

import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Full-screen player; while in the foreground it refreshes progress about every 0.9 s and the
 * time status every 4 s.
 */
public class PlayerActivity extends Activity {

    /**
     * Drives the slower time-status loop, every 4000 ms after a first 900 ms delay.
     */
    private Handler handler5s;
    /**
     * Drives the progress loop, every 900 ms.
     */
    private Handler handler1s;

    private final DashboardPlayerView dashboardPlayerView = new DashboardPlayerView() {
        @Override
        public void showAdmobHandler(final InterstitialAd mInterstitialAd, int delay) {

            // This handler is separate from handler1s and handler5s, so onPause does not cancel a
            // pending ad show.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterstitialAd.show();
                }
            }, delay);

        }
    };

    /**
     * The same controller instance as other screens, so the selected item is shared with them.
     */
    private DashboardController dashboardController = DashboardController.getInstance();

    /**
     * True between onStart and onStop; when false, the refresh loops stop reposting themselves.
     */
    private boolean isActive = false;

    /**
     * Cleared in onPause and set again in onResume; gates showing ads.
     */
    private boolean isResume = true;

    @Override
    public void onStart() {
        super.onStart();
        isActive = true;
        // Registered in onStart and unregistered in onStop, so bus events reach this screen only
        // while it is visible.
        EventBus.getDefault().register(this);
        dashboardPlayerView.registerPlayer();
    }

    @Override
    public void onStop() {
        super.onStop();
        isActive = false;

        try {
            // Any exception from unregistering is ignored.
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        // The player stays registered from onStart until here, across stop and start cycles.
        dashboardPlayerView.unregisterPlayer();
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_full_player_inbox_lite);


        // The context must be set before init and the load calls that follow.
        dashboardPlayerView.setContext(this);
        dashboardPlayerView.init(dashboardController);
        dashboardPlayerView.loadActionPlayerFull(this);

        dashboardPlayerView.loadActionInfoPlayerFull(this);
        dashboardPlayerView.loadAdmob(this);
        dashboardPlayerView.loadTitle(true);


        Theme theme = ApplicationLoaderFileFeeds.getInstance(this).getTheme();
        String color = theme.getColor();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The bars use a fixed dark color, not the theme color.
            getWindow().setStatusBarColor(Color.parseColor("#1b252e"));
            getWindow().setNavigationBarColor(Color.parseColor("#1b252e"));
        }

        String action = getIntent().getStringExtra("ACTION");
        // Any other or absent ACTION leaves playback as it is.
        if ("START".equalsIgnoreCase(action)) {
            dashboardPlayerView.mediaPlayerStart();
        }

    }


    private void updatePlayerProgress() {
        try {
            // Without a player handler there is nothing to refresh, so the tick is skipped.
            if (this.dashboardPlayerView.getPlayerHandler() == null) return;
            this.dashboardPlayerView.updatePlayerAndInfo();
            this.dashboardPlayerView.loadTitle(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTimeStatus() {
        try {
            if (this.dashboardPlayerView.getPlayerHandler() == null) return;
            this.dashboardPlayerView.updateTimeStatus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isResume = true;
        // finish() does not return from this method, so the rest of onResume still runs.
        if (dashboardController.getDashboardModelSelected() == null)
            finish();

        dashboardPlayerView.setContext(this);
        if (dashboardPlayerView != null)
            dashboardPlayerView.loadTitle(true);

        // Handlers are reused; each onResume posts new runnables, and onPause removes them.
        if (this.handler1s == null)
            this.handler1s = new Handler(Looper.getMainLooper());

        // The first tick runs 900 ms after resume, and each tick reposts itself only while
        // isActive is true.
        this.handler1s.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlayerActivity.this.isActive) {
                    PlayerActivity.this.updatePlayerProgress();
                    PlayerActivity.this.handler1s.postDelayed(this, 900);
                }
            }
        }, 900);

        if (this.handler5s == null)
            this.handler5s = new Handler(Looper.getMainLooper());
        // Also first runs after 900 ms, then every 4000 ms.
        this.handler5s.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PlayerActivity.this.isActive) {
                    PlayerActivity.this.updateTimeStatus();
                    PlayerActivity.this.handler5s.postDelayed(this, 4000);
                }
            }
        }, 900);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResume = false;
        // The refresh loops posted in onResume end here; the next onResume starts them again.
        this.handler1s.removeCallbacksAndMessages(null);
        // Clears every pending message on this handler, not only the loop runnable.
        this.handler5s.removeCallbacksAndMessages(null);
    }

    @Subscribe
    public void onMessageEvent(MessageEvent event) {

        // Only ADMOB events are handled; every other type falls through the switch.
        if (event == null) return;

        switch (event.type) {
            case ADMOB:
                // Ads are shown only while the screen is resumed; events that arrive while paused
                // are dropped.
                if (this.isResume)
                    this.dashboardPlayerView.showAdmob(getApplicationContext());
                break;

        }
    }

}

/*
 * Drives the playback controls and now-playing details for either a compact dashboard bar or a
 * full player screen, plus a three-page pager (continuation buttons, artwork, details) and timed
 * interstitial ads. An activity calls setContext and init first, then one info binder and one
 * action binder. Those binders fill the widget fields by id and attach listeners, and the later
 * refresh calls (loadTitle, updatePlayerAndInfo, updateTimeStatus) write to those same fields.
 * Commands go through the embedded PlayerController, while state is read from the PlayerHandler of
 * the service held by PodstoreActivity, so refreshes do nothing until that service exists. The
 * continuation mode lives in PropertiesDAO and is read again on every click and repaint, and
 * subclasses supply showAdmobHandler to put an ad on screen.
 */
package app.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import api.controller.PlayerController;
import api.handler.PlayerHandler;
import api.messages.MessageEvent;
import api.player.MediaPlayerThread;
import api.player.PlayerControllerService;
import api.utils.DialogTimer;
import api.utils.FunctionsUtils;
import api.utils.TextDrawableUtils;
import api.xml.Theme;

import app.billing.AdmobLicenses;
import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.PropertiesModel;
import app.resource.ApplicationLoaderFileFeeds;
import app.webview.WebViewActivity;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.lzyzsd.circleprogress.CircleProgress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Date;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Player WidgetDashboard + Action Player + Adapter
 */

public abstract class DashboardPlayerView implements ViewPager.OnPageChangeListener {

    /**
     * Thirty minutes in milliseconds: 60000 * 30 = 1,800,000. showAdmob compares the time since
     * the last stored ad against this value.
     */
    final long ADMOB_MINUTES_TIMEOUT = 60000 * 30;

    /**
     * Playlist continuation mode, stored by its integer code. The down, up and loop buttons on the
     * command page move between these values, so at most one of the three buttons is highlighted.
     */
    public enum ContinueType {
        UP_ACTIVE(0), DOWN_ACTIVE(1), DISABLE(2), LOOP(3);
        public final int code;

        private ContinueType(int code) {
            this.code = code;
        }


        /**
         * Maps a stored code back to its constant by a linear scan. An unknown code such as 7 or
         * -1 falls back to DISABLE, so the switches that use the result always get a handled
         * constant.
         */
        public static ContinueType get(int type) {
            for (ContinueType e : values()) {
                if (e.code == type) {
                    return e;
                }
            }
            return ContinueType.DISABLE;
        }

        @Override
        public String toString() {
            return this.name();
        }
    }

    /**
     * Set true by loadActionPlayerDashboard and false by loadActionPlayerFull. loadAdmob reads it
     * to pick the ad unit, so one of those binders has to run before loadAdmob.
     */
    private boolean isDashboardPlayer = false;

    private Context context;
    private ImageButton buttonStop;
    private ImageButton buttonPlayOrPause;
    private ImageButton buttonBack;
    private ImageButton buttonRewind;
    private ImageButton buttonNext;
    private ImageButton buttonForward;

    /**
     * Bound only by loadActionPlayerFull, so it stays null for the dashboard layout; it is
     * protected so subclasses can read it.
     */
    protected ImageView playerImage;
    protected TextView playerTitle;
    private TextView playerSubTitle;
    private TextView playerTimeline;
    private TextView playerTimeDuration;
    private TextView playerTimeDiv;
    private ProgressBar playerProgressBuffer;
    private SeekBar playerProgress;

    /**
     * Bound only by loadActionPlayerFull and left for subclasses; both are null on the dashboard
     * layout.
     */
    protected TextView textInfo;
    protected LinearLayout linearInfo;

    /**
     * Widgets of the pager's command page, bound in loadPageCmd each time that page is created, so
     * they always refer to the latest instance. They are null until then, which is why themePage
     * and the progress updates check adapterProgress for null.
     */
    private ImageButton adapterShare;
    private ImageButton adapterLoop;
    private ImageButton adapterJump;
    private ImageButton adapterUp;
    private ImageButton adapterDown;
    private CircleProgress adapterProgress;

    /**
     * Full-player-only controls. They are null on the dashboard layout, so loadActionPlayer
     * attaches listeners to them only when they were found.
     */
    private View buttonExtra;
    private ImageButton buttonInfo;
    private ImageButton buttonTwitter;
    private ImageButton buttonSpeed;
    /**
     * Source of the selected item for nearly every click handler and refresh. It is set by init,
     * which therefore has to run before any button can be used.
     */
    private DashboardController dashboardController;

    /**
     * The callback may arrive off the UI thread, so the icon change is posted to the button's own
     * queue. A null type leaves the current icon in place.
     */
    private PlayerController playerController = new PlayerController() {
        @Override
        public void showPlayOrPause(final MediaPlayerThread.MediaPlayerType type) {
            if (buttonPlayOrPause != null) {
                buttonPlayOrPause.post(new Runnable() {
                    @Override
                    public void run() {
                        if (type != null) {
                            buttonPlayOrPause.setImageResource(MediaPlayerThread.MediaPlayerType.getImageStatus(type));
                        }
                    }
                });
            }
        }

        // Buffering callbacks are ignored here; buffering shows instead as the seek bar's
        // indeterminate state in updateTimeStatus.
        @Override
        protected void showBuffering(boolean action) {

        }
    };
    /**
     * Created in loadAdmob and left null for premium users or when loading failed; showAdmob
     * checks it for null before use.
     */
    private InterstitialAd mInterstitialAd;

    /*
     * PAGER ADAPTER
     */
    private ViewPager intro_images;
    private ViewPagerAdapter mAdapter;
    private LinearLayout pager_indicator;
    /**
     * Pager indicator dots. The array is created once with room for three, matching the count
     * loadIntro sets, and is kept across calls so that reloading the pager does not add duplicate
     * dots.
     */
    private int dotsCount;
    private ImageView[] dots;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Binds the command page (progress ring, jump, up, down, share and loop buttons) and wires its
     * listeners. The pager calls it whenever it builds page 0.
     */
    private void loadPageCmd(View item) {
        adapterProgress = (CircleProgress) item.findViewById(R.id.adapter_progress);
        adapterJump = (ImageButton) item.findViewById(R.id.adapter_jump);
        adapterDown = (ImageButton) item.findViewById(R.id.adapter_forward);
        adapterUp = (ImageButton) item.findViewById(R.id.adapter_previous);
        adapterShare = (ImageButton) item.findViewById(R.id.adapter_share);
        adapterLoop = (ImageButton) item.findViewById(R.id.adapter_loop);

        // Needs adapterProgress, which is bound just above, to apply the theme colour to the ring.
        themePage();

        adapterShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dashboardController.getDashboardModelSelected() != null) {
                    DashboardDialog.share(dashboardController.getDashboardModelSelected(), getContext());
                }
            }
        });

        // Seeds the ring from the player's current percentage only when something is playing or
        // paused; otherwise it starts empty.
        if (getPlayerHandler().isPlayOrPause()) {
            adapterProgress.setProgress((int) getPlayerHandler().getPercentage());
        } else {
            adapterProgress.setProgress(0);
        }

        // Paints the buttons from the stored mode before any listener exists, so the page shows
        // the current mode on its first display.
        loadContinueType();

        adapterJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays 0 when no player handler exists and is handed to the timer dialog as its
                // maximum.
                long timeMax = 0;

                // Any failure while building or showing the dialog is printed and does not reach
                // the pager.
                try {

                    if (playerController.getPlayerHandler() != null) {
                        timeMax = playerController.getPlayerHandler().getTimeMax();
                    }

                    DialogTimer dialogTimer = new DialogTimer(context, timeMax);
                    dialogTimer.setHandlerConfirm(new DialogTimer.Handler() {
                        @Override
                        public void execute(int time) {
                            if (dashboardController.getDashboardModelSelected() != null) {
                                Log.d("onClick", "mediaPlayerJump");
                                // When playback has not started, the chosen time is not applied;
                                // the confirm only starts playback.
                                if (playerController.isStart()) {
                                    playerController.mediaPlayerJump(time);
                                } else {
                                    playerController.mediaPlayerStart();
                                }
                            }
                        }
                    });
                    dialogTimer.show();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        adapterDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mode is read fresh on each click so that changes made by the other two
                // buttons are seen. Down toggles between DOWN_ACTIVE and DISABLE, and from any
                // other mode it goes to DOWN_ACTIVE, e.g. LOOP (3) becomes 1.
                PropertiesModel model = PropertiesDAO.getInstance(context).selectContinueType();
                ContinueType type = ContinueType.get(model.getInt());

                switch (type) {
                    case UP_ACTIVE:
                    case LOOP:
                    case DISABLE:
                        Toast.makeText(context, "Playlist Follow DOWN", Toast.LENGTH_SHORT).show();
                        model.setValue(ContinueType.DOWN_ACTIVE.code);
                        break;
                    case DOWN_ACTIVE:
                        Toast.makeText(context, "Playlist Disable", Toast.LENGTH_SHORT).show();
                        model.setValue(ContinueType.DISABLE.code);
                        break;
                }

                // The update has to be saved before the repaint, because loadContinueType reads
                // the mode back from the store.
                PropertiesDAO.getInstance(context).update(model);

                loadContinueType();
            }
        });

        adapterUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the down button: UP_ACTIVE becomes DISABLE, and any other mode becomes
                // UP_ACTIVE (code 0).
                PropertiesModel model = PropertiesDAO.getInstance(context).selectContinueType();
                ContinueType type = ContinueType.get(model.getInt());

                switch (type) {
                    case UP_ACTIVE:
                        Toast.makeText(context, "Playlist Disable", Toast.LENGTH_SHORT).show();
                        model.setValue(ContinueType.DISABLE.code);
                        break;
                    case LOOP:
                    case DISABLE:
                    case DOWN_ACTIVE:
                        Toast.makeText(context, "Playlist Follow UP", Toast.LENGTH_SHORT).show();
                        model.setValue(ContinueType.UP_ACTIVE.code);
                        break;
                }

                PropertiesDAO.getInstance(context).update(model);
                loadContinueType();
            }
        });

        adapterLoop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // LOOP becomes DISABLE, and any other mode becomes LOOP (code 3). This replaces an
                // active up or down mode, so only one mode is ever stored.
                PropertiesModel model = PropertiesDAO.getInstance(context).selectContinueType();
                ContinueType type = ContinueType.get(model.getInt());

                switch (type) {
                    case UP_ACTIVE:
                    case DISABLE:
                    case DOWN_ACTIVE:
                        Toast.makeText(context, "Playlist Loop", Toast.LENGTH_SHORT).show();
                        model.setValue(ContinueType.LOOP.code);
                        break;
                    case LOOP:
                        Toast.makeText(context, "Playlist Disable", Toast.LENGTH_SHORT).show();
                        model.setValue(ContinueType.DISABLE.code);
                        break;
                }

                PropertiesDAO.getInstance(context).update(model);
                loadContinueType();
            }
        });

    }

    /**
     * Repaints the three buttons from the stored mode. The active one is tinted with the theme's
     * float-button colour and the rest white, and up and down also switch between white and grey
     * icons. Color.parseColor throws IllegalArgumentException if the theme string is not a colour.
     */
    private void loadContinueType() {
        PropertiesModel model = PropertiesDAO.getInstance(context).selectContinueType();
        int cOrange = Color.parseColor(ApplicationLoaderFileFeeds.getInstance(context).getTheme().getFloatbuttom());
        int cWhite = Color.parseColor("#FFFFFF");

        switch (ContinueType.get(model.getInt())) {
            case UP_ACTIVE:
                adapterDown.setImageResource(R.drawable.ic_shuffle_grey600_36dp);
                adapterUp.setImageResource(R.drawable.ic_shuffle_white_36dp);
                adapterDown.setColorFilter(cWhite);
                adapterUp.setColorFilter(cOrange);
                adapterLoop.setColorFilter(cWhite);
                break;
            case LOOP:
                adapterDown.setImageResource(R.drawable.ic_shuffle_grey600_36dp);
                adapterUp.setImageResource(R.drawable.ic_shuffle_grey600_36dp);
                adapterDown.setColorFilter(cWhite);
                adapterUp.setColorFilter(cWhite);
                adapterLoop.setColorFilter(cOrange);
                break;
            case DISABLE:
                adapterDown.setImageResource(R.drawable.ic_shuffle_grey600_36dp);
                adapterUp.setImageResource(R.drawable.ic_shuffle_grey600_36dp);
                adapterDown.setColorFilter(cWhite);
                adapterUp.setColorFilter(cWhite);
                adapterLoop.setColorFilter(cWhite);
                break;
            case DOWN_ACTIVE:
                adapterDown.setImageResource(R.drawable.ic_shuffle_white_36dp);
                adapterUp.setImageResource(R.drawable.ic_shuffle_grey600_36dp);
                adapterDown.setColorFilter(cOrange);
                adapterUp.setColorFilter(cWhite);
                adapterLoop.setColorFilter(cWhite);
                break;
        }
    }

    /**
     * Shows a tile drawn from the item's title at once, then lets Picasso replace it. The same
     * tile is the placeholder and the error image, so a failed load or a null image path leaves
     * the tile showing.
     */
    private void loadPageImage(ImageView item) {

        DashboardModel dashboardModel = getDashboardModel();
        if (item != null && dashboardModel != null) {

            TextDrawable d = TextDrawableUtils.getRoundWithCustomFontBorderRect(dashboardModel.getTitle(), dashboardModel.getTitle(), 50);
            item.setImageDrawable(d);

            if (dashboardModel.getImage() != null) {
                // A local image is loaded from a file path and any other image from the string as
                // a URL. Both are fitted to the view and get a 10-pixel corner radius with no
                // margin.
                if (dashboardModel.isImageLocal()) {
                    File file = new File(dashboardModel.getImage());
                    Picasso.with(context)
                            .load(file)
                            .placeholder(d)
                            .error(d)
                            .fit()
                            .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL))
                            .into(item);
                } else {
                    String url = dashboardModel.getImage();
                    Picasso.with(context)
                            .load(url)
                            .placeholder(d)
                            .error(d)
                            .fit()
                            .transform(new RoundedCornersTransformation(10, 0, RoundedCornersTransformation.CornerType.ALL))
                            .into(item);
                }
            }
        }
    }

    /**
     * Builds the pager adapter for the full player. A count of 1 gives only the artwork page;
     * otherwise page 0 holds the commands, page 1 the artwork and page 2 the details. The count of
     * 2 given here is replaced by 3 in loadIntro.
     */
    private void loadPageAdapter(Activity activity) {

        intro_images = (ViewPager) activity.findViewById(R.id.pager_introduction);
        pager_indicator = (LinearLayout) activity.findViewById(R.id.viewPagerCountDots);

        mAdapter = new ViewPagerAdapter(context, 2) {
            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                View viewItem = null;

                // Single-page case: only the artwork is shown, whatever the position.
                if (getCount() == 1) {
                    viewItem = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);
                    ImageView itemImage = (ImageView) viewItem.findViewById(R.id.img_pager_item);
                    loadPageImage(itemImage);
                } else if (position == 0) { // CMD Pager
                    viewItem = LayoutInflater.from(mContext).inflate(R.layout.pager_cmd, container, false);
                    loadPageCmd(viewItem);
                } else if (position == 1) {
                    viewItem = LayoutInflater.from(mContext).inflate(R.layout.pager_item, container, false);
                    ImageView itemImage = (ImageView) viewItem.findViewById(R.id.img_pager_item);
                    loadPageImage(itemImage);
                } else if (position == 2) { // INFO Player
                    viewItem = LayoutInflater.from(mContext).inflate(R.layout.pager_info, container, false);
                    loadPageInfo(viewItem);
                }

                // The pager contract requires the new view to be added to the container; the
                // returned view is the key the pager uses to match pages to views.
                container.addView(viewItem);
                return viewItem;
            }
        };

        loadIntro();
    }

    /**
     * Does nothing until loadActionPlayerFull has created the adapter, so the dashboard layout
     * never gets a pager. Setting the adapter again rebuilds every page, and current item 1 opens
     * on the artwork with the commands to the left and the details to the right. loadTitle calls
     * this whenever the title changes.
     */
    protected void loadIntro() {
        if (mAdapter != null && intro_images != null) {
            mAdapter.setCount(3);
            intro_images.setAdapter(mAdapter);
            intro_images.setCurrentItem(1);
            intro_images.setOnPageChangeListener(this);
            setUiPageViewController();
        }
    }

    /**
     * Builds the details page as HTML and shows it in both the WebView and the TextView. Each
     * section (date, link, local file, audio, description) appears only when its value is set.
     * Nothing is drawn when either model is null, and getNavigationModel returns null while no
     * player handler exists.
     */
    private void loadPageInfo(View viewItem) {

        final DashboardModel dashboardModel = getDashboardModel();
        final NavigationModel navigationModel = getNavigationModel();

        if (dashboardModel != null && navigationModel != null) {

            WebView webView = (WebView) viewItem.findViewById(R.id.info_webView);

            String colorText = "#DDDDDD";
            String colorLink = "#607d8b";

            // Titles, dates and URLs pass through htmlEncode, so characters such as & or < in them
            // do not break the markup. The description is appended without encoding, so its own
            // tags render.
            final StringBuilder content = new StringBuilder("");
            content.append("<html>").append("");
            content.append("<body style='color:" + colorText + ";font-size:12dpx;margin: 10px 0px 0px 0px;'>");

            if (dashboardModel.getDateUpdate() != null) {
                content.append("<h4 style='color:" + colorText + "'>Date:</h4><p>");
                content.append(TextUtils.htmlEncode(String.valueOf(dashboardModel.getDateUpdate())) + "<p><p>");
            }

            if (dashboardModel.getUrl() != null && !dashboardModel.getUrl().isEmpty()) {
                content.append("<h4 style='color:" + colorText + "'>Link:</h4><p>");
                String url = TextUtils.htmlEncode(dashboardModel.getUrl());
                content.append("<a href=\"" + url + "\">" + url + "</a><p><p>");
            }

            if (dashboardModel.isMediaLocal()) {
                content.append("<h4 style='color:" + colorText + "'>Local:</h4><p>");
                content.append("<a href=\"#\">" + TextUtils.htmlEncode(String.valueOf(dashboardModel.getMediaLocal())) + "</a><p><p>");
            }

            if (dashboardModel.getMediaStream() != null && !dashboardModel.getMediaStream().isEmpty()) {
                content.append("<h4 style='color:" + colorText + "'>Audio:</h4><p>");
                String mediaStream = TextUtils.htmlEncode(dashboardModel.getMediaStream());
                content.append("<a href=\"" + mediaStream + "\">" + mediaStream + "<a/><p><p>");
            }

            if (dashboardModel.getContent() != null && !dashboardModel.getContent().isEmpty()) {
                content.append("<h4 style='color:" + colorText + "'>Desc:</h4><p>");
                content.append(dashboardModel.getContent() + "<p><p>");
            } else {
                content.append("<h4 style='color:" + colorText + "'>Desc:</h4><p>");
                content.append("<span style='color:" + colorLink + "'>" + TextUtils.htmlEncode(String.valueOf(dashboardModel.getTitle())) + "</span><p><p>");
            }

            content.append("</body>");
            content.append("</html>");

            // A transparent background lets the page's own background show through behind the
            // HTML.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            // Loaded with a base URL so the '#' in colours and links is read as text, not as the
            // start of a data URL fragment that would cut the page.
            webView.loadDataWithBaseURL(null, content.toString(), "text/html", "UTF-8", null);

            System.out.println(content.toString());

            ((TextView) viewItem.findViewById(R.id.info_text_full)).setText(Html.fromHtml(content.toString()));
            ((TextView) viewItem.findViewById(R.id.info_text_full)).setMovementMethod(new ScrollingMovementMethod());
            ((TextView) viewItem.findViewById(R.id.info_text_full)).setMovementMethod(LinkMovementMethod.getInstance());

            // Share sends the whole item. The web and file buttons both use shareWeb: the first
            // with the item's page URL, the second with its media stream URL.
            viewItem.findViewById(R.id.info_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog.share(dashboardModel, context);
                }
            });

            viewItem.findViewById(R.id.info_web_full).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog.shareWeb(dashboardModel.getUrl(), context);
                }
            });

            viewItem.findViewById(R.id.info_file_full).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog.shareWeb(dashboardModel.getMediaStream(), context);
                }
            });
        }
    }

    /**
     * Creates dot views on demand up to dotsCount and adds each one to the indicator only once. It
     * then marks every dot unselected and highlights the middle dot when there are three pages,
     * matching setCurrentItem(1), or the first dot otherwise.
     */
    private void setUiPageViewController() {

        dotsCount = mAdapter.getCount();
        if (dots == null) {
            dots = new ImageView[3];
        }

        for (int i = 0; i < dotsCount; i++) {
            if (dots[i] == null) {
                dots[i] = new ImageView(context);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(4, 0, 4, 0);

                pager_indicator.addView(dots[i], params);
            }
            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }

        dots[(dotsCount == 3) ? 1 : 0].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    /**
     * Resets every dot and then highlights the new page. This relies on dots holding at least as
     * many entries as the adapter has pages, which setUiPageViewController ensures for the three
     * pages set here.
     */
    @Override
    public void onPageSelected(int newPosition) {
        for (int i = 0; i < dotsCount; i++) {
            dots[i].setImageDrawable(context.getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }
        dots[newPosition].setImageDrawable(context.getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /*
     * END PAGER APADTER
     */

    public void reload() {
        // A forced refresh redraws the title, pager and progress even when the displayed text
        // already matches.
        loadTitle(true);
    }

    /**
     * Passes getContext() to the controller, so setContext has to be called before init.
     */
    public void init(DashboardController dashboardController) {
        this.dashboardController = dashboardController;
        playerController.init(getContext(), dashboardController);
    }

    /**
     * The player controller handles player events between these two calls, made by the activity
     * showing this view (onStart / onDestroy), unless another view's controller has taken over.
     */
    public void registerPlayer() {
        playerController.register();
    }

    public void unregisterPlayer() {
        playerController.unregister();
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Walks from the static activity instance to its service and then to the handler, and returns
     * null if any step is missing. Each call looks it up again, so callers that test it once and
     * call it again rely on the service staying in place between the calls.
     */
    public PlayerHandler getPlayerHandler() {
        PlayerHandler playerHandler = null;
        if (PodstoreActivity.getInstance() != null) {
            PlayerControllerService playerControllerService = PodstoreActivity.getInstance().gePlayerControllerService();
            if (playerControllerService != null) {
                playerHandler = playerControllerService.getPlayerHandler();
            }
        }
        return playerHandler;
    }

    /**
     * Binds the compact bar's controls. Fields used only by the full player are left as they were,
     * and the flag is set after the listeners are attached.
     */
    public void loadActionPlayerDashboard(Activity activity) {

        buttonStop = (ImageButton) activity.findViewById(R.id.dashboard_stop);
        buttonPlayOrPause = (ImageButton) activity.findViewById(R.id.dashboard_play_pause);

        buttonBack = (ImageButton) activity.findViewById(R.id.dashboard_back);
        buttonRewind = (ImageButton) activity.findViewById(R.id.dashboard_rewind);

        buttonNext = (ImageButton) activity.findViewById(R.id.dashboard_next);
        buttonForward = (ImageButton) activity.findViewById(R.id.dashboard_forward);

        playerProgress = (SeekBar) activity.findViewById(R.id.dashboard_progressbar);

        loadActionPlayer();

        isDashboardPlayer = true;
    }

    /**
     * Binds the full player's controls, including the optional buttons, attaches the listeners and
     * then builds the pager, which needs the context and the selected item.
     */
    public void loadActionPlayerFull(Activity activity) {
        buttonStop = (ImageButton) activity.findViewById(R.id.dashboard_stop_full);
        buttonPlayOrPause = (ImageButton) activity.findViewById(R.id.dashboard_play_pause_full);

        buttonBack = (ImageButton) activity.findViewById(R.id.dashboard_back_full);
        buttonRewind = (ImageButton) activity.findViewById(R.id.dashboard_rewind_full);

        buttonNext = (ImageButton) activity.findViewById(R.id.dashboard_next_full);
        buttonForward = (ImageButton) activity.findViewById(R.id.dashboard_forward_full);

        playerProgress = (SeekBar) activity.findViewById(R.id.dashboard_progressbar_full);
        playerImage = (ImageView) activity.findViewById(R.id.dashboard_image_full);

        buttonSpeed = (ImageButton) activity.findViewById(R.id.dashboard_share_player_full);
        buttonTwitter = (ImageButton) activity.findViewById(R.id.dashboard_share_player_full2);
        buttonExtra = activity.findViewById(R.id.dashboard_imageshow_layout_full);
        buttonInfo = (ImageButton) activity.findViewById(R.id.dashboard_info);
        textInfo = (TextView) activity.findViewById(R.id.info_player);
        linearInfo = (LinearLayout) activity.findViewById(R.id.linear_info);

        loadActionPlayer();
        loadPageAdapter(activity);
        isDashboardPlayer = false;
    }

    /**
     * Chooses the command from the current state. Podcast items pause and resume, while other
     * items stop and start again, e.g. PAUSE on a non-podcast item calls mediaPlayerStart. The
     * PAUSE, PLAY and RESUME cases read the selected item, so one has to be selected.
     */
    public void mediaplayerPlayOrPause() {
        switch (playerController.getMediaPlayerTypeStatus()) {
            case STOP:
                playerController.mediaPlayerStart();
                break;
            case PAUSE:
                if (dashboardController.getDashboardModelSelected().isPodcast()) {
                    playerController.mediaPlayerResume();
                } else {
                    playerController.mediaPlayerStart();
                }
                break;
            case RESUME:
            case PLAY:
                if (dashboardController.getDashboardModelSelected().isPodcast()) {
                    playerController.mediaPlayerPause();
                } else {
                    playerController.mediaPlayerStop();
                }
                break;
            case NONE:
                playerController.mediaPlayerStop();
                break;
        }
    }

    /**
     * Requires the core buttons and the seek bar to be bound; it sets the play icon and then the
     * listeners. The four optional buttons get listeners only when present.
     */
    public void loadActionPlayer() {
        updateButtonStatus();

        buttonPlayOrPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onClick", "buttonPlayOrPause " + playerController.getMediaPlayerTypeStatus().name());
                // The title and pager are refreshed before the state-dependent command is sent.
                loadTitle(true);
                mediaplayerPlayOrPause();
            }
        });

        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("onClick", "mediaPlayerStop");
                playerController.mediaPlayerStop();
            }
        });

        buttonForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The jump length in seconds is read from the properties on each click. The toast
                // appears for every item, but a seek is sent only for podcast items.
                final int jump = PropertiesDAO.getInstance(context).selectTimeJump().getInt();
                Toast.makeText(context, "Forward +" + jump + "s", Toast.LENGTH_SHORT).show();
                Log.d("onClick", "mediaPlayerForward");

                if (dashboardController.getDashboardModelSelected().isPodcast()) {
                    playerController.mediaPlayerForward(jump);
                }
            }
        });

        buttonRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int jump = PropertiesDAO.getInstance(context).selectTimeJump().getInt();
                Toast.makeText(context, "Rewind -" + jump + "s", Toast.LENGTH_SHORT).show();
                Log.d("onClick", "mediaPlayerRewind");
                if (dashboardController.getDashboardModelSelected().isPodcast()) {
                    playerController.mediaPlayerRewind(jump);
                }
            }
        });

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        if (buttonExtra != null) {
            buttonExtra.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens WebViewActivity with the item's title and page URL and with the feed
                    // URL of its navigation entry, looked up by the item's navigation id.
                    DashboardModel dashboardModel = dashboardController.getDashboardModelSelected();
                    NavigationModel navigationModel = NavigationDAO.getInstance(getContext()).select(dashboardModel.getIdNavigation());

                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", dashboardModel.getTitle());
                    intent.putExtra("url", dashboardModel.getUrl());
                    intent.putExtra("feed", navigationModel.getUrl());

                    getContext().startActivity(intent);
                }
            });
        }

        if (buttonInfo != null) {
            buttonInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog.info(dashboardController.getDashboardModelSelected(), getContext());
                }
            });

            // A long press shows the player's debug status, or an empty message when there is
            // none. Returning true consumes the press, so the normal click does not also fire.
            buttonInfo.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    String error = detectError();
                    Toast.makeText(getContext(), " debug " + error, Toast.LENGTH_LONG).show();
                    return true;
                }
            });
        }

        if (buttonTwitter != null) {
            buttonTwitter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog.click(dashboardController.getDashboardModelSelected(), getContext());
                }
            });
        }

        if (buttonSpeed != null) {
            buttonSpeed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DashboardDialog.showSpeed(getContext());
                }
            });
        }

        // Only changes made by the user (the third argument) seek; the code's own setProgress
        // calls pass false, so they do not loop back into a seek. The value is in the same units
        // as the max set in updateProgressTime.
        playerProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean jump) {
                // When playback has not started, dragging only starts it and the dragged position
                // is not applied.
                if (jump) { // from user
                    if (dashboardController.getDashboardModelSelected() != null) {
                        Log.d("onClick", "mediaPlayerJump");
                        if (playerController.isStart()) {
                            playerController.mediaPlayerJump(i);
                        } else {
                            playerController.mediaPlayerStart();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * The command is sent first and the title refresh follows, so the refresh reads whatever item
     * the controller has selected by then.
     */
    private void back() {
        Log.d("onClick", "getLoadBack");
        playerController.mediaPlayerBack();
        reload();
        loadTitle(true);
    }

    private void next() {
        Log.d("onClick", "getLoadNext");
        playerController.mediaPlayerNext();
        reload();
        loadTitle(true);
    }

    /**
     * Binds the compact bar's text and progress views. playerTimeDiv is not part of this layout
     * and stays null, which the visibility helpers check for.
     */
    public void loadActionInfoDashboard(Activity activity) {
        playerTitle = (TextView) activity.findViewById(R.id.dashboard_title);
        playerSubTitle = (TextView) activity.findViewById(R.id.dashboard_subtitle);
        playerProgress = (SeekBar) activity.findViewById(R.id.dashboard_progressbar);
        playerProgressBuffer = (ProgressBar) activity.findViewById(R.id.dashboard_progressbar_buffer);
        playerTimeDuration = (TextView) activity.findViewById(R.id.dashboard_duration);
        playerTimeline = (TextView) activity.findViewById(R.id.dashboard_time);

        // Selecting the title is what lets a marquee-ellipsized TextView scroll its text.
        playerTitle.setSelected(true);

        theme(activity);
    }

    /**
     * Same as the dashboard binder but with the full player's ids, including the time divider.
     */
    public void loadActionInfoPlayerFull(Activity activity) {
        playerTitle = (TextView) activity.findViewById(R.id.dashboard_title_player_full);
        playerSubTitle = (TextView) activity.findViewById(R.id.info_subtitle_full);
        playerProgress = (SeekBar) activity.findViewById(R.id.dashboard_progressbar_full);
        playerProgressBuffer = (ProgressBar) activity.findViewById(R.id.dashboard_progressbar_buffer_full);
        playerTimeDuration = (TextView) activity.findViewById(R.id.dashboard_duration_full);
        playerTimeDiv = (TextView) activity.findViewById(R.id.dashboard_time_div);
        playerTimeline = (TextView) activity.findViewById(R.id.dashboard_time_full);

        playerTitle.setSelected(true);

        theme(activity);
    }

    /**
     * Recolours the command page's ring. It does nothing until that page has been created.
     */
    public void themePage() {
        Theme theme = ApplicationLoaderFileFeeds.getInstance(context).getTheme();
        if (adapterProgress != null) {
            adapterProgress.setFinishedColor(Color.parseColor(theme.getColorsecondary()));
        }
    }

    /**
     * Applies the theme's secondary colour. MULTIPLY blends it into the bars' existing drawables,
     * while SRC_IN on the thumb and the play button background replaces their colour outright. The
     * two title icons exist only in some layouts, so each is looked up and tinted only when found.
     */
    public void theme(Activity activity) {
        Theme theme = ApplicationLoaderFileFeeds.getInstance(context).getTheme();

        if (playerProgressBuffer != null) {
            playerProgressBuffer.getProgressDrawable().setColorFilter(
                    new PorterDuffColorFilter(Color.parseColor(theme.getColorsecondary()), android.graphics.PorterDuff.Mode.MULTIPLY));

            playerProgressBuffer.getIndeterminateDrawable().setColorFilter(
                    new PorterDuffColorFilter(Color.parseColor(theme.getColorsecondary()), android.graphics.PorterDuff.Mode.MULTIPLY));
        }

        if (playerProgress != null) {
            playerProgress.getProgressDrawable().setColorFilter(
                    new PorterDuffColorFilter(Color.parseColor(theme.getColorsecondary()), android.graphics.PorterDuff.Mode.MULTIPLY));

            playerProgress.getIndeterminateDrawable().setColorFilter(
                    new PorterDuffColorFilter(Color.parseColor(theme.getColorsecondary()), android.graphics.PorterDuff.Mode.MULTIPLY));

            playerProgress.getThumb().setColorFilter(
                    new PorterDuffColorFilter(Color.parseColor(theme.getColorsecondary()), PorterDuff.Mode.SRC_IN));
        }

        if (activity.findViewById(R.id.icontitle) != null) {
            ImageView iconTitle = (ImageView) activity.findViewById(R.id.icontitle);
            iconTitle.setColorFilter(Color.parseColor(theme.getColorsecondary()));
        }

        if (activity.findViewById(R.id.icontitleplus) != null) {
            ImageView iconTitlePlus = (ImageView) activity.findViewById(R.id.icontitleplus);
            iconTitlePlus.setColorFilter(Color.parseColor(theme.getColorsecondary()));
        }

        if (buttonPlayOrPause != null) {
            buttonPlayOrPause.getBackground().setColorFilter(
                    new PorterDuffColorFilter(
                            Color.parseColor(theme.getFloatbuttom()),
                            PorterDuff.Mode.SRC_IN));
        }

        if (adapterProgress != null) {
            adapterProgress.setFinishedColor(Color.parseColor(theme.getColorsecondary()));
        }

    }

    /**
     * Requires init; it returns whatever the controller has selected, which may be null.
     */
    public DashboardModel getDashboardModel() {
        return dashboardController.getDashboardModelSelected();
    }

    /**
     * Returns null whenever no player handler exists, even if the controller has a selected
     * navigation entry.
     */
    public NavigationModel getNavigationModel() {
        if (getPlayerHandler() != null) {
            NavigationModel navigationModel = dashboardController.getNavigationModelSelected();
            if (navigationModel != null) {
                return navigationModel;
            }
        }
        return null;
    }

    /**
     * Does nothing without a handler or a selected item. The heavy refresh (pager, buffer bar,
     * play icon, progress visibility) runs only when it is forced or when the trimmed titles
     * differ ignoring case, so "Ep 1" and "ep 1 " count as equal. The subtitle is rewritten on
     * every call.
     */
    public void loadTitle(boolean forceUpdate) {

        if (getPlayerHandler() != null) {
            DashboardModel dashboardModel = dashboardController.getDashboardModelSelected();
            if (dashboardModel != null) {

                String titleTop = playerTitle.getText().toString().trim();
                String title = dashboardModel.getTitle().trim();

                if (forceUpdate || !titleTop.equalsIgnoreCase(title)) {
                    playerTitle.setText(dashboardModel.getTitle().trim());
                    playerTitle.setSelected(true);

                    loadIntro();

                    updateStreamOrLocalProgress(getPlayerHandler().isWait());
                    updateButtonPlay();

                    // The seek bar and time labels are hidden only for items that are both radio
                    // and streamed.
                    hideProgress((dashboardModel.isRadio() && dashboardModel.isMediaStream()));

                }

                boolean isStream;

                // Until the player holds an item, the stream flag comes from the selected item;
                // afterwards it comes from the player itself.
                if (getPlayerHandler().getItemSelected() == null) {
                    isStream = dashboardModel.isMediaStream();
                } else {
                    isStream = getPlayerHandler().isStream();
                }

                if (isStream) {
                    if (playerProgress != null) {
                        getPlayerHandler().getBufferCacheDiff();
                    }
                    // The subtitle shows the source and the current speed, e.g. "STREAM - SPEED:
                    // 1.5x", in grey-blue for streams and teal for local files.
                    playerSubTitle.setText("STREAM" + " - SPEED: " + getPlayerHandler().getSpeed() + "x");
                    playerSubTitle.setTextColor(Color.parseColor("#607D8B"));
                } else {
                    playerSubTitle.setText("LOCAL" + " - SPEED: " + getPlayerHandler().getSpeed() + "x");
                    playerSubTitle.setTextColor(Color.parseColor("#009688"));
                }
            }
        }
    }

    /**
     * Hides the seek bar and both time labels when true, and shows them when false; views that
     * were not bound are skipped.
     */
    private void hideProgress(boolean value) {
        if (playerProgress != null) {
            playerProgress.setVisibility((value) ? View.GONE : View.VISIBLE);
        }

        if (playerTimeDuration != null) {
            playerTimeDuration.setVisibility((value) ? View.GONE : View.VISIBLE);
        }

        if (playerTimeline != null) {
            playerTimeline.setVisibility((value) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Periodic refresh: play icon, buffer bar, then times and the seek bar. Any exception is
     * printed, so one failed update does not reach the caller.
     */
    public void updatePlayerAndInfo() {

        try {

            if (getPlayerHandler() != null) {

                detectError();

                updateButtonStatus();
                updateStreamOrLocalProgress(getPlayerHandler().isWait());

                updateProgressTime(getPlayerHandler());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no handler or no item, it only clears the indeterminate state. While playing or paused,
     * it updates the ring and, once both times pass 7000 ms, stores a listened band. Otherwise the
     * seek bar spins while the player buffers.
     */
    public void updateTimeStatus() {

        try {
            if (getPlayerHandler() == null || getPlayerHandler().getItemSelected() == null) {
                playerProgress.setIndeterminate(false);
                return;
            }

            if (getPlayerHandler().isPlayOrPause()) {
                playerProgress.setIndeterminate(false);

                long timeCurrent = getPlayerHandler().getTimeCurrent();
                long timeMax = getPlayerHandler().getTimeMax();

                if (timeCurrent > 7000 && timeMax > 7000) {
                    DashboardModel dashboardPlayer = getPlayerHandler().getItemSelected();
                    final DashboardController dashboardController = DashboardController.getInstance();
                    // The list's copy is looked up by the player item's id; when the item is not
                    // in the current list, neither the ring nor the status changes.
                    final DashboardModel dashboardSelected = dashboardController.getDashboardModel(dashboardPlayer.getId());

                    if (dashboardSelected != null) {
                        // Multiplying before dividing keeps integer precision, e.g. 100 *
                        // 1,200,000 / 3,000,000 = 40. Up to 10% nothing is stored, below 50% gives
                        // CURRENT_50, below 90% gives CURRENT_90, and the rest gives CURRENT_100.
                        long percentage = (100 * timeCurrent) / timeMax;
                        if (adapterProgress != null && adapterProgress.getProgress() != percentage) {
                            adapterProgress.setProgress((int) percentage);
                        }
                        if (percentage > 10) {
                            if (percentage < 50) {
                                // The store is written only when the band changes, so each band
                                // causes at most one write and one pair of reload events.
                                if (dashboardSelected.getStatusPlay() != DashboardModel.StatusPosition.CURRENT_50.getCode()) {
                                    updateStatusPlay(dashboardSelected, DashboardModel.StatusPosition.CURRENT_50.getCode());
                                }
                            } else if (percentage < 90) {
                                if (dashboardSelected.getStatusPlay() != DashboardModel.StatusPosition.CURRENT_90.getCode()) {
                                    updateStatusPlay(dashboardSelected, DashboardModel.StatusPosition.CURRENT_90.getCode());
                                }
                            } else {
                                if (dashboardSelected.getStatusPlay() != DashboardModel.StatusPosition.CURRENT_100.getCode()) {
                                    updateStatusPlay(dashboardSelected, DashboardModel.StatusPosition.CURRENT_100.getCode());
                                }
                            }
                        }
                    }

                } else if (timeMax != 0) {
                    // Within the first seven seconds only the ring moves; the non-zero check keeps
                    // the division from failing on an unknown length.
                    long percentage = (100 * timeCurrent) / timeMax;
                    if (adapterProgress != null && adapterProgress.getProgress() != percentage) {
                        adapterProgress.setProgress((int) percentage);
                    }
                }
            } else {
                // A spinning seek bar signals buffering while nothing is playing.
                if (getPlayerHandler().getPlayerStatus() == PlayerHandler.PlayerStatus.BUFFERING || getPlayerHandler().isBufferStreamStatus()) {
                    playerProgress.setIndeterminate(true);
                } else {
                    playerProgress.setIndeterminate(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the status on the list's copy as well, so the next tick's comparison sees the new band
     * and does not write again. It then asks the list and the navigation views to reload for this
     * item's navigation id.
     */
    private void updateStatusPlay(DashboardModel dashboardSelected, int statusPlay) {

        DashboardModel dashboardModel = (DashboardModel) DashboardDAO.getInstance(context).select(dashboardSelected.getId());

        Log.d("UpdateTimeStatus", "DB StatusPlay=" + dashboardSelected.getStatusPlay() + ",  Position:" + dashboardSelected.getPosition());

        dashboardSelected.setStatusPlay(statusPlay);
        // The row is written from the copy just read, so the position the player service saved
        // meanwhile is kept (the list's copy may hold an older one).
        dashboardModel.setStatusPlay(statusPlay);
        DashboardDAO.getInstance(getContext()).update(dashboardModel);

        notifyBus(MessageEvent.EventType.DASHBOARD_RELOAD, dashboardSelected.getIdNavigation());
        notifyBus(MessageEvent.EventType.NAVIGATION_NEWS, dashboardSelected.getIdNavigation());
    }

    /**
     * The third field of the event is always 0 here; the object id carries the navigation id.
     */
    private static void notifyBus(MessageEvent.EventType eventType, int idObj) {
        EventBus.getDefault().post(new MessageEvent(eventType, idObj, 0));
        Log.e("EventBus PlayerView", eventType.name() + " id = " + idObj);
    }

    /**
     * Radio items hide the times and the seek bar. Radio streams only fill the ring to 99 and
     * return before any time is set, and other items show them. The int casts hold times up to
     * Integer.MAX_VALUE ms, about 596 hours.
     */
    private void updateProgressTime(PlayerHandler playerHandler) {

        if (playerHandler != null && playerHandler.getItemSelected() != null) {

            if (playerHandler.getItemSelected().isRadio()) {
                visibleProgressPlayer(false);
                if (playerHandler.getItemSelected().isMediaStream()) {
                    if (adapterProgress != null) {
                        adapterProgress.setProgress(99);
                    }
                    return;
                }
            } else {
                visibleProgressPlayer(true);
            }

            long timeCurrent = playerHandler.getTimeCurrent();
            long timeMax = playerHandler.getTimeMax();

            if (timeCurrent > 0 && timeMax > 0) {
                playerTimeline.setText(FunctionsUtils.parseMilliseconds2HumanHour((int) timeCurrent));
                playerTimeDuration.setText(FunctionsUtils.parseMilliseconds2HumanHour((int) timeMax));
            } else {
                // When either time is zero, only the elapsed label resets; the duration label
                // keeps its previous text.
                playerTimeline.setText("00:00:00");
            }

            playerProgress.setMax((int) timeMax);
            playerProgress.setProgress((int) timeCurrent);

            // For streams the secondary progress shows the buffered amount; local files have none,
            // so it is cleared to 0.
            if (!getPlayerHandler().isStream()) {
                playerProgress.setSecondaryProgress(0);
            } else {
                playerProgress.setSecondaryProgress((int) getPlayerHandler().getBufferCache());
            }
        }
    }

    private boolean isTimeEnd(PlayerHandler playerHandler) {

        if (!playerHandler.getItemSelected().isPodcast()) {
            return false;
        }
        if (playerHandler == null || playerHandler.getItemSelected() == null) {
            return true;
        }

        long timeCurrent = playerHandler.getTimeCurrent() / 1000;
        long timeMax = playerHandler.getTimeMax() / 1000;

        if (timeMax > 40) {
            if (timeCurrent >= timeMax - 2) {
                return true;
            }
        }

        return false;
    }

    private void reloadAndStop() {
        try {
            playerController.mediaPlayerPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playerProgress.setProgress(0);
        playerController.mediaPlayerJump(0);
        playerController.mediaPlayerStop();
    }

    /**
     * Returns the player's debug status unless it is null or blank, and otherwise returns an empty
     * string.
     */
    private String detectError() {
        PlayerHandler player = getPlayerHandler();
        if (player != null) {
            if (player.getDebugStatus() != null) {
                if (!player.getDebugStatus().trim().isEmpty()) {
                    return player.getDebugStatus();
                }
            }
        }
        return "";
    }


    private void updateStreamOrLocalProgress(boolean buffering) {
        playerProgressBuffer.setVisibility(View.GONE);
    }


    /**
     * The icon is set only when loadMediaPlayerTypeStatus returns true; otherwise the current icon
     * stays.
     */
    private void updateButtonStatus() {
        if (playerController.loadMediaPlayerTypeStatus()) {
            buttonPlayOrPause.setImageResource(MediaPlayerThread.MediaPlayerType.getImageStatus(playerController.getMediaPlayerTypeStatus()));
        }
    }

    public void updateButtonPlay() {
        if (playerController.loadMediaPlayerTypeStatus()) {
            int idImg = MediaPlayerThread.MediaPlayerType.getImageStatus(playerController.getMediaPlayerTypeStatus());
            buttonPlayOrPause.setImageResource(idImg);
        }
    }

    /**
     * Refreshes the title and pager before starting, so they show the item being started.
     */
    public void mediaPlayerStart() {
        loadTitle(true);
        playerController.mediaPlayerStart();
    }

    /**
     * Reads the stored premium flag; both ad paths return early when it is set.
     */
    public boolean isPremium() {
        PropertiesModel modelPremium = PropertiesDAO.getInstance(context).selectPremium();
        return modelPremium.isValue();
    }

    /**
     * Premium users skip everything, which leaves mInterstitialAd null. Otherwise it initialises
     * the ads SDK with the app id, picks the unit by the layout flag and loads the first ad. The
     * close listener requests a new ad straight away, so one is usually ready for the next
     * showAdmob.
     */
    public void loadAdmob(Activity activity) {
        try {

            if (isPremium()) {
                logAdmob("loadAdmob disabled is Premium");
                return;
            }

            logAdmob("loadAdmob");

            AdmobLicenses admobLicenses = new AdmobLicenses(context);
            MobileAds.initialize(activity, admobLicenses.getAds(AdmobLicenses.TypeAds.APP));
            mInterstitialAd = new InterstitialAd(activity);

            if (isDashboardPlayer) {
                mInterstitialAd.setAdUnitId(admobLicenses.getAds(AdmobLicenses.TypeAds.PLAYER));
            } else {
                mInterstitialAd.setAdUnitId(admobLicenses.getAds(AdmobLicenses.TypeAds.DASHBOARD));
            }

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every device listed in AdmobLicenses.Devices is registered as a test device before loading.
     * It uses mInterstitialAd, so it runs only after loadAdmob has created it.
     */
    private void requestNewInterstitial() {
        try {

            logAdmob("loadAdmob : requestNewInterstitial");

            AdRequest.Builder adBuilder = new AdRequest.Builder();
            for (AdmobLicenses.Devices devices : AdmobLicenses.Devices.values()) {
                adBuilder.addTestDevice(devices.code);
            }
            AdRequest adRequest = adBuilder.build();
            mInterstitialAd.loadAd(adRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows at most one ad per thirty-minute window, and only when one is already loaded. Example:
     * last shown at 10:00, now 10:31, so the difference is 1,860,001 ms, which exceeds 1,800,000,
     * and the ad is handed over with a 120,000 ms delay. The current time is stored when the ad is
     * scheduled, not when it appears.
     */
    public void showAdmob(Context context) {
        try {

            if (isPremium()) {
                logAdmob("showAdmob : isPremium then disable admob");
                return;
            }

            if (mInterstitialAd != null) {
                logAdmob("showAdmob : isLoaded  " + mInterstitialAd.isLoaded());
            } else {
                logAdmob("showAdmob : null");
            }

            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                long minutes = 0;
                boolean isAdmobTimeOut = false;
                long expectedTimeAdmob = 0;

                long now = System.currentTimeMillis();
                PropertiesModel propertiesModel = PropertiesDAO.getInstance(context).selectLastAds();
                long lastAdmobTime = propertiesModel.getLong();

                // The +1 makes a gap of exactly thirty minutes count as past the timeout
                // (1,800,001 > 1,800,000). A stored time of 0, as when no ad has been shown yet,
                // gives a large gap, so an ad is shown.
                long timeDiff = (now - lastAdmobTime + 1);

                if (timeDiff > 0) {
                    minutes = timeDiff / 60000;
                }

                expectedTimeAdmob = lastAdmobTime + ADMOB_MINUTES_TIMEOUT;
                isAdmobTimeOut = timeDiff > ADMOB_MINUTES_TIMEOUT;

                logAdmob("Last  admob: " + new Date(lastAdmobTime));
                logAdmob("Expec admob: " + new Date(expectedTimeAdmob));
                logAdmob("Now   admob: " + new Date(now));
                logAdmob("Diff  admob: " + minutes + " m");
                logAdmob("Up    admob: " + isAdmobTimeOut);

                if (isAdmobTimeOut) {
                    logAdmob("showAdmob : show :: " + minutes + " min");
                    int delay = 2;
                    logAdmob("Up   admob: delay : " + delay + "m");
                    showAdmobHandler(mInterstitialAd, 60000 * delay);
                    propertiesModel.setValue(now);
                    PropertiesDAO.getInstance(context).update(propertiesModel);
                } else {
                    logAdmob("showAdmob : ignore :: " + minutes + " min");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the loaded ad and the delay in milliseconds (120,000 from showAdmob) and decides
     * how to show it.
     */
    public abstract void showAdmobHandler(InterstitialAd admobInter, int delay);

    /**
     * The tag includes this instance's toString, so log lines from different views can be told
     * apart.
     */
    private void logAdmob(String msg) {
        String type = (FunctionsUtils.isDevVersion()) ? "Dev" : "Pro";
        Log.d("Admob " + type + this, msg);
    }

    /**
     * Shows or hides the progress row. Unlike hideProgress, it also toggles the time divider, and
     * it skips any view that was not bound.
     */
    private void visibleProgressPlayer(boolean visibility) {
        if (playerTimeDuration != null) {
            playerTimeDuration.setVisibility((visibility) ? View.VISIBLE : View.GONE);
        }
        if (playerTimeDiv != null) {
            playerTimeDiv.setVisibility((visibility) ? View.VISIBLE : View.GONE);
        }
        if (playerTimeline != null) {
            playerTimeline.setVisibility((visibility) ? View.VISIBLE : View.GONE);
        }
        if (playerProgress != null) {
            playerProgress.setVisibility((visibility) ? View.VISIBLE : View.GONE);
        }
    }
}

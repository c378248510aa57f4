/*
 * Shows one dashboard item in full, with title, subtitle, date, HTML body and image, coloured from
 * the theme that ApplicationLoaderFileFeeds provides. The item comes from DashboardController by
 * the "id" extra, and that dashboardModel field is the state every button reads and replaces. The
 * back and next buttons step through the controller's items, the check button toggles and saves
 * the read mark, and the other buttons share the item or open its media. After each change, reload
 * redraws every view from dashboardModel and hands a DASHBOARD_RELOAD_ITEM event for the item's
 * navigation id to NavigationDialog.notifyBus. The activity stays registered on the EventBus from
 * onCreate to onDestroy, and it only redraws its image when a DASHBOARD_RELOAD event arrives.
 */
package app.info;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import api.handler.PlayerHandler;
import api.messages.MessageEvent;
import api.player.PlayerControllerService;
import api.utils.FunctionsUtils;
import api.utils.TextDrawableUtils;
import api.xml.Theme;

import app.dao.DashboardDAO;
import app.dialog.DashboardDialog;
import app.dialog.NavigationDialog;
import app.model.DashboardModel;
import app.resource.ApplicationLoaderFileFeeds;
import app.view.DashboardController;
import app.webview.WebViewActivity;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import leus.dev.app.activity.PlayerActivity;
import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.PodstoreController;
import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class InfoActivity extends Activity {

    private TextToSpeech textToSpeech;
    private DashboardModel dashboardModel;
    private Theme theme;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        // getExtras must not be null. When the "id" extra is missing it defaults to -1, and the
        // screen closes before it registers on the bus or creates the speech engine.
        int id = getIntent().getExtras().getInt("id", -1);
        if (id == -1) {
            finish();
            return;
        }
        EventBus.getDefault().register(this);

        theme = ApplicationLoaderFileFeeds.getInstance(this).getTheme();

        dashboardModel = DashboardController.getInstance().getDashboardModel(id);

        // Both branches set Brazilian Portuguese, so the speech locale does not depend on the
        // item's url.
        textToSpeech = new TextToSpeech(getApplicationContext(),
                new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        if (dashboardModel != null && dashboardModel.getUrl().contains(".br")) {
                            textToSpeech.setLanguage(new Locale("pt", "BR"));
                        } else {
                            textToSpeech.setLanguage(new Locale("pt", "BR"));
                        }
                    }
                });

        // Window bar colouring needs API 21. Color.parseColor throws IllegalArgumentException for
        // a malformed theme colour string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor(theme.getListcolor()));
            getWindow().setNavigationBarColor(Color.parseColor(theme.getListcolor()));
        }
        if (theme.isStatusbarlight())
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageButton) findViewById(R.id.info_play)).setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(theme.getFloatbuttom())));
        }

        findViewById(R.id.info_play).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The play button passes the item's url to DashboardDialog.shareWeb rather than
                // starting playback.
                DashboardDialog.shareWeb(dashboardModel.getUrl(), InfoActivity.this);
            }
        });

        findViewById(R.id.info_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks the controller for the item before the current id, then redraws the whole
                // screen for it.
                dashboardModel = DashboardController.getInstance().getDashboardModelBack(dashboardModel.getId());
                reload();
            }
        });

        ((ImageButton) findViewById(R.id.info_back)).setColorFilter(Color.parseColor(theme.getIconcolor()));
        findViewById(R.id.info_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dashboardModel = DashboardController.getInstance().getDashboardModelBack(dashboardModel.getId());
                reload();
            }
        });

        findViewById(R.id.info_audio).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // YouTube streams open a video dialog. All other streams mark the item as selected
                // in the controller, load it into the shared player, and open PlayerActivity with
                // action START; without a player (getPlayerHandler returns null when
                // PodstoreActivity or its player service is absent) nothing is done.
                if (FunctionsUtils.isYoutube(dashboardModel.getMediaStream())) {
                    DashboardDialog.showVideo(InfoActivity.this, dashboardModel.getMediaStream());
                } else if (getPlayerHandler() == null) {
                    return;
                } else if (FunctionsUtils.isNews(dashboardModel.getMediaStream())) {
                    DashboardController.getInstance().setDashboardModelSelected(dashboardModel.getId());
                    DashboardModel item = DashboardController.getInstance().getDashboardModelSelected();
                    getPlayerHandler().loadAudio(item, InfoActivity.this);
                    Intent i = new Intent(InfoActivity.this, PlayerActivity.class);
                    i.putExtra("ACTION", "START");
                    startActivity(i);
                } else {
                    DashboardController.getInstance().setDashboardModelSelected(dashboardModel.getId());
                    DashboardModel item = DashboardController.getInstance().getDashboardModelSelected();
                    getPlayerHandler().loadAudio(item, InfoActivity.this);
                    Intent i = new Intent(InfoActivity.this, PlayerActivity.class);
                    i.putExtra("ACTION", "START");
                    startActivity(i);
                }
            }
        });

        ((ImageButton) findViewById(R.id.info_share)).setColorFilter(Color.parseColor(theme.getIconcolor()));
        findViewById(R.id.info_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DashboardDialog.clickInfo(dashboardModel, InfoActivity.this);
            }
        });

        findViewById(R.id.info_check).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The model is re-fetched from the controller before toggling, so the flag changes
                // on the controller's instance. That instance is then saved through DashboardDAO
                // and redrawn.
                dashboardModel = DashboardController.getInstance().getDashboardModel(dashboardModel.getId());
                dashboardModel.setChecked(!dashboardModel.isChecked());
                DashboardDAO.getInstance(InfoActivity.this).update(dashboardModel);
                reload();
            }
        });
        ((ImageButton) findViewById(R.id.info_next)).setColorFilter(Color.parseColor(theme.getIconcolor()));
        findViewById(R.id.info_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Asks the controller for the item after the current id and redraws.
                dashboardModel = DashboardController.getInstance().getDashboardModelNext(dashboardModel.getId());
                reload();
            }
        });
        reload();
        reloadImage();
    }

    /**
     * Image extraction runs only for podcast or news items that still have no image. Items that
     * already have one are left alone.
     */
    public void reloadImage() {
        if (dashboardModel.isMediaPodcasts() && dashboardModel.getImage() == null) {
            PodstoreController.extractAudioImage(this, dashboardModel);
        }
        if (dashboardModel.isMediaNews() && dashboardModel.getImage() == null) {
            PodstoreController.extractMetaImage(this, dashboardModel);
        }
    }

    /**
     * Acts as a toggle. If speech is running, it stops it and restores the play icon. Otherwise it
     * shows the pause icon, splits the text at each '.', and speaks each trimmed sentence with a
     * 500 ms silence after it. The first sentence uses QUEUE_FLUSH to drop anything still queued,
     * and the rest use QUEUE_ADD. For example, "Hi. There." splits into "Hi" and " There", because
     * Java's split drops the trailing empty piece. The engine then speaks "Hi", a pause, "There",
     * a pause. Every utterance shares the id "done".
     */
    public void speakSpeech(String text) {
        if (textToSpeech.isSpeaking()) {
            ((ImageButton) findViewById(R.id.info_audio)).setImageResource(R.drawable.ic_player_play_circle_outline_white_36dp);
            textToSpeech.stop();
            return;
        }
        ((ImageButton) findViewById(R.id.info_audio)).setImageResource(R.drawable.ic_player_pause_circle_outline_white_36dp);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "done");
        String sentences[] = text.split("[.]");
        for (int i = 0; i < sentences.length; i++) {
            if (i == 0) {
                textToSpeech.speak(sentences[i].trim(), TextToSpeech.QUEUE_FLUSH, params);
            } else {
                textToSpeech.speak(sentences[i].trim(), TextToSpeech.QUEUE_ADD, params);
            }
            textToSpeech.playSilence(500, TextToSpeech.QUEUE_ADD, null);
        }
    }

    private void reloadIconCheck() {
        // A checked item's icon gets the fixed highlight colour, and an unchecked one gets the
        // theme icon colour.
        if (dashboardModel.isChecked()) {
            ((ImageButton) findViewById(R.id.info_check)).setColorFilter(Color.parseColor("#387698"));
        } else
            ((ImageButton) findViewById(R.id.info_check)).setColorFilter(Color.parseColor(theme.getIconcolor()));
    }

    /**
     * YouTube and news streams open WebViewActivity, with the stream passed as both "url" and
     * "feed". Any other stream is selected, loaded and played in place without opening
     * PlayerActivity, but only when a player handler exists.
     */
    private void handlerClick(DashboardModel dashboardModel) {
        if (FunctionsUtils.isYoutube(dashboardModel.getMediaStream())) {
            Intent i = new Intent(InfoActivity.this, WebViewActivity.class);
            i.putExtra("title", dashboardModel.getTitle());
            i.putExtra("url", dashboardModel.getMediaStream());
            i.putExtra("feed", dashboardModel.getMediaStream());
            InfoActivity.this.startActivity(i);
        } else if (FunctionsUtils.isNews(dashboardModel.getMediaStream())) {
            Intent i = new Intent(this, WebViewActivity.class);
            i.putExtra("title", dashboardModel.getTitle());
            i.putExtra("url", dashboardModel.getMediaStream());
            i.putExtra("feed", dashboardModel.getMediaStream());
            InfoActivity.this.startActivity(i);
        } else if (getPlayerHandler() != null) {
            DashboardController.getInstance().setDashboardModelSelected(dashboardModel.getId());
            DashboardModel item = DashboardController.getInstance().getDashboardModelSelected();
            getPlayerHandler().loadAudio(item, this);
            getPlayerHandler().play();
        }
    }

    /**
     * Returns null when PodstoreActivity has no instance or its player service is null, so callers
     * must check before use. It is looked up again on every call rather than cached.
     */
    public PlayerHandler getPlayerHandler() {
        if (PodstoreActivity.getInstance() != null) {
            PlayerControllerService playerControllerService = PodstoreActivity.getInstance().gePlayerControllerService();
            if (playerControllerService != null)
                return playerControllerService.getPlayerHandler();
            else
                return null;
        } else {
            return null;
        }
    }

    private void reload() {
        // Whichever title colour is chosen here, a checked item's title is overridden further down
        // with the fixed highlight colour.
        if (dashboardModel.isChecked())
            ((TextView) findViewById(R.id.info_title_full)).setTextColor(Color.parseColor(theme.getTextunactive()));
        else
            ((TextView) findViewById(R.id.info_title_full)).setTextColor(Color.parseColor(theme.getText()));
        ((TextView) findViewById(R.id.info_title_full)).setText(dashboardModel.getTitle());
        ((TextView) findViewById(R.id.info_title_full)).setSelected(true);
        ((TextView) findViewById(R.id.info_subtitle_full)).setTextColor(Color.parseColor(theme.getTextunactive()));
        ((TextView) findViewById(R.id.info_subtitle_full)).setText(dashboardModel.getSubtitle());
        ((TextView) findViewById(R.id.info_date_full)).setText(dashboardModel.getDateUpdateHuman(InfoActivity.this) + "");
        ((TextView) findViewById(R.id.info_date_full)).setTextColor(Color.parseColor(theme.getTextunactive()));
        if (dashboardModel.isChecked())
            ((TextView) findViewById(R.id.info_title_full)).setTextColor(Color.parseColor("#387698"));
        ((TextView) findViewById(R.id.info_text_full)).scrollTo(0, 0);
        ((TextView) findViewById(R.id.info_text_full)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) findViewById(R.id.info_text_full)).setMovementMethod(LinkMovementMethod.getInstance());
        ((TextView) findViewById(R.id.info_text_full)).setTextColor(Color.parseColor(theme.getText()));
        ((TextView) findViewById(R.id.info_text_full)).setText(Html.fromHtml(dashboardModel.getContent()));
        // The image is drawn before extraction is requested, so a missing image shows the subtitle
        // drawable until one is found.
        findViewById(R.id.pageView).setBackgroundColor(Color.parseColor(theme.getListcolor()));
        reloadIconCheck();
        updateImage();
        reloadImage();
        NavigationDialog.notifyBus(MessageEvent.EventType.DASHBOARD_RELOAD_ITEM, dashboardModel.getIdNavigation());
    }

    private void updateImage() {
        ImageView icon = ((ImageView) findViewById(R.id.info_image_full));
        // The subtitle-based drawable is always shown first. It also serves as the Picasso
        // placeholder and error image, so a failed or missing load still leaves the subtitle
        // drawable visible.
        TextDrawable textDrawable = TextDrawableUtils.getRoundWithCustomFontBorderRect(dashboardModel.getSubtitle(), dashboardModel.getSubtitle(), 10);
        icon.setImageDrawable(textDrawable);
        if (dashboardModel.getImage() != null) {
            // A local image is loaded from a File path and a remote one from its string. Both are
            // fitted to the view and cut with rounded corners of radius 10.
            if (dashboardModel.isImageLocal()) {
                File f = new File(dashboardModel.getImage());
                final Picasso picasso = Picasso.with(this);
                picasso.load(f).placeholder(textDrawable).error(textDrawable)
                        .fit().transform(new RoundedCornersTransformation(10, 0,
                                RoundedCornersTransformation.CornerType.ALL)).into(icon);
            } else {
                String pathImage = dashboardModel.getImage();
                final Picasso picasso = Picasso.with(this);
                picasso.load(pathImage).placeholder(textDrawable).error(textDrawable)
                        .fit().transform(new RoundedCornersTransformation(10, 0,
                                RoundedCornersTransformation.CornerType.ALL)).into(icon);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registered in onCreate; a closed screen must stop redrawing on bus events.
        EventBus.getDefault().unregister(this);
        // Made in onCreate (not when it closed at once for want of an id); its engine is let go.
        if (textToSpeech != null) textToSpeech.shutdown();
    }

    /**
     * Only DASHBOARD_RELOAD redraws the image, and every other event type is only logged.
     * Exceptions are caught so that a failed redraw does not propagate into the bus delivery.
     */
    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        try {
            Log.d("onMessageEvent", ">> " + event.type.name());
            switch (event.type) {
                case DASHBOARD_RELOAD:
                    updateImage();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

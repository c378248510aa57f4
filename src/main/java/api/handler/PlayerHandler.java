/*
 * Tracks playback of one selected dashboard item, either through a media player that a subclass
 * reaches via the abstract Controller methods or, for news items, by reading the item's text aloud
 * with TextToSpeech. A caller selects an item with loadAudio, then drives play, pause, resume,
 * stop and the jump methods. Each of these sets BUFFERING around the controller call and then sets
 * the final status; setPlayerStatus keeps the wait flag in step with BUFFERING. Time, percentage
 * and buffer readings come from the controller in PLAY or PAUSE, or are fixed at 50 and 100 while
 * speaking. play also records the item as last played through the DAOs.
 */
package api.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import api.messages.MessageEvent;
import api.player.MediaPlayerThread;
import api.utils.ConnectionUtils;
import api.utils.FunctionsUtils;

import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.dao.PropertiesDAO;
import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.PropertiesModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public abstract class PlayerHandler {
    /**
     * Last position and duration read from the controller, in milliseconds. getTimeCurrent and
     * getTimeMax return these when the controller is neither playing nor looping, such as while
     * paused; play and speakSpeechStart reset them to 0.
     */
    protected long oldTimeCurrent = 0;
    protected long oldTimeMax = 0;
    protected boolean buffer;
    /**
     * Set from outside through setBufferStreamStatus; while true, isWait reports waiting whatever
     * the status.
     */
    protected boolean bufferStreamStatus;

    public enum PlayerStatus {
        PLAY,
        PAUSE,
        STOP,
        NONE,
        BUFFERING,
        ENDED
    }

    protected long bufferStreamValue = 0;
    protected long bufferStreamNow = 0;

    /**
     * Playback was requested but the controller may not report playing yet, so
     * isPlayOrPrepareToPlay() still answers true; pause and stop clear it.
     */
    protected boolean isPlayOrPrepareToPlay = false;
    protected boolean wait = false; // main thread waiting or no

    // If true, audio playback request will be canceled.
    protected boolean mCancel = false;
    /**
     * getDebugStatus returns this wrapped in parentheses.
     */
    protected String debugStatus = "...";
    protected Context context;
    /**
     * Starts at STOP, so isEnded and the time getters report nothing before the first play.
     */
    protected transient PlayerStatus playerStatus = PlayerStatus.STOP;
    protected MediaPlayerThread.MediaPlayerType type = MediaPlayerThread.MediaPlayerType.PAUSE;
    /**
     * Set by loadAudio; isStream tests it for an "http" prefix.
     */
    protected String urlAudioString;
    /**
     * Non-null only between loadSpeech and speakSpeechStop; a non-null engine with a news item
     * selected is what isMediaSpeaking treats as speech mode.
     */
    private TextToSpeech textToSpeech;
    protected DashboardModel itemSelected;

    public PlayerHandler(Context context) {
        this.context = context;
    }


    /**
     * Returns -1 when nothing is selected.
     */
    public int getId() {
        if (itemSelected != null)
            return itemSelected.getId();
        else
            return -1;
    }

    public void setUpdateItemSelected(DashboardModel dashboardModel) {
        // Only a newer copy of the current item, matched by id, replaces it; a different item
        // passed here is ignored.
        if (itemSelected != null && dashboardModel != null && itemSelected.getId() == dashboardModel.getId()) {
            itemSelected = dashboardModel;
        }

    }

    /**
     * Shuts down any earlier engine first, so at most one engine stays referenced. The language is
     * chosen in onInit from the item selected at that moment: pt-BR when its URL contains ".br" or
     * "meiobit.com", else the device default.
     */
    public void loadSpeech() {
        speakSpeechStop();
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (itemSelected != null && (itemSelected.getUrl().contains(".br") || itemSelected.getUrl().contains("meiobit.com")))
                    textToSpeech.setLanguage(new Locale("pt", "BR"));
                else
                    textToSpeech.setLanguage(Locale.getDefault());

            }
        });

    }

    public void speakSpeechStop() {
        try {
            if (textToSpeech != null) {
                textToSpeech.stop();
                // After shutdown the engine is nulled, so isPlaySpeaking and isMediaSpeaking
                // return false until loadSpeech runs again.
                textToSpeech.shutdown();
                textToSpeech = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speaks the selected item's content text on the main thread 2000 ms after creating a new
     * engine, and shows BUFFERING until then. The text is split at commas and periods and each
     * piece is queued with QUEUE_ADD, so they play in order; for example "First part. Second,
     * third" gives "First part", " Second" and " third" with utterance ids 0, 1 and 2. Status
     * becomes PLAY once all pieces are queued.
     */
    public void speakSpeechStart() {
        oldTimeCurrent = 0;
        oldTimeMax = 0;
        isPlayOrPrepareToPlay = true;
        setDebugStatus("play");
        setPlayerStatus(PlayerStatus.BUFFERING);
        Log.d("PlayerController", "urlAudio = " + urlAudioString);
        mCancel = false;
        loadSpeech();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            // Kept in the Runnable so the ids count up across all pieces of one run.
            int count = 0;

            @Override
            public void run() {
                // Stopped, or another item started, within the 2000 ms: nothing is spoken.
                if (playerStatus != PlayerStatus.BUFFERING || textToSpeech == null)
                    return;
                // The same map is reused; its utterance id is overwritten before each speak call.
                HashMap<String, String> speakParams = new HashMap();
                StringTokenizer stringTokenizer = new StringTokenizer(itemSelected.getContentText(), ",.");
                while (stringTokenizer.hasMoreTokens()) {
                    speakParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(count));
                    textToSpeech.speak(stringTokenizer.nextToken(), TextToSpeech.QUEUE_ADD, speakParams);
                    count++;
                }
                setPlayerStatus(PlayerStatus.PLAY);
            }
        }, 2000);

    }

    /**
     * Selects an item and its media URL without starting playback, then posts ITEM_SELECTED. It
     * returns false for a null item, a blank media value, or a URL containing "http" while there
     * is no network. A news item skips the network check and gets a speech engine instead.
     */
    public boolean loadAudio(DashboardModel dashboardModel, Context context) {
        if (dashboardModel == null)
            return false;
        String urlAudio = dashboardModel.getMedia();
        Log.d("URL Audio", "" + urlAudio);
        if (dashboardModel != null && urlAudio != null && !urlAudio.trim().isEmpty()) {
            if (dashboardModel.isMediaNews()) {
                loadSpeech();
            } else if (urlAudio.toLowerCase().contains("http") && !ConnectionUtils.isNetworkConnection(context)) {
                return false;
            }
            setItemSelected(dashboardModel);
            urlAudioString = urlAudio;
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.ITEM_SELECTED, 0, 0, dashboardModel));
            return true;
        } else
            return false;
    }

    public String getUrl() {
        return urlAudioString;
    }

    /**
     * Reports the end of the current item: never with nothing selected or at STOP, always at
     * ENDED, and otherwise once the position reaches the last three whole seconds.
     */
    public boolean isEnded() {
        if (getItemSelected() == null)
            return false;
        if (playerStatus == PlayerStatus.STOP)
            return false;


        // Both times are 0 before anything has played or when not in PLAY or PAUSE, so this keeps
        // that state from being read as ended; ENDED is read as ended all the same.
        if (playerStatus != PlayerStatus.ENDED && getTimeCurrent() == 0
                && getTimeMax() == 0)
            return false;

        if (playerStatus == PlayerStatus.ENDED) {
            return true;
        }

        // Both times are in milliseconds and are truncated to whole seconds. For example, a
        // maximum of 125400 gives 125 - 3 = 122, so a current time of 122000 or more reads as
        // ended.
        return ((getTimeCurrent() / 1000) >= ((getTimeMax() / 1000) - 3));
    }

    /**
     * wait is true exactly while the status is BUFFERING, unless setWait later changes it.
     */
    public void setPlayerStatus(PlayerStatus playerStatus) {
        if (playerStatus == PlayerStatus.BUFFERING)
            wait = true;
        else
            wait = false;
        this.playerStatus = playerStatus;
    }

    public PlayerStatus getPlayerStatus() {
        return playerStatus;
    }

    public void setWait(boolean wait) {
        this.wait = wait;
    }

    public boolean isWait() {
        return isBufferStreamStatus() || wait;
    }

    /**
     * Only sets the flag; play and speakSpeechStart clear it again.
     */
    public void cancel() {
        mCancel = true;
    }

    /**
     * Implemented by the subclass over its player. Positions and times are milliseconds, as the
     * seconds * 1000 arithmetic in jumpPlus assumes; the public methods below add the status and
     * guard logic.
     */
    public abstract float getSpeed();

    public abstract void setSpeed(float speed);

    public abstract void setVolumeMute(boolean val);

    public abstract long getBufferPercentageController();

    public abstract boolean isPlayingController();

    public abstract boolean isLoopingController();

    public abstract boolean playController(int position);

    public abstract void pauseController();

    public abstract void resumeController();

    public abstract void stopController();

    public abstract long getTimeCurrentController();

    public abstract long getTimeMaxController();

    public abstract boolean isInit();

    public abstract void setWakeMode(Context context);

    public abstract void jumpSeekToController(Long position);


    public void jumpSeekTo(Long position) {

        // A null or negative position seeks to 0 without the isInit check; any other position is
        // dropped when the player is not initialized.
        if (position == null || position < 0) {
            jumpSeekToController(0l);
        } else {
            if (!isInit())
                return;
            jumpSeekToController(position);
        }

    }

    public boolean isStream() {
        // This prefix test is case-sensitive, unlike the "http" check in loadAudio.
        return (urlAudioString != null && urlAudioString.startsWith("http"));
    }

    public boolean isPlay() {
        return (PlayerStatus.PLAY == playerStatus);
    }

    public boolean isPlayOrPause() {
        return isPlay() || isPause();
    }

    public boolean isPause() {
        return (PlayerStatus.PAUSE == playerStatus);
    }

    public boolean isStop() {
        return (PlayerStatus.STOP == playerStatus);
    }

    public boolean isEmpty() {
        return (PlayerStatus.NONE == playerStatus);
    }

    /**
     * Seeks forward, but no further than three seconds before the end. For example, at 60000 of
     * 90000 with seconds = 30, time is 90000 >= 90000, so it jumps to 87000, which isEnded already
     * counts as ended.
     */
    public void jumpPlus(int seconds) {
        if (!isInit())
            return;
        long time = getTimeCurrentController() + (seconds * 1000);
        if (time >= getTimeMaxController()) {
            jump(getTimeMaxController() - 3000);
        } else {
            jump(time);
        }
    }

    /**
     * Speech cannot seek, so news items are ignored. Going back past the start clamps to 0: at
     * 5000 with seconds = 10, time is -5000 and it jumps to 0.
     */
    public void jumpMinus(int seconds) {
        if (this.itemSelected != null && this.itemSelected.isMediaNews())
            return;
        if (!isInit())
            return;
        long time = getTimeCurrentController() - (seconds * 1000);
        if (time >= 0) {
            jump(time);
        } else {
            jump(0l);
        }
    }

    /**
     * For streams, returns how far buffering is ahead of playback in percent, 100 once the two
     * reach 99, and never below 0. For example, buffered 70 and played 40 gives 30, while buffered
     * 99 and played 40 gives 59, and 40 + 59 = 99, so 100. Local files return their whole
     * duration, and news items return 50.
     */
    public long getBufferCacheDiff() {
        if (this.itemSelected != null && this.itemSelected.isMediaNews()) {
            return 50;
        }
        if (isStream()) {
            long bufferDiff = getBufferPercentageController() - getPercentage();
            if (getPercentage() + bufferDiff >= 99)
                bufferDiff = 100;
            if (bufferDiff <= 0L)
                bufferDiff = 0L;

            return bufferDiff;
        } else
            return getTimeMaxController();
    }

    public long getBufferCache() {
        if (this.itemSelected != null && this.itemSelected.isMediaNews()) {
            return 50;
        }

        if (isStream()) {
            long bufferDiff = getBufferPercentageController();
            // Turns the buffered percent into milliseconds, multiplying before dividing so integer
            // division loses little: 40 percent of 200000 gives 80000.
            bufferDiff = bufferDiff * getTimeMaxController() / 100;
            return bufferDiff;
        } else
            return getTimeMaxController();
    }

    public boolean isBufferStreamStatus() {
        return bufferStreamStatus;
    }

    public void setBufferStreamStatus(boolean bufferStreamStatus) {
        this.bufferStreamStatus = bufferStreamStatus;
    }

    public String getDebugStatus() {
        // Returns an empty string instead of "()" when the value is null or empty.
        if (debugStatus == null || debugStatus.isEmpty())
            return "";
        else
            return "(" + debugStatus + ")";
    }

    public void setDebugStatus(String debugStatus) {
        Log.d("PlayerHandler", debugStatus);
        this.debugStatus = debugStatus;
    }

    public boolean isPlaySpeaking() {
        // True only while the engine is actually speaking; an idle or absent engine gives false.
        if (textToSpeech != null)
            return textToSpeech.isSpeaking();
        else
            return false;
    }

    public boolean isMediaSpeaking() {
        // True for a news item with an engine present, even when it is silent, which is how the
        // time getters and resume pick the speech path.
        if (this.itemSelected != null && this.itemSelected.isMediaNews() && textToSpeech != null)
            return true;
        else
            return false;
    }

    /**
     * During speech only PLAY counts. Otherwise PLAY status, a playing controller, or a pending
     * play request each count.
     */
    public boolean isPlayOrPrepareToPlay() {
        if (isMediaSpeaking())
            return isPlay();
        else
            return isPlay()
                    ||
                    (isInit() && isPlayingController())
                    ||
                    isPlayOrPrepareToPlay;
    }

    public void setButtonPlayStatus(MediaPlayerThread.MediaPlayerType mediaPlayerType) {
        // Only stored and returned here; nothing in this class reads it.
        this.type = mediaPlayerType;

    }

    public MediaPlayerThread.MediaPlayerType getButtonPlayStatus() {
        return type;
    }

    public DashboardModel getItemSelected() {
        return itemSelected;
    }

    public void setItemSelected(DashboardModel itemSelected) {
        this.itemSelected = itemSelected;
    }

    public String getTitle() {
        if (itemSelected != null) {
            return itemSelected.getTitle();
        }
        return "loading";
    }

    /**
     * The channel is the title of the item's navigation entry; any exception from the lookup falls
     * back to the fixed name.
     */
    public String getChannel() {
        try {
            if (itemSelected != null) {
                return NavigationDAO.getInstance(context).select(itemSelected.getIdNavigation()).getTitle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "Podstore";
    }

    public String getAlbum() {
        if (itemSelected != null) {
            return itemSelected.getSubtitle();
        }
        return "PodStore";
    }

    /**
     * Seeks while keeping the current PLAY or PAUSE status, with BUFFERING shown during the seek.
     * News items are ignored. If the player is not initialized, playback restarts from the item's
     * saved position and the requested position is not used.
     */
    public void jump(Long position) {
        if (this.itemSelected != null && this.itemSelected.isMediaNews())
            return;
        if (isInit()) {
            switch (playerStatus) {
                case PLAY:
                    setPlayerStatus(PlayerStatus.BUFFERING);
                    isPlayOrPrepareToPlay = true;
                    jumpSeekTo(position);
                    setPlayerStatus(PlayerStatus.PLAY);
                    break;
                case PAUSE:
                    setPlayerStatus(PlayerStatus.BUFFERING);
                    jumpSeekTo(position);
                    setPlayerStatus(PlayerStatus.PAUSE);
                    break;
                default:
                    jumpSeekTo(position);
            }
        } else {
            setDebugStatus("reload jump");
            play(itemSelected.getPosition().longValue());
        }
    }

    public void pause() {
        // A spoken news item ends at STOP, because speech cannot be paused. For a news item the
        // media player is left alone.
        if (isPlaySpeaking()) {
            speakSpeechStop();
            isPlayOrPrepareToPlay = false;
            setPlayerStatus(PlayerStatus.STOP);
            if (itemSelected != null && itemSelected.isMediaNews())
                return;
        }


        // The status is BUFFERING while the controller pauses; if pausing throws, stop runs, so
        // the status ends at STOP.
        if (isInit()) {
            isPlayOrPrepareToPlay = false;
            setPlayerStatus(PlayerStatus.BUFFERING);
            try {
                pauseController();
                setPlayerStatus(PlayerStatus.PAUSE);
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        }
    }

    /**
     * For a news item, speakSpeechStart speaks the whole text again from the start. An
     * uninitialized player restarts from the saved position. A failing resume falls back to stop.
     */
    public void resume() {
        if (isMediaSpeaking()) {
            speakSpeechStart();
            return;
        }
        if (isInit()) {
            isPlayOrPrepareToPlay = true;
            setPlayerStatus(PlayerStatus.BUFFERING);
            try {
                resumeController();
                setPlayerStatus(PlayerStatus.PLAY);
            } catch (Exception e) {
                e.printStackTrace();
                stop();
            }
        } else {
            setDebugStatus("reload resume");
            play(itemSelected.getPosition().longValue());
        }
    }

    public void stop() {
        if (isPlaySpeaking()) {
            speakSpeechStop();
            isPlayOrPrepareToPlay = false;
            setPlayerStatus(PlayerStatus.STOP);
            if (isMediaSpeaking())
                return;
        }

        // Clears the request flag first, so isPlayOrPrepareToPlay() stops reporting a pending play
        // while the controller shuts down.
        isPlayOrPrepareToPlay = false;
        Log.d("mediaPlayer", "actionCancel(): stop");
        if (isInit()) {
            setPlayerStatus(PlayerStatus.BUFFERING);
            cancel();

            stopController();
        }
        // Set even when the player was never initialized, so stop always ends at STOP.
        setPlayerStatus(PlayerStatus.STOP);
        Log.d("mediaPlayer", "actionCancel(): stop finish");
    }

    /**
     * Returns the played share as a whole percent, 50 while speaking, and 0 outside PLAY or PAUSE
     * or with no duration. For example, 30000 of 120000 gives 25.
     */
    public long getPercentage() {
        try {
            if (isPlayOrPause()) {
                if (isPlaySpeaking())
                    return 50;
                long time = getTimeCurrent();
                long timeMax = getTimeMax();
                if (timeMax > 0) {
                    return (time * 100 / timeMax);
                } else {
                    return 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * For speech the position is 50 while speaking. Once the speech has finished while in PLAY,
     * reading the time itself sets STOP and returns 100, which is how the end of speech is found
     * by polling.
     */
    public long getTimeCurrent() {
        try {
            if (isMediaSpeaking()) {
                if (!textToSpeech.isSpeaking() && isPlay()) {
                    setPlayerStatus(PlayerStatus.STOP);
                    return 100;
                } else
                    return 50;
            }


            if (isInit() && (getPlayerStatus() == PlayerStatus.PLAY || getPlayerStatus() == PlayerStatus.PAUSE)) {
                // The cache is refreshed only while playing or looping, so a paused player returns
                // the last position read.
                if (isPlayingController() || isLoopingController())
                    oldTimeCurrent = getTimeCurrentController();
                return oldTimeCurrent;
            }
        } catch (Exception e) {
            Log.d("Duration", "" + e.getMessage());
        }
        return 0;
    }

    /**
     * Returns 100 while speaking; otherwise it follows the same cache rule as getTimeCurrent.
     */
    public long getTimeMax() {
        try {
            if (isPlaySpeaking())
                return 100;
            if (isInit() && (getPlayerStatus() == PlayerStatus.PLAY || getPlayerStatus() == PlayerStatus.PAUSE)) {
                if (isPlayingController() || isLoopingController())
                    oldTimeMax = getTimeMaxController();
                return oldTimeMax;
            }

        } catch (Exception e) {
            Log.d("Duration", "" + e.getMessage());
        }
        return 0;
    }

    public boolean play() {
        // Starts from the selected item's saved position, so an item must be selected.
        return play(itemSelected.getPosition().longValue());
    }

    /**
     * Records history and silences any speech first. News items go to speech and return true. A
     * YouTube stream opens the video dialog and returns false with the status unchanged. Otherwise
     * it shows BUFFERING and returns what playController returns for the position.
     */
    public boolean play(Long position) {
        saveHistory();
        speakSpeechStop();
        if (itemSelected.isMediaNews()) {
            speakSpeechStart();
            return true;
        }
        oldTimeCurrent = 0;
        oldTimeMax = 0;

        isPlayOrPrepareToPlay = true;
        if (itemSelected != null && FunctionsUtils.isYoutube(itemSelected.getMediaStream())) {
            DashboardDialog.showVideo(context, itemSelected.getMediaStream());
            return false;
        }

        setDebugStatus("play");
        setPlayerStatus(PlayerStatus.BUFFERING);
        Log.d("PlayerController", "urlAudio = " + urlAudioString);
        mCancel = false;
        Log.d("PlayerController", "init " + ((position == null) ? 0 : position));
        saveHistory();
        return playController(position.intValue());
    }

    /**
     * Stamps the item with the play date and stores its id as the last-played property. Failures
     * are only logged, so playback goes on.
     */
    private void saveHistory() {
        try {
            if (itemSelected != null) {
                itemSelected.setDatePlay(new Date());
                DashboardDAO.getInstance(context).update(itemSelected);
                PropertiesModel propertiesModel = PropertiesDAO.getInstance(context).selectLastPlay();
                propertiesModel.setValue(itemSelected.getId() + "");
                PropertiesDAO.getInstance(context).update(propertiesModel);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String parsePlsToStream(String url) {
        try {
            // Permits network work on the calling thread, so the blocking OkHttp call below can
            // run there; the looser policy stays in effect for that thread afterwards.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            OkHttpClient client = new OkHttpClient();

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Response response = client.newCall(request).execute();
            String body = response.body().string();

            Log.d("Response PLS", "" + body);


            List<String> containedUrls = extractUrls(body);

            Log.d("Response containedUrls", "" + Arrays.toString(containedUrls.toArray()));

            // Returns the first URL found in the playlist body. Any failure, including a body with
            // no URL, where get(0) throws, leads to the url that was passed in.
            return containedUrls.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Collects every match, in order, of a scheme such as http or ftp, a colon, one or more "//"
     * or "\\" pairs and then a run of URL-like characters. A line break is not in that set, so
     * "File1=" followed by an address on its own line yields just the address.
     */
    public static List<String> extractUrls(String input) {
        List<String> result = new ArrayList<String>();

        Pattern pattern = Pattern
                .compile("((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(input);

        while (matcher.find()) {
            result.add(input.substring(matcher.start(0), matcher.end(0)));
        }

        return result;
    }

}

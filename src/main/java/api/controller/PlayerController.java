/*
 * Drives playback of the dashboard's selected item by turning every command into a fresh
 * MediaPlayerThread that works on the PlayerHandler of the bound player service. mediaPlayer
 * records the requested type, interrupts the previous thread and starts the new one. The new
 * thread reports back through setImage and setBuffer, which subclasses render; setImage also
 * refreshes the notification and sets the wifi lock for streams. The thread and the
 * event-receiving controller are static, so all instances share one player thread and one
 * subscriber. init must run before any start command, and ENDED bus events lead into autoPlaylist,
 * which continues back, next, loop or stop from a stored setting.
 */
package api.controller;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import api.handler.PlayerHandler;
import api.messages.MessageEvent;
import api.player.MediaPlayerThread;
import api.player.PlayerControllerService;
import api.utils.ConnectionUtils;

import app.dao.DashboardDAO;
import app.dao.PropertiesDAO;
import app.model.DashboardModel;
import app.model.PropertiesModel;
import app.view.DashboardController;
import app.view.DashboardPlayerView;

import java.util.Date;

import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Base player controller: drives the media player thread, notification and wifi lock.
 * Subclasses render the buffering and play/pause state.
 */

public abstract class PlayerController {

    /**
     * Set only by init and null before it; used for DAO access, toasts and the wifi manager.
     */
    private Context context;
    private DashboardController dashboardController;
    /**
     * Static, so a command from any controller instance interrupts the thread that another
     * instance started.
     */
    private static Thread mediaPlayerThread;
    /**
     * The single controller subscribed to the bus; register hands this slot over.
     */
    private static PlayerController registered;
    /**
     * The last command requested through this instance, not the handler's live state;
     * loadMediaPlayerTypeStatus re-syncs it. It starts at NONE, so init shows the idle look.
     */
    private MediaPlayerThread.MediaPlayerType mediaPlayerTypeStatus = MediaPlayerThread.MediaPlayerType.NONE;
    private WifiManager.WifiLock wifiLock;
    /**
     * Whether this controller has asked for the lock; wifiLock() compares against it, so acquire
     * runs once when a stream starts and release runs once when it ends.
     */
    boolean wifiLockStatus = false;


    public PlayerController() {
        // Not registered here: the view that owns this controller calls register() as it is
        // shown and unregister() as it is destroyed.
    }

    /**
     * Receive player events (ENDED moves through the playlist). One controller at a time, so one
     * track end is handled once: the view shown last takes over, also while the app is hidden.
     */
    public void register(){
        // The previous holder unregisters first, so at most one subscriber reacts to ENDED.
        if(registered != null && registered != this) registered.unregister();
        registered = this;
        // The guard avoids registering twice, which EventBus rejects with an exception.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void unregister(){
        // The static slot is cleared only if it still points here, so a controller that was
        // already replaced cannot drop its successor.
        if(registered == this) registered = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Init default data
     */

    public void init(Context context, DashboardController dashboardController){
        this.context = context;
        this.dashboardController = dashboardController;
        // Paints the status last requested through this instance, which is NONE for a new one.
        this.showPlayOrPause(mediaPlayerTypeStatus);
    }

    protected abstract void showBuffering(boolean show);
    protected abstract void showPlayOrPause(MediaPlayerThread.MediaPlayerType type);

  //  //////////////////////////////////  model Player Controller ////////////////////////////////////////////////////////////////

    public PlayerHandler getPlayerHandler(){
        PlayerControllerService service;
        // Null when the activity is gone or the service is not bound, so every caller must check
        // for it.
        if(PodstoreActivity.getInstance() != null && (service = PodstoreActivity.getInstance().gePlayerControllerService()) != null){
            return service.getPlayerHandler();
        }
        return null;
    }

    /**
     * Maps the handler's state to a type: playing or preparing gives PLAY, paused gives PAUSE,
     * anything else gives STOP. Without a handler the stored value stays. Returns true on a
     * change; for example, PLAY stored and a paused handler give PAUSE and true.
     */
    public boolean loadMediaPlayerTypeStatus(){
        MediaPlayerThread.MediaPlayerType oldStatus = mediaPlayerTypeStatus;
        if(getPlayerHandler() != null) {
            // Start Play or Prepare or Stop
            if(getPlayerHandler().isPlayOrPrepareToPlay()){
                mediaPlayerTypeStatus = MediaPlayerThread.MediaPlayerType.PLAY;
            }else if(getPlayerHandler().isPause()){
                mediaPlayerTypeStatus = MediaPlayerThread.MediaPlayerType.PAUSE;
            }else {
                mediaPlayerTypeStatus = MediaPlayerThread.MediaPlayerType.STOP;
            }
        }
        return !(mediaPlayerTypeStatus == oldStatus);
    }


    public MediaPlayerThread.MediaPlayerType getMediaPlayerTypeStatus() {
        return mediaPlayerTypeStatus;
    }

    public void mediaPlayerStart(){
        mediaPlayerStart(false);
    }

    public void mediaPlayerStart(boolean loop){
        // The ad event and the last-play save come before the selection check, so both happen even
        // when nothing gets loaded.
        EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.ADMOB, 0, 0L));
        this.saveLastPlay();
        // With no selection or no player, nothing is loaded and no state changes.
        DashboardModel modelSelected = dashboardController.getDashboardModelSelected();
        if(modelSelected != null && getPlayerHandler() != null) {
            // Load audio
            DashboardModel modelCurrent = (DashboardModel) DashboardDAO.getInstance(context).select(modelSelected.getId());
            boolean loadPlay = getPlayerHandler().loadAudio(modelCurrent, this.context);
            // Only podcasts resume. A podcast stored at 90000 resumes there, but loop (used by
            // next, back and loop) forces 0.
            Long position = modelCurrent.isPodcast() ? modelCurrent.getPosition().longValue() : 0l;
            position = loop ? 0 : position;
            // Local media fails with try_again. Remote media plays only when ConnectionUtils
            // allows it, otherwise no_wifi; a failed remote load gives check_internet. Every
            // failure path stops the player.
            if(modelCurrent.isMediaLocal()) {
                if(loadPlay){
                    this.mediaPlayerPlay(position);
                }else {
                    Toast.makeText(context, context.getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                    this.mediaPlayerStop();
                }
            }else if(loadPlay){
                if(ConnectionUtils.isConnectionPermissionPlay(this.context)){
                    // The row is saved after a successful remote load and before playback starts.
                    DashboardDAO.getInstance(context).update(modelCurrent);
                    this.mediaPlayerPlay(position);
                }else {
                    Toast.makeText(context, context.getString(R.string.no_wifi_connection), Toast.LENGTH_SHORT).show();
                    this.mediaPlayerStop();
                }
            }else {
                Toast.makeText(context, context.getString(R.string.check_internet), Toast.LENGTH_SHORT).show();
                this.mediaPlayerStop();
            }
        }

    }

    public void mediaPlayerPause(){
        this.mediaPlayer(MediaPlayerThread.MediaPlayerType.PAUSE);
    }

    public void mediaPlayerResume(){
        playNotify();
        this.mediaPlayer(MediaPlayerThread.MediaPlayerType.RESUME);
    }

    public void mediaPlayerPlay(Long position){
        if(getPlayerHandler() != null) {
            // Clears the debug status, so isError reports false until the new playback sets one.
            getPlayerHandler().setDebugStatus("");
        }
        this.mediaPlayer(MediaPlayerThread.MediaPlayerType.PLAY, position);
    }

    public void mediaPlayerJump(long position){
        // Jumping while stopped becomes a full play from that position. With no handler the play
        // itself returns early in mediaPlayer.
        if(getPlayerHandler() == null || getPlayerHandler().isStop()){
            mediaPlayerPlay(position);
        }else {
            this.mediaPlayer(MediaPlayerThread.MediaPlayerType.JUMP, position);
        }
    }

    public void mediaPlayerBuffer(){
        this.mediaPlayer(MediaPlayerThread.MediaPlayerType.STOP_BUFFER);
    }

    public void mediaPlayerStop(){
        // The stop command goes out first; a failure while hiding the notification is only
        // printed.
        this.mediaPlayer(MediaPlayerThread.MediaPlayerType.STOP);
        try {
            stopNotify();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Default implementation Player
     * Class MediaPlayerThread must be created for extends
     */

    public void mediaPlayer(MediaPlayerThread.MediaPlayerType mediaPlayerTypeStatus){
        // A null position reaches the thread for pause, resume, stop and buffer.
        this.mediaPlayer(mediaPlayerTypeStatus, null);
    }

    public synchronized void mediaPlayer(MediaPlayerThread.MediaPlayerType mediaPlayerTypeStatus, final Long position){
        Log.d("MediaPlayer", "click = " + mediaPlayerTypeStatus.name());
        // Without a player (the service is not bound) there is nothing to command.
        if(getPlayerHandler() == null){return;}
        // Recorded before the thread runs, so getMediaPlayerTypeStatus reports the requested
        // command at once.
        this.mediaPlayerTypeStatus = mediaPlayerTypeStatus;
        // Kill Thread
        stopThreadMediaPlayer();
        // The handler is read at this moment; the thread receives it as is.
        mediaPlayerThread = new MediaPlayerThread(mediaPlayerTypeStatus, getPlayerHandler(), position){

            @Override
            public void setImage(MediaPlayerType mediaPlayerTypeStatus) {
                // The thread calls this with its resulting type; the view repaints, the
                // notification update is skipped for STOP, and the wifi lock is checked again.
                showPlayOrPause(mediaPlayerTypeStatus);
                if(mediaPlayerTypeStatus != MediaPlayerType.STOP) {
                    EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.UPDATE_NOTIFY, 0, 0L));
                }
                wifiLock();
            }

            @Override
            public void setBuffer(boolean isBuffer) {
                // Passes the thread's buffering state to the subclass.
                showBuffering(isBuffer);
            }


        };
        // Started after it is stored in the static field, so the next command can interrupt it.
        mediaPlayerThread.start();

        // Every command but STOP, pause and jump included, refreshes the notification;
        // mediaPlayerStop hides it.
        if(mediaPlayerTypeStatus != MediaPlayerThread.MediaPlayerType.STOP){
            playNotify();
        }
    }

    void stopThreadMediaPlayer(){
        try {
            if (mediaPlayerThread != null) {
                try {
                    Log.d("Kill Thread Player", "kill");
                    // Make call interrupt player for skip kill command
                    mediaPlayerThread.interrupt();
                } catch (Exception e) {
                    Log.d("Kill Thread Player", "" + e.getMessage());
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            Log.d("Cancel Thread", "" + e.getMessage());
        }
    }


    private void wifiLock(){
        try {
            // Wifi Lock
            if (getPlayerHandler() != null && getPlayerHandler().isStream()) {
                if(!wifiLockStatus) {
                    this.wifiLock(true);
                }
            }else {
                if(wifiLockStatus) {
                    this.wifiLock(false);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void wifiLock(boolean lock){
        try {
            // The flag is recorded even when the lock cannot be created.
            wifiLockStatus = lock;
            // Created lazily once per controller; it needs the context from init.
            if (wifiLock == null) {
                if (context != null) {
                    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    if (wm != null) {
                        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "wifi_lock");
                    }
                }
            }
            if (wifiLock != null) {
                if (lock) {
                    wifiLock.acquire();
                } else if (wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Open or close Notification
     */

    private void playNotify(){
        try {
            // With no selection or no handler the exception is printed and no notification is
            // shown.
            String title = this.dashboardController.getDashboardModelSelected().getTitle();
            if(PodstoreActivity.getInstance() != null && PodstoreActivity.getInstance().gePlayerControllerService() != null){
                Log.d("PlayNotify", "play");
                PodstoreActivity.getInstance().gePlayerControllerService().showNotification("Podstore", title, getPlayerHandler().getUrl());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void stopNotifyIfNotPlay(){
        try {
            // Hides the notification only when the handler is neither playing nor preparing.
            if(PodstoreActivity.getInstance().gePlayerControllerService() != null && !getPlayerHandler().isPlayOrPrepareToPlay()){
                PodstoreActivity.getInstance().gePlayerControllerService().hideNotification();
            }
        }catch (Exception e){
            Log.d("Kill", "Notify : " + e.getMessage());
        }
    }

    private void stopNotify(){
        try {
            // A missing activity or service ends in the catch and is only logged.
            PodstoreActivity.getInstance().gePlayerControllerService().hideNotification();
        }catch (Exception e){
            Log.d("Kill", "Notify : " + e.getMessage());
        }
    }

    /**
     * Options for podcast
     */

    public void mediaPlayerForward(int seconds){
        // Seeking is ignored while the handler is missing or waiting.
        if(getPlayerHandler() == null || getPlayerHandler().isWait()){return;}
        // The handler applies the step and any bounds.
        getPlayerHandler().jumpPlus(seconds);
    }

    public void mediaPlayerRewind(int seconds){
        if(getPlayerHandler() == null || getPlayerHandler().isWait()){return;}
        getPlayerHandler().jumpMinus(seconds);
    }

    /////////////////// Control Item ///////////////////////


    public boolean isError(){
        // An error is any non-blank debug status; mediaPlayerPlay clears it.
        return (getPlayerHandler() != null && getPlayerHandler().getDebugStatus() != null && !getPlayerHandler().getDebugStatus().trim().isEmpty());
    }



    public boolean isStart(){
        // True for any state but stopped, so paused counts as started.
        return (getPlayerHandler() != null && !getPlayerHandler().isStop());
    }


    public void mediaPlayerNext(){
        // The selection moves first, so mediaPlayerStart reads the new item, and loop=true starts
        // it at 0.
        dashboardController.getLoadNext();
        this.mediaPlayerStart(true);
    }

    public void mediaPlayerBack(){
        dashboardController.getLoadBack();
        this.mediaPlayerStart(true);
    }

    public void mediaPlayerLoop(){
        // Restarts the same selection from 0.
        this.mediaPlayerStart(true);
    }

    /////////////////////////////////////////////////// Media player Event //////////////////////////////////////////////////

    @Subscribe
    public void onMessageEvent(MessageEvent event) {
        // Only ENDED is acted on; other types fall through.
        if(event != null) {
            switch (event.type) {
                case ENDED:
                    autoPlaylist();
                    break;
                default:

                    break;

            }
        }
    }


    /////////////////////////////////////////////////// Playlist //////////////////////////////////////////////////

    public void autoPlaylist() {
            Log.d(getClass().getName(), "autoPlaylist status [ " + this + " ] Ended: " + getPlayerHandler().isEnded() + " Status: " + getPlayerHandler().getPlayerStatus());
            // Continues only when the handler reports ended and its status is not STOP, so an
            // ENDED that arrives after a user stop does not advance the list.
            if (getPlayerHandler().isEnded() && getPlayerHandler().getPlayerStatus() != PlayerHandler.PlayerStatus.STOP) {
                // The stored integer picks the continue mode: UP_ACTIVE goes back, DOWN_ACTIVE
                // goes next, LOOP replays, and any other mode stops.
                DashboardPlayerView.ContinueType continueType = DashboardPlayerView.ContinueType.get(PropertiesDAO.getInstance(context).selectContinueType().getInt());
                DashboardModel active = dashboardController.getDashboardModelSelected();
                Log.d(getClass().getName(), "autoPlaylist [ " + active + " ] Before::Type: " + continueType + " >> " + active.getTitle() + " >> " + this.mediaPlayerTypeStatus);
                Log.d(getClass().getName(), "autoPlaylist [ " + active + " ] Ended: " + getPlayerHandler().isEnded() + " Status: " + getPlayerHandler().getPlayerStatus());
                switch (continueType) {
                    case UP_ACTIVE:
                        Log.d(getClass().getName(), "Back::Type: " + continueType + " >> " + active.getTitle());
                        mediaPlayerBack();
                        break;
                    case DOWN_ACTIVE:
                        Log.d(getClass().getName(), "Next::Type: " + continueType + " >> " + active.getTitle());
                        mediaPlayerNext();
                        break;
                    case LOOP:
                        Log.d(getClass().getName(), "Loop::Type: " + continueType + " >> " + active.getTitle());
                        mediaPlayerLoop();
                        break;
                    default:
                        mediaPlayerStop();
                        break;
                }
                Log.d(getClass().getName(), "After::Type: " + continueType + " >> " + active.getTitle());
            }
            // Posted whether or not a continuation ran.
            EventBus.getDefault().post(new MessageEvent(MessageEvent.EventType.INFOPLAY, 0, 0L));
        }

    private void saveLastPlay(){
        try {
            if(dashboardController != null) {
                DashboardModel modelSelected = dashboardController.getDashboardModelSelected();
                // Only podcasts are recorded as the last play.
                if(modelSelected != null && modelSelected.isPodcast()) {
                    PropertiesModel propertiesModel = PropertiesDAO.getInstance(context).selectLastPlay();
                    // The last-play property holds the item id as a string.
                    propertiesModel.setValue(String.valueOf(modelSelected.getId()));
                    PropertiesDAO.getInstance(context).update(propertiesModel);
                    modelSelected.setDatePlay(new Date());
                    // Only the play date is stamped, on the stored row: the list's copy may hold an
                    // older position than the one the player service saved.
                    DashboardModel modelStored = (DashboardModel) DashboardDAO.getInstance(context).select(modelSelected.getId());
                    modelStored.setDatePlay(modelSelected.getDatePlay());
                    DashboardDAO.getInstance(context).update(modelStored);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

        @Override
        public void finalize() throws Throwable {
            try {
                // Unregisters from the bus on collection; the static registered slot is left as it
                // is.
                EventBus.getDefault().unregister(this);
            }catch (Exception e){
                e.printStackTrace();
            }
            // The superclass finalizer runs after the unregister attempt, even when that attempt
            // throws.
            super.finalize();
        }
}

/*
 * Holds one playable media item for the dashboard: its navigation group and code, text, image,
 * local and streamed media locations, playback status and download progress. Kind checks combine
 * the navigation code, read through NavigationType, with tests that FunctionsUtils runs on the
 * stream address. getType picks a display label from those stream tests in a fixed order. The
 * playback source is chosen each time it is read: a local file wins when it exists on disk,
 * otherwise the stream address is used. One static field, shared by every instance, marks which
 * item is currently playing and is compared by id.
 */
package app.model;

import android.content.Context;
import android.media.browse.MediaBrowser;

import api.model.GenericModel;
import api.utils.DateUtils;
import api.utils.FunctionsUtils;

import java.io.File;
import java.util.Date;

import org.jsoup.Jsoup;

public class DashboardModel extends GenericModel {

    //Basic code.
    private int code = 0;
    /**
     * Placeholder display values kept until the setters replace them; they are plain strings, not
     * parsed numbers.
     */
    private String error = "...";
    private String downloadSpeed = "0 Mbps";
    private String downloadSizeCompleted = "00";
    private String downloadSizeParcial = "00";
    private String downloadStatus = "STREAM";

    // Model.
    private String title;
    private String content;
    private String tags;
    private String url, description, titleShort;
    private String image;
    private int idNavigation;
    private boolean isChecked;

    private String mediaStream;     //Normal media stream.
    private String mediaLocal;      //Normal media local.
    private String mediaDuration;   //time e.g: 00:00:00; hours:minutes:seconds.
    private int mediaSize = 0;      //Bytes.

    private boolean favorite;       //Is favorite. True or False.
    private boolean completed;

    //Control download.

    private int downloadProgress;
    /**
     * Both are boxed and may be null; isDownloadActive treats null as inactive and getPosition
     * treats it as 0.
     */
    private Integer downloadActive, position;
    /**
     * Holds a StatusPosition code and stays null until a setter runs; isNew and isOld unbox it, so
     * it must be set before they are called.
     */
    private Integer statusPlay;
    private MediaBrowser.MediaItem mediaItem;
    private Date datePlay;
    private Date dateUpdate;
    private String subtitle;

    /**
     * Playback progress buckets with fixed codes 0 to 3; the code, not the ordinal, is what gets
     * stored in statusPlay.
     */
    public enum StatusPosition {
        CURRENT_00(0), CURRENT_50(1), CURRENT_90(2), CURRENT_100(3);
        int code;
        StatusPosition(int code){
            this.code = code;
        }
        public int getCode(){
            return code;
        }
        /**
         * Linear search by code; any unknown value, e.g. 7 or -1, falls back to CURRENT_00 instead
         * of failing.
         */
        public static StatusPosition getCode(int status){
            for(StatusPosition current : StatusPosition.values()){
                if(status == current.getCode()){
                    return current;
                }
            }
            return StatusPosition.CURRENT_00;
        }
    }

    public DashboardModel(){}

    /**
     * idGroup is stored as idNavigation, and both the play and update dates start at the moment of
     * construction, so items built here never have null dates.
     */
    public DashboardModel(int idGroup, int code, String title, String url, String mediaStream) {
        setIdNavigation(idGroup);
        setCode(code);
        setTitle(title);
        setUrl(url);
        setMediaStream(mediaStream);
        setDateUpdate(new Date());
        setDatePlay(new Date());
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public Date getDatePlay() {
        return datePlay;
    }

    public void setDatePlay(Date datePlay) {
        this.datePlay = datePlay;
    }

    /**
     * True when the navigation code is a radio group or radio inbox, or when the stream address
     * itself passes the radio test, so an item under another code can still count as radio.
     */
    public boolean isRadio() {
        return NavigationType.isRadio(code) || isMediaRadio();
    }

    public boolean isPodcast() {
        return NavigationType.isPodcast(code);
    }

    public boolean isYoutube() {
        return NavigationType.isYoutube(code);
    }

    /**
     * Compares the code of CURRENT_00, which is 0, with statusPlay; if statusPlay was never set,
     * the unboxing throws NullPointerException.
     */
    public boolean isNew() {
        return StatusPosition.CURRENT_00.getCode() == getStatusPlay();
    }

    /**
     * True for every status except CURRENT_100, including CURRENT_00, so a brand-new item is
     * reported here as well.
     */
    public boolean isOld() {
        return StatusPosition.CURRENT_100.getCode() != getStatusPlay();
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isMediaYoutube() {
        return FunctionsUtils.isYoutube(getMediaStream());
    }

    public boolean isMediaPodcasts() {
        return FunctionsUtils.isMedia(getMediaStream());
    }

    public boolean isMediaNews() {
        return FunctionsUtils.isNews(getMediaStream());
    }

    public boolean isMediaRadio() {
        return FunctionsUtils.isRadio(getMediaStream());
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getIdNavigation() {
        return idNavigation;
    }

    /**
     * Static, so one value is shared by all instances: calling setThisCurrentPlay on one item
     * changes the result of isCurrentPlay on every other.
     */
    private static int currentPlay;

    public void setThisCurrentPlay() {
        this.currentPlay = getId();
    }

    public boolean isCurrentPlay() {
        return getId() == currentPlay;
    }

    public String getContent() {
        // Text shorter than 10 characters after trimming counts as missing: content "  hi  " falls
        // back to the update date, " , " and the title, e.g. "<date> , Episode 3".
        if (this.content == null || this.content.trim().length() < 10) {
            return getDateUpdate() + " , " + getTitle();
        }
        return content;
    }

    /**
     * Parses the content, or its fallback, as HTML and keeps only the visible text, so tags are
     * stripped and entities decoded.
     */
    public String getContentText() {
        return Jsoup.parse(getContent()).text();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIdNavigation(int idNavigation) {
        this.idNavigation = idNavigation;
    }

    public Integer getStatusPlay() {
        return statusPlay;
    }

    public void setStatusPlay(int code) {
        this.statusPlay = code;
    }

    public void setStatusPlay(StatusPosition status) {
        this.statusPlay = status.getCode();
    }

    public String getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(String mediaStream) {
        this.mediaStream = mediaStream;
    }

    public String getMediaLocal() {
        return mediaLocal;
    }

    public boolean isMediaLocal() {
        // Needs a non-empty path naming a file that exists right now; each call goes to the file
        // system.
        if (mediaLocal == null || mediaLocal.isEmpty() || !(new File(mediaLocal)).exists()) return false;
        return true;
    }

    public boolean isMediaStream() {
        // Returns false only when mediaLocal names an existing, readable file; a file that exists
        // but cannot be read still counts as streaming.
        if (mediaLocal == null || mediaLocal.isEmpty() || !(new File(mediaLocal)).exists()) return true;
        File file = new File(mediaLocal);
        if (file != null && file.exists() && file.canRead()) return false;
        return true;
    }

    public void setMediaLocal(String mediaLocal) {
        this.mediaLocal = mediaLocal;
    }

    public Date getDateUpdate() {
        return dateUpdate;
    }

    public String getDateUpdateHuman(Context context){
        return DateUtils.getData4Human(context, getDateUpdate());
    }

    public void setDateUpdate(Date dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        // Falls back to mediaStream when no url was set or it is empty.
        return (url == null || url.isEmpty()) ? mediaStream : url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        // Returns null for a missing image and for any item whose title contains a fixed lowercase
        // marker, so that item shows no artwork.
        if(image == null || image.isEmpty()) return null;
        if(title != null && title.toLowerCase().contains("rapaduracast")) return null;
        // Swaps the file name "hqdefault.jpg" for "mqdefault.jpg" wherever it appears; other
        // addresses pass through unchanged.
        return image.replace("hqdefault.jpg", "mqdefault.jpg");
    }

    public boolean isImageLocal() {
        return getImageIfExist() != null;
    }

    public String getImageIfExist() {
        // Treats the image value as a local path; returns its absolute path only when that file
        // exists and is readable, and null for a missing image or any exception.
        if (getImage() != null) {
            try {
                File file = new File(getImage());
                if (file.exists() && file.canRead()) return file.getAbsolutePath();
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        return null;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isDownloadActive() {
        // Any value of 1 or more counts as active; null, 0 and negative values do not.
        return !(downloadActive == null || downloadActive < 1);
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return this.error;
    }

    public void setDownloadActive(boolean active) {
        // Stores the flag as 1 or 0, the same representation the Integer overload accepts.
        this.downloadActive = (active) ? 1 : 0;
    }

    public void setDownloadActive(Integer active) {
        this.downloadActive = active;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getType() {
        // The first match wins, in the order news, radio, podcast, video; an address matching none
        // of them returns an empty string.
        if (isMediaNews()) {
            return "News";
        }
        if (isMediaRadio()) {
            return "Radio";
        }
        if (isMediaPodcasts()) {
            return "Podcast";
        }
        if (isMediaYoutube()) {
            return "Video";
        }
        return "";
    }

    public void setSubtitle(String subTitles) {
        this.subtitle = subTitles;
    }

    public Integer getPosition() {
        // Null maps to 0, so callers can seek without a null check.
        if (position == null) return 0;
        return position;
    }

    public void setMediaSize(int size_bytes) {
        this.mediaSize = size_bytes;
    }

    public int getMediaSize() {
        return mediaSize;
    }

    public void setMediaDuration(String mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public String getMediaDuration() {
        return mediaDuration;
    }

    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    public String getDownloadSizeParcial() {
        return downloadSizeParcial;
    }

    public void setDownloadSizeParcial(String downloadSize) {
        this.downloadSizeParcial = downloadSize;
    }

    public void setDownloadSizeCompleted(String downloadSize) {
        this.downloadSizeCompleted = downloadSize;
    }

    public String getDownloadSizeCompleted() {
        return downloadSizeCompleted;
    }

    public void setDownloadSpeed(String downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    public String getDownloadSpeed() {
        return downloadSpeed;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getMedia(){
        // Unlike isMediaStream, this checks only that the file exists, not that it is readable.
        if(getMediaLocal() != null && (new File(getMediaLocal())).exists()){
            return getMediaLocal();
        }else{
            return getMediaStream();
        }
    }

    public Integer getDownloadActive(){
        return this.downloadActive;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public void setTitleShort(String titleShort){
        this.titleShort = titleShort;
    }

    public String getTitleShort() {
        return titleShort;
    }
}

/*
 * Describes one navigation entry, such as a channel, a group or a special list, with its title,
 * feed url, counters, flags and a media type string. A NavigationType passed to a constructor sets
 * both the inherited id and the navigation code. The isNavigationType checks read the id, while
 * isInbox reads the code. The media type is either set directly or derived from a navigation code,
 * and the isPodcast, isRadio, isVideo and isNews checks compare it without regard to case. Counts
 * are formatted as three-digit strings, and the website is derived from the feed url when none was
 * set.
 */
package app.model;

import android.content.Context;

import api.model.GenericModel;
import api.utils.DateUtils;

import java.util.Date;

public class NavigationModel extends GenericModel {

    private String title, url;
    private String web, image;
    /**
     * Both counters start at -1, meaning not yet known; the three-digit formatters render that
     * value as "000".
     */
    private Integer position, icon, countTotal = -1, newsTotal = -1;
    private Date dateUpdate;
    private boolean subHead, isHead, isFavorite;
    private Integer code = 0; //navigation code
    private String type; //media type: podcast, radio, video or news.

    public NavigationModel() {
    }

    /**
     * setId and setCode both receive type.code, so the id of a menu entry equals its navigation
     * code, e.g. -3 for FAVORITES.
     */
    public NavigationModel(String title, int icon, boolean subHead, boolean isHead, NavigationType type) {
        this.title = title;
        this.icon = icon;
        this.subHead = subHead;
        this.isHead = isHead;
        setId(type.code);
        setCode(type.code);
    }

    public NavigationModel(String title, String url){
        this.title = title;
        this.url = url;
    }

    public NavigationModel(String title, String url, NavigationType type){
        this.title = title;
        this.url = url;
        setId(type.code);
        setCode(type.code);
    }

    public NavigationModel(String title, String url, int code){
        this.title = title;
        this.url = url;
        this.code = code;
    }

    public NavigationModel(String title, String url, String type, int code){
        this.title = title;
        this.url = url;
        this.type = type;
        this.code = code;
    }

    public Integer getCountTotal() {
        return countTotal;
    }

    /**
     * Zero-pads to three digits: 7 gives "007" and 42 gives "042"; values from 999 up are printed
     * in full, e.g. 1234 stays "1234". countTotal is unboxed here, so it must not be null.
     */
    public String getCountTotal3Digits() {
        if (this.countTotal < 0) return "000";
        if (this.countTotal < 10) return "00" + countTotal;
        if (this.countTotal < 100) return "0" + countTotal;
        if (this.countTotal < 999) return "" + countTotal;
        return countTotal.toString();
    }

    public String getNewsTotal3Digits() {
        // Anything above 999 becomes the label "+99" before any padding, e.g. 1500 shows "+99",
        // while -1 shows "000".
        if (this.newsTotal > 999) return "+99";
        if (this.newsTotal < 0) return "000";
        if (this.newsTotal < 10) return "00" + newsTotal;
        if (this.newsTotal < 100) return "0" + newsTotal;
        if (this.newsTotal < 999) return "" + newsTotal;
        return newsTotal.toString();
    }

    public void setCountTotal(Integer countTotal) {
        this.countTotal = countTotal;
    }

    public void setNewsTotal(Integer newsTotal) {
        this.newsTotal = newsTotal;
    }

    public Integer getNewsTotal() {
        return this.newsTotal;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isSubHead() {
        return subHead;
    }

    public void setSubHead(boolean subHead) {
        this.subHead = subHead;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public boolean isHead() {
        return isHead;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    /**
     * Compares the inherited id, not code; an instance built with a NavigationType constructor
     * matches because its id was set to the type's code.
     */
    public boolean isNavigationTypeFavorites(){
        return getId() == NavigationType.FAVORITES.code;
    }

    public boolean isNavigationTypeLast(){
        return getId() == NavigationType.LAST.code;
    }

    public boolean isNavigationTypeChannel(){
        return getId() == NavigationType.DEFAULT.code;
    }

    public String getTwitter() {
        // Without a title the fixed handle "podcast" is returned; titles containing known
        // lowercase phrases map to fixed handles, checked top to bottom, so the first match wins.
        if(title == null) return "podcast";

        if(title.toLowerCase().contains("robos gigantes")){
            return "MRG";
        }else if(title.toLowerCase().contains("paprica")){
            return "Papricast";
        }else if(title.toLowerCase().contains("rapadura")){
            return "Rapadura";
        }else if(title.toLowerCase().contains("scicast")){
            return "ScicastPodcast";
        }else if(title.toLowerCase().contains("dragoes de garagem")){
            return "DragoesGaragem";
        }else if(title.toLowerCase().contains("wergeeks")){
            return "Rede_Geek";
        }else{
            // Any other title is used with its spaces removed, e.g. "My Show" gives "MyShow";
            // letter case is kept.
            return title.replace(" ", "");
        }
    }

    public String getWeb() {
        // A group has no url, so it has no web address either.
        if(web != null || url == null) return web;
        else{
            String[] links = this.url.split("/");
            // Two or fewer pieces, e.g. "host/feed", return the url unchanged.
            if(links.length <= 2) return url;
            else if(links.length > 2) return links[0]+"//"+links[1]+links[2];
            return url;
        }
    }

    public void setWeb(String web) {
        this.web = web;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public boolean isNavigationTypeLocal() {
        return getId() == NavigationType.COMPLETED.code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    /**
     * @brief Set the media type from a navigation code.
     */
    public void setType(Integer typeCode) {
        // Codes that map to no media group, including DEFAULT and every special list, fall back to
        // "podcast"; a null typeCode throws when it is unboxed.
        switch (NavigationType.getType(typeCode)){
            case GROUP_YOUTUBE:
                this.type = "video";
                break;
            case GROUP_NEWS:
                this.type = "news";
                break;
            case GROUP_PODCAST:
                this.type = "podcast";
                break;
            case GROUP_RADIO:
                this.type = "radio";
                break;
            default:
                this.type = "podcast";
                break;
        }
    }

    public boolean isPodcast() {
        // The constant is compared first, so a null type simply yields false.
        return "podcast".equalsIgnoreCase(this.type);
    }

    public boolean isRadio() {
        return "radio".equalsIgnoreCase(this.type);
    }

    public boolean isVideo() {
        return "video".equalsIgnoreCase(this.type);
    }

    public boolean isNews() {
        return "news".equalsIgnoreCase(this.type);
    }

    @Override
    public String toString() {
        // Reports the derived web value through getWeb, not the raw field.
        return "NavigationModel{" +
                "title='" + title + '\'' +
                ", url='" + url + '\'' +
                ", web='" + getWeb() + '\'' +
                ", icon=" + icon +
                ", image='" + image + '\'' +
                ", position=" + position +
                ", countTotal=" + countTotal +
                ", newsTotal=" + newsTotal +
                ", dateUpdate=" + dateUpdate +
                ", subHead=" + subHead +
                ", isHead=" + isHead +
                ", isFavorite=" + isFavorite +
                ", code=" + code +
                ", type='" + type + '\'' +
                '}';
    }

    public boolean isInbox() {
        // Reads code rather than id, so it also matches an instance whose code is -1 but whose id
        // was never set.
        return NavigationType.getType(this.code) == NavigationType.INBOX;
    }
}

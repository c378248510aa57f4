/*
 * Holds the attributes of the XML theme element as raw strings, with plain getters and setters
 * that do no parsing or validation. Four helpers turn flag attributes into booleans:
 * isStatusbarlight, isShowPodcast, isShowVideo and isShowNews. Each returns true only when the
 * stored text is "true" in any letter case, and false for any other text or for null. The helpers
 * parse the stored string on every call, so a setter call changes their next result.
 */
package api.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

@Element(name = "theme")
public class Theme {

    /**
     * Simple XML attributes are required by default, so each attribute not marked otherwise must
     * be present in the theme element or deserialization fails. Values are kept exactly as
     * written, without trimming or color parsing.
     */
    @Attribute
    private String color;
    @Attribute
    private String text;
    @Attribute
    private String statusbar;
    @Attribute
    private String bottomstatusbar;
    @Attribute
    private String bottombar;
    @Attribute
    private String bottombarunactive;
    @Attribute
    private String bottombaractive;
    @Attribute
    private String floatbuttom;
    @Attribute
    private String statusbarlight;
    @Attribute
    private String listcolor;
    @Attribute
    private String textunactive;
    @Attribute
    private String iconcolor;
    @Attribute
    private String linecolor;
    @Attribute
    private String checkcolor;
    @Attribute
    private String textlite;
    @Attribute
    private String checkbackgroundactive;
    @Attribute
    private String checkbackgroundunactive;
    @Attribute
    private String colorprimary;
    @Attribute
    private String colorsecondary;
    /**
     * Only the three show flags may be absent; a missing flag stays null, and its is-helper then
     * reads it as false.
     */
    @Attribute(required = false)
    private String showpodcast;
    @Attribute(required = false)
    private String showvideo;
    @Attribute(required = false)
    private String shownews;

    /**
     * Returns the raw attribute text; callers convert it to a color themselves.
     */
    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getStatusbar() {
        return statusbar;
    }

    public void setStatusbar(String statusbar) {
        this.statusbar = statusbar;
    }

    public String getBottombar() {
        return bottombar;
    }

    public void setBottombar(String bottombar) {
        this.bottombar = bottombar;
    }

    public String getBottombarunactive() {
        return bottombarunactive;
    }

    public void setBottombarunactive(String bottombarunactive) {
        this.bottombarunactive = bottombarunactive;
    }

    public String getBottombaractive() {
        return bottombaractive;
    }

    public void setBottombaractive(String bottombaractive) {
        this.bottombaractive = bottombaractive;
    }

    public String getFloatbuttom() {
        return floatbuttom;
    }

    public void setFloatbuttom(String floatbuttom) {
        this.floatbuttom = floatbuttom;
    }

    public String getStatusbarlight() {
        return statusbarlight;
    }

    public void setStatusbarlight(String statusbarlight) {
        this.statusbarlight = statusbarlight;
    }

    /**
     * The literal is the receiver of equalsIgnoreCase, so a null attribute gives false instead of
     * throwing, and "TRUE" or "True" also count as true.
     */
    public boolean isStatusbarlight() {
        return "true".equalsIgnoreCase(statusbarlight);
    }

    public String getListcolor() {
        return listcolor;
    }

    public void setListcolor(String listcolor) {
        this.listcolor = listcolor;
    }

    public String getTextunactive() {
        return textunactive;
    }

    public void setTextunactive(String textunactive) {
        this.textunactive = textunactive;
    }

    public String getIconcolor() {
        return iconcolor;
    }

    public void setIconcolor(String iconcolor) {
        this.iconcolor = iconcolor;
    }

    public String getLinecolor() {
        return linecolor;
    }

    public void setLinecolor(String linecolor) {
        this.linecolor = linecolor;
    }

    public String getCheckcolor() {
        return checkcolor;
    }

    public void setCheckcolor(String checkcolor) {
        this.checkcolor = checkcolor;
    }

    public String getTextlite() {
        return textlite;
    }

    public void setTextlite(String textlite) {
        this.textlite = textlite;
    }

    public String getCheckbackgroundactive() {
        return checkbackgroundactive;
    }

    public void setCheckbackgroundactive(String checkbackgroundactive) {
        this.checkbackgroundactive = checkbackgroundactive;
    }

    public String getCheckbackgroundunactive() {
        return checkbackgroundunactive;
    }

    public void setCheckbackgroundunactive(String checkbackgroundunactive) {
        this.checkbackgroundunactive = checkbackgroundunactive;
    }

    public String getBottomstatusbar() {
        return bottomstatusbar;
    }

    public void setBottomstatusbar(String bottomstatusbar) {
        this.bottomstatusbar = bottomstatusbar;
    }

    public String getColorprimary() {
        return colorprimary;
    }

    public void setColorprimary(String colorprimary) {
        this.colorprimary = colorprimary;
    }

    public String getColorsecondary() {
        return colorsecondary;
    }

    public void setColorsecondary(String colorsecondary) {
        this.colorsecondary = colorsecondary;
    }

    /**
     * Returns the raw attribute, which is null when the element lacked it; isShowPodcast gives the
     * flag form.
     */
    public String getShowpodcast() {
        return showpodcast;
    }

    public void setShowpodcast(String showpodcast) {
        this.showpodcast = showpodcast;
    }

    /**
     * Boolean.parseBoolean follows the same rule as isStatusbarlight, so "yes" or "1" give false
     * and only "true" in any case gives true.
     */
    public boolean isShowPodcast() {
        return Boolean.parseBoolean(showpodcast);
    }

    public String getShowvideo() {
        return showvideo;
    }

    public void setShowvideo(String showvideo) {
        this.showvideo = showvideo;
    }

    /**
     * Applies the same parsing to showvideo; an absent attribute reads as false.
     */
    public boolean isShowVideo() {
        return Boolean.parseBoolean(showvideo);
    }

    public String getShownews() {
        return shownews;
    }

    public void setShownews(String shownews) {
        this.shownews = shownews;
    }

    /**
     * Applies the same parsing to shownews; an absent attribute reads as false.
     */
    public boolean isShowNews() {
        return Boolean.parseBoolean(shownews);
    }
}

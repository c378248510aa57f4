package api.model;

/**
 * One row of a simple list: title, subtitle, date text, data (such as a feed URL), image URL,
 * the object the row stands for, and whether it is subscribed.
 */
public class SimpleModel extends GenericModel {

    private String title;
    private String subtitle;
    private String date;
    /**
     * For a feed row, the feed URL.
     */
    private String data;
    private String image;
    /**
     * Untyped; the reader casts it to what the list holds.
     */
    private Object object;
    /**
     * True when subscribed; false until set.
     */
    private boolean status;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}

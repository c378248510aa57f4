package api.folderchoice;

import api.model.GenericModel;

/**
 * One row of the folder picker. The title is the full path; object is Boolean.TRUE for a folder,
 * Boolean.FALSE for a file and null for a storage root.
 */
public class FolderChoiceModel extends GenericModel {

    private String title;
    private String subtitle;
    /**
     * Free space for a storage root, the size for a file, empty for a folder.
     */
    private CharSequence data;
    /**
     * Total space for a storage root, the last-modified date and time for a folder or file.
     */
    private CharSequence dataString;
    private Object object;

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

    public CharSequence getData() {
        return data;
    }

    public void setData(CharSequence data) {
        this.data = data;
    }

    public CharSequence getDataString() {
        return dataString;
    }

    public void setDataString(CharSequence dataString) {
        this.dataString = dataString;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}

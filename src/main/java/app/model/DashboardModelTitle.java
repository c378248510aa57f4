package app.model;

import api.model.GenericModel;

import java.util.ArrayList;

/**
 * A titled section of dashboard items. The list is non-null after either of the first two
 * constructors.
 */
public class DashboardModelTitle {

    private String headerTitle;
    private ArrayList<DashboardModelData> allItemsInSection;

    public DashboardModelTitle(String headerTitle) {
        this();
        this.headerTitle = headerTitle;
    }

    public DashboardModelTitle() {
        this.allItemsInSection = new ArrayList<>();
    }

    /**
     * Stores the given list as it is; a null list makes addItem throw.
     */
    public DashboardModelTitle(String headerTitle, ArrayList<DashboardModelData> allItemsInSection) {
        this.headerTitle = headerTitle;
        this.allItemsInSection = allItemsInSection;
    }

    /**
     * @return String
     * @brief Title group items.
     */
    public String getHeaderTitle() {
        return this.headerTitle;
    }

    /**
     * @brief Adds an item to the section when the model is not null.
     */
    public void addItem(NavigationType type, int idGroup, String name, NavigationModel model) {
        if (model != null) this.allItemsInSection.add(new DashboardModelData(type, idGroup, name, model));
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public ArrayList<DashboardModelData> getAllItemsInSection() {
        return this.allItemsInSection;
    }

    public void setAllItemsInSection(ArrayList<DashboardModelData> allItemsInSection) {
        this.allItemsInSection = allItemsInSection;
    }

    /**
     * Every non-null element must be a NavigationModel or the cast throws ClassCastException. Each
     * item goes into group 0 with the model title as its name.
     */
    public void addItem(NavigationType type, ArrayList<GenericModel> alModels) {
        for (GenericModel data : alModels) {
            if (data != null) {
                NavigationModel model = (NavigationModel) data;
                addItem(type, 0, model.getTitle(), model);
            }
        }
    }
}

package app.model;

/**
 * One entry of a DashboardModelTitle section: a navigation entry with its kind and the name shown
 * under it.
 */
public class DashboardModelData {

    private NavigationType type;
    private int idGroup;
    private String name;
    private NavigationModel navigationModel;

    /**
     * The model may be null at construction, but getImage then fails.
     */
    public DashboardModelData(NavigationType type, int idGroup, String name, NavigationModel model) {
        this.type = type;
        this.idGroup = idGroup;
        this.name = name;
        this.navigationModel = model;
    }

    public NavigationModel getNavigationModel() {
        return navigationModel;
    }

    public NavigationType getType() {
        return type;
    }

    public int getIdGroup() {
        return idGroup;
    }

    public String getName() {
        return name;
    }

    /**
     * The entry's icon as a drawable resource id; 0 when it has none.
     */
    public int getImage() {
        // getIcon may return null, and unboxing null into the int result would throw, so 0 stands
        // for no icon. navigationModel must be non-null here.
        Integer icon = navigationModel.getIcon();
        return icon != null ? icon : 0;
    }
}

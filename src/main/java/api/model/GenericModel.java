package api.model;

/**
 * Base of every stored model: the row id of its table. Models compare by identity;
 * lookups go by id.
 */
public class GenericModel {

    private int id;

    public int getId() {
        return id;
    }

    /**
     * Row id for stored models; folder lists put the list position here.
     */
    public void setId(int id) {
        this.id = id;
    }
}

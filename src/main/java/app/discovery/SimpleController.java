/*
 * Keeps entries in a LinkedList for display order and a HashMap keyed by model id for lookup. add,
 * clear, load and loadList update both together so they stay in step. Two models with the same id
 * both stay in the list, but the map keeps only the later one.
 */
package app.discovery;

import api.model.GenericModel;

import app.adapter.SimpleAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Holds the list models in order, with a lookup by model id.
 */
public class SimpleController {

    private SimpleAdapter adapter;
    private List<GenericModel> list = new LinkedList<>();
    private HashMap<Integer, GenericModel> hashList = new HashMap<>();

    public SimpleController() {
    }

    public void load() {
        list.clear();
        hashList.clear();


    }

    public void loadList(Collection<? extends GenericModel> l) {
        list.clear();
        hashList.clear();
        for (GenericModel m : l) {
            list.add(m);
            hashList.put(m.getId(), m);
        }

    }


    public SimpleAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(SimpleAdapter adapter) {
        this.adapter = adapter;
    }

    public void clear() {
        list.clear();
        hashList.clear();
    }

    public void add(GenericModel model) {
        list.add(model);
        hashList.put(model.getId(), model);
    }

    /**
     * Returns null for an id never added or already cleared.
     */
    public GenericModel get(int id) {
        return hashList.get(id);
    }

    /**
     * Returns the field itself, so later add and clear calls change what holders of this list see.
     */
    public List<GenericModel> getList() {
        return list;
    }


}

/*
 * Ties an AbsListView to a SimpleController that holds the models and to a CalvetiaAdapter built
 * over the controller's list. The constructor stores the context and widget, then init loads the
 * controller, attaches the adapter and installs item listeners. Those listeners look up the tapped
 * model and pass it to the current short or long action. Since the actions are read at click time,
 * calling addListenerShortClick or addListenerLongClick after construction still takes effect.
 * loadList swaps the controller's contents and tells the adapter to redraw.
 */
package app.calvetia;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import api.model.GenericModel;

import app.discovery.SimpleController;

import java.util.Collection;

public class CalvetiaListView {

    private final SimpleController controller = new SimpleController();
    private Context context;
    private AbsListView listView;
    private CalvetiaAdapter adapter;
    /**
     * These are the default actions until the addListener methods replace them.
     */
    ActionLisViewLeus actionShort = new ActionLisViewLeus(context);
    ActionLisViewLeus actionLong = new ActionLisViewLeus(context);

    public CalvetiaListView(Context context, AbsListView listview) {
        this.context = context;
        this.listView = listview;
        init();
    }

    private void init() {
        controller.load();
        // The adapter's own click callback maps a row index to its model through the same
        // controller, so adapter and controller must stay in step.
        adapter = new CalvetiaAdapter(context, controller.getList()) {
            @Override
            public void onClickSimpleAdapter(int index) {
                GenericModel model = controller.get(index);
                actionShort.actionClick(model);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                // The lookup key is the row view's id, not the position i, so rows must carry ids
                // that are indexes into the controller.
                GenericModel model = controller.get(view.getId());
                actionShort.actionClick(model);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long id) {
                GenericModel model = controller.get(view.getId());
                actionLong.actionClick(model);
                // Returning true consumes the long press, so the short-click listener does not
                // also fire for it.
                return true;
            }
        });
    }

    /**
     * Works only while the widget's adapter is a BaseAdapter; it redraws rows from the
     * controller's current list.
     */
    public void update() {
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Adding listener for single item click
     */
    public void addListenerShortClick(ActionLisViewLeus action) {
        this.actionShort = action;
    }

    /**
     * Adding listener for long item click
     */
    public void addListenerLongClick(ActionLisViewLeus action) {
        this.actionLong = action;
    }

    /**
     * Empties the controller, loads the given collection, then notifies the adapter so the rows
     * show the new data.
     */
    public void loadList(Collection<? extends GenericModel> list) {
        controller.clear();
        controller.loadList(list);
        update();
    }
}

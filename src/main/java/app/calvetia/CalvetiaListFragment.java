/*
 * Shows the dashboard list that CalvetiaActivity puts in place first. The fragment inflates the
 * list layout and wraps its AbsListView in a CalvetiaListView. It registers a short and a long
 * click handler, each showing a toast, and then loads DashboardController's list.
 */
package app.calvetia;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.fragment.app.Fragment;

import api.model.GenericModel;

import app.model.DashboardModel;
import app.view.DashboardController;

import java.util.List;

import leus.dev.app.activity.R;

public class CalvetiaListFragment extends Fragment {

    private CalvetiaListView calvetiaListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calvetia_fragment_list, container, false);
        AbsListView listView = (AbsListView) rootView.findViewById(R.id.list);
        loadList(listView, getActivity());

        return rootView;
    }


    /**
     * Builds a new CalvetiaListView on every call and registers both listeners before the data is
     * loaded.
     */
    public void loadList(AbsListView listView, Context context) {

        calvetiaListView = new CalvetiaListView(context, listView);

        calvetiaListView.addListenerShortClick(new ActionLisViewLeus(context) {
            @Override
            public void actionClick(GenericModel genericModel) {
                messageLong("short");
            }

        });

        calvetiaListView.addListenerLongClick(new ActionLisViewLeus(context) {
            @Override
            public void actionClick(GenericModel genericModel) {
                messageLong("long");
            }

        });

        updateList();

    }


    /**
     * Any exception while fetching or loading is printed and the list is left without data.
     */
    private void updateList() {
        try {
            List<DashboardModel> list = DashboardController.getInstance().getList();

            calvetiaListView.loadList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

/*
 * Lists the dashboard entries for the Podcasts tab. The shared list layout's AbsListView is
 * wrapped in a CalvetiaListView with short and long click handlers that toast "short" or "long".
 * The list comes from DashboardController, the same source the Chat and Timeline tabs use.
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

public class CalvetiaListFragmentPodcasts extends Fragment {
    private CalvetiaListView calvetiaListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calvetia_fragment_list, container, false);
        AbsListView listView = (AbsListView) rootView.findViewById(R.id.list);
        loadList(listView, getActivity());
        return rootView;
    }

    /**
     * Called from onCreateView, so the context is the attached activity; the listeners are set
     * before the data arrives.
     */
    public void loadList(AbsListView listView, Context context) {
        calvetiaListView = new CalvetiaListView(context, listView);
        calvetiaListView.addListenerShortClick(new ActionLisViewLeus(context) {
            public void actionClick(GenericModel genericModel) {
                messageLong("short");
            }
        });
        calvetiaListView.addListenerLongClick(new ActionLisViewLeus(context) {
            public void actionClick(GenericModel genericModel) {
                messageLong("long");
            }
        });
        updateList();
    }

    /**
     * Exceptions from the controller or the list view are printed, and the list stays without
     * data.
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

/*
 * Shows a list of dashboard video items and reacts to taps on them. The fragment inflates a list
 * layout, wraps its list widget in a CalvetiaListView, gives it short- and long-click actions, and
 * then fills it. Each item from DashboardDAO.selectAllbyVideo gets a subtitle taken from its
 * navigation entry before the whole list is handed to the view. loadList must build the
 * CalvetiaListView before updateList runs, because updateList writes into it.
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

import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.view.NavigationController;

import java.util.List;

import leus.dev.app.activity.R;

public class CalvetiaListFragmentVideo extends Fragment {

    private CalvetiaListView calvetiaListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.calvetia_fragment_list, container, false);
        // The activity is the context for both the list view and the DAO lookups, so the fragment
        // must be attached when this runs.
        loadList((AbsListView) view.findViewById(R.id.list), getActivity());
        return view;
    }

    public void loadList(AbsListView listview, Context context) {
        calvetiaListView = new CalvetiaListView(context, listview);
        // The handler ignores the clicked model and only passes the text "short" to messageLong.
        calvetiaListView.addListenerShortClick(new ActionLisViewLeus(context) {
            public void actionClick(GenericModel model) {
                messageLong("short");
            }
        });

        calvetiaListView.addListenerLongClick(new ActionLisViewLeus(context) {
            public void actionClick(GenericModel model) {
                messageLong("long");
            }
        });
        updateList();
    }

    /**
     * Every element is cast to DashboardModel, so a different model type throws here. The catch
     * below then leaves the list view unfilled.
     */
    private void updateList() {
        try {
            List<GenericModel> list = DashboardDAO.getInstance(getActivity()).selectAllbyVideo();
            for (GenericModel model : list) {
                DashboardModel dashboardModel = (DashboardModel) model;
                // The navigation title from NavigationController is only a default; a record found
                // by NavigationDAO for the same id overrides it.
                String subtitle = NavigationController.getNavigationModelTitle(dashboardModel.getIdNavigation());
                NavigationModel navigationModel = NavigationDAO.getInstance(getActivity()).select(dashboardModel.getIdNavigation());
                if (navigationModel != null) {
                    subtitle = navigationModel.getTitle();
                }
                dashboardModel.setSubtitle(subtitle);
            }
            calvetiaListView.loadList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

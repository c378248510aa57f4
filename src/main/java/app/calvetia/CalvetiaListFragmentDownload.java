/*
 * Lists media stored on the device for the Download tab. It inflates the shared list layout and
 * wraps the AbsListView in a CalvetiaListView with short and long click toasts. It then reads
 * every local media row from DashboardDAO and gives each row a subtitle taken from its navigation
 * entry's title before loading the rows.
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
import app.model.DashboardModel;
import app.view.NavigationController;

import java.util.ArrayList;

import leus.dev.app.activity.R;

public class CalvetiaListFragmentDownload extends Fragment {

    private CalvetiaListView calvetiaListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.calvetia_fragment_list, container, false);
        AbsListView listView = (AbsListView) rootView.findViewById(R.id.list);
        loadList(listView, getActivity());

        return rootView;
    }


    /**
     * A new CalvetiaListView is created on every call, and both click listeners are registered
     * before updateList fills it.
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


    private void updateList() {
        try {
            // The DAO is obtained with the fragment's activity, so this must run while the
            // fragment is attached.
            ArrayList<GenericModel> podstoreModels = DashboardDAO.getInstance(this.getActivity()).selectAllMediaLocal();
            // The rows come from the table without a subtitle, which the adapter upper-cases.
            for (GenericModel model : podstoreModels) {
                ((DashboardModel) model).setSubtitle(NavigationController.getNavigationModelTitle(((DashboardModel) model).getIdNavigation()));
            }

            // Every row is cast to DashboardModel; a row of another type throws, the catch below
            // prints it, and nothing is loaded.
            calvetiaListView.loadList(podstoreModels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

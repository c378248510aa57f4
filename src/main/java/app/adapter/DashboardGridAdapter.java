/*
 * Fills grid cells for dashboard entries in a list-view style adapter, reusing each cell's views
 * through a holder stored as the view tag. On each getView call, the entry's navigation record is
 * read to show its title beside the entry's short title. updateImage() shows a stored image file
 * unless memory saver is on, and falls back to a text drawable. Tapping the text area opens a
 * custom dialog for YouTube or radio entries and the dashboard dialog otherwise.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.utils.TextDrawableUtils;

import app.dao.NavigationDAO;
import app.dialog.CustomDashboardDialog;
import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import leus.dev.app.activity.R;

public class DashboardGridAdapter extends GenericModelBaseAdapter {

    public DashboardGridAdapter(Context context, List<DashboardModel> modelList) {
        super(context, modelList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means a new cell is inflated and given a holder. Otherwise the holder
        // saved in its tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dashboard_fragment_adapter_grid_contact, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DashboardModel dashboardModel = (DashboardModel) getItem(position);
        // The navigation lookup runs for every cell on every bind.
        NavigationModel navigationModel = NavigationDAO.getInstance(context).select(dashboardModel.getIdNavigation());

        updateImage(holder, dashboardModel);

        convertView.setId(dashboardModel.getId());
        holder.textViewSubtitle.setText(navigationModel.getTitle());
        holder.textViewStatus.setText(dashboardModel.getTitleShort());

        // The listener is replaced on every bind so that a reused cell acts on the entry it now
        // shows.
        holder.viewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dashboardModel.isYoutube() || dashboardModel.isRadio()) {
                    CustomDashboardDialog.showDialog(context, dashboardModel);
                } else {
                    // Unlike the download adapter, which passes true, this passes false to the
                    // dialog.
                    DashboardDialog.show(context, dashboardModel.getId(), false);
                }

            }
        });

        return convertView;
    }

    private void updateImage(ViewHolder holder, DashboardModel model) {
        // A pending load for the cell's previous entry is dropped, so it cannot land here later.
        Picasso.with(context).cancelRequest(holder.imageIcon);
        // The text drawable from subtitle and title is the default. The image container is hidden
        // until a stored file is found.
        holder.imageIcon.setImageDrawable(TextDrawableUtils.getRoundWithCustomFont(model.getSubtitle(), model.getTitle()));
        holder.viewImage.setVisibility(View.GONE);
        // In memory saver mode only the text drawable is kept and no file is loaded.
        if (isMemorySaver()) {
            return;
        }
        if (model.getImageIfExist() != null) {
            File myImageFile = new File(model.getImageIfExist());
            holder.viewImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(myImageFile).fit().into(holder.imageIcon);
        }
    }

    /**
     * Only finds the cell's views. No theme colours are applied here.
     */
    private static class ViewHolder {

        private TextView textViewSubtitle;
        private TextView textViewStatus;
        private ImageView imageIcon;
        private View viewImage;
        private View viewText;

        private ViewHolder(View v) {
            imageIcon = (ImageView) v.findViewById(R.id.adapter_dashboard_logo1);
            textViewStatus = (TextView) v.findViewById(R.id.adapter_dashboard_status);
            textViewSubtitle = (TextView) v.findViewById(R.id.adapter_dashboard_substatus);
            viewText = v.findViewById(R.id.adapter_dashboard_view_text);
            viewImage = v.findViewById(R.id.adapter_dashboard_layout_image);
        }
    }
}

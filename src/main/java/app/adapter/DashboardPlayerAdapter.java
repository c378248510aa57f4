/*
 * Renders one row per DashboardModel in a list adapter, recycling row views through a ViewHolder
 * stored as the view's tag. getView picks colors and a status tag bar from the play status and
 * fills the date, subtitle and duration. It then sets the status label from local media, an active
 * download or streaming, and wires two click targets to DashboardDialog. updateImage sets a round
 * text icon first and then, unless the inherited memory-saver flag is on, loads the item's image
 * file over it with Picasso. The NavigationModel given at construction decides whether local items
 * show their file size.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import api.utils.DateUtils;
import api.utils.FunctionsUtils;
import api.utils.RoundedTransformation;
import api.utils.TextDrawableUtils;

import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import leus.dev.app.activity.R;

public class DashboardPlayerAdapter extends GenericModelBaseAdapter {

    /**
     * One transformation, with a radius argument of 2 on all corners, is reused for every image
     * load.
     */
    RoundedTransformation roundedTransformation = new RoundedTransformation(2, RoundedTransformation.Corners.ALL);
    private NavigationModel navigationModel;

    public DashboardPlayerAdapter(Context context, List<DashboardModel> dataList, NavigationModel navigationModel) {
        super(context, dataList);
        this.navigationModel = navigationModel;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.dashboard_fragment_adapter_player_black_twitter, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DashboardModel dashboardModel = (DashboardModel) getItem(position);
        updateImage(viewHolder, dashboardModel);
        // The row view takes the model's id, so a recycled view carries a different id each time
        // it is rebound.
        convertView.setId(dashboardModel.getId());

        // The background is set in both branches, so a recycled row never keeps the previous
        // item's current-play color.
        if(dashboardModel.isCurrentPlay()){
            viewHolder.main.setBackgroundColor(Color.parseColor("#252932"));
        }else{
            viewHolder.main.setBackgroundColor(Color.parseColor("#2d333d"));
        }


        // When the title is null, the title, text colors, typeface and tag bar are not touched
        // here, so a recycled row keeps whatever the last item set.
        if (dashboardModel.getTitle() != null) {
            viewHolder.textViewTitle.setText(dashboardModel.getTitleShort());
            // The status code picks the style. CURRENT_00 gets a bold title and its own tag color.
            // CURRENT_50 and CURRENT_90 keep a normal title with their own tag colors. Any other
            // code hides the tag bar.
            if (dashboardModel.getStatusPlay() == DashboardModel.StatusPosition.CURRENT_00.getCode()) {
                viewHolder.textViewTitle.setTextColor(Color.parseColor("#CCCCCC"));
                viewHolder.textViewStatus.setTextColor(Color.parseColor("#BBBBBB"));
                viewHolder.textViewSubTitle.setTextColor(Color.parseColor("#999999"));
                viewHolder.textViewDate.setTextColor(Color.parseColor("#BBBBBB"));

                viewHolder.textViewTitle.setTypeface(Typeface.DEFAULT_BOLD);

                //Podcast tag
                viewHolder.tag_bar.setVisibility(View.VISIBLE);
                viewHolder.tag_bar.setBackgroundColor(Color.parseColor("#556f7c"));

            } else {
                viewHolder.textViewTitle.setTextColor(Color.parseColor("#CCCCCC"));
                viewHolder.textViewStatus.setTextColor(Color.parseColor("#AAAAAA"));
                viewHolder.textViewSubTitle.setTextColor(Color.parseColor("#999999"));
                viewHolder.textViewDate.setTextColor(Color.parseColor("#AAAAAA"));

                viewHolder.textViewTitle.setTypeface(Typeface.DEFAULT);

                if (dashboardModel.getStatusPlay() == DashboardModel.StatusPosition.CURRENT_50.getCode()) {
                    //Podcast tag
                    viewHolder.tag_bar.setVisibility(View.VISIBLE);
                    viewHolder.tag_bar.setBackgroundColor(Color.parseColor("#bab960"));
                } else if (dashboardModel.getStatusPlay() == DashboardModel.StatusPosition.CURRENT_90.getCode()) {
                    //Podcast tag
                    viewHolder.tag_bar.setVisibility(View.VISIBLE);
                    viewHolder.tag_bar.setBackgroundColor(Color.parseColor("#BBBBBB"));
                }else{
                    //Podcast tag
                    viewHolder.tag_bar.setVisibility(View.INVISIBLE);
                    viewHolder.tag_bar.setBackgroundColor(Color.parseColor("#FFFFFF"));
                }

            }
        }

        // A missing date or subtitle clears its field, so a recycled row never keeps the previous
        // item's text; the status is set again below in every case.
        if (dashboardModel.getDateUpdate() != null) {
            viewHolder.textViewDate.setText(DateUtils.getData4Human(context, dashboardModel.getDateUpdate()));
        } else {
            viewHolder.textViewDate.setText("");
        }

        if (dashboardModel.getDownloadStatus() != null) {
            viewHolder.textViewStatus.setText(dashboardModel.getDownloadStatus());
        }


        if (dashboardModel.getSubtitle() != null) {
            viewHolder.textViewSubTitle.setText(dashboardModel.getSubtitle());
        } else {
            viewHolder.textViewSubTitle.setText("");
        }

        // Any duration containing 0:00:0 is shown as 00:00:00. For example, 00:00:07 contains that
        // text and displays as 00:00:00, while 00:12:34 is shown unchanged.
        if(dashboardModel.getMediaDuration() != null && !dashboardModel.getMediaDuration().contains("0:00:0")){
            viewHolder.textViewDuration.setText(dashboardModel.getMediaDuration());
        }else{
            viewHolder.textViewDuration.setText("00:00:00");
        }

        // This block runs after the title branch and the download-status text, so its label and
        // color are what the status field finally shows. The background is cleared first for
        // recycled rows.
        viewHolder.textViewStatus.setBackgroundColor(Color.TRANSPARENT);
        if (dashboardModel.getMediaLocal() != null && !dashboardModel.getMediaLocal().isEmpty()) {
            // For a local navigation list with media on the device, the label is the file size
            // from File.length, which is 0 for a missing file. Otherwise a non-empty local path
            // just shows LOCAL.
            if(navigationModel.isNavigationTypeLocal() && dashboardModel.isMediaLocal()){
                File media = new File(dashboardModel.getMediaLocal());
                long bytes = media.length();
                viewHolder.textViewStatus.setText(FunctionsUtils.parseBytes2Human(Long.valueOf(bytes)));
            }else{
                viewHolder.textViewStatus.setText("LOCAL");
            }
            viewHolder.textViewStatus.setTextColor(Color.parseColor("#009688"));
        } else if (dashboardModel.isDownloadActive()) {
            viewHolder.textViewStatus.setText("DOWN");
            viewHolder.textViewStatus.setTextColor(Color.parseColor("#e57373"));
        } else {
            viewHolder.textViewStatus.setText("STREAM");
            viewHolder.textViewStatus.setTextColor(Color.parseColor("#607D8B"));
        }

        // The options area and the icon open the same dialog for this row's model. Both listeners
        // are replaced on every bind, so they always capture the current item.
        viewHolder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardDialog.click(dashboardModel,context);
            }
        });

        viewHolder.imageIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardDialog.click(dashboardModel,context);
            }
        });

        // This runs after the status styling, so a non-podcast item never shows the tag bar,
        // whatever its play status.
        if(!dashboardModel.isPodcast()){
            //Podcast tag
            viewHolder.tag_bar.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * The round text drawable is set before the early return, so it remains the icon when memory
     * saver is on or no image exists. Podcasts use the subtitle for its text and key; other items
     * use the title.
     */
    private void updateImage(ViewHolder viewHolder, DashboardModel item) {

        if (item.isPodcast()) {
            viewHolder.imageIcon.setImageDrawable(TextDrawableUtils.getRoundWithCustomFontBorder(item.getSubtitle(), item.getSubtitle(), 2));
        } else {
            viewHolder.imageIcon.setImageDrawable(TextDrawableUtils.getRoundWithCustomFontBorder(item.getTitle(), item.getTitle(), 2));
        }

        if (isMemorySaver()) {
            return;
        }

        // getImageIfExist only decides whether to load, and the path comes from getImage. Picasso
        // fits and rounds the file into the icon, replacing the text drawable.
        if (item.getImageIfExist() != null) {
            File file = new File(item.getImage());
            Picasso.with(context).load(file).fit().transform(roundedTransformation).into(viewHolder.imageIcon);
        }


    }

    /**
     * The holder is cached as the row view's tag, so each row's child views are looked up once,
     * when the row is inflated.
     */
    private static class ViewHolder {

        private ImageView menu;
        private View options;
        private ImageView imageIcon;
        private TextView textViewTitle;
        private TextView textViewSubTitle;
        private TextView textViewDate;
        private TextView textViewStatus;
        private TextView textViewDuration;
        private ImageView tag_bar;
        private TextView tag_text;
        private View main;


        private ViewHolder(View view) {

            this.main = view.findViewById(R.id.adapter_dashboard_main);
            this.menu = (ImageView) view.findViewById(R.id.adapter_dashboard_menu);
            this.options = view.findViewById(R.id.adapter_dashboard_options_linearlayout);

            this.tag_bar = (ImageView) view.findViewById(R.id.adapter_dashboard_new_tag_bar);
            this.tag_text = (TextView) view.findViewById(R.id.adapter_dashboard_new_tag);

            this.imageIcon = (ImageView) view.findViewById(R.id.adapter_dashboard_logo1);
            this.textViewTitle = (TextView) view.findViewById(R.id.adapter_dashboard_title);
            this.textViewSubTitle = (TextView) view.findViewById(R.id.adapter_dashboard_subtitle);
            this.textViewDate = (TextView) view.findViewById(R.id.adapter_dashboard_date);
            this.textViewStatus = (TextView) view.findViewById(R.id.adapter_dashboard_status);
            this.textViewDuration = (TextView) view.findViewById(R.id.adapter_dashboard_duration);

        }

    }
}

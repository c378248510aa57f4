/*
 * Draws navigation rows of three kinds: heads with a resource icon, subheads with a settings
 * button and divider, and ordinary items with a text icon, count, download progress and favorite
 * marker. getView recycles views through a ViewHolder tag and sets each kind's visibilities. It
 * then shows the news count in a button for group inbox codes, or in a plain text field otherwise.
 * The selected row is tracked by id in a static field, so every instance of this adapter shares
 * one selection. The theme is read in the constructor and sets the row background.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.controller.FeedController;
import api.utils.TextDrawableUtils;
import api.xml.Theme;

import app.dialog.NavigationDialog;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.resource.ApplicationLoaderFileFeeds;

import java.util.List;

import leus.dev.app.activity.R;

public class NavigationAdapter extends NavigationBaseAdapter {
    private Theme theme;
    /**
     * Being static, it defaults to 0, so a row with id 0 counts as selected until setItemSelected
     * is called. Setting it from any instance changes what all instances highlight.
     */
    private static int itemSelected;

    public NavigationAdapter(Context context, List<NavigationModel> dataList) {
        super(context, dataList);
        theme= ApplicationLoaderFileFeeds.getInstance(context).getTheme();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.navigation_fragment_adapter_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final NavigationModel navigationModel = getItem(position);

        convertView.setId(navigationModel.getId());


        // Each branch sets the visibility of all five of image, number, progress, settings and
        // favorite, so a recycled row of another kind shows only this kind's parts.
        if (navigationModel.isHead()) {
            viewHolder.image.setImageResource(navigationModel.getIcon());
            // The color filter goes on the drawable just set and multiplies its colors with a
            // fixed tint.
            viewHolder.image.getDrawable().setColorFilter(Color.parseColor("#CCCCCC"), PorterDuff.Mode.MULTIPLY);
            viewHolder.number.setVisibility(View.GONE);
            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.settings.setVisibility(View.GONE);
            viewHolder.favorite.setVisibility(View.GONE);

        } else if(navigationModel.isSubHead()){
            viewHolder.number.setVisibility(View.GONE);

            viewHolder.progress.setVisibility(View.GONE);
            viewHolder.image.setVisibility(View.GONE);

            viewHolder.settings.getDrawable().setColorFilter(Color.parseColor("#216f9d"), PorterDuff.Mode.MULTIPLY);
            viewHolder.settings.setVisibility(View.VISIBLE);
            viewHolder.favorite.setVisibility(View.GONE);
        } else {
            setImageNavigation(navigationModel,viewHolder);
            viewHolder.number.setVisibility(View.VISIBLE);
            // Progress shows only while FeedController reports a download for this item.
            viewHolder.progress.setVisibility(FeedController.getInstance().isDownload(navigationModel) ? View.VISIBLE : View.GONE);
            viewHolder.image.setVisibility(View.VISIBLE);
            viewHolder.settings.setVisibility(View.GONE);
            viewHolder.favorite.setVisibility(View.VISIBLE);
            // A non-favorite item gets the outline icon but stays invisible, so the favorite slot
            // appears only for favorites.
            if (navigationModel.isFavorite()) {
                viewHolder.favorite.setImageResource(R.drawable.ic_bookmark_grey600_24dp);
                viewHolder.favorite.setVisibility(View.VISIBLE);
            }else{
                viewHolder.favorite.setImageResource(R.drawable.ic_bookmark_outline_grey600_18dp);
                viewHolder.favorite.setVisibility(View.INVISIBLE);
            }
        }

        viewHolder.title.setText(navigationModel.getTitle());
        Log.d(navigationModel.getTitle(), "" + navigationModel.getNewsTotal3Digits());

        // Group inbox codes show the count in a button made non-clickable and non-focusable. Other
        // codes hide the button and put the count in the number text, which heads and subheads
        // keep hidden.
        if(NavigationType.isGroupInbox(navigationModel.getCode())){
            viewHolder.number_button.setVisibility(View.VISIBLE);
            viewHolder.number_button.setText(navigationModel.getNewsTotal3Digits());
            viewHolder.number_button.setClickable(false);
            viewHolder.number_button.setFocusable(false);
        }else {
            viewHolder.number_button.setVisibility(View.GONE);
            viewHolder.number.setText(navigationModel.getNewsTotal3Digits());
            viewHolder.number.setTextColor(navigationModel.isHead() ? Color.parseColor("#80a9c2") : Color.parseColor("#80a9c2"));
        }

        viewHolder.view.setBackgroundColor(Color.parseColor(theme.getListcolor()));

        // The title color follows the shared selection id rather than the list position, so it
        // stays correct when rows are recycled.
        if (isItemSelected(navigationModel.getId())) {
            viewHolder.title.setTextColor(navigationModel.isHead() ?  Color.parseColor("#80a9c2") :  Color.parseColor("#80a9c2"));
        } else {
            viewHolder.title.setTextColor(navigationModel.isHead() ?  Color.parseColor("#EEEEEE") :  Color.parseColor("#EEEEEE"));
        }

        viewHolder.divider.setBackgroundColor(Color.parseColor("#1b252e"));
        // The divider shows only under subheads.
        viewHolder.divider.setVisibility( navigationModel.isSubHead() ? View.VISIBLE : View.GONE);

        handlerSettings(viewHolder,navigationModel);

        return convertView;
    }

    /**
     * The listener is attached on every bind, even where the settings icon is hidden. It opens the
     * dialog with the id of the item bound at that time.
     */
    private void handlerSettings(ViewHolder viewHolder,  final NavigationModel navigationModel) {
        viewHolder.settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationDialog.showDialog(context,navigationModel.getId());
            }
        });
    }


    public void setItemSelected(int id) {
        itemSelected = id;
    }

    public boolean isItemSelected(int id) {
        return itemSelected == id;
    }

    /**
     * A public hook that sets a round text drawable built from the title, used for ordinary items.
     */
    public void setImageNavigation(NavigationModel item, ViewHolder viewHolder) {
        viewHolder.image.setImageDrawable(TextDrawableUtils.getRoundWithCustomFont(item.getTitle(), item.getTitle()));
    }

    private static class ViewHolder {
        private View view;
        private ImageView image;
        private TextView title;
        private TextView number;
        private Button number_button;
        private View progress;
        private ImageView settings;
        private ImageView favorite;
        private View divider;


        private ViewHolder(View view) {
            this.view = view;
            this.image = (ImageView) view.findViewById(R.id.drawer_item_icon);
            this.title = (TextView) view.findViewById(R.id.drawer_item_title);
            this.number = (TextView) view.findViewById(R.id.drawer_item_number);
            this.number_button = (Button) view.findViewById(R.id.drawer_item_number_button);
            this.progress = view.findViewById(R.id.drawer_item_progress);
            this.divider = view.findViewById(R.id.drawer_divider);
            this.settings = (ImageView) view.findViewById(R.id.drawer_item_settings);
            this.favorite = (ImageView) view.findViewById(R.id.drawer_favorite);
        }
    }
}

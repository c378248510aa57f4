/*
 * Shows a vertical list of titled sections, where each row holds a title and its own horizontal
 * list of that section's items. onBindViewHolder builds a DashboardInboxDataAdapter for each row
 * from getAllItemsInSection. It routes that adapter's item clicks back to this adapter's
 * onClickItem, so one override on this class receives clicks from every section. The theme is
 * loaded once in the constructor, and its colors are applied to each row holder when the holder is
 * created.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.xml.Theme;

import app.model.DashboardModelTitle;
import app.model.NavigationType;
import app.resource.ApplicationLoaderFileFeeds;

import java.util.ArrayList;

import leus.dev.app.activity.R;

public class DashboardInboxTitleAdapter extends RecyclerView.Adapter<DashboardInboxTitleAdapter.ItemRowHolder> {

    private Context mContext;
    /**
     * The section list is kept as passed. A null list gives zero rows in getItemCount, but binding
     * reads the list directly by position.
     */
    private ArrayList<DashboardModelTitle> dataList;
    private Theme theme;

    public DashboardInboxTitleAdapter(Context context, ArrayList<DashboardModelTitle> dataList) {
        this.dataList = dataList;
        this.mContext = context;
        this.theme =ApplicationLoaderFileFeeds.getInstance(context).getTheme();
    }

    @Override
    public ItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calvetia_adapter_navigation_title, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemRowHolder holder, int position) {
        DashboardModelTitle singleItem = dataList.get(position);
        holder.itemTitle.setText(singleItem.getHeaderTitle());

        // A new inner adapter is created on every bind, so a recycled row never shows the previous
        // section's items. The anonymous subclass forwards each click with its position in the
        // inner list.
        DashboardInboxDataAdapter itemListDataAdapter = new DashboardInboxDataAdapter(mContext, singleItem.getAllItemsInSection()){
            @Override
            public void onClickItem(int position, NavigationType navigationType, boolean showDuration) {
                DashboardInboxTitleAdapter.this.onClickItem(position, navigationType, showDuration);
            }
        };
        holder.recycler_view_list.setHasFixedSize(true);
        // A horizontal, non-reversed layout lays the section's items out in one scrolling row.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        holder.recycler_view_list.setLayoutManager(layoutManager);
        holder.recycler_view_list.setAdapter(itemListDataAdapter);

    }

    public void onClickItem(int position, NavigationType navigationType, boolean showDuration){
        //Metodo da implementare o sottoclassare
    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * The holder is non-static so its constructor can read the enclosing adapter's theme.
     * Color.parseColor throws IllegalArgumentException if a theme string is not a valid color.
     */
    public class ItemRowHolder extends RecyclerView.ViewHolder  {

        protected TextView itemTitle;

        protected RecyclerView recycler_view_list;

        protected TextView btnMore;


        public ItemRowHolder(View view) {
            super(view);


            this.itemTitle = (TextView) view.findViewById(R.id.navigation_title_text);

            this.btnMore = (TextView) view.findViewById(R.id.navigation_button_text);

            this.recycler_view_list = (RecyclerView) view.findViewById(R.id.recycler_view_list);

            this.itemTitle.setTextColor(Color.parseColor(theme.getText()));

            this.btnMore.setTextColor(Color.parseColor(theme.getTextunactive()));

            this.btnMore.setBackgroundColor(Color.parseColor(theme.getListcolor()));

            view.setBackgroundColor(Color.parseColor(theme.getListcolor()));

        }

    }

}

/*
 * Base for RecyclerView adapters over a list of DashboardModel, inflating one layout id given at
 * construction. onCreateViewHolder inflates that layout and asks the subclass's model method for a
 * holder. onBindViewHolder passes the item and holder to controller, so subclasses define only
 * those two steps. The theme is read once in the constructor and exposed through getTheme.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import api.handler.PlayerHandler;
import api.model.GenericModel;
import api.player.PlayerControllerService;
import api.xml.Theme;

import app.model.DashboardModel;
import app.resource.ApplicationLoaderFileFeeds;

import java.util.List;

import leus.dev.app.activity.PodstoreActivity;

public abstract class GenericModelBaseAdapterRecycler extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    /**
     * The caller's list itself is kept, so removeItem and restoreItem change it for the caller
     * too.
     */
    private List<DashboardModel> dataList;
    private int layoutView;
    private final Theme theme;

    public GenericModelBaseAdapterRecycler(int layoutView, Context context, List<DashboardModel> dataList) {
        this.layoutView = layoutView;
        this.dataList = dataList;
        this.context = context;
        theme = ApplicationLoaderFileFeeds.getInstance(context).getTheme();
    }

    protected abstract   void controller(GenericModel item,  RecyclerView.ViewHolder viewHolder);

    protected abstract   RecyclerView.ViewHolder model(View view);

    protected Theme getTheme() {
        return theme;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutView, null);
        return model(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DashboardModel item = dataList.get(position);
        controller(item, holder);
    }

    @Override
    public int getItemCount() {
        return (null != dataList ? dataList.size() : 0);
    }

    /**
     * Each list change is paired with the matching notify call, so the RecyclerView updates only
     * that row. Removing an item and then restoring it at the same position returns the list to
     * its earlier order.
     */
    public void removeItem(int position) {
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public void restoreItem(DashboardModel item, int position) {
        dataList.add(position, item);
        notifyItemInserted(position);
    }

    public DashboardModel getItem(int position) {
        return dataList.get(position);
    }

    /**
     * Returns null when there is no current activity instance or the activity has no player
     * service.
     */
    public PlayerHandler getPlayerHandler(){
        if(PodstoreActivity.getInstance()!=null){
            PlayerControllerService service = PodstoreActivity.getInstance().gePlayerControllerService();
            if(service != null){
                return service.getPlayerHandler();
            }
        }
        return null;
    }


}

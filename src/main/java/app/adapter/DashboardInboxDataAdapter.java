/*
 * Shows DashboardModelData entries, each with its name, a "News " count from its NavigationModel,
 * and a letter drawable that Picasso replaces with a drawable resource when one is set. Theme
 * colors are read once in the constructor and applied when each row holder is created. Tapping a
 * row passes the holder's current navigation id and type to onClickItem, which subclasses
 * implement, and always passes false for showDuration.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.utils.TextDrawableUtils;
import api.xml.Theme;

import app.model.DashboardModelData;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.resource.ApplicationLoaderFileFeeds;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import leus.dev.app.activity.R;

public abstract class DashboardInboxDataAdapter extends RecyclerView.Adapter<DashboardInboxDataAdapter.SingleItemRowHolder> {

  private ArrayList<DashboardModelData> itemsList;
  private Context mContext;
  private Theme theme;

  public DashboardInboxDataAdapter(Context context, ArrayList<DashboardModelData> itemsList) {
    this.itemsList = itemsList;
    this.mContext = context;
    // The theme is read once, so every holder created later uses this same Theme object.
    theme = ApplicationLoaderFileFeeds.getInstance(context).getTheme();
  }

  @Override
  public SingleItemRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.calvetia_adapter_navigation_data_short, null);
    return new SingleItemRowHolder(v);
  }

  @Override
  public void onBindViewHolder(SingleItemRowHolder holder, int position) {
    DashboardModelData dashboardModelData = itemsList.get(position);
    NavigationModel navigationModel = dashboardModelData.getNavigationModel();
    String subInfo = "";
    String nameTag = navigationModel.getTitle();
    subInfo = "News " + navigationModel.getNewsTotal3Digits();
    // The id and type are refreshed on every bind, so the click listener set once in the holder's
    // constructor reports the row the holder currently shows.
    holder.setId(navigationModel.getId());
    holder.setType(dashboardModelData.getType());
    holder.tvTitle.setText(dashboardModelData.getName());
    holder.tvSubTitle.setText(subInfo);
    TextDrawable holderTextDrawable = TextDrawableUtils.getRoundWithCustomFontBorderRect(nameTag, nameTag, 6);
    holder.itemImage.setImageDrawable(holderTextDrawable);
    // getImage is a drawable resource id. The value 0 means no image, and the letter drawable
    // stays in place.
    if (dashboardModelData.getImage() != 0) {
      Picasso.with(mContext).load(dashboardModelData.getImage()).placeholder(holderTextDrawable).error(holderTextDrawable).fit().transform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL)).into(holder.itemImage);
    }
  }

  @Override
  public int getItemCount() {
    // A null list gives zero rows instead of a NullPointerException.
    return (null != itemsList ? itemsList.size() : 0);
  }

  /**
   * An inner, non-static class, so its constructor can read the adapter's theme and its listener
   * can call onClickItem.
   */
  public class SingleItemRowHolder extends RecyclerView.ViewHolder {

    protected TextView tvTitle;
    protected TextView tvSubTitle;
    protected ImageView itemImage;
    private int id;
    private NavigationType type;

    public SingleItemRowHolder(View view) {
      super(view);
      this.tvTitle = (TextView) view.findViewById(R.id.adapter_dashboard_status);
      this.tvSubTitle = (TextView) view.findViewById(R.id.adapter_dashboard_substatus);
      this.itemImage = (ImageView) view.findViewById(R.id.adapter_dashboard_logo1);
      tvTitle.setTextColor(Color.parseColor(theme.getText()));
      tvSubTitle.setTextColor(Color.parseColor(theme.getTextunactive()));
      View cardView = view.findViewById(R.id.card_view);
      cardView.setBackgroundColor(Color.parseColor(theme.getListcolor()));
      view.setBackgroundColor(Color.parseColor(theme.getListcolor()));
      itemImage.setBackgroundColor(Color.parseColor(theme.getListcolor()));
      view.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onClickItem(id, type, false);
        }
      });
    }

    public void setId(int id) {
      this.id = id;
    }

    public void setType(NavigationType type) {
      this.type = type;
    }


  }

  /**
   * Called with the navigation id and type of the tapped row.
   */
  public abstract void onClickItem(int id, NavigationType type, boolean showDuration);
}

/*
 * Base for list adapters over NavigationModel items, keeping the list and context for subclasses
 * along with a rectangular TextDrawable builder they can use. Subclasses supply getView.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.model.NavigationModel;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.List;

public abstract class NavigationBaseAdapter extends BaseAdapter {

    protected List<NavigationModel> mDataList;
    protected Context context;
    protected TextDrawable.IBuilder mDrawableBuilder;

    public NavigationBaseAdapter(Context context, List<NavigationModel> dataList) {
        this.context = context;
        this.mDataList = dataList;
        this.mDrawableBuilder = TextDrawable.builder().rect();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * A failed lookup, such as an out-of-range position, returns the first item instead. With an
     * empty list that also fails, and the method returns null.
     */
    @Override
    public NavigationModel getItem(int position) {
        try {
            return mDataList.get(position);
        } catch (Exception e) {
            try {
                return mDataList.get(0);
            } catch (Exception ee) {

            }
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View view, ViewGroup parent);


}

/*
 * Base for list adapters over GenericModel items. Subclasses supply getView, while the count, item
 * lookup and ids come from the kept list.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import api.model.GenericModel;

import java.util.List;

public abstract class GenericAdapter extends BaseAdapter {

    protected List<? extends GenericModel> mDataList;
    protected Context context;

    public GenericAdapter(Context context, List<? extends GenericModel> dataList) {
        this.context = context;
        this.mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Any failed lookup, such as an out-of-range position, falls back to the first item. An empty
     * list makes that fail too, and the method returns null.
     */
    @Override
    public GenericModel getItem(int position) {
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

/*
 * Base for list adapters over GenericModel items that also reads a memory-saver setting and gives
 * subclasses a rectangular TextDrawable builder. The constructor stores the list, builds the
 * drawable builder and loads the setting. getItem maps bad positions to an end of the list instead
 * of failing.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import api.model.GenericModel;

import app.dao.PropertiesDAO;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.List;

public abstract class GenericModelBaseAdapter extends BaseAdapter {

    protected List<? extends GenericModel> mDataList;
    protected Context context;
    protected TextDrawable.IBuilder mDrawableBuilder;
    private boolean memorySaver=false;

    public GenericModelBaseAdapter(Context context, List<? extends GenericModel> dataList) {
        this.context = context;
        this.mDataList = dataList;
        this.mDrawableBuilder = TextDrawable.builder().rect();
        updateMemorySaverStatus();
    }

    /**
     * Reads the saved playlist memory setting. If the read throws, the stack trace is printed and
     * the previous value stays, which is false on the first call.
     */
    public void updateMemorySaverStatus(){
        try {
            memorySaver = PropertiesDAO.getInstance(context).selectMemoryPlaylist().isValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isMemorySaver() {
        return memorySaver;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    /**
     * Out-of-range positions are redirected. With three items, -1 gives item 2 and 5 gives item 0.
     * With an empty list every attempt fails and null is returned.
     */
    @Override
    public GenericModel getItem(int position) {
        try {
            return mDataList.get(position);
        } catch (Exception e) {
            try {
                if (position < 0) {
                    position = mDataList.size() - 1;
                } else {
                    position = 0;
                }
                return mDataList.get(position);
            }catch (Exception ee){

            }

            try {
                return mDataList.get(0);
            } catch (Exception ee) {

            }
        }
        return null;
    }

    public List<? extends GenericModel> getItems() {
        return mDataList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract View getView(int position, View view, ViewGroup parent);


}

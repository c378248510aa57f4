package app.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter with a settable page count; the caller overrides instantiateItem to inflate
 * each page, and pages are removed from the container when the pager drops them.
 */
public class ViewPagerAdapter extends PagerAdapter {

    protected Context mContext;
    private int count;

    public ViewPagerAdapter(Context context, int count) {
        this.mContext = context;
        this.count = count;
    }

    /**
     * The count change is not announced here. The caller must call notifyDataSetChanged, or the
     * pager throws when it sees a count it was not told about.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Holds only if instantiateItem returns the page view itself. destroyItem casts the object
        // to View on the same assumption.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

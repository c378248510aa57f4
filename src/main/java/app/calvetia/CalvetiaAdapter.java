/*
 * Binds DashboardModel rows into list items for a concrete subclass, which only supplies click
 * handling by position. getView recycles rows through a ViewHolder tag and fills texts, a date, a
 * colour bar and a letter or image logo. The subtitle is upper-cased, the title gets a capital
 * first letter, and the content is lower-cased, capitalised and parsed as HTML. Logos start as a
 * generated letter drawable, and Picasso then replaces that with a local file or a remote image.
 */
package app.calvetia;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.model.GenericModel;
import api.utils.ColorsUtils;
import api.utils.DateUtils;
import api.utils.RoundedTransformation;
import api.utils.TextDrawableUtils;

import app.adapter.GenericAdapter;
import app.model.DashboardModel;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import leus.dev.app.activity.R;

public abstract class CalvetiaAdapter extends GenericAdapter {

    /**
     * One shared transformation is applied to every remote logo this adapter loads.
     */
    RoundedTransformation roundedTransformation = new RoundedTransformation(2, RoundedTransformation.Corners.ALL);

    public CalvetiaAdapter(Context context, List<? extends GenericModel> objects) {
        super(context, objects);
    }

    /**
     * Not called in this class; the subclass decides what a click at a given position does.
     */
    public abstract void onClickSimpleAdapter(int position);

    //Set the view that is returned by the getView method in the adapter
    public View getView(final int position, View v, ViewGroup parent) {
        // Each item must be a non-null DashboardModel with a non-null url, since getUrl is called
        // before the null check below.
        DashboardModel model = (DashboardModel) getItem(position);
        boolean isContentWithImage = isContentWithImage(model);
        boolean isVideo = model.getUrl().contains("www.youtube.com");

        // Both branches inflate the same layout; the isLayoutVideo flag only records the kind of
        // row a view was built for, so a recycled view is reused only for an item of the same
        // kind. For example, a plain-text row handed to an image item fails the second test and is
        // inflated again with the flag set to true.
        if (!isContentWithImage && !isVideo) {
            if (v == null || (((ViewHolder) v.getTag()).isLayoutVideo == true)) {
                v = View.inflate(context, R.layout.calvetia_adapter_new, null);
                v.setTag(new ViewHolder(v, false));
            }
        } else if (v == null || (((ViewHolder) v.getTag()).isLayoutVideo == false)) {
            v = View.inflate(context, R.layout.calvetia_adapter_new, null);
            v.setTag(new ViewHolder(v, true));
        }

        ViewHolder holder = (ViewHolder) v.getTag();

        if (model != null) {
            // The row view takes the model's id.
            v.setId(model.getId());
            // ---- Sub title ---- //
            holder.textViewSubTitle.setText(model.getSubtitle().toUpperCase());
            // ---- Title ---- //
            holder.textViewTitle.setText(upperCaseFirst(model.getTitle()));
            // ---- Data update ---- //
            holder.textViewData.setText(model.getDateUpdateHuman(context));
            // ---- Content ---- //
            holder.textViewContent.setText(Html.fromHtml(upperCaseFirst(model.getContent().toLowerCase())));
            // ---- Day and month ---- //
            holder.textViewMonth.setText(DateUtils.getMonth(model.getDateUpdate()));
            holder.textViewDay.setText(DateUtils.getDay(model.getDateUpdate()));

            // ---- Bar ---- //
            holder.linearLayoutBar.setBackgroundColor(ColorsUtils.getColorHex(model.getTitle()));
            // ---- Date ---- //
            LinearLayout linearLayoutDate = holder.linearLayoutDate;

            // findViewById returns null when the layout lacks a view, so each image slot is filled
            // only if it is present.
            if (holder.bannerLetter != null) {
                holder.bannerLetter.setImageDrawable(TextDrawableUtils.getRoundWithCustomFontBorderCircle(model.getSubtitle(), model.getSubtitle(), 2));
            }

            if (holder.logo != null) {
                holder.logo.setImageDrawable(TextDrawableUtils.getRoundWithCustomFontBorder(model.getSubtitle(), model.getSubtitle(), 2));
                // When getImageIfExist is non-null, the logo loads from the local file at
                // getImage() with no rounding. Otherwise a non-null getImage() loads remotely with
                // rounded corners. If neither applies, the letter drawable stays.
                if (model.getImageIfExist() != null) {
                    File file = new File(model.getImage());
                    Picasso.with(context).load(file).fit().into(holder.logo);
                } else if (model.getImage() != null) {
                    Picasso.with(context).load(model.getImage()).fit().transform(roundedTransformation).into(holder.logo);
                }
            } else {
                if (holder.logo != null) {
                    holder.logo.setImageDrawable(TextDrawableUtils.getRoundWithCustomFontBorderRect(model.getSubtitle(), model.getSubtitle(), 2));
                }
            }

        }

        return v;
    }

    /**
     * Trims, then replaces each non-overlapping pair of spaces with one space, so four inner
     * spaces become two, not one. A string that is empty after trimming is returned as is; the
     * value must be non-null.
     */
    private String upperCaseFirst(String value) {
        value = value.trim().replace("  ", " ");
        if (value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase() + value.substring(1);
    }

    /**
     * Caches view lookups per inflated row, plus the kind of item the row was built for.
     */
    private static class ViewHolder {
        private TextView textViewTitle;
        private TextView textViewSubTitle;
        private TextView textViewData;
        private TextView textViewContent;
        private TextView textViewMonth;
        private TextView textViewDay;
        private LinearLayout linearLayoutBar;
        private LinearLayout linearLayoutDate;
        private ImageView logo;
        private ImageView bannerLetter;
        private boolean isLayoutVideo;


        private ViewHolder(View row, boolean isLayoutVideo) {
            this.isLayoutVideo = isLayoutVideo;
            textViewTitle = (TextView) row.findViewById(R.id.adapter_download_title);
            textViewSubTitle = (TextView) row.findViewById(R.id.adapter_calvetia_subtitle);
            textViewData = (TextView) row.findViewById(R.id.adapter_download_size);
            textViewContent = (TextView) row.findViewById(R.id.adapter_calvetia_content);
            textViewMonth = (TextView) row.findViewById(R.id.adapter_calvetia_month);
            textViewDay = (TextView) row.findViewById(R.id.adapter_calvetia_day);
            linearLayoutBar = (LinearLayout) row.findViewById(R.id.adapter_calvetia_bar);
            linearLayoutDate = (LinearLayout) row.findViewById(R.id.adapter_calvetia_date_left);


            logo = (ImageView) row.findViewById(R.id.adapter_calvetia_logo);
            bannerLetter = (ImageView) row.findViewById(R.id.adapter_calvetia_logo_letter);

        }
    }

    /**
     * An item counts as having an image only when getImageIfExist is non-null; a null model counts
     * as having none.
     */
    private boolean isContentWithImage(DashboardModel model) {
        return model != null && model.getImageIfExist() != null;
    }


}

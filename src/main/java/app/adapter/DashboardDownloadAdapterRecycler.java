/*
 * Binds download entries to rows of a RecyclerView. The ViewHolder looks up each row's views once
 * and paints them with the theme colours. controller() then fills one row: the title, a
 * percentage, the progress bar, and a size line that shows either the error or the speed.
 * handlerMinImage() sets the icon and handlerOnClick() wires the row taps. Inside controller(),
 * the options and icon taps open the dashboard dialog, while a tap or long press on the foreground
 * layer opens the info dialog.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import api.model.GenericModel;
import api.utils.TextDrawableUtils;

import app.dialog.DashboardDialog;
import app.model.DashboardModel;
import app.model.NavigationModel;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import leus.dev.app.activity.R;

public class DashboardDownloadAdapterRecycler extends GenericModelBaseAdapterRecycler {

    public DashboardDownloadAdapterRecycler(Context context, List<DashboardModel> modelList, NavigationModel navigationModel) {
        // Only the row layout, context and list go to the base class; the adapter code reads the
        // context through the inherited context field.
        super(R.layout.calvetia_adapter_download, context, modelList);
    }

    /**
     * Sets a text drawable built from the subtitle first, so the icon shows something when there
     * is no image or before a load finishes. The same drawable is also Picasso's placeholder and
     * error image. A non-null image path is loaded as a File when isImageLocal() is true, and as a
     * URL string otherwise. Either way it is fitted to the view and all four corners are rounded
     * with radius 5 and margin 0.
     */
    private void handlerMinImage(ViewHolder holder, DashboardModel model) {
        // Returns at once if the layout has no logo view, leaving the icon untouched.
        if (holder.imageIcon != null) {
            TextDrawable textDrawable = TextDrawableUtils.getRoundWithCustomFontBorderRect(model.getSubtitle(), model.getSubtitle(), 6);
            holder.imageIcon.setImageDrawable(textDrawable);
            if (model.getImage() != null) {
                if (model.isImageLocal()) {
                    File targetImage = new File(model.getImage());
                    Picasso.with(context).load(targetImage).placeholder(textDrawable)
                            .error(textDrawable).fit().transform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL)).into(holder.imageIcon);
                } else {
                    String url = model.getImage();
                    Picasso.with(context).load(url).placeholder(textDrawable)
                            .error(textDrawable).fit().transform(new RoundedCornersTransformation(5, 0, RoundedCornersTransformation.CornerType.ALL)).into(holder.imageIcon);
                }
            }
        }

    }

    @Override
    protected RecyclerView.ViewHolder model(View view) {
        return new ViewHolder(view);

    }

    @Override
    protected void controller(final GenericModel model, RecyclerView.ViewHolder holder) {
        try {

            // A wrong model or holder type throws ClassCastException here, which the catch below
            // prints, so that row is left unbound.
            final DashboardModel dashboardModel = (DashboardModel) model;
            ViewHolder viewHolder = (ViewHolder) holder;
            // Keeps the entry id on the holder, since the holder is reused for other entries.
            viewHolder.setId(dashboardModel.getId());
            handlerMinImage(viewHolder, dashboardModel);

            viewHolder.textViewTitle.setText(dashboardModel.getTitle());
            StringBuilder subTitle = new StringBuilder();
            // For example, partial 512, completed 2048, no error and speed "1 MB/s" gives
            // "512/2048 [1 MB/s]". A non-blank error replaces the speed, and an error of only
            // spaces counts as no error.
            subTitle.append(dashboardModel.getDownloadSizeParcial() + "/" + dashboardModel.getDownloadSizeCompleted());
            if (dashboardModel.getError() != null && !dashboardModel.getError().trim().isEmpty()) {
                subTitle.append(" [" + dashboardModel.getError() + "]");
            } else {
                subTitle.append(" [" + dashboardModel.getDownloadSpeed() + "]");
            }
            // The same progress value drives both the "N %" text and the bar.
            viewHolder.textViewStatus.setText(dashboardModel.getDownloadProgress() + " %");
            viewHolder.progressBar.setProgress(dashboardModel.getDownloadProgress());
            viewHolder.textViewSize.setText(subTitle.toString());
            // Listeners are set again on every bind so that a recycled row opens the id of the
            // entry it now shows.
            viewHolder.optionsImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DashboardDialog.show(context, dashboardModel.getId(), true);
                }
            });
            viewHolder.imageIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DashboardDialog.show(context, dashboardModel.getId(), true);
                }
            });
            handlerOnClick(viewHolder, dashboardModel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A tap and a long press on the foreground both open the info dialog for the bound model. The
     * long press returns true so that the event is consumed.
     */
    private void handlerOnClick(ViewHolder viewHolder, final DashboardModel model) {
        viewHolder.viewForeground.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DashboardDialog.info(model, context);
                return true;
            }
        });

        viewHolder.viewForeground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DashboardDialog.info(model, context);

            }
        });
    }

    /**
     * Theme colours are applied once, when the holder is created, not on each bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView textViewTitle;
        private TextView textViewStatus;
        private TextView textViewSize;
        private ImageView imageIcon;
        private ImageView optionsImage;
        private ProgressBar progressBar;
        public RelativeLayout viewForeground;
        public RelativeLayout viewBackground;
        /**
         * Entry id set by controller() for the row currently bound.
         */
        private int id;

        private ViewHolder(View itemView) {
            super(itemView);
            optionsImage = (ImageView) itemView.findViewById(R.id.adapter_download_options);
            imageIcon = (ImageView) itemView.findViewById(R.id.adapter_download_logo);
            textViewTitle = (TextView) itemView.findViewById(R.id.adapter_download_title);
            textViewStatus = (TextView) itemView.findViewById(R.id.adapter_download_status);
            textViewSize = (TextView) itemView.findViewById(R.id.adapter_download_size);
            progressBar = (ProgressBar) itemView.findViewById(R.id.adapter_download_progressBar);
            // Color.parseColor throws IllegalArgumentException on a malformed theme colour, and
            // this constructor has no catch.
            itemView.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));

            imageIcon.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));
            textViewTitle.setTextColor(Color.parseColor(getTheme().getText()));
            textViewStatus.setTextColor(Color.parseColor(getTheme().getTextunactive()));
            optionsImage.setColorFilter(Color.parseColor(getTheme().getIconcolor()));
            itemView.findViewById(R.id.adapterinboxfull).setBackgroundColor(Color.parseColor(getTheme().getListcolor()));

           // The background layer gets the check colour and the foreground the list colour. Both
           // fields are public, unlike the other views.
           viewBackground = (RelativeLayout) itemView.findViewById(R.id.view_background);
           viewForeground = (RelativeLayout) itemView.findViewById(R.id.view_foreground);
           viewBackground.setBackgroundColor(Color.parseColor(getTheme().getCheckcolor()));
           viewForeground.setBackgroundColor(Color.parseColor(getTheme().getListcolor()));
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}

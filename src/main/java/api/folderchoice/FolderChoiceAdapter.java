/*
 * Renders FolderChoiceModel items as rows of folderchoice_adapter_white, inflating a row only when
 * no recycled view is offered and keeping its ViewHolder in the view's tag. Each row shows the
 * model's title, subtitle and two data texts, an icon chosen from getObject, and a title color
 * chosen from the title text.
 */
package api.folderchoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.GenericAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import leus.dev.app.activity.R;

public class FolderChoiceAdapter extends GenericAdapter {

    public FolderChoiceAdapter(Context context, List<? extends FolderChoiceModel> list) {
        super(context, list);
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // A recycled view already carries its holder in the tag, so ButterKnife lookups happen
        // once per inflated row.
        if (view == null) {
            view = View.inflate(this.context, R.layout.folderchoice_adapter_white, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final FolderChoiceModel model = (FolderChoiceModel) getItem(position);

        if (model != null) {

            // On reuse this replaces the id left by the previous item.
            view.setId(model.getId());

            holder.textViewTitle.setText(model.getTitle());
            holder.textViewSubTitle.setText(model.getSubtitle());
            holder.textViewData.setText(model.getDataString());

            holder.textViewMenu.setText(model.getData());

            // Boolean.TRUE.equals needs no unboxing, so a null or non-Boolean object falls to the
            // storage icon; TRUE gives a folder, FALSE a file.
            if (Boolean.TRUE.equals(model.getObject())) {
                holder.imageIcon.setBackgroundResource(R.drawable.ic_folder_white_24dp);
            } else if (Boolean.FALSE.equals(model.getObject())) {
                holder.imageIcon.setBackgroundResource(R.drawable.ic_insert_drive_file_white_24dp);
            } else {
                holder.imageIcon.setBackgroundResource(R.drawable.ic_sd_storage_white_24dp);
            }

            // Both branches set typeface and color because a recycled row keeps the style of
            // whatever item it showed before; titles containing "leus" get the darker #222222.
            if (model.getTitle().contains("leus")) {
                holder.textViewTitle.setTypeface(null, Typeface.NORMAL);
                holder.textViewTitle.setTextColor(Color.parseColor("#222222"));
            } else {
                holder.textViewTitle.setTypeface(null, Typeface.NORMAL);
                holder.textViewTitle.setTextColor(Color.parseColor("#777777"));
            }

        }

        return view;
    }

    static class ViewHolder {

        @BindView(R.id.adapter_dashboard_image)
        protected ImageView imageIcon;
        @BindView(R.id.adapter_dashboard_title)
        protected TextView textViewTitle;
        @BindView(R.id.adapter_dashboard_menu)
        protected TextView textViewMenu;
        @BindView(R.id.adapter_dashboard_subtitle)
        protected TextView textViewSubTitle;
        @BindView(R.id.adapter_dashboard_date)
        protected TextView textViewData;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

}

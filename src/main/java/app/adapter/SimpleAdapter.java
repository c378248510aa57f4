/*
 * getView either inflates a new row or reuses a recycled one, caching its child views in a
 * ViewHolder kept in the row's tag. It then fills the row from the item at that position.
 * Subclasses supply onClickSimpleAdapter, which receives the id of the model whose button was
 * pressed.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import api.model.GenericModel;
import api.model.SimpleModel;

import com.squareup.picasso.Picasso;

import java.util.List;

import leus.dev.app.activity.R;

/**
 * Rows of SimpleModel items: artwork, title, subtitle, date and a subscribe/subscribed button.
 * Each row view takes the model's id, because the list's click handlers look models up by view
 * id; the button hands the model id to onClickSimpleAdapter.
 */
public abstract class SimpleAdapter extends GenericAdapter {

    /**
     * The list's type allows any GenericModel, but getView casts each item to SimpleModel. Any
     * other subtype therefore throws ClassCastException when its row is drawn.
     */
    public SimpleAdapter(Context context, List<? extends GenericModel> objects) {
        super(context, objects);
    }

    public abstract void onClickSimpleAdapter(int id);

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row and its holder are made only when no recycled view is passed in, so
        // findViewById runs once per row view rather than on every bind.
        if (v == null) {
            v = View.inflate(context, R.layout.simple_adapter_item, null);
            v.setTag(new ViewHolder(v));
        }
        ViewHolder holder = (ViewHolder) v.getTag();
        final SimpleModel model = (SimpleModel) getItem(position);
        // A null item leaves the row unchanged, so a recycled row keeps showing the previous
        // model's contents.
        if (model != null) {
            v.setId(model.getId());
            holder.title.setText(model.getTitle());
            holder.subtitle.setText(model.getSubtitle());
            holder.date.setText(model.getDate());
            // A true status shows the subscribed label; a false one shows the subscribe label.
            holder.status.setText(model.isStatus() ? R.string.simple_adapter_subscribed : R.string.simple_adapter_subscribe);
            // A new listener replaces the old one on every bind. It captures this call's final
            // model, so a recycled button reports the id of the row's current model.
            holder.status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickSimpleAdapter(model.getId());
                }
            });
            // Clearing the image when there is no URL stops a recycled row from keeping the
            // previous item's artwork.
            if (model.getImage() != null && !model.getImage().isEmpty()) {
                Picasso.with(context).load(model.getImage()).fit().into(holder.image);
            } else {
                holder.image.setImageDrawable(null);
            }
        }
        return v;
    }

    private static class ViewHolder {
        private final ImageView image;
        private final TextView title;
        private final TextView subtitle;
        private final TextView date;
        private final Button status;

        private ViewHolder(View row) {
            image = (ImageView) row.findViewById(R.id.simple_adapter_image);
            title = (TextView) row.findViewById(R.id.simple_adapter_title);
            subtitle = (TextView) row.findViewById(R.id.simple_adapter_subtitle);
            date = (TextView) row.findViewById(R.id.simple_adapter_date);
            status = (Button) row.findViewById(R.id.simple_adapter_status);
        }
    }
}

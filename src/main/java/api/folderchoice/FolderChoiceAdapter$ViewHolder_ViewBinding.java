/*
 * Fills the five subview fields of a FolderChoiceAdapter row holder from the row view, and clears
 * them on unbind. ButterKnife.bind(this, view) in ViewHolder reaches this class by the holder's
 * binary name plus "_ViewBinding", which is why the name contains "$". Unbinding twice throws
 * IllegalStateException because target is already null.
 */
package api.folderchoice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import leus.dev.app.activity.R;

public class FolderChoiceAdapter$ViewHolder_ViewBinding implements Unbinder {

    private FolderChoiceAdapter.ViewHolder target;

    @UiThread
    public FolderChoiceAdapter$ViewHolder_ViewBinding(FolderChoiceAdapter.ViewHolder viewHolder, View view) {
        this.target = viewHolder;
        // Each lookup throws if the id is absent from the row layout or has a different view type.
        viewHolder.imageIcon = Utils.findRequiredViewAsType(view, R.id.adapter_dashboard_image, "field 'imageIcon'", ImageView.class);
        viewHolder.textViewTitle = Utils.findRequiredViewAsType(view, R.id.adapter_dashboard_title, "field 'textViewTitle'", TextView.class);
        viewHolder.textViewMenu = Utils.findRequiredViewAsType(view, R.id.adapter_dashboard_menu, "field 'textViewMenu'", TextView.class);
        viewHolder.textViewSubTitle = Utils.findRequiredViewAsType(view, R.id.adapter_dashboard_subtitle, "field 'textViewSubTitle'", TextView.class);
        // The date id feeds textViewData, which the adapter fills with getDataString, while the
        // menu id gets getData.
        viewHolder.textViewData = Utils.findRequiredViewAsType(view, R.id.adapter_dashboard_date, "field 'textViewData'", TextView.class);
    }


    @Override
    public void unbind() {

        FolderChoiceAdapter.ViewHolder viewHolder = target;

        if (viewHolder == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target = null;
        viewHolder.imageIcon = null;
        viewHolder.textViewTitle = null;
        viewHolder.textViewMenu = null;
        viewHolder.textViewSubTitle = null;
        viewHolder.textViewData = null;
    }

}

/*
 * Fills FolderChoiceActivity's button and textView fields from a view hierarchy by id, and nulls
 * them again on unbind. Utils.findRequiredViewAsType throws if an id is missing or its view has
 * another type.
 */
package api.folderchoice;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import leus.dev.app.activity.R;

public class FolderChoiceActivity_ViewBinding implements Unbinder {

    private FolderChoiceActivity target;

    @UiThread
    public FolderChoiceActivity_ViewBinding(FolderChoiceActivity folderChoiceActivity) {
        // With no view given, lookups run against the window's decor view, which contains the
        // content layout.
        this(folderChoiceActivity, folderChoiceActivity.getWindow().getDecorView());
    }

    @UiThread
    public FolderChoiceActivity_ViewBinding(FolderChoiceActivity folderChoiceActivity, View view) {

        this.target = folderChoiceActivity;
        folderChoiceActivity.button = Utils.findRequiredViewAsType(view, R.id.button, "field 'button'", Button.class);
        folderChoiceActivity.textView = Utils.findRequiredViewAsType(view, R.id.textView, "field 'textView'", TextView.class);
    }


    @Override
    public void unbind() {

        FolderChoiceActivity folderChoiceActivity = target;

        // target is nulled below, so a second unbind throws.
        if (folderChoiceActivity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        target = null;
        folderChoiceActivity.button = null;
        folderChoiceActivity.textView = null;
    }

}

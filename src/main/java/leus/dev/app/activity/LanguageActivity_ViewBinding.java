/*
 * Fills LanguageActivity's annotated view fields by looking up each view ID under a root view and
 * casting it to the field's type, and clears them again on unbind. Utils.findRequiredViewAsType
 * fails with an exception when a view is missing or has another type, and the description string,
 * such as "field 'spinner'", labels that failure. The target reference is held only until unbind,
 * which nulls both it and every bound field.
 */
package leus.dev.app.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LanguageActivity_ViewBinding implements Unbinder {
    private LanguageActivity target;

    public LanguageActivity_ViewBinding(LanguageActivity target) {
        // Uses the window's decor view as the root, so setContentView must have run first;
        // LanguageActivity binds right after inflating its layout.
        this(target, target.getWindow().getDecorView());
    }

    public LanguageActivity_ViewBinding(LanguageActivity target, View source) {
        this.target = target;

        target.countryName = Utils.findRequiredViewAsType(source, R.id.countryName, "field 'countryName'", TextView.class);
        target.countryCode = Utils.findRequiredViewAsType(source, R.id.countryCode, "field 'countryCode'", TextView.class);
        target.spinner = Utils.findRequiredViewAsType(source, R.id.countrySpinner, "field 'spinner'", Spinner.class);
        target.next = Utils.findRequiredViewAsType(source, R.id.buttonNext, "field 'next'", Button.class);
        target.countryProgressbar = Utils.findRequiredViewAsType(source, R.id.countryProgressbar, "field 'countryProgressbar'", ProgressBar.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    }

    @Override
    public void unbind() {
        LanguageActivity target = this.target;
        // unbind works once; a second call finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.countryName = null;
        target.countryCode = null;
        target.spinner = null;
        target.next = null;
        target.countryProgressbar = null;
        target.icon = null;
    }
}

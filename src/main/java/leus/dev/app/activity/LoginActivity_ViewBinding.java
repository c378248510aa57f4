/*
 * Fills LoginActivity's annotated view fields by looking up each view ID under a root view and
 * casting it to the field's type, then nulls them on unbind. A missing view or a wrong type makes
 * Utils.findRequiredViewAsType throw, and the field description names the failing field.
 */
package leus.dev.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    public LoginActivity_ViewBinding(LoginActivity target) {
        // The decor view root requires the login layout to be inflated first, as LoginActivity
        // does before binding.
        this(target, target.getWindow().getDecorView());
    }

    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.version = Utils.findRequiredViewAsType(source, R.id.version, "field 'version'", TextView.class);
        target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarLogin, "field 'progressBar'", ProgressBar.class);
        target.layoutFull = Utils.findRequiredViewAsType(source, R.id.loginfull, "field 'layoutFull'", LinearLayout.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.appTitle, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        LoginActivity target = this.target;
        // A second unbind throws, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.version = null;
        target.icon = null;
        target.progressBar = null;
        target.layoutFull = null;
        target.title = null;
    }
}

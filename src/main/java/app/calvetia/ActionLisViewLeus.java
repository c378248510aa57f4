/*
 * Wraps a Context so list click callbacks can show short or long toasts. actionClick does nothing
 * here; the list fragments pass anonymous subclasses that override it.
 */
package app.calvetia;

import android.content.Context;
import android.widget.Toast;

import api.model.GenericModel;

public class ActionLisViewLeus {

    private Context context;

    public ActionLisViewLeus(Context context) {
        this.context = context;
    }

    public void messageShort(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void messageLong(String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public void actionClick(GenericModel genericModel) {

    }

}

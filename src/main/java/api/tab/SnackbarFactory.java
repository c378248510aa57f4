/*
 * Builds a short-duration Snackbar on the given view, tints its root view with the app's primary
 * color and returns it unshown, so the caller still has to call show().
 */
package api.tab;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

import leus.dev.app.activity.R;

public class SnackbarFactory {

    public static Snackbar createSnackbar(Context context, View view, String text){
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        // The Snackbar's root view is cast to ViewGroup only so its background color can be
        // replaced.
        ViewGroup group = (ViewGroup) snackbar.getView();
        group.setBackgroundColor( context.getResources().getColor(R.color.colorPrimary));
        return snackbar;
    }

}

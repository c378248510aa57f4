/*
 * Offers a constructor and a show method, both with empty bodies.
 */
package app.dialog;

import android.content.Context;

public class FolderSchoice {

    public FolderSchoice(Context context) {
    }

    public void show() {

    }
}

/*
 * Binds the activity's six view fields to views found by id and clears them again on unbind. The
 * one-argument constructor searches the activity window's decor view, while the two-argument one
 * searches any given root. unbind nulls the stored target first, so a second call throws
 * IllegalStateException.
 */
package api.folderchoice;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import leus.dev.app.activity.R;

public class FolderChoiceListActivity_ViewBinding implements Unbinder {
  private FolderChoiceListActivity target;

  public FolderChoiceListActivity_ViewBinding(FolderChoiceListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public FolderChoiceListActivity_ViewBinding(FolderChoiceListActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an error naming the quoted field when the id is missing or
    // the view has another type, so the layout must contain all six ids.
    target.listView = Utils.findRequiredViewAsType(source, R.id.lisview, "field 'listView'", ListView.class);
    target.textViewPath = Utils.findRequiredViewAsType(source, R.id.textViewPath, "field 'textViewPath'", TextView.class);
    target.buttonSave = Utils.findRequiredViewAsType(source, R.id.buttonSave, "field 'buttonSave'", Button.class);
    target.buttonBackFolder = Utils.findRequiredViewAsType(source, R.id.buttonBackFolder, "field 'buttonBackFolder'", ImageButton.class);
    target.buttonCreateFolder = Utils.findRequiredViewAsType(source, R.id.buttonCreateFolder, "field 'buttonCreateFolder'", ImageButton.class);
    target.buttonHome = Utils.findRequiredViewAsType(source, R.id.buttonHome, "field 'buttonHome'", ImageButton.class);
  }

  @Override
  public void unbind() {
    FolderChoiceListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.textViewPath = null;
    target.buttonSave = null;
    target.buttonBackFolder = null;
    target.buttonCreateFolder = null;
    target.buttonHome = null;
  }
}

/*
 * Save-button handler for a two-field dialog. It reads the name and URL fields from the view it
 * was built with and passes them to NavigationDialog.save as a podcast channel, with preview on so
 * the outcome is shown as a toast.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import app.model.NavigationType;

import leus.dev.app.activity.R;

final class PodcastSaveListener implements DialogInterface.OnClickListener {
	final View view;
	final Context context;

	PodcastSaveListener(View view, Context context) {
		this.view = view;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		String name = ((EditText) view.findViewById(R.id.dialog_edittext1))
				.getText().toString();
		String url = ((EditText) view.findViewById(R.id.dialog_edittext2))
				.getText().toString();
		NavigationDialog.save(context, name, url, true, NavigationType.GROUP_PODCAST.code);
	}
}

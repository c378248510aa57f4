/*
 * Builds the action menu for one dashboard entry and carries out the chosen action. showDialog
 * lists labels from Options, maps the tapped label back to an option and hands off to share, edit,
 * download, local-media delete or a confirmed row delete. Edit, delete and save write through the
 * DashboardDAO singleton, download goes through DownloadController, and each change is followed by
 * a MessageEvent on the default EventBus via notifyBus. Listeners refresh from that event, not
 * from a return value. addPlaylist collects a name and URL and hands them to save, which creates
 * the new entry under a navigation group.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import api.controller.DownloadController;
import api.messages.MessageEvent;

import app.dao.DashboardDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class CustomDashboardDialog {

    /**
     * Menu actions, each tied to a string resource. The resolved text is both the label shown and
     * the key used to find the option again on click.
     */
    private enum Options {

        SHARE(R.string.share),
        EDIT(R.string.edit),
        DOWNLOAD(R.string.download_podcast),
        DELETE(R.string.delete_podcast),
        DELETE_RADIO(R.string.delete);

        private final int code;

        Options(int code) {
            this.code = code;
        }

        public String get(Context context) {
            return context.getString(code);
        }

        /**
         * Reverse lookup by label. It scans values() in declaration order and returns the first
         * option whose resolved string equals name ignoring case, or null when none does.
         */
        public static Options get(Context context, String name) {
            for (Options item : values()) if (context.getString(item.code).equalsIgnoreCase(name)) return item;
            return null;
        }

        /**
         * SHARE, EDIT and DELETE_RADIO are always listed. DOWNLOAD and DELETE are appended only
         * when the entry is a podcast and not a radio stream, so the item order differs by entry
         * type. This is why the click handler maps the label back to an option instead of using
         * the index.
         */
        public static String[] getStrings(Context context, DashboardModel current) {
            List<String> list = new LinkedList<>();
                list.addAll(Arrays.asList(SHARE.get(context), EDIT.get(context), DELETE_RADIO.get(context)));
            // A podcast that is not a radio stream gets five labels in the order SHARE, EDIT,
            // DELETE_RADIO, DOWNLOAD, DELETE. Every other entry gets only the first three.
            if (current.isPodcast() && !current.isRadio()) list.addAll(Arrays.asList(DOWNLOAD.get(context), DELETE.get(context)));
            return list.toArray(new String[0]);
        }
    }

    /**
     * Hands the entry to the DownloadController singleton, then asks listeners to redraw that
     * entry by its own id. Nothing is written through the DAO here.
     */
    public static void download(DashboardModel dashboard, Context context) {
        DownloadController.getInstance().register(dashboard, context);
        notifyBus(MessageEvent.EventType.DASHBOARD_REPAINT, dashboard.getId());
    }

    /**
     * Removes only the downloaded copy. It deletes the file at getMediaLocal, clears the path and
     * updates the row, so the entry itself stays listed. When isMediaLocal is false nothing
     * happens and no event is posted.
     */
    private static void delete(DashboardModel dashboard, Context context) {
        if (dashboard.isMediaLocal()) {
            new File(dashboard.getMediaLocal()).delete();
            dashboard.setMediaLocal(null);
            DashboardDAO
                    .getInstance(context)
                    .update(dashboard);

            // This event carries the entry's navigation id, whereas deleteConfirm posts
            // DASHBOARD_REMOVE with the entry's own id.
            notifyBus(MessageEvent.EventType.DASHBOARD_REMOVE, dashboard.getIdNavigation());
        }
    }

    /**
     * Titles the menu with the entry's name. The label array is final, so the click listener
     * indexes the same labels that were shown by the tapped position and resolves that label to an
     * option.
     */
    public static void showDialog(final Context context, final DashboardModel dashboard) {
        final String[] strings = Options.getStrings(context, dashboard);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(dashboard.getTitle());
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String label = strings[which];
                switch (Options.get(context, label)) {

                    case SHARE:
                        DashboardDialog.share(dashboard, context);
                        break;

                    // DELETE_RADIO removes the whole entry, but only after a confirmation dialog.
                    // DELETE below removes only the local media, with no prompt.
                    case DELETE_RADIO:
                        deleteConfirm(dashboard, context);
                        break;

                    case EDIT:
                        edit(dashboard, context);
                        break;

                    case DOWNLOAD:
                        download(dashboard, context);
                        break;

                    case DELETE:
                        delete(dashboard, context);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * The row is deleted only in the positive button's listener. That listener then posts
     * DASHBOARD_REMOVE with the entry id and shows a toast with the title; cancel has no listener
     * and just closes the dialog.
     */
    public static void deleteConfirm(final DashboardModel dashboard, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.delete_group));
        builder.setMessage(dashboard.getTitle());

        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DashboardDAO
                        .getInstance(context)
                        .delete(dashboard);

                notifyBus(MessageEvent.EventType.DASHBOARD_REMOVE, dashboard.getId());
                Toast.makeText(context, context.getString(R.string.deleted) + " : " + dashboard.getTitle(), Toast.LENGTH_SHORT).show();
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Opens a two-field form prefilled with the entry's title and URL. The model is changed,
     * stored with update and repainted only when Save is pressed with a non-blank title.
     */
    private static void edit(final DashboardModel dashboard, final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.dialog_edit, null);
        ((EditText) view.findViewById(R.id.dialog_edittext1)).setText(dashboard.getTitle());
        ((EditText) view.findViewById(R.id.dialog_edittext1)).setHint(context.getString(R.string.name));

        ((EditText) view.findViewById(R.id.dialog_edittext2)).setText(dashboard.getUrl());
        ((EditText) view.findViewById(R.id.dialog_edittext2)).setHint("URL");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(context.getString(R.string.edit_name));
        builder.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = ((EditText) view.findViewById(R.id.dialog_edittext1)).getText().toString();
                // getText().toString() does not return null here, so the trim check is what
                // rejects an empty or all-blank name. The URL field is saved with the title.
                if (title != null && !title.trim().isEmpty()) {
                    dashboard.setTitle(title);
                    dashboard.setUrl(((EditText) view.findViewById(R.id.dialog_edittext2)).getText().toString());
                    // A station plays its URL as its stream, as save stores it.
                    if (dashboard.isRadio()) dashboard.setMediaStream(dashboard.getUrl());
                    DashboardDAO
                            .getInstance(context)
                            .update(dashboard);

                    notifyBus(MessageEvent.EventType.DASHBOARD_REPAINT, dashboard.getId());
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.create().show();
    }


    /**
     * Prompts for a name and URL for a new entry under navigation. Both fields are passed
     * unchecked to save, which does the validation.
     */
    private static void addPlaylist(final Context context, final NavigationModel navigation) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.dialog_edit, null);
        ((EditText) view.findViewById(R.id.dialog_edittext1)).setHint(context.getString(R.string.name_channel));
        ((EditText) view.findViewById(R.id.dialog_edittext2)).setHint(context.getString(R.string.url_channel));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(context.getString(R.string.new_channel_add));
        builder.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = ((EditText) view.findViewById(R.id.dialog_edittext1)).getText().toString();
                String url = ((EditText) view.findViewById(R.id.dialog_edittext2)).getText().toString();
                save(context, title, url, navigation);
            }
        });

        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * Creates and inserts a new entry under the given group, but only when title and url are both
     * non-null and not blank. Otherwise it returns with no effect.
     */
    public static void save(Context context, String title, String url, NavigationModel navigation) {
        if (title != null && !title.trim().isEmpty() && url != null && !url.trim().isEmpty()) {
            final DashboardModel dashboard = new DashboardModel();
            dashboard.setTitle(title);
            url = url.toLowerCase().contains("http") ? url : "http://" + url;
            dashboard.setUrl(url);
            // A station plays its URL as its stream, as the bundled radio stations do.
            dashboard.setMediaStream(url);
            // The group's id and code are copied, so the entry is filed under that group and
            // shares its type code.
            dashboard.setIdNavigation(navigation.getId());
            dashboard.setCode(navigation.getCode());

            // The row id the insert returns is set on the model, so the event carries it.
            dashboard.setId((int) DashboardDAO
                    .getInstance(context)
                    .insert(dashboard));

            notifyBus(MessageEvent.EventType.DASHBOARD_ADD, dashboard.getId());
            Toast.makeText(context, "Add " + title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the event with extra as its id argument and 0 as the third argument, then logs the
     * event name and id at error level under a fixed tag.
     */
    private static void notifyBus(MessageEvent.EventType eventType, int extra) {
        EventBus.getDefault().post(new MessageEvent(eventType, extra, 0));
        Log.e("EventBus CustomDashDlg", eventType.name() + " id = " + extra);
    }
}

/*
 * Runs the action menu for one navigation group and the dialogs behind it. showDialog offers
 * CLEAN, EDIT and DELETE for a playlist group and ADD, EDIT and DELETE for any other group. It
 * resolves the tapped label back to an option and dispatches, with CLEAN and DELETE first passing
 * through a confirmation dialog. Changes go through the NavigationDAO and DashboardDAO singletons,
 * and each completed change posts a MessageEvent on the default EventBus so listeners can refresh.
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

import api.messages.MessageEvent;

import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.NavigationController;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class CustomNavigationDialog {
    /**
     * Actions keyed by string resource. get scans values() in order and returns the first option
     * whose resolved label equals the given name ignoring case, or null.
     */
    private enum Options {

        ADD(R.string.channel_add),
        EDIT(R.string.edit),
        CLEAN(R.string.clean),
        DELETE(R.string.delete);

        private final int code;

        Options(int code) {
            this.code = code;
        }

        public String get(Context context) {
            return context.getString(code);
        }

        public static Options get(Context context, String name) {
            for (Options item : values()) if (context.getString(item.code).equalsIgnoreCase(name)) return item;
            return null;
        }

        /**
         * The first item depends on the group's code: a playlist gets CLEAN where other groups get
         * ADD. Because of this, a position alone does not identify an action.
         */
        public static String[] getStrings(Context context, NavigationModel navigation) {
            List<String> list = new LinkedList<>();
            if(NavigationType.isPlaylist(navigation.getCode())){
                list.addAll(Arrays.asList(CLEAN.get(context), EDIT.get(context), DELETE.get(context)));
            }else {
                list.addAll(Arrays.asList(ADD.get(context), EDIT.get(context), DELETE.get(context)));
            }
            return list.toArray(new String[0]);
        }
    }

    /**
     * The final label array is shared with the click listener. The listener looks up the tapped
     * position in it and resolves the label to an option before switching.
     */
    public static void showDialog(final Context context, final NavigationModel navigation) {
        final String[] strings = Options.getStrings(context, navigation);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(navigation.getTitle());
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String label = strings[which];
                switch (Options.get(context, label)) {

                    case ADD:
                        add(context, navigation);
                        break;

                    case EDIT:
                        edit(navigation, context);
                        break;

                    case DELETE:
                        deleteConfirm(navigation, context);
                        break;

                    case CLEAN:
                        cleanConfirm(navigation, context);
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Nothing is removed until the positive button is pressed, which calls delete. Cancel has no
     * listener and just closes the dialog.
     */
    public static void deleteConfirm(final NavigationModel navigation, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.delete_group));
        builder.setMessage(navigation.getTitle());

        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               delete(navigation, context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Same shape as deleteConfirm, but the positive button calls clean, which keeps the group
     * itself.
     */
    public static void cleanConfirm(final NavigationModel navigation, final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.clean_group));
        builder.setMessage(navigation.getTitle());

        builder.setPositiveButton(context.getString(R.string.clean), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clean(navigation, context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Clears the group's entries by passing its id to cleanByCode and leaves the group row in
     * place. The event posted is NAVIGATION_REMOVE with the group id, the same event that delete
     * posts.
     */
    public static void clean(NavigationModel navigation, Context context) {
        DashboardDAO
                .getInstance(context)
                .cleanByCode(navigation.getId());

        notifyBus(MessageEvent.EventType.NAVIGATION_REMOVE, navigation.getId());
        Toast.makeText(context, context.getString(R.string.clean) + " : " + navigation.getTitle(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes the group row, drops the model from NavigationController, then removes its entries
     * by the group id. A playlist's entries go through cleanByCode, as in clean, and any other
     * group's through deleteByChannel. The event and toast follow only after all three steps.
     */
    public static void delete(NavigationModel navigation, Context context) {
        NavigationDAO
                .getInstance(context)
                .delete(navigation);
        NavigationController
                .removeNavigationModel(navigation);
        if(NavigationType.isPlaylist(navigation.getCode())){
            DashboardDAO
                    .getInstance(context)
                    .cleanByCode(navigation.getId());
        }else {
            DashboardDAO
                    .getInstance(context)
                    .deleteByChannel(navigation.getId());
        }

        notifyBus(MessageEvent.EventType.NAVIGATION_REMOVE, navigation.getId());
        Toast.makeText(context, context.getString(R.string.delete) + " : " + navigation.getTitle(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Renames the group from a one-field form prefilled with its title. The model is changed,
     * updated and repainted only when Save is pressed with a non-blank title.
     */
    private static void edit(final NavigationModel navigation, final Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.dialog_edit_one, null);
        ((EditText) view.findViewById(R.id.dialog_edittext1)).setText(navigation.getTitle());
        ((EditText) view.findViewById(R.id.dialog_edittext1)).setHint(context.getString(R.string.name_group));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(context.getString(R.string.edit_name));
        builder.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = ((EditText) view.findViewById(R.id.dialog_edittext1)).getText().toString();
                if (title != null && !title.trim().isEmpty()) {
                    navigation.setTitle(title);
                    NavigationDAO
                            .getInstance(context)
                            .update(navigation);

                    notifyBus(MessageEvent.EventType.NAVIGATION_REPAINT, navigation.getId());
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.create().show();
    }


    /**
     * Prompts for an entry name and URL to add under this group and hands both, unchecked, to
     * save.
     */
    private static void add(final Context context, final NavigationModel navigation) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.dialog_edit, null);
        ((EditText) view.findViewById(R.id.dialog_edittext1)).setHint(context.getString(R.string.channel_name));
        ((EditText) view.findViewById(R.id.dialog_edittext2)).setHint(context.getString(R.string.channel_url));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);
        builder.setTitle(context.getString(R.string.channel_add));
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

    public static void save(Context context, String title, String url, NavigationModel navigation) {
        if (title != null && !title.trim().isEmpty() && url != null && !url.trim().isEmpty()) {
            final DashboardModel dashboard = new DashboardModel();
            dashboard.setTitle(title);
            url = url.toLowerCase().contains("http") ? url : "http://" + url;
            dashboard.setUrl(url);
            // A station plays its URL as its stream, as the bundled radio stations do.
            dashboard.setMediaStream(url);
            dashboard.setIdNavigation(navigation.getId());
            dashboard.setCode(navigation.getCode());

            // The row id returned by insert is not kept on the model here.
            DashboardDAO
                    .getInstance(context)
                    .insert(dashboard);

            // Unlike CustomDashboardDialog.save, DASHBOARD_ADD here carries the group's id, not
            // the new entry's.
            notifyBus(MessageEvent.EventType.DASHBOARD_ADD, navigation.getId());
            Toast.makeText(context, "Add " + title, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the event with extra as its id and 0 as the third argument, and logs it at error level
     * under this dialog's tag.
     */
    private static void notifyBus(MessageEvent.EventType eventType, int extra) {
        EventBus.getDefault().post(new MessageEvent(eventType, extra, 0));
        Log.e("EventBus CustomNavDlg", eventType.name() + " id = " + extra);
    }
}

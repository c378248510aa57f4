/*
 * Offers a one-item menu on a navigation group for creating another group with the same code.
 * showDialog resolves the tapped label back to ADD and calls addGroup with the group's code.
 * addGroup shows a one-field form prefilled by type. save then validates the name, inserts a
 * NavigationModel through the NavigationDAO singleton and posts NAVIGATION_ADD on the default
 * EventBus with the new row id.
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

import app.dao.NavigationDAO;
import app.model.NavigationModel;
import app.model.NavigationType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class CustomGroupNavigationDialog {
    /**
     * A single action. getStrings returns it as a one-element array, and get maps a shown label
     * back to it by case-insensitive comparison, returning null when nothing matches.
     */
    private enum Options {

        ADD(R.string.add_new_group);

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

        public static String[] getStrings(Context context) {
            List<String> list = new LinkedList<>();
                list.addAll(Arrays.asList(ADD.get(context)));
            return list.toArray(new String[0]);
        }
    }

    /**
     * Titles the menu with the group's name. Only the group's code, not the group itself, is
     * passed on to addGroup.
     */
    public static void showDialog(final Context context, final NavigationModel navigation) {
        final String[] strings = Options.getStrings(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(navigation.getTitle());
        builder.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String label = strings[which];
                switch (Options.get(context, label)) {

                    case ADD:
                        addGroup(context, navigation.getCode());
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Builds the new-group form for a code. Each matching NavigationType check sets the starting
     * text and dialog title, and later checks overwrite earlier ones. A code that matches none
     * leaves the field empty and the dialog untitled.
     */
    private static void addGroup(final Context context, final int code) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.dialog_edit_one, null);
        ((EditText) view.findViewById(R.id.dialog_edittext1)).setHint(context.getString(R.string.name));

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(view);

        // The prefill is saved as typed. For example, saving "Youtube " unchanged passes the blank
        // check in save, since it trims to "Youtube", and the title is stored with its trailing
        // space.
        if (NavigationType.isYoutube(code)) {
            ((EditText) view.findViewById(R.id.dialog_edittext1)).setText("Youtube ");
            builder.setTitle(context.getString(R.string.add_new_group));
        }
        if (NavigationType.isRadio(code)) {
            ((EditText) view.findViewById(R.id.dialog_edittext1)).setText("Radio ");
            builder.setTitle(context.getString(R.string.add_new_group));
        }
        if (NavigationType.isPlaylist(code)) {
            ((EditText) view.findViewById(R.id.dialog_edittext1)).setText("Playlist ");
            builder.setTitle(context.getString(R.string.add_playlist));
        }
        builder.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = ((EditText) view.findViewById(R.id.dialog_edittext1)).getText().toString();

                save(context, text, code);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null);
        builder.create().show();
    }

    /**
     * A null or blank title is rejected before any write, so no row, event or toast is produced
     * for it.
     */
    public static void save(Context context, String title, int code) {
        if (title == null || title.trim().isEmpty()) {
            return;
        }

        NavigationModel navigation = new NavigationModel();
        navigation.setTitle(title);
        navigation.setCode(code);
        // The type is what the drawer lists an entry by (as NavigationDialog.save sets it).
        navigation.setType(code);

        // The row id the insert returns is set on the model, so the event carries it.
        navigation.setId((int) NavigationDAO
                .getInstance(context)
                .insert(navigation));

        notifyBus(MessageEvent.EventType.NAVIGATION_ADD, navigation.getId());
        Toast.makeText(context, "Add " + title, Toast.LENGTH_SHORT).show();

    }

    /**
     * Posts the event with extra as its id and 0 as the third argument, and logs it at error
     * level.
     */
    private static void notifyBus(MessageEvent.EventType eventType, int extra) {
        EventBus.getDefault().post(new MessageEvent(eventType, extra, 0));
        Log.e("EventBus CustomGroupDlg", eventType.name() + " id = " + extra);
    }
}

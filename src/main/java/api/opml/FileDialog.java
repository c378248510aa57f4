package api.opml;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * File chooser dialog built in code. "FileOpen" lists folders and files: a tap on a folder opens
 * it, ".." goes up, a tap on a file chooses it. "FileSave" also shows a name field filled with
 * Default_File_Name; OK chooses the current folder plus that name. The listener gets the chosen
 * full path.
 */
public class FileDialog {

    public interface SimpleFileDialogListener {
        void onChosenDir(String chosenDir);
    }

    private static final String UP = "..";

    // Name proposed in the name field of a "FileSave" dialog
    public String Default_File_Name = "";

    private final Context context;
    private final boolean save;
    private final SimpleFileDialogListener listener;
    private final List<String> entries = new ArrayList<>();
    private String dir;
    private TextView textPath;
    private EditText editName;
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    public FileDialog(Context context, String selectType, SimpleFileDialogListener listener) {
        this.context = context;
        // Any other type, null included, makes an open dialog.
        this.save = "FileSave".equals(selectType);
        this.listener = listener;
    }

    // Opens the dialog on the primary external storage folder
    public void chooseFile_or_Dir() {
        chooseFile_or_Dir(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Opens the dialog on dir; a path that is not a folder opens its nearest existing parent.
     */
    public void chooseFile_or_Dir(String dir) {
        File folder = new File(dir);
        while (!folder.isDirectory() && folder.getParentFile() != null) folder = folder.getParentFile();
        this.dir = folder.getAbsolutePath();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        textPath = new TextView(context);
        layout.addView(textPath);
        if (save) {
            editName = new EditText(context);
            editName.setSingleLine(true);
            editName.setText(Default_File_Name);
            layout.addView(editName);
        }
        ListView listView = new ListView(context);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, entries);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onEntry(entries.get(position));
            }
        });
        // Height 0 with weight 1 lets the list fill the space below the path and the name field.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(save ? "Save as" : "Open file")
                .setView(layout)
                .setNegativeButton(android.R.string.cancel, null);
        if (save) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    String name = editName.getText().toString().trim();
                    // A blank name closes the dialog with no call. The dir "/sdcard/Podcasts" and
                    // the name "feeds.opml" give "/sdcard/Podcasts/feeds.opml"; no extension is
                    // added.
                    if (name.length() > 0) listener.onChosenDir(new File(FileDialog.this.dir, name).getAbsolutePath());
                }
            });
        }
        dialog = builder.create();
        // Filled before show so the first view already lists the folder.
        showDir();
        dialog.show();
    }

    // A folder entry ends with "/"; a file entry is chosen at once when opening, or named when saving
    private void onEntry(String entry) {
        if (UP.equals(entry)) {
            // ".." is only listed when a parent exists, so dir never becomes null here.
            dir = new File(dir).getParent();
            showDir();
        } else if (entry.endsWith("/")) {
            // Drops the trailing "/" that marks a folder entry.
            dir = new File(dir, entry.substring(0, entry.length() - 1)).getAbsolutePath();
            showDir();
        } else if (save) {
            editName.setText(entry);
        } else {
            dialog.dismiss();
            listener.onChosenDir(new File(dir, entry).getAbsolutePath());
        }
    }

    // Lists the current folder: ".." when it has a parent, then folders, then files, each by name
    private void showDir() {
        textPath.setText(dir);
        entries.clear();
        if (new File(dir).getParent() != null) entries.add(UP);
        // listFiles gives null for an unreadable folder; then only ".." is listed.
        File[] files = new File(dir).listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) if (f.isDirectory()) entries.add(f.getName() + "/");
            for (File f : files) if (!f.isDirectory()) entries.add(f.getName());
        }
        adapter.notifyDataSetChanged();
    }
}

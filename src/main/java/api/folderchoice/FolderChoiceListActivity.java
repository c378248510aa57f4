/*
 * Lets the user walk the folder tree and pick a writable folder, then returns it to the caller.
 * The current folder is kept in path. Row clicks, the back button and folder creation each change
 * or reuse path, fetch its subfolders from FolderChoiceController and pass them to reloadList.
 * reloadList refills the list and the id-to-model map that the click handler reads. The home
 * button and onCreate fill the list from FolderChoiceController.getAll instead. The save button
 * checks that path can take a new file, then finishes with RESULT_OK and the path as the "path"
 * extra.
 */
package api.folderchoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import leus.dev.app.activity.R;

public class FolderChoiceListActivity extends AppCompatActivity {

    @BindView(R.id.lisview)
    ListView listView;

    @BindView(R.id.textViewPath)
    TextView textViewPath;
    @BindView(R.id.buttonSave)
    Button buttonSave;
    @BindView(R.id.buttonBackFolder)
    ImageButton buttonBackFolder;
    @BindView(R.id.buttonCreateFolder)
    ImageButton buttonCreateFolder;
    @BindView(R.id.buttonHome)
    ImageButton buttonHome;

    /**
     * Rows shown by the list; reloadList clears and refills this same instance rather than
     * assigning a new one.
     */
    private ArrayList<FolderChoiceModel> listFolderChoiceModel = new ArrayList<>();
    /**
     * Index from each model's getId() to the model, rebuilt together with the list so a row click
     * can find its model from the clicked view's id; a repeated id keeps the later model.
     */
    private HashMap<Integer, FolderChoiceModel> mapSimpleModel = new HashMap<>();
    /**
     * Fields initialize in declaration order, so listFolderChoiceModel is already assigned when it
     * is handed to the adapter here.
     */
    private FolderChoiceAdapter adapter = new FolderChoiceAdapter(FolderChoiceListActivity.this, listFolderChoiceModel);

    /**
     * Folder currently browsed; "/" counts as the top, where the back button does nothing and
     * folder creation is refused.
     */
    private String path = "/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folderchoice_activity_list);
        ButterKnife.bind(this);

        loadActionbar();


        // The start folder comes from the "title" extra and defaults to "/" when that key is
        // absent; the rows themselves are filled later from getAll, not from this folder.
        this.path = getIntent().getExtras().getString("title", "/");
        textViewPath.setText(path);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows are found by view id rather than by position, so the clicked view's id must
                // equal a key that reloadList put in mapSimpleModel.
                FolderChoiceModel model = mapSimpleModel.get(v.getId());
                File selectedFile = new File(model.getTitle());
                // Only directories are entered; selecting anything else leaves path and the rows
                // unchanged.
                if (selectedFile.isDirectory()) {
                    path = model.getTitle();
                    textViewPath.setText(path);
                    ArrayList<FolderChoiceModel> items = FolderChoiceController.getAllSubFolders(path);
                    reloadList(items);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(getApplicationContext(), "Delete " + path, Toast.LENGTH_SHORT).show();
                return true;
            }
        });

        buttonBackFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Climbs one level: for "/data/music", getParent gives "/data", and for "/data" it
                // gives "/". At "/" the click is ignored.
                if (!path.equals("/")) {
                    File selectedFile = new File(path);
                    path = selectedFile.getParent();
                    textViewPath.setText(path);
                    ArrayList<FolderChoiceModel> items = FolderChoiceController.getAllSubFolders(path);
                    reloadList(items);
                }
            }
        });

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getApplicationContext(), "Show Sdcards", Toast.LENGTH_SHORT).show();
                // Replaces the rows with getAll's entries but leaves path and its label as they
                // were.
                reloadList(FolderChoiceController.getAll(FolderChoiceListActivity.this));
            }
        });

        buttonCreateFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Context context = FolderChoiceListActivity.this;

                final View viewAdd = LayoutInflater.from(context).inflate(R.layout.dialog_edit_one, null);
                ((EditText) viewAdd.findViewById(R.id.dialog_edittext1)).setHint(context.getString(R.string.name));

                AlertDialog.Builder dialog = new AlertDialog.Builder(FolderChoiceListActivity.this);
                dialog.setView(viewAdd);
                dialog.setTitle("Criar nova Pasta");
                ((EditText) viewAdd.findViewById(R.id.dialog_edittext1)).setText("Podcasts");
                dialog.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read only when save is pressed, so it holds whatever the user typed over
                        // the prefilled name.
                        String place = ((EditText) viewAdd.findViewById(R.id.dialog_edittext1)).getText().toString();


                        // Creation at "/" is refused; elsewhere the name is joined with a slash,
                        // e.g. path "/sdcard" and name "Music" give "/sdcard/Music".
                        if (!path.equals("/")) {
                            String folderPath = path + "/" + place;
                            File folder = new File(folderPath);
                            if (!folder.exists()) {
                                try {
                                    // mkdir creates only the last segment, so a name with a slash
                                    // in it succeeds only if its parent folders already exist; a
                                    // false result is shown as a permission message.
                                    if (folder.mkdir()) {
                                        Toast.makeText(getApplicationContext(), "Create Folder: " + folder.getPath(), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(getApplicationContext(), "No permission Create Folder: " + folder.getPath(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception ex) {
                                    Toast.makeText(getApplicationContext(), "No Permission", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Folder Exist: " + folderPath, Toast.LENGTH_SHORT).show();
                            }

                            // The rows are refreshed whatever the outcome, so a newly created
                            // folder appears at once.
                            textViewPath.setText(path);
                            ArrayList<FolderChoiceModel> items = FolderChoiceController.getAllSubFolders(path);
                            reloadList(items);

                        } else {
                            Toast.makeText(getApplicationContext(), "Schoice Folder", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                dialog.setNegativeButton(context.getString(R.string.cancel), null);
                dialog.create().show();

            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                File selectedFile = new File(path);
                // Two checks guard the result: canWrite on the folder, then an actual file
                // creation; any failure returns before a result is set.
                if (!selectedFile.canWrite()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // Probe write access by creating and removing a temporary file
                    try {
                        // The name uses the clock's last three digits, e.g. a value ending in
                        // 12345 gives "tmp-345.tmp"; createNewFile returns false if that name
                        // already exists, which is also reported as no write access.
                        String exp = "tmp-" + (System.currentTimeMillis() % 1000) + ".tmp";
                        File tmp = new File(path, exp);
                        if (!tmp.createNewFile()) {
                            Toast.makeText(getApplicationContext(), getString(R.string.no_permission_write), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            // The probe file is removed straight away so nothing is left in the
                            // chosen folder.
                            tmp.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                Toast.makeText(getApplicationContext(), "Save " + path, Toast.LENGTH_SHORT).show();
                // The caller reads the chosen folder from the "path" extra of this result.
                Intent returnIntent = new Intent();
                returnIntent.putExtra("path", path);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

        // The first rows come from getAll rather than from the start folder's subfolders.
        ArrayList<FolderChoiceModel> items = FolderChoiceController.getAll(this);
        reloadList(items);

    }


    /**
     * Both collections are cleared before adding, so no old rows remain; the map is then rebuilt
     * from the list, keeping the two in step.
     */
    private void reloadList(ArrayList<FolderChoiceModel> items) {
        listFolderChoiceModel.clear();
        mapSimpleModel.clear();
        listFolderChoiceModel.addAll(items);

        for (FolderChoiceModel model : listFolderChoiceModel) {
            mapSimpleModel.put(model.getId(), model);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Needs the theme to supply an action bar; enabling home-as-up makes the up arrow send
     * android.R.id.home to onOptionsItemSelected.
     */
    private void loadActionbar() {
        getSupportActionBar().setTitle("Armazenamento");
        getSupportActionBar().setSubtitle("Escolha a pasta para salvar");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow acts like the back button, so the activity closes without an OK result.
            case android.R.id.home:

                this.onBackPressed();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }
}

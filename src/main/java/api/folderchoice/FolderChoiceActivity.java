/*
 * Shows a diagnostic list of storage locations and lets the user pick a folder that becomes the
 * podcasts folder. onCreate requests storage permissions. Each button tap clears textView, writes
 * one header per FolderChoiceController lookup followed by show's lines for that lookup's paths,
 * and launches FolderChoiceListActivity with request code 113. show appends to whatever textView
 * already holds, so the output follows the order of the calls in the click handler. When the list
 * screen returns RESULT_OK, onActivityResult saves its "path" extra through PropertiesDAO.
 */
package api.folderchoice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;

import api.utils.FoldersUtils;
import app.dao.PropertiesDAO;
import app.model.PropertiesModel;
import leus.dev.app.activity.R;

public class FolderChoiceActivity extends AppCompatActivity {

    @BindView(R.id.button)
    Button button;

    @BindView(R.id.textView)
    TextView textView;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folderchoice_activity);

        // Binding has to follow setContentView because the views are looked up in the inflated
        // layout; before it, button and textView are null.
        ButterKnife.bind(this);

        checkPermission();

        textView.setText("");

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clearing first keeps repeated taps from piling new results onto the previous
                // ones.
                textView.setText("");

                textView.append("\ngetStorageDirectories\n");
                show(FolderChoiceController.getStorageDirectories());
                textView.append("\ngetExternalMounts\n");
                show(FolderChoiceController.getExternalMounts().toArray(new String[]{}));
                textView.append("\ngetExternalStorageDirectories\n");
                textView.append("\ngetDirs\n");
                show(FolderChoiceController.getDirs(getApplicationContext()));
                textView.append("\ngetAllStorageLocationsPath\n");
                show(FolderChoiceController.getAllStorageLocationsPath());
                textView.append("\ngetExternalSdCardPath\n");
                show(FolderChoiceController.getExternalSdCardPath());
                textView.append("\ngetHardcodedStoragePointProvider\n");
                show(FolderChoiceController.getHardcodedStoragePointProvider(getApplicationContext()));

                // "/" opens the list on the storage roots with no folder chosen yet.
                startActivityForResult(new Intent(FolderChoiceActivity.this, FolderChoiceListActivity.class).putExtra("title", "/"), 113);

            }
        });
    }

    /**
     * Asks for both permissions together whenever either one is missing; the answer arrives in
     * onRequestPermissionsResult under request code 112.
     */
    private void checkPermission() {
        boolean writeGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean readGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!writeGranted || !readGranted) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 112);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result, which is WRITE_EXTERNAL_STORAGE in request order, is checked; an
        // empty grantResults array, as when the request is interrupted, also shows the warning.
        if (requestCode == 112 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "warnning_permission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores the folder chosen in FolderChoiceListActivity as the podcasts folder, and reloads the
     * folders that downloads use.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any other request code, leaves the stored folder unchanged.
        if (requestCode == 113 && resultCode == RESULT_OK) {
            PropertiesModel folderPodcasts = PropertiesDAO.getInstance(this).selectFolderPodcasts();
            folderPodcasts.setValue(data.getStringExtra("path"));
            PropertiesDAO.getInstance(this).update(folderPodcasts);
            FoldersUtils.load(this);
        }
    }

    /**
     * Builds one line per path with existence, write and read access, and free space formatted by
     * bytesToHuman, logs it, and appends it after the current text. Each line starts with the
     * total entry count, so a two-entry array yields two lines beginning "2 - Folder:". An empty
     * array adds nothing.
     */
    private void show(String[] array) {
        StringBuilder stringBuilder = new StringBuilder();

        for (String str : array) {
            // new File(null) throws NullPointerException, so a null entry lands in the catch and
            // is shown as "Error: null" instead of stopping the loop.
            try {
                File file = new File(str);
                String line =
                        array.length +
                                " - Folder: " +
                                str +
                                " > Exist: " +
                                file.exists() +
                                " > Write: " +
                                file.canWrite() +
                                " Read: " +
                                file.canRead() +
                                " Free: " +
                                FolderChoiceController.bytesToHuman(file.getFreeSpace());
                Log.d(getLocalClassName(), line);

                stringBuilder.append(line).append("\n--\n");

            } catch (Exception e) {
                Log.d(getLocalClassName(), "Error: " + str);
                stringBuilder.append("Error: " + str).append("\n--\n");
                e.printStackTrace();
            }
        }
        textView.setText(this.textView.getText() + stringBuilder.toString());
    }


}

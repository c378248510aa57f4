/*
 * Fills one shared SimpleController with entries, either from the podcast subscriptions held by
 * NavigationController or from outlines of a picked OPML file. It marks an entry as stored when
 * its URL (kept in the subtitle) is a key of the feed map. The adapter, the click handlers, the
 * buttons and the bulk actions all read and change that controller. The adapter is refreshed
 * through notifyList after each change. The views are looked up on the activity, so buttons and
 * list are wired in onActivityCreated: buttons first, then the list, whose creation starts the
 * first load.
 */
package app.discovery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import api.model.GenericModel;
import api.model.SimpleModel;
import api.opml.FileDialog;
import api.opml.OpmlData;
import api.opml.OpmlUtils;

import app.adapter.SimpleAdapter;
import app.dialog.NavigationDialog;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.NavigationController;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import leus.dev.app.activity.R;

/**
 * Lists podcast channels from the user's subscriptions or from an imported OPML file. It lets the
 * user subscribe or unsubscribe per entry, and export the subscribed entries. Feeds are matched to
 * subscriptions by their URL as stored.
 */
public class OPMLFragment extends Fragment {

    /**
     * Set only in createList; notifyList dereferences it, so it must not run before the list
     * exists.
     */
    private AbsListView list;
    private SimpleAdapter adapter;
    /**
     * Single store of entries for this fragment; every load clears it before refilling.
     */
    private final SimpleController controller = new SimpleController();

    public void onCreate(Bundle b) {
        super.onCreate(b);

    }

    @Override
    public View onCreateView(LayoutInflater li, ViewGroup vg, Bundle b) {
        // Not attached here because the fragment manager adds the returned view itself.
        return li.inflate(R.layout.opml_content_podstore, vg, false);
    }

    @Override
    public void onActivityCreated(Bundle b) {
        Log.d("[ChannelListFragment]", "onActivityCreated");
        super.onActivityCreated(b);
        // Both steps find views through the activity. Any exception is only logged, and a failure
        // in loadButtons also skips createList.
        try {
            loadButtons();
            createList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The entry's subtitle holds the feed URL, so it is saved as the subscription URL under the
     * podcast group code. The entry is then marked stored so the next click offers deletion.
     * Choosing no just closes the dialog.
     */
    public void saveConfirm(final Context cx, final SimpleModel c) {


        new AlertDialog.Builder(cx)
                .setTitle(cx.getString(R.string.add_channel))
                .setMessage(c.getTitle())
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NavigationDialog.save(cx, c.getTitle(), c.getSubtitle(), true, NavigationType.GROUP_PODCAST.code);
                        c.setStatus(true);
                        notifyList();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * r is the row shown in the list and c the matching subscription; c is deleted and r is marked
     * not stored, so a later click offers to subscribe again.
     */
    public void deleteConfirm(final SimpleModel r, final NavigationModel c, final Context cx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cx);
        builder.setTitle(cx.getString(R.string.delete_channel));
        builder.setMessage(c.getTitle());

        builder.setPositiveButton(cx.getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        NavigationDialog.delete(c, cx, true);
                        r.setStatus(false);
                        notifyList();
                    }
                });
        builder.setNegativeButton(cx.getString(R.string.cancel), null).show();
    }

    /**
     * The id is a model id, not a list position. A stored entry with no matching subscription
     * under its URL gets no dialog. An unknown id makes get return null; the resulting
     * exception is caught here.
     */
    public void onClickAction(int id) {
        try {
            SimpleModel si = (SimpleModel) controller.get(id);
            // Stored entries lead to the delete dialog and all others to the save dialog.
            if (si.isStatus()) {
                HashMap<String, NavigationModel> map = NavigationController.getInstance().getMapFeed();
                // Keys in the feed map are the URLs as stored, so the URL is looked up as is.
                NavigationModel mi = map.get(si.getSubtitle());
                if (mi != null)
                    deleteConfirm(si, mi, getActivity());
            } else {
                saveConfirm(getActivity(), si);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void createList() {
        // Empties the entries before the adapter is built; the real content arrives later through
        // loadChannels.
        controller.load();

        // The adapter is given the controller's list, and its click callback passes an id straight
        // to onClickAction.
        adapter = new SimpleAdapter(getActivity(), controller.getList()) {
            @Override
            public void onClickSimpleAdapter(int id) {
                onClickAction(id);
            }
        };


        list = (AbsListView) getActivity().findViewById(R.id.opml_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SimpleModel c = (SimpleModel) controller.get(view.getId());

            }
        });

        // The row view's id is used as the model id. A view id that matches no model makes get
        // return null, and onClickAction catches the failure. Returning true consumes the long
        // press.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                onClickAction(view.getId());
                return true;
            }
        });


        // setNestedScrollingEnabled exists on views only from API 21, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            list.setNestedScrollingEnabled(true);

        loadChannels();
    }

    private void loadButtons() {

        getActivity().findViewById(R.id.button_load_opml).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "Import OPML " + getString(R.string.navigation_channel_podcast), Toast.LENGTH_SHORT).show();
                loadOPML();
            }
        });

        // Clearing and notifying first empties the list at once; the second notifyList runs before
        // the delayed refill, so the list stays empty until loadChannels finishes.
        getActivity().findViewById(R.id.button_load_channels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controller.clear();
                notifyList();

                loadChannels();
                Toast.makeText(getActivity(), "Loading : " + getString(R.string.navigation_channel_podcast), Toast.LENGTH_SHORT).show();
                notifyList();
            }
        });

        getActivity().findViewById(R.id.button_export).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "Export OPML " + getString(R.string.navigation_channel_podcast), Toast.LENGTH_SHORT).show();
                exportChannels();
            }
        });
    }

    /**
     * Both notifications go to the adapter, which renders the controller's current list.
     */
    public void notifyList() {
        ((BaseAdapter) list.getAdapter()).notifyDataSetInvalidated();
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    public void loadChannels() {

        // The progress layout stays visible until the delayed refill has run.
        final View layoutLoadOPML = getActivity().findViewById(R.id.layoutProgressOpml);
        layoutLoadOPML.setVisibility(View.VISIBLE);

        // show the progress layout for a moment, then fill the list with the subscribed podcasts
        Handler h = new Handler(Looper.getMainLooper());
        // Posted to the main looper, so reloadChannels and the visibility change run on the UI
        // thread after 1500 ms.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadChannels();
                layoutLoadOPML.setVisibility(View.GONE);
            }
        }, 1500);
    }

    public void reloadChannels() {
        try {
            NavigationController nc = NavigationController.getInstance();
            // Cleared first so repeated loads do not pile up duplicate entries.
            controller.clear();

            List<NavigationModel> list = NavigationController.getList();

            for (NavigationModel c : list) {
                // Only subscriptions whose code counts as a podcast become entries.
                if (NavigationType.isPodcast(c.getCode())) {
                    SimpleModel i = new SimpleModel();
                    // The subscription id becomes the model id, which onClickAction uses for
                    // lookup, and the URL goes in the subtitle, the key used against the feed map.
                    i.setId(c.getId());
                    i.setTitle(c.getTitle());
                    i.setSubtitle(c.getUrl());
                    i.setObject(c);
                    // The date field carries a source tag, "podstore" for stored entries and
                    // "opml" for unstored ones.
                    i.setDate("podstore");
                    i.setStatus(true);
                    controller.add(i);
                }
            }

            notifyList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadOPML() {
        try {

            // Entries are cleared before the picker opens, so earlier content is gone even if no
            // file is chosen.
            controller.clear();
            FileDialog d = new FileDialog(getActivity(), "FileOpen", new FileDialog.SimpleFileDialogListener() {
                @Override
                public void onChosenDir(String file_path) {
                    Toast.makeText(getActivity(), "File: " + file_path, Toast.LENGTH_LONG).show();

                    // Ids run 0, 1, 2… in file order. A skipped outline uses no id, so outlines A,
                    // one without URL, and B get ids 0 and 1.
                    int index = 0;
                    try {
                        File f = new File(file_path);
                        // An unreadable or missing path only shows a toast, and the cleared list
                        // is then refreshed empty.
                        if (f.canRead()) {
                            List<OpmlData> list = OpmlUtils.readOpml(file_path);
                            Log.d("OPML", "[#] OPML File :: " + file_path);
                            Log.d("OPML", "[#] OPML Size :: " + list.size());

                            HashMap<String, NavigationModel> map = NavigationController.getInstance().getMapFeed();

                            for (OpmlData c : list) {

                                try {
                                    Log.d("OPML", "[#] " + c.getDefaultName());
                                    // Outlines lacking a name or URL cannot be shown or matched,
                                    // so they are skipped.
                                    if (c.getDefaultName() == null || c.getDefaultUrl() == null) continue;

                                    SimpleModel i = new SimpleModel();
                                    i.setId(index++);
                                    i.setTitle(c.getDefaultName());
                                    i.setSubtitle(c.getDefaultUrl());
                                    i.setObject(c);
                                    // entries already subscribed are marked as stored
                                    if (!map.containsKey(i.getSubtitle())) {
                                        i.setStatus(false);
                                        i.setDate("opml");
                                    } else {
                                        i.setStatus(true);
                                        i.setDate("podstore");
                                    }
                                    controller.add(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The count is the size of the parsed list, skipped outlines included.
                            // With five outlines of which two lack a URL, the toast says 5 while
                            // three rows appear.
                            if (list != null)
                                Toast.makeText(getActivity(), "Load OPML : " + list.size() + "  Podcasts ", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity(), "no file found", Toast.LENGTH_LONG).show();
                        }
                        notifyList();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            d.Default_File_Name = "";
            try {
                // Browsing starts in the public Downloads folder; if resolving or opening it
                // throws, it falls back to the root directory.
                String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
                d.chooseFile_or_Dir(path);
            } catch (Exception e) {
                e.printStackTrace();
                d.chooseFile_or_Dir("/");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void exportChannels() {

        // Keyed by title. A second stored entry with the same title replaces the URL but keeps the
        // first one's position in the insertion order.
        LinkedHashMap<String, String> urlList = new LinkedHashMap<>();
        try {

            for (GenericModel c : controller.getList()) {
                if (((SimpleModel) c).isStatus())
                    urlList.put(((SimpleModel) c).getTitle(), ((SimpleModel) c).getSubtitle());
            }

            // Only entries marked stored are written, whether they came from subscriptions or from
            // the OPML file.
            OpmlUtils opml = new OpmlUtils();
            opml.exportFileOPML(getActivity(), urlList);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subscribes every stored-marked entry whose URL is not yet in the feed map, then
     * reports how many were added.
     */
    public void importChannels() {
        // The feed map is fetched once before the loop; the count shown covers saves made in this
        // loop.
        HashMap<String, NavigationModel> map = NavigationController.getInstance().getMapFeed();
        int index = 0;
        try {

            for (GenericModel c : controller.getList()) {
                if (((SimpleModel) c).isStatus())
                    if (!map.containsKey(((SimpleModel) c).getSubtitle())) {
                        NavigationDialog.save(getActivity(), ((SimpleModel) c).getTitle(), ((SimpleModel) c).getSubtitle(), false, NavigationType.GROUP_PODCAST.code);
                        index++;
                    }
            }

            Toast.makeText(getActivity(), "Completed: Add " + index + " podcasts", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unsubscribes every stored-marked entry found in the feed map under its URL. The
     * count shown is the number deleted.
     */
    public void deleteChannels() {

        // Read once; each stored entry's URL is looked up there to get the subscription to delete.
        HashMap<String, NavigationModel> map = NavigationController.getInstance().getMapFeed();
        int index = 0;
        try {

            for (GenericModel c : controller.getList()) {
                if (((SimpleModel) c).isStatus())
                    if (map.containsKey(((SimpleModel) c).getSubtitle())) {
                        NavigationDialog.delete(map.get(((SimpleModel) c).getSubtitle()), getActivity(), false);
                        index++;
                    }
            }

            Toast.makeText(getActivity(), "Completed: Remove " + index + " podcasts", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

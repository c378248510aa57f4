/*
 * Builds the dialogs, share intents and browser launches for podcast items. Item menus are
 * assembled from localized labels in the Options enum, and a tap is mapped back to an enum value
 * and sent to the matching static action. Actions change a DashboardModel, persist it through
 * DashboardDAO, call DownloadController for download work, and then post a MessageEvent on the
 * default EventBus through notifyBus so that other views reload or repaint. The confirm methods
 * only wrap an action in a yes/no dialog, and downloadHandler picks which confirm to show from the
 * item's state.
 */
package app.dialog;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.browser.customtabs.CustomTabsIntent;

import api.controller.DownloadController;
import api.messages.MessageEvent;
import api.model.GenericModel;
import api.utils.TextDrawableUtils;

import app.dao.DashboardDAO;
import app.dao.NavigationDAO;
import app.info.InfoActivity;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.view.DashboardController;
import app.webview.WebViewActivity;

import com.amulyakhare.textdrawable.TextDrawable;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import leus.dev.app.activity.PodstoreActivity;
import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class DashboardDialog {

    /**
     * Shows a plain alert whose single neutral OK button just dismisses it.
     */
    public static void showMessageAlert(Context c, String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(c).create();
        alertDialog.setTitle("Alert");
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
    }

    /**
     * Opens the item menu with the title flag off, which adds the info and mark entries.
     */
    public static void show(Context context, int id, boolean download) {
        show(context, id, download, false);
    }

    public static void showSpeed(Context context) {

        // Each label is matched in the switch below, so a label added here also needs a case
        // there, or picking it sets no speed and still shows the toast.
        final String[] list = new String[]{"0.5x", "1.0x", "1.5x", "2.0x", "2.5x", "3.0x"};

        android.app.AlertDialog.Builder builder;
        builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.speed));
        builder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                // Every call in the player chain is inside the try; if any of them throws, the
                // empty catch drops the error and the toast is not shown.
                try {
                    String speed = list[which];
                    switch (speed) {
                        case "0.5x":
                            PodstoreActivity.getInstance().gePlayerControllerService().getPlayerHandler().setSpeed(0.5f);
                            break;
                        case "1.0x":
                            PodstoreActivity.getInstance().gePlayerControllerService().getPlayerHandler().setSpeed(1.0f);
                            break;
                        case "1.5x":
                            PodstoreActivity.getInstance().gePlayerControllerService().getPlayerHandler().setSpeed(1.5f);
                            break;
                        case "2.0x":
                            PodstoreActivity.getInstance().gePlayerControllerService().getPlayerHandler().setSpeed(2.0f);
                            break;
                        case "2.5x":
                            PodstoreActivity.getInstance().gePlayerControllerService().getPlayerHandler().setSpeed(2.5f);
                            break;
                        case "3.0x":
                            PodstoreActivity.getInstance().gePlayerControllerService().getPlayerHandler().setSpeed(3.0f);
                            break;
                    }
                    Toast.makeText(context, "Speed " + speed, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                }
            }
        });
        builder.show();
    }

    /**
     * Menu entries paired with string resources; the visible label is the localized text, and a
     * tap is resolved by comparing that text.
     */
    private enum Options {
        DOWNLOAD(R.string.download_podcast),
        DELETE(R.string.delete_podcast),
        SHARE(R.string.share_podcasts),
        INFO(R.string.info),
        PAUSE(R.string.pause),
        RESTART(R.string.restart),
        CANCEL(R.string.remove),
        PLAYLIST_ADD(R.string.playlist_add),
        PLAYLIST_REMOVE(R.string.playlist_remove),

        MARK_OLD(R.string.mark_old),
        MARK_NEW(R.string.mark_new);

        private final int code;

        Options(int code) {
            this.code = code;
        }

        public String get(Context context) {
            return context.getString(code);
        }

        /**
         * Reverse lookup by localized text, ignoring case; when two entries share a text, the one
         * declared first wins, and an unmatched label gives null.
         */
        public static Options get(Context context, String value) {
            for (Options options : values()) {
                if (context.getString(options.code).equalsIgnoreCase(value)) {
                    return options;
                }
            }
            return null;
        }

        /**
         * Builds the menu labels in display order; for example, with title false, a checked item,
         * no download and a remote podcast it gives info, share, mark new, download.
         */
        public static String[] getStrings(Context context, DashboardModel dashboard, boolean download, boolean title) {
            List<String> list = new LinkedList<>();


            // The title variant offers only share ahead of the download or media entries.
            if (title) {
                list.addAll(Arrays.asList(
                        SHARE.get(context)));
            } else {
                list.addAll(Arrays.asList(
                        INFO.get(context),
                        SHARE.get(context)));

                // A checked item offers mark new and an unchecked one offers mark old, so the
                // entry always flips the current state.
                if (dashboard.isChecked()) {
                    list.add(MARK_NEW.get(context));
                } else {
                    list.add(MARK_OLD.get(context));
                }
            }

            // Download controls take precedence; delete or download is only offered when not in
            // download mode and the item is a podcast, depending on whether a local file exists.
            if (download) {
                list.addAll(Arrays.asList(
                        PAUSE.get(context),
                        RESTART.get(context),
                        CANCEL.get(context)
                ));
            } else if (dashboard.isMediaPodcasts()) {
                if (dashboard.isMediaLocal()) {
                    list.add(DELETE.get(context));
                } else {
                    list.add(DOWNLOAD.get(context));
                }
            }
            return list.toArray(new String[]{});
        }
    }

    /**
     * Loads the item by id, lists the labels from Options.getStrings and runs the action whose
     * label was tapped.
     */
    public static void show(Context context, int id, boolean download, boolean title) {

        final DashboardModel dashboard = DashboardController.getInstance().getDashboardModel(id);

        final String[] list = Options.getStrings(context, dashboard, download, title);

        android.app.AlertDialog.Builder builder;
        builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(dashboard.getTitle());
        builder.setItems(list, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                try {

                    String label = list[which];

                    // A label with no matching option gives null; switching on null throws, and
                    // the empty catch below swallows it, so the tap does nothing.
                    Options option = Options.get(context, label);

                    switch (option) {

                        case INFO:
                            DashboardDialog.info(dashboard, context);
                            break;
                        case DOWNLOAD:
                            DashboardDialog.download(dashboard, context);
                            break;
                        case DELETE:
                            DashboardDialog.delete(dashboard, context);
                            break;
                        case SHARE:
                            DashboardDialog.share(dashboard, context);
                            break;
                        case PAUSE:
                            DashboardDialog.pause(dashboard, context);
                            break;
                        case CANCEL:
                            DashboardDialog.cancel(dashboard, context);
                            break;
                        case RESTART:
                            DashboardDialog.restart(dashboard, context);
                            break;

                        case MARK_NEW:
                            DashboardDialog.markCheck(dashboard, context, false);
                            break;
                        case MARK_OLD:
                            DashboardDialog.markCheck(dashboard, context, true);
                            break;

                        case PLAYLIST_ADD:
                            playlistAdd(dashboard, context);
                            break;
                        case PLAYLIST_REMOVE:
                            playlistRemove(dashboard, context);
                            break;
                    }

                } catch (Exception ex) {
                }
            }
        });
        builder.show();
    }

    /**
     * Puts the item back in the default group, saves it and asks both views to reload for the
     * item's navigation id.
     */
    private static void playlistRemove(DashboardModel dashboard, Context context) {
        // RESET
        dashboard.setCode(NavigationType.DEFAULT.code);

        // UPDATE
        DashboardDAO.getInstance(context).update(dashboard);

        // NOTIFY DASH
        notifyBus(MessageEvent.EventType.DASHBOARD_RELOAD, dashboard.getIdNavigation());
        notifyBus(MessageEvent.EventType.NAVIGATION_RELOAD, dashboard.getIdNavigation());

        // MESSAGE
        Toast.makeText(context, context.getString(R.string.removed), Toast.LENGTH_SHORT).show();
    }

    private static void playlistAdd(final DashboardModel dashboard, final Context context) {

        // Playlists are keyed by title, so two playlists with the same title show as one entry and
        // the one listed later is kept; HashMap order also means the list is not in query order.
        final HashMap<String, NavigationModel> playlists = new HashMap<>();
        List<GenericModel> list = NavigationDAO.getInstance(context).selectAll(NavigationType.GROUP_PLAYLIST.code);
        for (GenericModel generic : list) {
            NavigationModel navigation = (NavigationModel) generic;
            playlists.put(navigation.getTitle(), navigation);
        }

        final String[] titles = playlists.keySet().toArray(new String[]{});

        android.app.AlertDialog.Builder builder = null;
        builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(dashboard.getTitle());
        builder.setItems(titles, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {

                String value = titles[which];

                NavigationModel navigation = playlists.get(value);
                // Only a title taken from the map can be tapped, so the null check guards against
                // a lookup miss alone.
                if (navigation != null) {

                    // UPDATE
                    dashboard.setCode(navigation.getId());
                    DashboardDAO.getInstance(context).update(dashboard);

                    // NOTIFY DASH
                    notifyBus(MessageEvent.EventType.DASHBOARD_RELOAD, dashboard.getIdNavigation());
                    notifyBus(MessageEvent.EventType.NAVIGATION_RELOAD, dashboard.getIdNavigation());

                    // MESSAGE
                    Toast.makeText(context, context.getString(R.string.playlist_added) + " : " + navigation.getTitle(), Toast.LENGTH_SHORT).show();

                }

            }
        }).show();
    }

    /**
     * Opens InfoActivity with the item id as the id extra; InfoActivity loads the details itself.
     */
    public static void info(final DashboardModel dashboard, Context context) {
        Intent intent = new Intent(context, InfoActivity.class);
        intent.putExtra("id", dashboard.getId());
        context.startActivity(intent);
    }

    public static void dialogInfo(Context ctx, final DashboardModel dashboard) {

        // The subtitle is passed twice to the drawable helper, with 6 as its final argument.
        TextDrawable drawable = TextDrawableUtils.getRoundWithCustomFontBorderRect(dashboard.getSubtitle(), dashboard.getSubtitle(), 6);

        new MaterialStyledDialog
                .Builder(ctx)
                .setHeaderDrawable(drawable)
                .setTitle(dashboard.getTitle())
                .setDescription(Html.fromHtml(dashboard.getContent().toLowerCase()))
                .setScrollable(true, 10)
                .show();
    }

    /**
     * Sets the checked flag to the given value, saves it and posts both reloads with id -1 instead
     * of an item id.
     */
    private static void markCheck(final DashboardModel dashboard, Context context, boolean check) {

        dashboard.setChecked(check);

        DashboardDAO.getInstance(context).update(dashboard);
        notifyBus(MessageEvent.EventType.NAVIGATION_RELOAD, -1);
        notifyBus(MessageEvent.EventType.DASHBOARD_RELOAD, -1);
    }

    private static void restart(final DashboardModel dashboard, Context context) {
        // Restart and pause keep the item in place, so only a repaint of that item is posted.
        DownloadController.getInstance().restart(dashboard, context);
        Toast.makeText(context, "Restart: " + dashboard.getTitle(), Toast.LENGTH_SHORT).show();
        notifyBus(MessageEvent.EventType.DASHBOARD_REPAINT, dashboard.getId());
    }

    private static void cancel(final DashboardModel dashboard, Context context) {
        // After unregistering the download, DASHBOARD_ADD is posted with the item id.
        DownloadController.getInstance().unregister(context, dashboard);
        Toast.makeText(context, "Cancel: " + dashboard.getTitle(), Toast.LENGTH_SHORT).show();
        notifyBus(MessageEvent.EventType.DASHBOARD_ADD, dashboard.getId());
    }

    private static void pause(final DashboardModel dashboard, Context context) {
        DownloadController.getInstance().pause(dashboard);
        Toast.makeText(context, "Pause: " + dashboard.getTitle(), Toast.LENGTH_SHORT).show();
        notifyBus(MessageEvent.EventType.DASHBOARD_REPAINT, dashboard.getId());
    }

    /**
     * Asks before delete; the negative button has no listener and only closes the dialog.
     */
    public static void deleteConfirm(final DashboardModel dashboard, Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.delete));
        builder.setMessage(dashboard.getTitle());
        builder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // EXCLUIR
                delete(dashboard, context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Checks in this order: an active download offers cancel, otherwise a local file offers
     * delete, otherwise a download is offered; an item that is downloading and also has a local
     * file gets the cancel prompt.
     */
    public static void downloadHandler(DashboardModel dashboard, Context context) {

        if (dashboard.isDownloadActive()) {
            downloadCancelConfirm(dashboard, context);
        } else if (dashboard.isMediaLocal()) {
            deleteConfirm(dashboard, context);
        } else {
            downloadConfirm(dashboard, context);
        }
    }

    public static void downloadConfirm(final DashboardModel dashboard, Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Download");
        builder.setMessage(dashboard.getTitle());
        builder.setPositiveButton("Download", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                download(dashboard, context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    public static void downloadCancelConfirm(final DashboardModel dashboard, final Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Download");
        builder.setMessage(dashboard.getTitle());
        builder.setPositiveButton(context.getString(R.string.remove), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                cancelDownload(dashboard, context);
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    /**
     * Unregisters the download and then calls delete, which removes a file only if the item
     * already has a local media path.
     */
    public static void cancelDownload(final DashboardModel dashboard, Context context) {
        DownloadController.getInstance().unregister(context, dashboard);
        Toast.makeText(context, "Canceling " + dashboard.getTitleShort(), Toast.LENGTH_SHORT).show();

        delete(dashboard, context);
        notifyBus(MessageEvent.EventType.DASHBOARD_REPAINT, dashboard.getId());
    }

    /**
     * The positive button flips the completed flag rather than setting it, then saves it and posts
     * DASHBOARD_REMOVE with the item id.
     */
    public static void completedConfirm(final DashboardModel dashboard, final Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("Remover da Lista");
        builder.setMessage(dashboard.getTitle());
        builder.setPositiveButton("Completed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // COMPLETED
                dashboard.setCompleted(!dashboard.isCompleted());

                DashboardDAO.getInstance(context).update(dashboard);
                notifyBus(MessageEvent.EventType.DASHBOARD_REMOVE, dashboard.getId());

            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), null).show();
    }

    public static void download(final DashboardModel dashboard, Context context) {
        DownloadController.getInstance().register(dashboard, context);
        Toast.makeText(context, "Downloading " + dashboard.getTitleShort(), Toast.LENGTH_SHORT).show();
        notifyBus(MessageEvent.EventType.DASHBOARD_REPAINT, dashboard.getId());
    }

    /**
     * Does nothing when no local media is recorded; otherwise it removes the file, clears the
     * stored path, saves the item and posts DASHBOARD_REMOVE with the navigation id, not the item
     * id.
     */
    public static void delete(final DashboardModel dashboard, Context context) {
        if (dashboard.isMediaLocal()) {
            File f = new File(dashboard.getMediaLocal());
            f.delete();

            dashboard.setMediaLocal(null);

            // DELETE NODE
            DashboardDAO.getInstance(context).update(dashboard);

            // REFRASH COMPLETED
            notifyBus(MessageEvent.EventType.DASHBOARD_REMOVE, dashboard.getIdNavigation());
        }
    }

    /**
     * Flips the checked flag, saves it, and the toast shows the new value.
     */
    public static void completed(final DashboardModel dashboard, Context context) {
        dashboard.setChecked(!dashboard.isChecked());
        DashboardDAO.getInstance(context).update(dashboard);
        Toast.makeText(context, "Completed: " + dashboard.isChecked(), Toast.LENGTH_SHORT).show();
    }

    public static void favorite(final DashboardModel dashboard, Context context) {

        // A null tag or "dislike" in any case becomes "like"; any other value, including "like",
        // becomes "dislike".
        if ((dashboard.getTags() == null) || (dashboard.getTags().equalsIgnoreCase("dislike"))) {
            dashboard.setTags("like");
        } else {
            dashboard.setTags("dislike");
        }
        DashboardDAO.getInstance(context).update(dashboard);
        Toast.makeText(context, "Favorite: " + dashboard.getTags(), Toast.LENGTH_SHORT).show();
    }

    public static void share(final DashboardModel dashboard, Context context) {

        // The item's navigation entry supplies the share title and subject; the text joins the
        // localized lead-in, item title, stream URL and app name, one per line.
        NavigationModel navigation = NavigationDAO.getInstance(context).select(dashboard.getIdNavigation());

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TITLE, navigation.getTitle());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, navigation.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.better_podcasts) + " :\n" + dashboard.getTitle() + "\n" + dashboard.getMediaStream() + "\n" + "by " + context.getString(R.string.app_name) + "");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_podcasts)));
    }

    /**
     * Sends the built text; when getImageIfExist is not null, the file at getImage is attached as
     * a JPEG stream and read permission is granted on the URI, otherwise the share is plain text.
     */
    public static void shareFull(final DashboardModel dashboard, Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getTextShare(dashboard, context));

        if (dashboard.getImageIfExist() != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dashboard.getImage())));
            sendIntent.setType("image/jpeg");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sendIntent.setType("text/plain");
        }

        Intent shareIntent = Intent.createChooser(sendIntent, "send");
        context.startActivity(shareIntent);
    }

    /**
     * Returns the share text, or an empty string when any step throws, for example when the
     * navigation lookup fails.
     */
    public static String getTextShare(DashboardModel dashboard, Context context) {
        String textTitle = "";
        try {
            NavigationModel navigation = NavigationDAO.getInstance(context).select(dashboard.getIdNavigation());

            String subtitle = navigation.getTitle();
            // Removes the show title from the item title, ignoring case and treating it literally;
            // for title "Show X: Ep 5" and subtitle "Show X" this leaves ": Ep 5", and the
            // replacements and trim below turn that into "- Ep 5".
            String title = dashboard.getTitle().replaceAll("(?i)" + Pattern.quote(String.valueOf(subtitle)), "");
            title = title.replace("///", "-").replace("#", "").replace(":", " -").replace("MRG", "");

            // Side effect: the subtitle and short title are written back onto the model, but
            // nothing here persists them.
            dashboard.setSubtitle(subtitle);
            dashboard.setTitleShort(title.trim());

            String twitterId = navigation.getTwitter();

            // The short title is lowercased and any occurrence of the navigation's lowercased
            // toString text is cut out before the mention and URL are added.
            textTitle = context.getString(R.string.listener) + ": @" + twitterId + " " + dashboard.getTitleShort().toLowerCase().replace(navigation.toString().toLowerCase(), "") + " by @PodstorePro - " + dashboard.getUrl();

            return textTitle;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return textTitle;
    }

    /**
     * Builds the same share as shareFull, but sends it only to an app whose package matches the
     * prefix below.
     */
    public static void shareTwitterFull(final DashboardModel dashboard, Context context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, getTextShare(dashboard, context));

        if (dashboard.getImageIfExist() != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(dashboard.getImage())));
            sendIntent.setType("image/jpeg");
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            sendIntent.setType("text/plain");
        }

        // Only activities that match with the default category are considered, and the first one
        // whose package starts with the prefix has its class set on the intent.
        List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

        boolean found = false;

        for (ResolveInfo info : resInfos) {
            if (info.activityInfo.packageName.startsWith("com.twitter.android")) {

                sendIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                found = true;
                break;
            }
        }

        // Both a missing app and a failed launch show the same toast.
        try {
            if (found) {
                context.startActivity(sendIntent);
            } else {
                Toast.makeText(context, "Twitter app isn't found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, "Twitter app isn't found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds the share text inline instead of calling getTextShare; the URL is joined with a
     * space, and a null item returns early.
     */
    public static void shareTwitter(final DashboardModel dashboard, Context context) {
        try {

            if (dashboard == null) return;

            NavigationModel navigation = NavigationDAO.getInstance(context).select(dashboard.getIdNavigation());

            String subtitle = navigation.getTitle();
            String title = dashboard.getTitle().replaceAll("(?i)" + Pattern.quote(String.valueOf(subtitle)), "");
            title = title.replace("///", "-").replace("#", "").replace(":", " -").replace("MRG", "");

            dashboard.setSubtitle(subtitle);
            dashboard.setTitleShort(title.trim());

            String twitterId = navigation.getTwitter();

            // Create the text message with a string
            Intent sendIntent = new Intent();

            sendIntent.setAction(Intent.ACTION_SEND);
            String textTitle = context.getString(R.string.listener) + ": @" + twitterId + " " + dashboard.getTitleShort().toLowerCase().replace(navigation.toString().toLowerCase(), "") + " by @PodstorePro";
            sendIntent.putExtra(Intent.EXTRA_TEXT, textTitle + " " + dashboard.getUrl());
            sendIntent.setType("text/plain");


            List<ResolveInfo> resInfos = context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

            boolean found = false;

            for (ResolveInfo info : resInfos) {
                if (info.activityInfo.packageName.startsWith("com.twitter.android")) {

                    sendIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                    found = true;
                    break;
                }
            }

            try {
                if (found) {
                    context.startActivity(sendIntent);
                } else {
                    Toast.makeText(context, "Twitter app isn't found", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, "Twitter app isn't found", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareWeb(final String link, Context context) {

        Log.d("ShareWeb", "" + link);

        if ((link != null) && link.toLowerCase().contains("http")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(link));

            context.startActivity(browserIntent);
        }
    }

    /**
     * Opens the in-app web view with the title, url and feed as extras; unlike the single-link
     * version, the URL is not checked.
     */
    public static void shareWeb(String title, String url, String feed, Context context) {

        Log.d("ShareWeb", "" + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("feed", feed);
        context.startActivity(intent);
    }

    public static void shareWebChrome(final String link, Context context) {
        Log.d("CustomTabsIntent", "" + link);

        // Launches a custom tab pinned to one browser package with a fixed toolbar color.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        builder.setToolbarColor(Color.parseColor("#21252a"));

        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setPackage("com.android.chrome");

        try {
            customTabsIntent.launchUrl(context, Uri.parse(link));
        } catch (Exception e) {
            // Chrome is not installed, use another browser.
            customTabsIntent.intent.setPackage(null);
            customTabsIntent.launchUrl(context, Uri.parse(link));
        }
    }

    private static PendingIntent createPendingShareIntent(Activity context) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Share text");
        return PendingIntent.getActivity(context, 0, sendIntent, 0);
    }

    /**
     * Posts the event with 0L as its third argument and logs the type and id at error level.
     */
    private static void notifyBus(MessageEvent.EventType type, int id) {
        EventBus.getDefault().post(new MessageEvent(type, id, 0L));
        Log.e("EventBus DashboardDlg", type.name() + " id = " + id);
    }


    // CLICK
    public static boolean clickInfo(DashboardModel dashboard, Context context) {

        int id = dashboard.getId();

        if (DashboardController.getInstance().isDownloadGroup()) {
            show(context, id, true, true);
        } else {
            show(context, id, false, true);
        }

        return true;
    }

    // CLICK
    public static boolean click(DashboardModel dashboard, Context context) {

        int id = dashboard.getId();

        if (DashboardController.getInstance().isDownloadGroup()) {
            show(context, id, true);
        } else {
            show(context, id, false);
        }

        return true;
    }

    /**
     * Opens the URL with any viewer app and adds the force_fullscreen extra; a bad URL or a
     * missing handler is only printed.
     */
    public static void showVideo(Context context, String url) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            i.putExtra("force_fullscreen", true);
            context.startActivity(i);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}

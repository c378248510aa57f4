/*
 * Builds the action menu for one navigation entry (a channel, a group or a special list) and
 * carries out the option the user taps. showDialog looks the entry up by id and hands radio and
 * playlist entries to other dialogs. For any other entry it asks Options.getStrings for localized
 * labels, shows them, and turns the tapped label back into an Options constant through
 * Options.get. It then dispatches to a private helper. Helpers change rows through DashboardDAO
 * and NavigationDAO, start or stop work through FeedController and DownloadController, and most
 * then post a MessageEvent on the default EventBus through notifyBus so that listening screens
 * refresh. Actions that need input or confirmation open a second dialog and do their work only in
 * its positive-button callback.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import api.controller.DownloadController;
import api.controller.FeedController;
import api.messages.MessageEvent;
import api.messages.MessageEvent.EventType;
import api.model.GenericModel;

import app.dao.DashboardDAO;
import app.dao.DashboardDAO.DashboardFilter;
import app.dao.NavigationDAO;
import app.discovery.DiscoveryActivity;
import app.discovery.DiscoveryTabsActivity;
import app.model.DashboardModel;
import app.model.NavigationModel;
import app.model.NavigationType;
import app.resource.ApplicationLoaderFeeds;
import app.resource.ApplicationLoaderFileFeeds;
import app.view.DashboardController;
import app.view.NavigationController;
import app.webview.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import leus.dev.app.activity.R;

import org.greenrobot.eventbus.EventBus;

public class NavigationDialog {

	/**
	 * Sets the shared DashboardController filter to DOWNLOAD and then posts NAVIGATION_CLICK for
	 * this entry, so the new filter is already in place when the event is sent.
	 */
	private static void filterCurrentListDownloaded(NavigationModel navigation) {
		DashboardController.getInstance().setFilter(DashboardFilter.DOWNLOAD);
		notifyBus(EventType.NAVIGATION_CLICK, navigation.getId());
	}

	/**
	 * true selects the ARCHIVED filter and false selects UNARCHIVED. In both cases the filter is
	 * set before the NAVIGATION_CLICK event for this entry is posted.
	 */
	private static void filterCurrentList(NavigationModel navigation,
			boolean archived) {
		if (archived) {
			DashboardController.getInstance().setFilter(DashboardFilter.ARCHIVED);
		} else {
			DashboardController.getInstance().setFilter(DashboardFilter.UNARCHIVED);
		}
		notifyBus(EventType.NAVIGATION_CLICK, navigation.getId());
	}

	/**
	 * Clears the list filtering by selecting ALL, then posts the same click event as the other
	 * filter helpers.
	 */
	private static void filterCurrentListAll(NavigationModel navigation) {
		DashboardController.getInstance().setFilter(DashboardFilter.ALL);
		notifyBus(EventType.NAVIGATION_CLICK, navigation.getId());
	}

	/**
	 * Opens a two-field dialog with empty name and URL fields. The inflated view is captured as
	 * final, so Save reads the field text at click time and passes it to saveSubscribe under this
	 * entry. Cancel closes the dialog and does nothing.
	 */
	private static void subscribe(final Context context,
			final NavigationModel navigation) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_edit, null);
		((EditText) view.findViewById(R.id.dialog_edittext1)).setHint(context
				.getString(R.string.channel_name));
		((EditText) view.findViewById(R.id.dialog_edittext2)).setHint(context
				.getString(R.string.channel_url));
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle(context.getString(R.string.channel_add));
		builder.setPositiveButton(context.getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String name = ((EditText) view
								.findViewById(R.id.dialog_edittext1)).getText()
								.toString();
						String url = ((EditText) view
								.findViewById(R.id.dialog_edittext2)).getText()
								.toString();
						saveSubscribe(context, name, url, navigation);
					}
				});
		builder.setNegativeButton(context.getString(R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Adds a DashboardModel row under the given entry, not a new navigation channel. If either
	 * field is null, empty or only whitespace, nothing is stored and no message is shown. The name
	 * is stored untrimmed.
	 */
	public static void saveSubscribe(Context context, String name, String url,
			NavigationModel navigation) {
		if (name != null && !name.trim().isEmpty() && url != null
				&& !url.trim().isEmpty()) {
			DashboardModel entity = new DashboardModel();
			entity.setTitle(name);
			if (!url.toLowerCase().contains("http")) {
				url = "http://" + url;
			}
			entity.setUrl(url);
			entity.setIdNavigation(navigation.getId());
			entity.setCode(navigation.getCode());
			// The row is inserted before DASHBOARD_ADD is posted, so the event carries the entry
			// id only after the new item exists.
			DashboardDAO.getInstance(context).insert(entity);

			notifyBus(EventType.DASHBOARD_ADD, navigation.getId());
			Toast.makeText(context, "Add " + name, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * For radio or YouTube codes, clear first deletes this entry's rows and then the default list
	 * from ApplicationLoaderFileFeeds is saved again. For any other code nothing is stored, but
	 * the reload event and the toast still fire. Because clear shows its own toast, a restore
	 * shows two messages.
	 */
	private static void restore(NavigationModel navigation, Context context) {
		ApplicationLoaderFeeds loader = ApplicationLoaderFileFeeds
				.getInstance(context);

		if (NavigationType.isRadio(navigation.getCode())) {
			clear(navigation, context);
			NavigationController.saveListDefaultDashboardModel(context,
					loader.getListNavigationRadio());
		}
		if (NavigationType.isYoutube(navigation.getCode())) {
			clear(navigation, context);
			NavigationController.saveListDefaultDashboardModel(context,
					loader.getListNavigationVideo());
		}
		notifyBus(EventType.NAVIGATION_RELOAD, navigation.getId());
		Toast.makeText(context, context.getString(R.string.restore), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Deletes every dashboard row that shares a code, not only this channel's rows. A radio entry
	 * uses the shared GROUP_RADIO code, so all radio rows go, whichever radio entry was tapped.
	 */
	private static void clearByCode(NavigationModel navigation, Context context) {
		if (NavigationType.isRadio(navigation.getCode())) {
			DashboardDAO.getInstance(context).deleteByCode(
					NavigationType.GROUP_RADIO.code);
		} else {
			DashboardDAO.getInstance(context).deleteByCode(navigation.getCode());
		}
		// The update date is reset and saved together with the rows, so the entry no longer keeps
		// the date from before the clear.
		navigation.setDateUpdate(null);
		NavigationDAO.getInstance(context).update(navigation);

		// The removal event carries -1 because many items may be gone, while the counter event
		// names this entry.
		notifyBus(EventType.DASHBOARD_REMOVE, -1);
		notifyBus(EventType.NAVIGATION_COUNTER, navigation.getId());
		Toast.makeText(context,
				context.getString(R.string.clear) + ": " + navigation.getTitle(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Deletes only the rows whose channel is this entry's id. It then resets and saves the entry's
	 * update date and posts DASHBOARD_RELOAD and NAVIGATION_COUNTER for this entry.
	 */
	private static void clear(NavigationModel navigation, Context context) {
		DashboardDAO.getInstance(context).deleteByChannel(navigation.getId());
		navigation.setDateUpdate(null);
		NavigationDAO.getInstance(context).update(navigation);
		notifyBus(EventType.DASHBOARD_RELOAD, navigation.getId());
		notifyBus(EventType.NAVIGATION_COUNTER, navigation.getId());
		Toast.makeText(context,
				context.getString(R.string.clear) + ": " + navigation.getTitle(), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Empties the history through the DAO and posts DASHBOARD_REMOVE with -1, because the change
	 * is not tied to one entry.
	 */
	private static void clearHistory(Context context) {
		DashboardDAO.getInstance(context).clearHistory();
		notifyBus(EventType.DASHBOARD_REMOVE, -1);
		Toast.makeText(context, context.getString(R.string.clear_history), Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Runs markAllNew for each entry from NavigationController.getList on a background thread.
	 * Meanwhile a progress dialog is shown that is indeterminate and cannot be cancelled (the
	 * arguments true and false). Each element is cast to NavigationModel, so the list must hold
	 * only that type.
	 */
	private static void markNewAll(final Context context, final boolean isNew) {
		final ProgressDialog progress = ProgressDialog.show(context, "",
				"Loading", true, false);
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				List<? extends GenericModel> list = NavigationController.getList();
				for (GenericModel g : list) {
					NavigationModel m = (NavigationModel) g;
					Log.d("MarkNewAll", "Name: " + m.getTitle() + " New: "
							+ isNew + " Id: " + m.getId() + " Total: "
							+ m.getNewsTotal3Digits());
					DashboardDAO.getInstance(context).markAllNew(m.getId(),
							isNew);
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the UI thread after the loop has ended, so the reload is posted once for
				// all entries.
				notifyBus(EventType.NAVIGATION_RELOAD, -1);
				Toast.makeText(context, 
						(isNew ? context.getString(R.string.mark_all_new)
								: context
										.getString(R.string.mark_all_old))
								+ " "
								+ NavigationController.getList().size()
								+ " "
								+ context.getString(R.string.navigation_channel_podcast), Toast.LENGTH_SHORT);
				progress.dismiss();
			}

		}.execute();
	}

	/**
	 * Marks rows as checked or unchecked in the background under a progress dialog that cannot be
	 * cancelled. For the Inbox a single DAO call covers every row. Otherwise each loaded entry
	 * whose kind matches the group is marked: podcasts for GROUP_PODCAST, videos for GROUP_YOUTUBE
	 * and news for GROUP_NEWS. showDialog passes true for MARK_ALL_OLD and false for MARK_ALL_NEW,
	 * and the flag reaches the DAO unchanged.
	 */
	private static void markAllCheck(final NavigationModel navigationGroup,
			final Context context, final boolean isNew) {
		final ProgressDialog progress = ProgressDialog.show(context, "",
				"Loading", true, false);
		new AsyncTask<String, Void, String>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(String... params) {
				// The Inbox case returns early, because its single DAO call already covers all
				// rows and no per-entry loop is needed.
				if (navigationGroup.isInbox()) {
					DashboardDAO.getInstance(context).markAllCheck(isNew);
					return null;
				}
				List<? extends GenericModel> list = NavigationController.getList();
				for (GenericModel g : list) {
					NavigationModel m = (NavigationModel) g;

					// The group type comes from the tapped group's code and the kind test from
					// each entry. Under any other group type no entry is marked, but every entry
					// is still logged.
					switch (NavigationType.getType(navigationGroup.getCode())) {
					case GROUP_PODCAST:
						if (m.isPodcast()) {
							DashboardDAO.getInstance(context).markCheck(
									g.getId(), isNew);
						}
						break;
					case GROUP_YOUTUBE:
						if (m.isVideo()) {
							DashboardDAO.getInstance(context).markCheck(
									g.getId(), isNew);
						}
						break;
					case GROUP_NEWS:
						if (m.isNews()) {
							DashboardDAO.getInstance(context).markCheck(
									g.getId(), isNew);
						}
						break;
					default:
						break;
					}
					Log.d("MarkNewAll", "Name: " + m.getTitle() + " New: "
							+ isNew + " Id: " + m.getId() + " Total: "
							+ m.getNewsTotal3Digits());
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Both the navigation list and the dashboard are reloaded with -1, because any
				// number of entries may have changed.
				notifyBus(EventType.NAVIGATION_RELOAD, -1);
				notifyBus(EventType.DASHBOARD_RELOAD, -1);
				Toast.makeText(context, 
						(isNew ? context.getString(R.string.mark_all_new)
								: context
										.getString(R.string.mark_all_old))
								+ " "
								+ NavigationController.getList().size()
								+ " "
								+ context.getString(R.string.navigation_channel_podcast), Toast.LENGTH_SHORT).show();
				progress.dismiss();
			}

		}.execute();
	}

	/**
	 * The menu sends false for MARK_OLD and true for MARK_NEW; the rows are checked (played)
	 * when the flag is false.
	 */
	private static void markCheck(NavigationModel navigation, Context context,
			boolean isNew) {

		Log.d("MarkNew", "Name: " + navigation.getTitle() + " New: " + isNew
				+ " Id: " + navigation.getId() + " Total: "
				+ navigation.getNewsTotal3Digits());
		// Trace: MARK_OLD passes false, and the DAO receives true. MARK_NEW passes true, and the
		// DAO receives false.
		DashboardDAO.getInstance(context).markCheck(navigation.getId(), !isNew);

		notifyBus(EventType.DASHBOARD_RELOAD, navigation.getId());
		notifyBus(EventType.NAVIGATION_RELOAD, navigation.getId());

		Toast.makeText(
				context,
				(isNew ? context.getString(R.string.mark_all_new) : context
						.getString(R.string.mark_all_old))
						+ " " + navigation.getTitle(), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clears the favorite flag on every loaded entry and saves each one, even entries that were
	 * not favorites. After the loop a single reload event is posted.
	 */
	private static void removeFavoriteAll(Context context) {
		List<? extends GenericModel> list = NavigationController.getList();
		for (GenericModel g : list) {
			NavigationModel navigation = (NavigationModel) g;
			navigation.setFavorite(false);
			NavigationDAO.getInstance(context).update(navigation);
		}
		notifyBus(EventType.NAVIGATION_RELOAD, -1);
	}

	/**
	 * Saves the new favorite state of this one entry and posts NAVIGATION_NEWS for it.
	 */
	private static void markFavorite(NavigationModel navigation,
			Context context, boolean isFavorite) {
		navigation.setFavorite(isFavorite);
		NavigationDAO.getInstance(context).update(navigation);

		notifyBus(EventType.NAVIGATION_NEWS, navigation.getId());
	}

	/**
	 * The list of rows with local media is read once, before the dialog opens. The count in the
	 * message and the files deleted on confirm both come from that snapshot. Only the files on
	 * disk are deleted; the rows are kept. The toast reports the size of the list, which also
	 * counts rows whose isMediaLocal is false.
	 */
	private static void deletePodcasts(final Context context) {
		final ArrayList<GenericModel> list = DashboardDAO
				.getInstance(context).selectAllMediaLocal();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.delete));
		builder.setMessage(context.getString(R.string.delete_all_podcasts, list.size()));
		builder.setPositiveButton(context.getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						for (GenericModel g : list) {
							DashboardModel entity = (DashboardModel) g;
							if (entity.isMediaLocal()) {
								try {
									// File.delete returns false instead of throwing when the file
									// is missing, and that result is ignored. The catch handles
									// any exception thrown while building or deleting the file, so
									// one bad path does not stop the loop.
									new File(entity.getMediaLocal()).delete();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						notifyBus(EventType.DASHBOARD_REPAINT, -1);
						Toast.makeText(
								context,
								context.getString(R.string.delete_podcasts) + " "
										+ list.size(), Toast.LENGTH_SHORT)
								.show();
					}
				}).setNegativeButton(context.getString(R.string.cancel), null)
				.show();
	}

	/**
	 * Both branches work on the same set of active downloaded rows. true registers each row with
	 * DownloadController and false unregisters each one. DASHBOARD_ADD with -1 is posted in either
	 * case.
	 */
	private static void download(NavigationModel navigation, Context context,
			boolean download) {
		if (download) {
			ArrayList<GenericModel> list = DashboardDAO.getInstance(
					context).selectAllActiveDownloaded();
			for (GenericModel g : list) {
				DashboardModel entity = (DashboardModel) g;
				DownloadController.getInstance().register(entity, context);
			}
		} else {
			ArrayList<GenericModel> list = DashboardDAO.getInstance(
					context).selectAllActiveDownloaded();
			for (GenericModel g : list) {
				DashboardModel entity = (DashboardModel) g;
				DownloadController.getInstance().unregister(context, entity);
			}
		}
		notifyBus(EventType.DASHBOARD_ADD, -1);
	}

	/**
	 * Pauses each active downloaded row through DownloadController and then asks the dashboard to
	 * repaint.
	 */
	private static void downloadPause(NavigationModel navigation, Context context) {
		ArrayList<GenericModel> list = DashboardDAO.getInstance(
				context).selectAllActiveDownloaded();
		for (GenericModel g : list) {
			DashboardModel entity = (DashboardModel) g;
			DownloadController.getInstance().pause(entity);
		}
		notifyBus(EventType.DASHBOARD_REPAINT, -1);
	}

	/**
	 * Shows the entry's title in a confirmation dialog. Only the positive button deletes, and it
	 * does so with the success toast turned on.
	 */
	public static void deleteConfirm(final NavigationModel navigation,
			final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.delete_channel));
		builder.setMessage(navigation.getTitle());
		builder.setPositiveButton(context.getString(R.string.delete),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						delete(navigation, context, true);
					}
				}).setNegativeButton(context.getString(R.string.cancel), null)
				.show();
	}

	/**
	 * A null entry is ignored. Otherwise the channel row is deleted, the entry is dropped from
	 * NavigationController's in-memory list and its dashboard rows are removed. All of this
	 * happens before NAVIGATION_REMOVE is posted, so the controller's list no longer holds the
	 * entry when the event goes out.
	 */
	public static void delete(final NavigationModel navigation,
			final Context context, boolean showSuccess) {
		if (navigation != null) {
			NavigationDAO.getInstance(context).delete(navigation);
			NavigationController.removeNavigationModel(navigation);
			DashboardDAO.getInstance(context).deleteByChannel(navigation.getId());
			notifyBus(EventType.NAVIGATION_REMOVE, navigation.getId());

			if (showSuccess) {
				Toast.makeText(context,
						context.getString(R.string.deleted) + " : " + navigation.getTitle(),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sends a plain-text share through the system chooser. The title is used as both title and
	 * subject, and the body holds a fixed heading, the title and the feed URL.
	 */
	private static void share(NavigationModel navigation, Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TITLE, navigation.getTitle());
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				navigation.getTitle());
		shareIntent.putExtra(Intent.EXTRA_TEXT,
				context.getString(R.string.better_podcasts) + ":\n" + navigation.getTitle()
						+ "\n" + navigation.getUrl() + "\nby podstore");
		context.startActivity(Intent.createChooser(shareIntent,
				context.getString(R.string.share_podcasts)));
	}

	/**
	 * Opens WebViewActivity. "url" carries the entry's web page and "feed" carries its feed URL.
	 */
	private static void site(NavigationModel navigation, Context context) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("title", navigation.getTitle());
		intent.putExtra("url", navigation.getWeb());
		intent.putExtra("feed", navigation.getUrl());
		context.startActivity(intent);
	}

	/**
	 * Registers this one entry with FeedController and posts a repaint for it.
	 */
	private static void updateStart(NavigationModel navigation, Context context) {
		FeedController.getInstance().register(navigation, context);
		notifyBus(EventType.NAVIGATION_REPAINT, navigation.getId());
	}

	/**
	 * Unregisters this one entry from FeedController and posts a repaint for it.
	 */
	private static void updateStop(NavigationModel navigation) {
		FeedController.getInstance().unregister(navigation);
		notifyBus(EventType.NAVIGATION_REPAINT, navigation.getId());
	}

	private static void edit(final NavigationModel navigation,
			final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final View view = inflater.inflate(R.layout.dialog_edit, null);
		((EditText) view.findViewById(R.id.dialog_edittext1)).setText(navigation
				.getTitle());
		((EditText) view.findViewById(R.id.dialog_edittext1)).setHint(context
				.getString(R.string.channel_name));
		((EditText) view.findViewById(R.id.dialog_edittext2)).setText(navigation
				.getUrl());
		((EditText) view.findViewById(R.id.dialog_edittext2)).setHint(context
				.getString(R.string.channel_url));

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(view);
		builder.setTitle(context.getString(R.string.edit_name_url));
		builder.setPositiveButton(context.getString(R.string.save),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String name = ((EditText) view
								.findViewById(R.id.dialog_edittext1)).getText()
								.toString();
						String url = ((EditText) view
								.findViewById(R.id.dialog_edittext2)).getText()
								.toString();
						if (name != null && !name.trim().isEmpty() && url != null
								&& !url.trim().isEmpty()) {
							navigation.setTitle(name);
							navigation.setUrl(url);
							NavigationDAO.getInstance(context).update(navigation);
							notifyBus(EventType.NAVIGATION_REPAINT,
									navigation.getId());
						}
					}
				});
		builder.setNegativeButton(context.getString(R.string.cancel), null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Acts only on the entries from getListAllFavorite. It registers each one with FeedController
	 * when start is true and unregisters each one otherwise, then posts one repaint with -1.
	 */
	public static void updateAllFavorite(Context context, boolean start) {
		List<NavigationModel> list = NavigationController
				.getListAllFavorite();
		for (GenericModel g : list) {
			NavigationModel navigation = (NavigationModel) g;
			if (start) {
				FeedController.getInstance().register(navigation, context);
			} else {
				FeedController.getInstance().unregister(navigation);
			}
		}
		notifyBus(EventType.NAVIGATION_REPAINT, -1);
	}

	/**
	 * Works like updateAllFavorite, but over every loaded entry.
	 */
	public static void updateAll(Context context, boolean start) {
		List<NavigationModel> list = NavigationController.getList();
		for (NavigationModel navigation : list) {
			if (start) {
				FeedController.getInstance().register(navigation, context);
			} else {
				FeedController.getInstance().unregister(navigation);
			}
		}
		notifyBus(EventType.NAVIGATION_REPAINT, -1);
	}

	/**
	 * Registers every loaded entry with FeedController. Unlike the two-argument form, it posts no
	 * repaint event.
	 */
	public static void updateAll(Context context) {
		List<NavigationModel> list = NavigationController.getList();
		for (NavigationModel navigation : list) {
			FeedController.getInstance().register(navigation, context);
		}
	}

	public static void addDiscovery(Context context) {
		Intent intent = new Intent(context, DiscoveryActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Calls the full form with an empty appName, so the dialog message is just the name.
	 */
	public static void saveConfirm(final Context context, String name,
			String url, Integer groupType) {
		saveConfirm(context, "", name, url, groupType);
	}

	/**
	 * The message is name followed directly by appName, with no separator. Yes calls save with
	 * preview on, so the user sees the outcome as a toast; the model that save returns is
	 * discarded.
	 */
	public static void saveConfirm(final Context context, String appName,
			final String name, final String url, final Integer groupType) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.add_channel))
				.setMessage(name + appName)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								save(context, name, url, true, groupType);
							}
						}).setNegativeButton(android.R.string.no, null).show();
	}

	public static NavigationModel save(Context context, String name,
			String url, boolean preview, Integer groupType) {
		if (name != null && !name.trim().isEmpty() && url != null
				&& !url.trim().isEmpty()) {
			if (!url.toLowerCase().contains("http")) {
				url = "http://" + url;
			}
			NavigationModel selectByNavigation = NavigationDAO.getInstance(
					context).selectByUrl(url);
			if (selectByNavigation != null) {
				// The "already exists" toast is shown whatever the value of preview.
				Toast.makeText(context,
						context.getString(R.string.new_channel_add_exist), Toast.LENGTH_SHORT)
						.show();
				return selectByNavigation;
			}
			NavigationModel navigation = new NavigationModel();
			navigation.setTitle(name);
			navigation.setUrl(url);
			navigation.setCode(groupType);
			navigation.setType(groupType);
			NavigationDAO.getInstance(context).insert(navigation);
			// The new channel is read back by URL to get the stored row, whose id the
			// NAVIGATION_ADD event carries. If that read finds nothing, the method returns null
			// and no event is posted.
			selectByNavigation = NavigationDAO.getInstance(context).selectByUrl(
					url);

			if (selectByNavigation != null) {
				notifyBus(EventType.NAVIGATION_ADD,
						selectByNavigation.getId());
				if (preview) {
					Toast.makeText(context,
							context.getString(R.string.new_channel_add) + ":" + name,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (preview) {
					Toast.makeText(
							context,
							context.getString(R.string.error_channel_add),
							Toast.LENGTH_SHORT).show();
				}
			}

			return selectByNavigation;
		}
		return null;
	}

	/**
	 * Opens the discovery tabs on tab 0, 1 or 2 for the podcast, YouTube or news group code. For
	 * any other code no index extra is added.
	 */
	private static void add(NavigationModel navigation, Context context) {
		Intent intent = new Intent(context, DiscoveryTabsActivity.class);
		if (navigation.getCode().intValue() == NavigationType.GROUP_PODCAST.code) {
			intent.putExtra("index", 0);
		}
		if (navigation.getCode().intValue() == NavigationType.GROUP_YOUTUBE.code) {
			intent.putExtra("index", 1);
		}
		if (navigation.getCode().intValue() == NavigationType.GROUP_NEWS.code) {
			intent.putExtra("index", 2);
		}
		context.startActivity(intent);
	}

	/**
	 * id holds an entity id, or -1 when the event concerns more than one item. The long
	 * argument is always 0.
	 */
	public static void notifyBus(EventType type, int id) {
		EventBus.getDefault().post(new MessageEvent(type, id, 0L));
		Log.e("EventBus NavigationDlg", type.name() + " id = " + id);
	}

	/**
	 * Does nothing if no model is found for the id. The tapped label is mapped back to an Option
	 * through its displayed text.
	 */
	public static void showDialog(final Context context, Integer id) {
		final NavigationModel navigation = NavigationController
				.getNavigationModel(id);
		if (navigation == null)
			return;
		// The radio section and the radio and playlist groups have menus of their own: the
		// section adds groups, a group adds channels.
		if (navigation.getCode() == NavigationType.GROUP_RADIO.code || NavigationType.isPlaylist(navigation.getCode())) {
			if (navigation.isSubHead())
				CustomGroupNavigationDialog.showDialog(context, navigation);
			else
				CustomNavigationDialog.showDialog(context, navigation);
			return;
		}
		// The labels are built once. The click listener indexes into this same array, so which
		// always refers to the label that was shown.
		final String[] list = Options.getStrings(context, navigation);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(navigation.getTitle());
		builder.setItems(list, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					String label = list[which];
					// Options.get returns null when no label matches. Switching on null throws
					// NullPointerException, and the catch below only prints it. PREMIUM_VERSION
					// and PREMIUM_PROMO reach default and do nothing here.
					switch (Options.get(context, label)) {
					case FILTER_ALL:
						filterCurrentListAll(navigation);
						break;
					case FILTER_ARCHIVE:
						filterCurrentList(navigation, true);
						break;
					case FILTER_UNARCHIVE:
						filterCurrentList(navigation, false);
						break;
					case FILTER_DOWNLOADED:
						filterCurrentListDownloaded(navigation);
						break;
					case UPDATE_STOP:
						updateStop(navigation);
						break;
					case UPDATE_START:
						updateStart(navigation, context);
						break;
					case SHARE:
						share(navigation, context);
						break;
					case SITE:
						site(navigation, context);
						break;
					case EDIT:
						edit(navigation, context);
						break;
					case DELETE:
						deleteConfirm(navigation, context);
						break;
					case ADD:
						add(navigation, context);
						break;
					case SEARCH:
						addDiscovery(context);
						break;
					case UPDATE_START_ALL:
						updateAll(context, true);
						break;
					case UPDATE_STOP_ALL:
						updateAll(context, false);
						break;
					case UPDATE_START_FAVORITE:
						updateAllFavorite(context, true);
						break;
					case UPDATE_STOP_FAVORITE:
						updateAllFavorite(context, false);
						break;
					case DOWNLOAD_PAUSE_ALL:
						downloadPause(navigation, context);
						break;
					case DOWNLOAD_CANCEL_ALL:
						download(navigation, context, false);
						break;
					case DOWNLOAD_START_ALL:
						download(navigation, context, true);
						break;
					case COMPLETED_DELETE:
						deletePodcasts(context);
						break;
					case MARK_FAVORITE:
						markFavorite(navigation, context, true);
						break;
					case REMOVE_FAVORITE:
						markFavorite(navigation, context, false);
						break;
					case REMOVE_FAVORITE_ALL:
						removeFavoriteAll(context);
						break;
					// MARK_OLD passes false and MARK_ALL_OLD passes true. markCheck negates its
					// flag and markAllCheck passes its flag through, so the DAO receives true for
					// "old" on both paths.
					case MARK_OLD:
						markCheck(navigation, context, false);
						break;
					case MARK_NEW:
						markCheck(navigation, context, true);
						break;
					case MARK_ALL_OLD:
						markAllCheck(navigation, context, true);
						break;
					case MARK_ALL_NEW:
						markAllCheck(navigation, context, false);
						break;
					case CLEAR_HISTORY:
						clearHistory(context);
						break;
					case CLEAR:
						clear(navigation, context);
						break;
					case CLEAN:
						clearByCode(navigation, context);
						break;
					case RESTORE:
						restore(navigation, context);
						break;
					case SUBSCRIBE_ADD:
						subscribe(context, navigation);
						break;
					default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		builder.show();
	}

	/**
	 * Each constant holds a string resource id. Labels are resolved with the Context at display
	 * time, and the lookup from a label back to a constant compares those resolved strings.
	 */
	public static enum Options {

		PREMIUM_VERSION(R.string.premium_version), 
		PREMIUM_PROMO(R.string.premium_code), 
		SEARCH(R.string.search_channel), 
		ADD(R.string.add), 
		UPDATE_START_ALL(R.string.update_start_all), 
		UPDATE_START_FAVORITE(R.string.update_start_favorite), 
		UPDATE_STOP_ALL(R.string.update_stop_all), 
		UPDATE_STOP_FAVORITE(R.string.update_stop_favorite), 
		UPDATE_START(R.string.update_start), 
		UPDATE_STOP(R.string.update_stop), 
		MARK_FAVORITE(R.string.mark_favorite), 
		REMOVE_FAVORITE(R.string.remove_favorite), 
		REMOVE_FAVORITE_ALL(R.string.remove_favorite_all), 
		EDIT(R.string.edit), 
		DELETE(R.string.delete), 
		SITE(R.string.site), 
		SHARE(R.string.share), 
		CLEAR(R.string.clear), 
		CLEAN(R.string.clean), 
		RESTORE(R.string.restore), 
		DOWNLOAD_PAUSE_ALL(R.string.download_pause_all), 
		DOWNLOAD_CANCEL_ALL(R.string.download_cancel_all), 
		DOWNLOAD_START_ALL(R.string.download_start_all), 
		MARK_NEW(R.string.mark_new), 
		MARK_OLD(R.string.mark_old), 
		MARK_ALL_NEW(R.string.mark_all_new), 
		MARK_ALL_OLD(R.string.mark_all_old), 
		CLEAR_HISTORY(R.string.clear_history), 
		SUBSCRIBE_ADD(R.string.channel_add), 
		FILTER_ARCHIVE(R.string.filter_archive),
		FILTER_UNARCHIVE(R.string.filter_unarchive),
		FILTER_DOWNLOADED(R.string.filter_downloaded),
		FILTER_ALL(R.string.filter_all),
		COMPLETED_DELETE(R.string.completed_delete);

		/**
		 * An Android string resource id, resolved by get(Context).
		 */
		private final int code;

		private Options(int code) {
			this.code = code;
		}

		public String get(Context context) {
			return context.getString(code);
		}

		// Maps a displayed menu label back to its option
		public static Options get(Context context, String string) {
			// Scans in declaration order and returns the first constant whose text matches
			// ignoring case, or null if none matches. If two constants resolve to the same text,
			// the earlier one wins. A lookup that throws is printed and skipped.
			Options[] items = Options.values();
			for (Options item : items) {
				try {
					if (context.getString(item.code).equalsIgnoreCase(string)) {
						return item;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Picks the labels by the NavigationType of the entry's id, not its code. The order in
		 * which labels are added is the order of the menu. Each special list or group gets a fixed
		 * set. Any other entry counts as a channel: it gets the full list, which is then trimmed
		 * by its current state.
		 */
		public static String[] getStrings(Context context,
				NavigationModel navigation) {
			List<String> arrayList = new LinkedList<String>();
			switch (NavigationType.getType(navigation.getId())) {
			case HISTORY:
				arrayList.add(CLEAR_HISTORY.get(context));

				break;

			case LAST:
			case INBOX:
				arrayList.addAll(Arrays.asList(UPDATE_START_ALL.get(context),
						UPDATE_STOP_ALL.get(context), MARK_ALL_OLD.get(context),
						MARK_ALL_NEW.get(context)));
				
				break;
			case FAVORITES:
				arrayList.addAll(Arrays.asList(UPDATE_START_FAVORITE.get(context),
						UPDATE_STOP_FAVORITE.get(context), REMOVE_FAVORITE_ALL
								.get(context)));
				break;
			case DOWNLOADS:
				arrayList.addAll(Arrays.asList(DOWNLOAD_START_ALL.get(context),
						DOWNLOAD_PAUSE_ALL.get(context),
						DOWNLOAD_CANCEL_ALL.get(context)));
				break;
			case COMPLETED:
				arrayList.addAll(Arrays.asList(COMPLETED_DELETE.get(context)));
				break;

			case GROUP_PODCAST:
				arrayList.addAll(Arrays.asList(SEARCH.get(context),
						ADD.get(context), UPDATE_START_ALL.get(context),
						UPDATE_STOP_ALL.get(context),
						MARK_ALL_OLD.get(context), MARK_ALL_NEW.get(context),
						FILTER_ALL.get(context),
						FILTER_ARCHIVE.get(context),
						FILTER_UNARCHIVE.get(context),
						FILTER_DOWNLOADED.get(context)
						));
				break;
			case GROUP_YOUTUBE:
				arrayList.addAll(Arrays.asList(ADD.get(context),
						UPDATE_START_ALL.get(context),
						UPDATE_STOP_ALL.get(context),
						MARK_ALL_OLD.get(context), MARK_ALL_NEW.get(context),
						FILTER_ALL.get(context),
						FILTER_ARCHIVE.get(context),
						FILTER_UNARCHIVE.get(context)
						));
				break;
			case GROUP_NEWS:
				arrayList.addAll(Arrays.asList(ADD.get(context),
						UPDATE_START_ALL.get(context),
						UPDATE_STOP_ALL.get(context),
						MARK_ALL_OLD.get(context), MARK_ALL_NEW.get(context),
						FILTER_ALL.get(context),
						FILTER_ARCHIVE.get(context),
						FILTER_UNARCHIVE.get(context)
						));
				break;

			case ADS:
				arrayList.addAll(Arrays.asList(
						Options.PREMIUM_VERSION.get(context),
						Options.PREMIUM_PROMO.get(context)
						));
				break;

			case INBOX_YOUTUBE:
			case INBOX_RADIO:
				arrayList.addAll(Arrays.asList(
						CLEAN.get(context),
						RESTORE.get(context),
						SUBSCRIBE_ADD.get(context))
						);
				break;
			default:

				arrayList.addAll(Arrays.asList(
						EDIT.get(context),
						UPDATE_START.get(context),
						UPDATE_STOP.get(context),
						DELETE.get(context),
						SHARE.get(context),
						SITE.get(context),
						MARK_FAVORITE.get(context),
						REMOVE_FAVORITE.get(context),
						MARK_OLD.get(context),
						MARK_NEW.get(context),
						CLEAR.get(context),
						FILTER_ALL.get(context),
						FILTER_ARCHIVE.get(context),
						FILTER_UNARCHIVE.get(context),
						FILTER_DOWNLOADED.get(context)
						));
				// A podcast channel keeps only the favorite action that fits its current state;
				// for example, a favorite podcast keeps REMOVE_FAVORITE. A non-podcast channel
				// shows neither favorite action.
				if (navigation.isPodcast()) {
					if (navigation.isFavorite()) {
						arrayList.remove(MARK_FAVORITE.get(context));
					} else {
						arrayList.remove(REMOVE_FAVORITE.get(context));
					}
				} else {
					arrayList.remove(MARK_FAVORITE.get(context));
					arrayList.remove(REMOVE_FAVORITE.get(context));
				}
				// Only one of the update actions stays: UPDATE_STOP while FeedController reports
				// the entry downloading, and UPDATE_START otherwise.
				if (NavigationType.getType(navigation.getId()) != NavigationType.GROUP_PODCAST) {
					if (FeedController.getInstance().isDownload(navigation)) {
						arrayList.remove(UPDATE_START.get(context));
					} else {
						arrayList.remove(UPDATE_STOP.get(context));
					}
				}
			}
			// Copies the list into the plain array that AlertDialog.Builder.setItems needs.
			return arrayList.toArray(new String[0]);
		}
	}
}

/*
 * Builds and removes the player's ongoing notification. getShowNotification makes sure the
 * low-importance "player" channel exists on Android 8 and later, then assembles the texts, the
 * optional artwork, a tap intent and the media buttons, and returns the Notification without
 * posting it. Each button is a PendingIntent for an explicit broadcast to
 * HeadsetMediaButtonReceiver. hideNotification cancels only NOTIFICATION_ID, so the notification
 * has to be posted under getId() for it to be removed.
 */
package api.messages;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import api.player.HeadsetMediaButtonReceiver;
import api.utils.FoldersUtils;

import java.io.File;

import leus.dev.app.activity.R;

/**
 * The ongoing media notification of the player service: title, subtitle, the item's banner as
 * artwork, and rewind / play or pause / forward buttons. Each button sends one of the
 * leus.intent.* actions to HeadsetMediaButtonReceiver, which hands the command to the service.
 */
public class NotificationController {

    /**
     * The one id both for posting (through getId) and for cancelling; posting again under it
     * replaces the shown notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1001;
    private static final String CHANNEL_ID = "player";

    private final Context context;

    public NotificationController(Context context) {
        this.context = context;
    }

    public int getId() {
        return NOTIFICATION_ID;
    }

    /**
     * Builds the notification; isPlaying shows the pause button, otherwise the play button.
     * album is the URL whose saved banner is the artwork (none when null or not saved).
     */
    public Notification getShowNotification(Context ctx, String subTitle, String title, String packageName, boolean isPlaying, String album) {
        // From Android 8 a notification on a missing channel is not shown. Calling this on every
        // build is cheap because createChannel returns early once the channel exists.
        createChannel(ctx);

        // The small icon shows the current state (play symbol while playing), while the buttons
        // below offer the opposite command. setOnlyAlertOnce keeps rebuilds under the same id from
        // alerting again.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(isPlaying ? R.drawable.ic_play_circle_outline_white_24dp : R.drawable.ic_pause_circle_outline_white_24dp)
                .setContentTitle(title)
                .setContentText(subTitle)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_LOW);

        Bitmap artwork = loadArtwork(album);
        if (artwork != null) {
            builder.setLargeIcon(artwork);
        }

        // Tapping the notification brings the app back to the front.
        Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
        // getLaunchIntentForPackage returns null when the package has no launcher activity; the
        // notification then has no tap action.
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(ctx, 0, launch, flags()));
        }

        // Each action uses its own request code (1 to 5), so FLAG_UPDATE_CURRENT refreshes only
        // its own PendingIntent.
        builder.addAction(R.drawable.ic_fast_rewind_grey600_48dp, ctx.getString(R.string.notification_rewind),
                broadcast(ctx, HeadsetMediaButtonReceiver.BROADCAST_PLAYBACK_REWIND, 1));
        // Only one of pause (code 2) and play (code 3) is added, depending on isPlaying.
        if (isPlaying) {
            builder.addAction(R.drawable.ic_pause_grey600_36dp, ctx.getString(R.string.notification_pause),
                    broadcast(ctx, HeadsetMediaButtonReceiver.BROADCAST_PLAYBACK_PAUSE, 2));
        } else {
            builder.addAction(R.drawable.ic_play_arrow_grey600_36dp, ctx.getString(R.string.notification_play),
                    broadcast(ctx, HeadsetMediaButtonReceiver.BROADCAST_PLAYBACK_PLAY, 3));
        }
        builder.addAction(R.drawable.ic_fast_forward_grey600_48dp, ctx.getString(R.string.notification_forward),
                broadcast(ctx, HeadsetMediaButtonReceiver.BROADCAST_PLAYBACK_FORWARD, 4));
        // Sent when the user clears the notification, asking the receiver to stop playback.
        builder.setDeleteIntent(broadcast(ctx, HeadsetMediaButtonReceiver.BROADCAST_PLAYBACK_STOP, 5));

        return builder.build();
    }

    /**
     * Removes the notification.
     */
    public void hideNotification() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    private void createChannel(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // An existing channel is left as it is, including any importance the user has changed.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        ctx.getString(R.string.notification_channel_player), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
        }
    }

    private PendingIntent broadcast(Context ctx, String action, int requestCode) {
        Intent intent = new Intent(action);
        // setClass makes the intent explicit, so only the app's own receiver gets it.
        intent.setClass(ctx, HeadsetMediaButtonReceiver.class);
        return PendingIntent.getBroadcast(ctx, requestCode, intent, flags());
    }

    private static int flags() {
        // FLAG_IMMUTABLE exists from API 23; Android 12 requires a mutability flag on every
        // PendingIntent.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    private Bitmap loadArtwork(String album) {
        if (album == null) {
            return null;
        }
        try {
            // A missing path or file gives no artwork. Any exception from the lookup or the
            // decoding is printed and also gives null.
            String path = FoldersUtils.getPathBanner(album);
            if (path != null && new File(path).exists()) {
                return BitmapFactory.decodeFile(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

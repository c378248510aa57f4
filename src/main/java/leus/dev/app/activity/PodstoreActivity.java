package leus.dev.app.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import api.player.PlayerControllerService;

/**
 * Main screen: the navigation drawer, the episode list of the selected entry and the mini player.
 * It starts and binds the player service that the rest of the app reaches through getInstance().
 */
public class PodstoreActivity extends Activity {

    private static PodstoreActivity instance;

    private PlayerControllerService playerControllerService;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            playerControllerService = ((PlayerControllerService.LocalBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerControllerService = null;
        }
    };

    /** The live main screen, or null when there is none. */
    public static PodstoreActivity getInstance() {
        return instance;
    }

    /** The bound player service, or null while it is not bound. */
    public PlayerControllerService gePlayerControllerService() {
        return playerControllerService;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        Intent intent = new Intent(this, PlayerControllerService.class);
        startService(intent);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        unbindService(serviceConnection);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}

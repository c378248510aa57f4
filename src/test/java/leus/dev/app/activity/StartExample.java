/*
 * Runs the app's start-up path under Robolectric as a printed walk-through, not as a test with
 * assertions. Before any activity exists, it resets the static singletons, starts the local feed
 * server and readies the player-service binding. It then takes the splash from LoginActivityTest,
 * prints and screenshots it, and prints the drawer and episode list of the main screen. Finally it
 * taps one channel, prints again and takes a second screenshot, and the whole printout is echoed
 * to the console once the file is closed.
 */
package leus.dev.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.List;

import app.model.DashboardModel;
import app.view.DashboardController;
import support.LocalServer;
import support.TestSupport;

/**
 * The README's start command: Robolectric, as the host, starts the launcher activity from the manifest, moves the
 * clock past the 3 s splash and prints what the splash and then the main screen show (also to
 * target/start-example.txt), with screenshots in target/start-splash.png and target/start-example.png. A local
 * server on 127.0.0.1 stands in for the bundled feeds' hosts. Not named *Test, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void run() throws Exception {
        // Comes first, so that the DAOs, controllers and EventBus are rebuilt against this run's
        // application rather than a previous test's.
        TestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        LocalServer server = LoginActivityTest.serveBundledFeeds();
        // Bound before any activity starts, so that the main screen's bind to the player service
        // gets an answer.
        TestSupport.bindPlayerService(app);
        // Autoflush is on, and the target directory must already exist, or this constructor
        // throws.
        PrintStream out = new PrintStream(new FileOutputStream("target/start-example.txt"), true, "UTF-8");
        try {
            LoginActivity splash = LoginActivityTest.splash(app);
            out.println("Splash: " + ((TextView) splash.findViewById(R.id.appTitle)).getText() + " / "
                    + ((TextView) splash.findViewById(R.id.version)).getText());
            screenshot(splash, "target/start-splash.png");
            out.println("Screenshot: target/start-splash.png");

            PodstoreActivity activity = LoginActivityTest.mainScreen(app).get();

            out.println();
            out.println("Drawer:");
            ListView drawer = activity.findViewById(R.id.podstore_drawer);
            for (String title : LoginActivityTest.drawer(activity)) {
                out.println("  " + title);
            }
            print(out, activity);

            // taps a channel in the drawer
            int position = LoginActivityTest.drawer(activity).indexOf("Science Hour");
            drawer.performItemClick(null, position, position);
            // Runs the work the click posted to the main looper, so the title, subtitle and list
            // show the tapped channel when they are printed.
            shadowOf(Looper.getMainLooper()).idle();
            print(out, activity);

            screenshot(activity, "target/start-example.png");
            out.println("Screenshot: target/start-example.png");
        } finally {
            out.close();
            LoginActivityTest.restoreProxy();
            server.close();
        }
        // Read back only after the stream is closed, so every line written is in the file.
        System.out.println(new String(java.nio.file.Files.readAllBytes(new File("target/start-example.txt").toPath()), "UTF-8"));
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // A window that is not yet laid out has width 0, and createBitmap throws on a zero size,
        // so the view is laid out at 480 by 800 pixels first.
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 480, 800);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void print(PrintStream out, PodstoreActivity activity) {
        out.println();
        out.println("List \"" + ((TextView) activity.findViewById(R.id.podstore_title)).getText() + "\" ("
                + ((TextView) activity.findViewById(R.id.podstore_subtitle)).getText() + " unplayed / all):");
        // The rows come from the controller singleton, not from the adapter on screen, so they
        // print as the controller holds them.
        List<DashboardModel> rows = DashboardController.getInstance().getList();
        for (DashboardModel row : rows) {
            out.println("  " + row.getSubtitle() + " | " + row.getTitle() + " | " + row.getDateUpdateHuman(activity));
        }
        String player = ((TextView) activity.findViewById(R.id.dashboard_title)).getText().toString();
        out.println("Player: " + (player.isEmpty() ? "(nothing played yet)" : player));
    }
}

/*
 * Splash screen that prepares folders and theme, shows the app version and checks premium status,
 * then opens PodstoreActivity after three seconds. onCreate runs in a set order: view binding,
 * FoldersUtils.load, black system bars, process-wide network properties, theming, version text,
 * and the premium check. Then the delayed start is scheduled. The premium check returns at once if
 * the local flag is already set. Otherwise it asks CloudDAO for the signed-in email's status, and
 * on a "true" answer stores the flag and posts PREMIUM_VERSION on the event bus. Navigation first
 * calls NavigationController.initList, then starts PodstoreActivity.
 */
package leus.dev.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import api.dao.CloudDAO;
import api.messages.MessageEvent;
import api.utils.FoldersUtils;
import api.utils.FunctionsUtils;
import api.xml.Theme;

import app.dao.PropertiesDAO;
import app.model.PropertiesModel;
import app.resource.ApplicationLoaderFileFeeds;
import app.view.NavigationController;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

public class LoginActivity extends Activity {

    @BindView(R.id.version)
    TextView version;

    @BindView(R.id.icon)
    ImageView icon;

    @BindView(R.id.progressBarLogin)
    ProgressBar progressBar;

    @BindView(R.id.loginfull)
    LinearLayout layoutFull;

    @BindView(R.id.appTitle)
    TextView title;

    private Handler delay;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        ButterKnife.bind(this);

        // Runs before theming, which reads the theme through ApplicationLoaderFileFeeds.
        FoldersUtils.load(this);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
        // status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }

        // Set before any network use from this screen, including the premium lookup below.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("java.net.preferIPv4Stack", "true");


        theme();
        updateVersionView();
        checkPremiumVersion();
        delay = new Handler();
        // The app starts three seconds after onCreate; the premium lookup runs in parallel and is
        // not awaited.
        delay.postDelayed(startApp(), 3000);


    }


    private void theme() {
        Theme theme = ApplicationLoaderFileFeeds.getInstance(this).getTheme();
        icon.setColorFilter(Color.parseColor(theme.getColorsecondary()));
        // MULTIPLY tints the drawable by multiplying its colors with the secondary color, so white
        // areas take on that color.
        PorterDuffColorFilter tintFilter = new PorterDuffColorFilter(Color.parseColor(theme.getColorsecondary()), PorterDuff.Mode.MULTIPLY);
        progressBar.setIndeterminate(true);
        // A ProgressBar may have either drawable or both, so each is tinted only if present.
        if (progressBar.getProgressDrawable() != null) {
            progressBar.getProgressDrawable().setColorFilter(tintFilter);
        }
        if (progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(tintFilter);
        }

        title.setText(getTitleCustom(theme));
    }

    public Spanned getTitleCustom(Theme theme) {
        // Example: an app name of "Inbox Podcast" becomes "INBOX PODCAST", then " PODCAST" once
        // INBOX is removed. That renders as white "INBOX" followed by " PODCAST" in the secondary
        // color.
        String text = getString(R.string.app_name).toUpperCase();
        String string = text.replace("INBOX", "");
        String custom = "<font color=#ffffff>INBOX</font> <font color=" + theme.getColorsecondary() + ">" + string + "</font>";


        return Html.fromHtml(custom);

    }


    private void updateVersionView() {
        // This default shows only if the package lookup fails; on success the text is the version
        // name alone, without the "Version " prefix.
        String versionName = "Version ";
        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

            versionName = pInfo.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        version.setText(versionName);
    }


    private Runnable startApp() {
        // Delegates to startNavigation, so each call gets a fresh Runnable.
        return startNavigation();

    }

    private void checkPremiumVersion() {

        final PropertiesModel premiumProperties = PropertiesDAO.getInstance(this).selectPremium();
        // A premium flag that is already set is never rechecked or cleared here.
        if (premiumProperties.isValue()) return;

        CloudDAO.getInstance(this).isPremium(FunctionsUtils.getEmail(this), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Object o = dataSnapshot.getValue();
                    // A missing value or anything other than "true" (trimmed, case ignored) leaves
                    // the local flag untouched.
                    if (o == null) return;
                    String tmp = o.toString().trim();
                    if (tmp.compareToIgnoreCase("true") != 0) return;
                    // The same model object is set to true just below, so a repeated callback
                    // after the first success stops here and does not write or notify again.
                    if (premiumProperties.isValue()) return;
                    premiumProperties.setValue(true);
                    PropertiesDAO.getInstance(LoginActivity.this).update(premiumProperties);
                    // Other screens learn of the upgrade only through this bus event.
                    FunctionsUtils.notifyBus(MessageEvent.EventType.PREMIUM_VERSION);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private Runnable startNavigation() {
        return new Runnable() {
            public void run() {
                try {
                    // initList runs before PodstoreActivity starts, so that screen finds the list
                    // already prepared.
                    NavigationController.initList(LoginActivity.this);
                    Intent i = new Intent(LoginActivity.this, PodstoreActivity.class);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}

/*
 * Lets the user confirm or pick a store country before moving on to PodstoreActivity. The stored
 * country name and code live in PropertiesDAO, and the getters and setters read or write them on
 * every call, so no copy is kept in this activity. onCreate fills any "N/D" value from the
 * device's first system locale, then builds the spinner from the stored code. It then wires the
 * Next button and tints views from the theme. Picking a spinner item writes the new name and code,
 * then reruns loadLanguage to refresh both labels.
 */
package leus.dev.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;

import api.xml.Theme;

import app.dao.PropertiesDAO;
import app.discovery.ItunesUtils;
import app.model.PropertiesModel;
import app.resource.ApplicationLoaderFileFeeds;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.Locale;

public class LanguageActivity extends Activity {

    @BindView(R.id.buttonNext)
    Button next;

    @BindView(R.id.countryName)
    TextView countryName;

    @BindView(R.id.countryCode)
    TextView countryCode;

    @BindView(R.id.countryProgressbar)
    ProgressBar countryProgressbar;

    @BindView(R.id.countrySpinner)
    Spinner spinner;

    @BindView(R.id.icon)
    ImageView icon;

    private Handler delay;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.language);

        ButterKnife.bind(this);

        // Window bar colors exist only from API 21, so older devices keep their default bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(Color.parseColor("#000000"));
        }
        // status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.parseColor("#000000"));
        }

        // These are process-wide JVM properties: HTTP keep-alive is turned off and IPv4 is
        // preferred for every later connection in the app, not only this screen.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("java.net.preferIPv4Stack", "true");

        // loadLanguage must run before loadSpinner, so that the spinner's list and initial
        // selection are computed from a filled code rather than "N/D".
        loadLanguage();
        loadSpinner();
        loadButton();
        theme();
    }

    private void theme() {
        Theme theme = ApplicationLoaderFileFeeds.getInstance(this).getTheme();
        // Color.parseColor throws IllegalArgumentException if the theme's secondary color string
        // cannot be parsed, and nothing here catches it.
        icon.setColorFilter(Color.parseColor(theme.getColorsecondary()));
        countryCode.setTextColor(Color.parseColor(theme.getColorsecondary()));
        // SRC_IN keeps the background's shape and alpha but replaces its colors with the secondary
        // color.
        next.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(theme.getColorsecondary()), PorterDuff.Mode.SRC_IN));

    }


    private void loadButton() {
        // The progress bar stays hidden until Next is tapped.
        countryProgressbar.setVisibility(View.GONE);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countryProgressbar.setVisibility(View.VISIBLE);
                next.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);

                // The Handler is created on the main thread, so the runnable runs there. Next is
                // hidden at once, so a second tap cannot queue another navigation.
                delay = new Handler();
                // One second after the tap, PodstoreActivity is started and this activity is
                // finished, so Back does not return to its hidden button and spinner.
                delay.postDelayed(startNavigation(), 1000);

            }


        });
    }

    private void loadLanguage() {
        try {

            // Only the first locale in the system list is used, for example en_US gives display
            // name "English (United States)" and country "US".
            Locale locale = ConfigurationCompat.getLocales(Resources.getSystem()
                    .getConfiguration()).get(0);

            if (getCountryName().equalsIgnoreCase("N/D")) {
                // The first letter is uppercased here, but setCountryName lowercases the whole
                // value before storing, so "English (United States)" is saved as "english (united
                // states)".
                setCountryName(locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1));
            }
            if (getCountryCode().equalsIgnoreCase("N/D")) {
                // A language-only locale has an empty country, so an empty code is stored in that
                // case.
                setCountryCode(locale.getCountry());
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        // These reads are outside the try, so they run even when the locale lookup failed and show
        // whatever is stored.
        countryName.setText(getCountryName());
        countryCode.setText(getCountryCode());

    }

    public void setCountryCode(String val) {

        PropertiesModel model = PropertiesDAO.getInstance(this).selectCountryCode();
        // Codes are always stored lowercase, for example "US" becomes "us".
        model.setValue(val.toLowerCase());
        PropertiesDAO.getInstance(this).update(model);


    }

    public void setCountryName(String val) {
        PropertiesModel model = PropertiesDAO.getInstance(this).selectCountryName();
        // Names are also stored lowercase; getCountryName restores only the first capital letter.
        model.setValue(val.toLowerCase());
        PropertiesDAO.getInstance(this).update(model);


    }

    /**
     * Reads the database on every call; nothing is cached.
     */
    public String getCountryCode() {
        PropertiesModel model = PropertiesDAO.getInstance(this).selectCountryCode();
        return model.getValue();
    }

    public String getCountryName() {
        PropertiesModel model = PropertiesDAO.getInstance(this).selectCountryName();
        String val = model.getValue();
        // Only the first character is uppercased, so "english (united states)" is returned as
        // "English (united states)". An empty stored value makes substring(0, 1) throw
        // StringIndexOutOfBoundsException.
        return val.substring(0, 1).toUpperCase() + val.substring(1);
    }


    private void loadSpinner() {

        ArrayAdapter<ItunesUtils.Country> spinnerArrayAdapter = new ArrayAdapter<ItunesUtils.Country>(
                this,
                R.layout.spinner_country,
                ItunesUtils.getListCountry(getCountryCode())
        );

        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // ItunesUtils.getCountryId returns the list position used to preselect the stored country.
        int i = ItunesUtils.getCountryId(getCountryCode());
        spinner.setSelection(i);


        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the spinner rather than from position, and its name and
                // code overwrite the stored values.
                ItunesUtils.Country country = (ItunesUtils.Country) spinner.getSelectedItem();
                setCountryCode(country.getCode());
                setCountryName(country.getName());
                // The stored values are no longer "N/D" here, so loadLanguage only refreshes the
                // two labels.
                loadLanguage();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * A new Runnable is built on each call. finish() removes this screen from the back stack once
     * PodstoreActivity is started.
     */
    private Runnable startNavigation() {
        return new Runnable() {
            public void run() {
                try {
                    Intent i = new Intent(LanguageActivity.this, PodstoreActivity.class);
                    startActivity(i);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}

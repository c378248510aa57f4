/*
 * Checks the store country screen, opened from the main screen's toolbar. The stored code and name
 * are set first. The spinner must open on that country and show the name with its first letter
 * capitalized. Picking "us" must store the code and the lower-case name and update both labels.
 * Next must start PodstoreActivity after a delay and finish this activity.
 */
package leus.dev.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.dao.PropertiesDAO;
import app.discovery.ItunesUtils;
import app.model.PropertiesModel;
import support.TestSupport;

/** The store country screen: the stored country shows selected, a choice is stored, Next goes on. */
@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Sets the value and writes it through the DAO, since the screens read country settings from
     * storage.
     */
    private static void store(PropertiesModel model, String value) {
        model.setValue(value);
        PropertiesDAO.getInstance(RuntimeEnvironment.getApplication()).update(model);
    }

    @Test
    public void storedCountryIsSelectedAChoiceIsStoredAndNextOpensTheMainScreen() {
        PropertiesDAO dao = PropertiesDAO.getInstance(RuntimeEnvironment.getApplication());
        // The name is stored in lower case, and the label shows it with only the first letter
        // capitalized, as "Portugal".
        store(dao.selectCountryCode(), "pt");
        store(dao.selectCountryName(), "portugal");

        // opened from the main screen's toolbar
        store(dao.selectStartUpdateFeed(), "false");
        TestSupport.bindPlayerService(RuntimeEnvironment.getApplication());
        PodstoreActivity main = Robolectric.buildActivity(PodstoreActivity.class).setup().get();
        main.findViewById(R.id.podstore_country).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LanguageActivity.class.getName(), opened.getComponent().getClassName());

        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class, opened).setup().get();
        // Runs posted main-looper work, such as the spinner's initial selection, before reading
        // the views.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner spinner = activity.findViewById(R.id.countrySpinner);
        assertEquals("pt", ((ItunesUtils.Country) spinner.getSelectedItem()).getCode());
        assertEquals("Portugal", ((TextView) activity.findViewById(R.id.countryName)).getText().toString());

        // Finds the position of the "us" entry by scanning every spinner item's code.
        int us = -1;
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((ItunesUtils.Country) spinner.getItemAtPosition(i)).getCode().equals("us")) us = i;
        }
        spinner.setSelection(us);
        // The selection listener runs only when the looper is idled, and that is where the choice
        // gets stored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("us", dao.selectCountryCode().getValue());
        assertEquals("united states", dao.selectCountryName().getValue());
        assertEquals("United states", ((TextView) activity.findViewById(R.id.countryName)).getText().toString());
        assertEquals("us", ((TextView) activity.findViewById(R.id.countryCode)).getText().toString());

        activity.findViewById(R.id.buttonNext).performClick();
        // Next starts the main screen after a delay, and moving the clock 1.1 s lets that delayed
        // start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PodstoreActivity.class.getName(), started.getComponent().getClassName());
        // Back from the main screen does not come back to this screen's hidden controls
        assertTrue(activity.isFinishing());
    }
}

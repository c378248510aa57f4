/*
 * Hosts three swipeable tabs for podcast, video and news feed entry, using a ViewPager tied to a
 * TabLayout. The screen opens on the tab named by the launching intent's "index" extra. The
 * toolbar's up button closes the screen, and a menu action opens the discovery dialog from
 * NavigationDialog. getUrlExterna hands the tab fragments a starting address taken from the
 * launching intent.
 */
package app.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.dialog.NavigationDialog;

import com.google.android.material.tabs.TabLayout;

import leus.dev.app.activity.R;

public class DiscoveryTabsActivity extends AppCompatActivity {

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_tabs);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // FragmentPagerAdapter keeps fragments it has created in the support fragment manager, so
        // getItem is called only for a page that does not yet exist there.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(mViewPager);
        // The extra must be 0, 1 or 2; it defaults to 0, the PODCAST tab. getTabAt returns null
        // for any other value, and select would then throw.
        tabLayout.getTabAt(getIntent().getIntExtra("index", 0)).select();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * On a launcher start (ACTION_MAIN) it returns the "intent:" scheme string of an empty
     * ACTION_VIEW intent, not any user data. Otherwise it returns the intent's data URI as text.
     */
    public String getUrlExterna() {
        String url = null;
        try {
            if (Intent.ACTION_MAIN.equals(getIntent().getAction())) {
                url = new Intent(Intent.ACTION_VIEW).toUri(Intent.URI_INTENT_SCHEME).toString();
            } else if (getIntent().getData() != null) {
                url = getIntent().getData().toString();
            }
            Log.w("getUrlExterna", "Url: " + url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The result is never null: it is "" when the intent has neither, or when an exception was
        // caught. Callers can put it straight into a text field.
        return url == null ? "" : url;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_discovery_tabs, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (item.getItemId() == android.R.id.home) {
            // After finishing, the item is still passed on to the superclass below.
            finish();
        } else if (id == R.id.action_search_discovery) {
            // Opens the dialog and consumes the event, so the superclass never sees it.
            NavigationDialog.addDiscovery(DiscoveryTabsActivity.this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 map to the Podcast, Videos and Feed fragment classes. Each is
            // instantiated by class name with no argument Bundle.
            switch (position) {
                case 0:
                    // context is assigned in onCreate before this adapter exists, so it is set
                    // whenever the pager asks for a page.
                    return Fragment.instantiate(context, ManualFeedFragmentPodcast.class.getName());
                case 1:
                    return Fragment.instantiate(context, ManualFeedFragmentVideos.class.getName());
                case 2:
                    return Fragment.instantiate(context, ManualFeedFragmentFeed.class.getName());
            }
            return null;
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and getPageTitle, which return null past
            // position 2.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "PODCAST";
                case 1:
                    return "VIDEOS";
                case 2:
                    return "NEWS";
            }
            return null;
        }
    }
}

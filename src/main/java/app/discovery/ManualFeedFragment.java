package app.discovery;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import api.rss.parse.RSSFeed;
import api.rss.parse.handler.RSSReader;

import app.dialog.NavigationDialog;
import app.model.NavigationType;

import leus.dev.app.activity.R;

public class ManualFeedFragment extends Fragment {

    enum Type {
        PODCAST, NEWS, VIDEOS;

        /**
         * Matching ignores case, so "podcast" gives PODCAST. Any unknown name, and null, falls
         * back to NEWS, so "rss" gives NEWS.
         */
        public static Type getByName(String name) {
            for (Type type : values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
            return NEWS;
        }
    }


    private TextView textViewMsg;
    private EditText field;
    private Button connect, ok;
    private Button bt01, bt02, bt03, bt04, bt05, bt06;
    private Type typeFeed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must not be null; the getInstance factories always set it. A missing
        // "Type" key defaults to NEWS.
        typeFeed = Type.getByName(getArguments().getString("Type", Type.NEWS.name()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discovery_tabs, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("[ChannelListFragment]", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Listeners are wired here rather than in onCreateView, because the views are found
        // through the activity once its view hierarchy exists.
        loadActionListeners();
    }

    private void loadActionListeners() {
        bt01 = getActivity().findViewById(R.id.button_rss_01);
        bt02 = getActivity().findViewById(R.id.button_rss_02);
        bt03 = getActivity().findViewById(R.id.button_rss_03);
        bt04 = getActivity().findViewById(R.id.button_rss_04);
        bt05 = getActivity().findViewById(R.id.button_rss_05);
        bt06 = getActivity().findViewById(R.id.button_rss_06);
        connect = getActivity().findViewById(R.id.button_rss_connect);
        ok = getActivity().findViewById(R.id.button_rss_add);
        ok.setEnabled(false);


        textViewMsg = getActivity().findViewById(R.id.button_rss_result);
        textViewMsg.setText("");
        // LinkMovementMethod makes the link in the VIDEOS prompt clickable.
        textViewMsg.setMovementMethod(LinkMovementMethod.getInstance());

        field = getActivity().findViewById(R.id.button_rss_field);
        // The cast fails unless the host is DiscoveryTabsActivity. It gives "" when the intent
        // carries no address.
        field.setText(((DiscoveryTabsActivity) getActivity()).getUrlExterna());

        field.setTextColor(Color.parseColor("#FFFFFF"));
        // Keeps the soft keyboard hidden when the screen opens.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        switch (typeFeed) {
            case NEWS:
                loadTypeFeed();
                break;
            case PODCAST:
                loadTypePodcast();
                break;
            case VIDEOS:
                loadTypeVideo();
                break;

        }


        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indeterminate and not cancelable, the dialog blocks input until onPostExecute
                // dismisses it.
                final ProgressDialog pd = ProgressDialog.show(getActivity(), "", "Loading", true, false);
                final AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
                    String url;
                    RSSFeed feed = null;

                    @Override
                    protected void onPreExecute() {
                        url = field.getText().toString().toLowerCase().contains("http") ? field.getText().toString() :
                                "http://" + field.getText().toString();
                    }

                    @Override
                    protected String doInBackground(String... strings) {
                        RSSReader rssReader = new RSSReader();
                        try {
                            // Any exception leaves feed null, which onPostExecute reports as a
                            // connection error.
                            feed = rssReader.load(url);

                            // Only a successful load reaches this fixed one-second pause before
                            // the result is shown.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        // Left or turned while loading: the screen and its dialog are gone.
                        if (getActivity() == null) return;
                        pd.dismiss();
                        // A feed with zero items is treated like a failure. Every type is saved
                        // under NavigationType.GROUP_NEWS, with a label such as " : 12 podcasts".
                        if (feed != null && feed.getItems().size() > 0) {
                            NavigationDialog.saveConfirm(getActivity(),
                                    " : " + feed.getItems().size() + " podcasts",
                                    feed.getTitle(), url, NavigationType.GROUP_NEWS.code);
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.connection_error_feed), Toast.LENGTH_LONG).show();
                        }
                    }
                };
                // No parameters are passed; the task reads url and feed from its own fields.
                task.execute();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * NEWS and PODCAST install the same six shortcuts and differ only in the prompt text.
     */
    private void loadTypeFeed() {
        textViewMsg.setText("Entre com o feed/rss do site");
        bt01.setOnClickListener(getKeyMini("www."));
        bt02.setOnClickListener(getKeyMini(".com"));
        bt03.setOnClickListener(getKeyMini(".br"));
        bt04.setOnClickListener(getKeyMini("feed"));
        bt05.setOnClickListener(getKeyMini("rss"));
        bt06.setOnClickListener(getKeyMini("/"));
        bt01.setVisibility(View.VISIBLE);
        bt02.setVisibility(View.VISIBLE);
        bt03.setVisibility(View.VISIBLE);
        bt04.setVisibility(View.VISIBLE);
        bt05.setVisibility(View.VISIBLE);
        bt06.setVisibility(View.VISIBLE);

    }

    private void loadTypePodcast() {
        textViewMsg.setText("Entre com o feed/rss do podcast");
        bt01.setOnClickListener(getKeyMini("www."));
        bt02.setOnClickListener(getKeyMini(".com"));
        bt03.setOnClickListener(getKeyMini(".br"));
        bt04.setOnClickListener(getKeyMini("feed"));
        bt05.setOnClickListener(getKeyMini("rss"));
        bt06.setOnClickListener(getKeyMini("/"));
        bt01.setVisibility(View.VISIBLE);
        bt02.setVisibility(View.VISIBLE);
        bt03.setVisibility(View.VISIBLE);
        bt04.setVisibility(View.VISIBLE);
        bt05.setVisibility(View.VISIBLE);
        bt06.setVisibility(View.VISIBLE);
    }

    private void loadTypeVideo() {
        textViewMsg.setText(Html.fromHtml("Entre com o <a href=\"https://www.slickremix.com/how-to-get-your-youtube-name/\">user, channel_id ou playlist_id </a> do youtube"));
        // This overwrites the getUrlExterna value set earlier in loadActionListeners, because the
        // switch runs after that assignment.
        field.setText("https://www.youtube.com/feeds/videos.xml?user=");
        bt01.setText("user");
        bt01.setOnClickListener(getKeyMiniOverwrite("https://www.youtube.com/feeds/videos.xml?user="));
        bt02.setText("channel_id");
        bt02.setOnClickListener(getKeyMiniOverwrite("https://www.youtube.com/feeds/videos.xml?channel_id="));
        bt03.setText("playlist_id");
        bt03.setOnClickListener(getKeyMiniOverwrite("https://www.youtube.com/feeds/videos.xml?playlist_id="));
        bt01.setVisibility(View.VISIBLE);
        bt02.setVisibility(View.VISIBLE);
        bt03.setVisibility(View.VISIBLE);
        // Only three prefixes apply to YouTube, so the other buttons are removed from the layout.
        bt04.setVisibility(View.GONE);
        bt05.setVisibility(View.GONE);
        bt06.setVisibility(View.GONE);
    }

    /**
     * Appends key to the end and moves the cursor after it, so "news.site" plus ".com" gives
     * "news.site.com". Nothing happens unless the field accepts touch focus.
     */
    private View.OnClickListener getKeyMini(final String key) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (field != null && field.isFocusableInTouchMode()) {
                    field.setText(field.getText() + key);
                    field.setSelection(field.getText().length());
                }
            }
        };
    }

    /**
     * Replaces the whole text with key, so pressing channel_id discards any id already typed after
     * the user prefix.
     */
    private View.OnClickListener getKeyMiniOverwrite(final String key) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (field != null && field.isFocusableInTouchMode()) {
                    field.setText(key);
                    field.setSelection(field.getText().length());
                }
            }
        };
    }


    /**
     * The "Type" key and enum name must match what onCreate reads back through Type.getByName.
     */
    public static Fragment getInstancePodcasts() {
        ManualFeedFragment fragment = new ManualFeedFragment();
        Bundle args = new Bundle();
        args.putString("Type", Type.PODCAST.name());
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment getInstanceVideos() {
        ManualFeedFragment fragment = new ManualFeedFragment();
        Bundle args = new Bundle();
        args.putString("Type", Type.VIDEOS.name());
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment getInstanceSites() {
        ManualFeedFragment fragment = new ManualFeedFragment();
        Bundle args = new Bundle();
        args.putString("Type", Type.NEWS.name());
        fragment.setArguments(args);
        return fragment;
    }


}

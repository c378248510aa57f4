package app.discovery;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class ManualFeedFragmentPodcast extends Fragment {

    private TextView title;

    /**
     * Shortcut keys; loadTypePodcast binds each to append one fixed fragment of an address.
     */
    private Button bt01;
    private Button bt02;
    private Button bt03;
    private Button bt04;
    private Button bt05;
    private Button bt06;
    private Button connect;
    private Button ok;

    /**
     * Source of the address for each connect tap, and target of the shortcut buttons.
     */
    private EditText field;

    private TextView textViewMsg;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching, leaving the container attachment to the fragment manager.
        return inflater.inflate(R.layout.fragment_discovery_feed_podcasts, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("[ChannelListFragment]", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because the lookups go through getActivity() and
        // need the inflated layout already in the activity's window.
        loadActionListeners();
    }

     private void loadActionListeners(){

         title = getActivity().findViewById(R.id.podcasts_button_rss_title);

         bt01 = getActivity().findViewById(R.id.podcasts_button_rss_01);
         bt02 = getActivity().findViewById(R.id.podcasts_button_rss_02);
         bt03 = getActivity().findViewById(R.id.podcasts_button_rss_03);
         bt04 = getActivity().findViewById(R.id.podcasts_button_rss_04);
         bt05 = getActivity().findViewById(R.id.podcasts_button_rss_05);
         bt06 = getActivity().findViewById(R.id.podcasts_button_rss_06);

         connect = getActivity().findViewById(R.id.podcasts_button_rss_connect);
         ok = getActivity().findViewById(R.id.podcasts_button_rss_add);
         ok.setEnabled(false);

         textViewMsg = getActivity().findViewById(R.id.podcasts_button_rss_result);
         textViewMsg.setText("");
         textViewMsg.setMovementMethod(LinkMovementMethod.getInstance());

         field = (EditText) getActivity().findViewById(R.id.podcasts_button_rss_field);
         // Starts with the address the host activity holds; the cast assumes
         // DiscoveryTabsActivity.
         field.setText(((DiscoveryTabsActivity) getActivity()).getUrlExterna());
         field.setTextColor(Color.parseColor("#FFFFFF"));
         // Stops the soft keyboard from popping up on entry.
         getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

         // Relies on title and bt01 to bt06 having been found just above.
         loadTypePodcast();

         connect.setOnClickListener(new Button.OnClickListener()
        {
             public void onClick(View v) {

                 // The user cannot cancel it; only onPostExecute closes it.
                 final ProgressDialog pd = ProgressDialog.show(getActivity(),"", "Loading", true, false);

                 AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

                     // Shared between the task's three steps: onPreExecute fixes url,
                     // doInBackground fills feed, onPostExecute reads both.
                     String url;
                     RSSFeed feed = null;

                     @Override
                     protected void onPreExecute(){
                         if (field.getText().toString().toLowerCase().contains("http")){
                             url = field.getText().toString();
                         }else
                         {
                             url="http://"+field.getText().toString();
                         }
                     }

                     @Override
                     protected String doInBackground(String... params) {

                         RSSReader reader = new RSSReader();
                         try {

                             // Failures are only printed, so feed stays null and the error toast
                             // follows; a successful load is followed by a one-second pause before
                             // returning.
                             feed = reader.load(url);
                             Thread.sleep(1000);

                         } catch(Exception ex) { ex.printStackTrace();
                         }
                         // Always null; onPostExecute ignores its argument and reads feed.
                         return null;
                     }

                     @Override
                     protected void onPostExecute(String result){
                         // Left or turned while loading: the screen and its dialog are gone.
                         if (getActivity() == null) return;
                         pd.dismiss();

                         // Needs at least one item to offer saving; e.g. 3 items shows " : 3
                         // podcasts" with the feed title and address under the podcast group code.
                         if (feed!=null && feed.getItems().size()>0){
                             NavigationDialog.saveConfirm(getActivity(), " : "+feed.getItems().size()+" podcasts", feed.getTitle(), url, NavigationType.GROUP_PODCAST.code);
                         }else{
                             Toast.makeText(getActivity(), getString(R.string.connection_error_feed), Toast.LENGTH_LONG).show();
                         }
                     }
                 };
                 task.execute();
             }
         });

         // the add button is disabled and does nothing
         ok.setOnClickListener(new Button.OnClickListener()
         {
           public void onClick(View v) {
           }
         });
     }

    private void loadTypePodcast(){

        // Sets the podcast prompt and binds every shortcut to append its text, making all six
        // visible.
        title.setText("Entre com o feed/rss do podcast");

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

    /**
     * Appends key and moves the cursor to the end: "feeds.site" then "/" gives "feeds.site/".
     * Skipped when field is null or not focusable in touch mode.
     */
    private View.OnClickListener getKeyMini(final String key) {
        return new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (field!=null && field.isFocusableInTouchMode()){
                    field.setText(field.getText()+key);
                    field.setSelection(field.getText().length());
                }
            }
        };
    }

}

/*
 * Screen for adding a YouTube channel, user or playlist as a video source by its public feed
 * address. onActivityCreated finds the views on the host activity and wires them, then
 * loadTypeVideo replaces the pre-filled text with a feed address prefix that three buttons can
 * swap, and a help button opens a guide page. A connect tap loads the typed address with RSSReader
 * on a background thread behind a progress dialog. It then offers saving under the YouTube group
 * through NavigationDialog.saveConfirm if the feed has items, or shows an error toast.
 */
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
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import api.rss.parse.RSSFeed;
import api.rss.parse.handler.RSSReader;

import app.dialog.DashboardDialog;
import app.dialog.NavigationDialog;
import app.model.NavigationType;

import leus.dev.app.activity.R;

public class ManualFeedFragmentVideos extends Fragment {

    private TextView title;

    /**
     * Opens a help page about finding a YouTube name, wired in loadTypeVideo.
     */
    private ImageButton help;

    /**
     * Only bt01 to bt03 are shown for this type; each replaces the field with a feed prefix. bt04
     * to bt06 are hidden.
     */
    private Button bt01;
    private Button bt02;
    private Button bt03;
    private Button bt04;
    private Button bt05;
    private Button bt06;
    private Button connect;
    private Button ok;

    private EditText field;

    private TextView textViewMsg;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The false flag leaves attaching the view to the fragment manager.
        return inflater.inflate(R.layout.fragment_discovery_feed_videos, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d("[ChannelListFragment]", "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // Must follow view creation, since every lookup goes through the activity's window.
        loadActionListeners();
    }

     private void loadActionListeners(){

         title = getActivity().findViewById(R.id.videos_button_rss_title);
         help = getActivity().findViewById(R.id.videos_help);

         bt01 = getActivity().findViewById(R.id.videos_button_rss_01);
         bt02 = getActivity().findViewById(R.id.videos_button_rss_02);
         bt03 = getActivity().findViewById(R.id.videos_button_rss_03);
         bt04 = getActivity().findViewById(R.id.videos_button_rss_04);
         bt05 = getActivity().findViewById(R.id.videos_button_rss_05);
         bt06 = getActivity().findViewById(R.id.videos_button_rss_06);

         connect = getActivity().findViewById(R.id.videos_button_rss_connect);
         ok = getActivity().findViewById(R.id.videos_button_rss_add);
         ok.setEnabled(false);

         textViewMsg = getActivity().findViewById(R.id.videos_button_rss_result);
         textViewMsg.setText("");
         textViewMsg.setMovementMethod(LinkMovementMethod.getInstance());

         field = (EditText) getActivity().findViewById(R.id.videos_button_rss_field);
         // This value is overwritten moments later by loadTypeVideo, which sets the user prefix.
         field.setText(((DiscoveryTabsActivity) getActivity()).getUrlExterna());
         field.setTextColor(Color.parseColor("#FFFFFF"));
         // Keeps the keyboard closed when the screen opens.
         getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

         // Runs after the lookups above because it uses title, help, field and the buttons
         // directly.
         loadTypeVideo();

         connect.setOnClickListener(new Button.OnClickListener()
        {
             public void onClick(View v) {

                 // Blocking, indeterminate and not cancelable; onPostExecute is the only place
                 // that dismisses it.
                 final ProgressDialog pd = ProgressDialog.show(getActivity(),"", "Loading", true, false);

                 AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

                     // url is fixed on the UI thread before the load, and feed is filled by the
                     // worker; AsyncTask makes both visible to onPostExecute without locks.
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

                             // An exception is printed and swallowed, leaving feed null so the
                             // error toast is shown; the one-second sleep happens only after a
                             // load that returns.
                             feed = reader.load(url);
                             Thread.sleep(1000);

                         } catch(Exception ex) { ex.printStackTrace();
                         }
                         // Unused result; the task reports through feed instead.
                         return null;
                     }

                     @Override
                     protected void onPostExecute(String result){
                         // Left or turned while loading: the screen and its dialog are gone.
                         if (getActivity() == null) return;
                         pd.dismiss();

                         // Zero items is treated like a failed load. Example: a feed with 15
                         // entries shows " : 15 podcasts" with its title and address under the
                         // YouTube group code.
                         if (feed!=null && feed.getItems().size()>0){
                             NavigationDialog.saveConfirm(getActivity(), " : "+feed.getItems().size()+" podcasts", feed.getTitle(), url, NavigationType.GROUP_YOUTUBE.code);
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

    private void loadTypeVideo(){

        title.setText("Entre com o user, channel_id ou playlist_id do youtube");

        // Starts with the user prefix and the cursor at its end, so the user only types the name.
        field.setText("https://www.youtube.com/feeds/videos.xml?user=");
        field.setSelection(field.getText().length());

        bt01.setText("user");
        bt01.setOnClickListener(getKeyMiniOverwrite("https://www.youtube.com/feeds/videos.xml?user="));
        bt02.setText("channel_id");
        bt02.setOnClickListener(getKeyMiniOverwrite("https://www.youtube.com/feeds/videos.xml?channel_id="));
        bt03.setText("playlist_id");
        bt03.setOnClickListener(getKeyMiniOverwrite("https://www.youtube.com/feeds/videos.xml?playlist_id="));

        // Hides the three unused shortcut slots so only the prefix choices show.
        bt01.setVisibility(View.VISIBLE);
        bt02.setVisibility(View.VISIBLE);
        bt03.setVisibility(View.VISIBLE);
        bt04.setVisibility(View.GONE);
        bt05.setVisibility(View.GONE);
        bt06.setVisibility(View.GONE);

        help.setOnClickListener(new ImageButton.OnClickListener()
        {
            public void onClick(View v) {

                // Opens the guide page through DashboardDialog.shareWebChrome, passing the current
                // activity.
                DashboardDialog.shareWebChrome("https://www.slickremix.com/how-to-get-your-youtube-name", getActivity());
            }
        });
    }

    /**
     * Replaces the whole text with key and moves the cursor to the end. Example: "...?user=abc"
     * becomes the bare channel_id prefix, so any typed id is lost. Does nothing if field is null
     * or not focusable in touch mode.
     */
    private View.OnClickListener getKeyMiniOverwrite(final String key) {
        return new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (field!=null && field.isFocusableInTouchMode()){
                    field.setText(key);
                    field.setSelection(field.getText().length());
                }
            }
        };
    }
}

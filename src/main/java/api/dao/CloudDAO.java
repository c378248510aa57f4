/*
 * Keeps a per-user "premium" flag in the Firebase Realtime Database under users/<key>/premium,
 * with the key made from the email. setPremium writes the flag as the text "true" or "false" and
 * also stores the trimmed email beside it. isPremium attaches the caller's listener to that same
 * field. One shared instance is handed out through getInstance.
 */
package api.dao;

import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class CloudDAO {

    private Context context;

    private static CloudDAO instance;

    /**
     * Only the Context from the first call is kept; contexts passed on later calls are ignored.
     */
    public static CloudDAO getInstance(Context c){
        if(instance == null)
            instance = new CloudDAO(c);
        return instance;
    }

    private CloudDAO(Context context){
        this.context = context;
    }

    private void set(String email, String field, String value) {
        if(email != null) {
            try {
                // Failures while building the path or writing are printed and swallowed, so
                // callers get no error signal.
                FirebaseDatabase.getInstance().getReference().child("users").child(getKey(email)).child(field).setValue(value);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void get(String email, String field, ValueEventListener listener) {
        if(email != null) {
            try {
                // addValueEventListener stays attached, so the listener fires with the current
                // value and again on every later change.
                FirebaseDatabase.getInstance().getReference().child("users").child(getKey(email)).child(field).addValueEventListener(listener);
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }

    public void isPremium(String email, ValueEventListener listener){
        if(email != null && email.contains("@"))
            get(email,"premium",listener);
    }

    public void setPremium(String email, boolean premium){
        if(email != null && email.contains("@")) {
            set(email, "premium", (premium) ? "true" : "false");
            set(email,"email",email.trim());
        }
    }


    private String getKey(String email){
        return email.replace("@","_").replace(".","_").trim();
    }

}

/*
 * Application base that enables multidex; onCreate only calls the superclass.
 */
package leus.dev.app.activity;

import androidx.multidex.MultiDexApplication;

public class PodstoreApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

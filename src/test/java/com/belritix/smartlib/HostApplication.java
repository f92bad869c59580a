package com.belritix.smartlib;

import com.belritix.smartlib.base.BaseApplication;
import com.belritix.stubs.play.PlayServicesStandIn;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

/**
 * The app as the runs here host it (src/test/resources/robolectric.properties): before it starts, the device's Play
 * services stand-in is installed and FirebaseApp initialised, FirebaseInitProvider's part on a phone (Robolectric
 * creates no content provider). Each test is a new device, but Firebase keeps its instances and token store in
 * statics, which outlive a test in this JVM: they are dropped first, as a new process would.
 */
public class HostApplication extends BaseApplication {

    @Override
    public void onCreate() {
        PlayServicesStandIn.install(this);
        FirebaseInstanceId.clearInstancesForTest();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // its windows touched, as a phone's user does
        super.onCreate();
    }
}

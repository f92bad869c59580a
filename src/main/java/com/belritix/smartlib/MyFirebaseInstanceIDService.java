package com.belritix.smartlib;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.belritix.smartlib.gcm.ServerUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service is responsible for handling pushed when the registration id is refreshed or changed, we need to notify the server
 * so that each phone will always be registered.
 * 
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static Logger log = LoggerFactory.getLogger(MyFirebaseInstanceIDService.class);

    /**
     * Called if InstanceID token is updated. This may occur if the security of the previous token had been compromised.
     * <p/>
     * Note that this is called when the InstanceID token is initially generated so this is where you would retrieve the token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        log.debug("Refreshed token: {}", refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    /**
     * Sends the registration token to the server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // Every refreshed token is sent, including the first one generated, so the server always
        // holds the current id to match against reg_id in incoming pushes.
        ServerUtilities.register(getApplicationContext(), token);
    }

}

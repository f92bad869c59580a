package com.belritix.smartlib;

/**
 * Constant used in the GCM application to store into the SharedPreferences.
 */
public class QuickstartPreferences {

    /**
     * Keys for SharedPreferences entries; each constant is the key string itself.
     */
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

}

package com.belritix.smartlib.gcm;

/**
 * Helper class providing constants common to other classes in the
 * app.
 */
public final class CommonUtilities {

	/**
	 * Base URL of the update server.
	 */
	public static final String SERVER_URL = "https://update.homebox.example:9443/LDWS";

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GCM";

	/**
	 * Intent's extra that contains the message.
	 */
	public static final String EXTRA_MESSAGE = "message";
}

package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id, which no registry serves (the push cloud that issues the
 * tokens cannot be had here): a plain stand-in whose token is made once, at the first request, and
 * kept while the process lives.
 */
public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString().replace("-", "");

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /** The token the push cloud knows this app instance by. */
    public String getToken() {
        return token;
    }
}

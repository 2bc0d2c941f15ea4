package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for the Firebase instance id (no registry here serves it): a token made on this device,
 * kept for the life of the process.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }
}

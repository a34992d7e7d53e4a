// Stand-in for Firebase Auth; only its auth-state listener type is named.
package com.google.firebase.auth;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }
}

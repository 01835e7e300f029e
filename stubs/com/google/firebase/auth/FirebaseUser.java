// Stand-in for a Firebase user.
package com.google.firebase.auth;

/**
 * Empty here, unlike Firebase's FirebaseUser, which exposes getUid, getEmail and other account
 * details.
 */
public class FirebaseUser {
}

// Stand-in for Firebase Remote Config's value: the app reads only the keys, so it holds nothing.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
}

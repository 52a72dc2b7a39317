// Stand-in for Firebase Remote Config's value: holds one parameter's string.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {
    final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }
}

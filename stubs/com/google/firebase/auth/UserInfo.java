// Stand-in for Firebase Auth's UserInfo: one provider entry of a user's provider data.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();
}

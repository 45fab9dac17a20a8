// Stand-in for Firebase Auth's AdditionalUserInfo: the provider's profile of the account. The
// stand-in's credentials carry no profile, so it is empty.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class AdditionalUserInfo {
    public Map<String, Object> getProfile() {
        return new HashMap<>();
    }
}

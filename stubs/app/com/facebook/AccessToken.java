// Stand-in for the Facebook SDK's AccessToken: the signed-in person of the stand-in sign-in screen (FacebookActivity).
package com.facebook;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

public final class AccessToken {
    private static AccessToken current;

    private final String token = UUID.randomUUID().toString();
    private final String userId;
    private final String name;
    private final String email;
    private final Set<String> permissions;

    /** name and email are what the person typed; the Graph stand-in (GraphRequest) answers with them. */
    public AccessToken(String userId, String name, String email, Set<String> permissions) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** Tokens of the stand-in do not expire. */
    public boolean isExpired() {
        return false;
    }

    public String getUserId() {
        return userId;
    }

    String getName() {
        return name;
    }

    String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        return "{AccessToken token:" + token + " userId:" + userId + " permissions:" + permissions + "}";
    }
}

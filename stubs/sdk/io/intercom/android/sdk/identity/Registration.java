// Stand-in for the Intercom SDK's io.intercom.android.sdk.identity.Registration (see
// io/intercom/android/sdk/Intercom.java for why): the identity handed to registerIdentifiedUser.
package io.intercom.android.sdk.identity;

public final class Registration {
    private String userId;

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    @Override
    public String toString() {
        return "{userId=" + userId + "}";
    }
}

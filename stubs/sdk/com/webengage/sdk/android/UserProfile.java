// Stand-in for the WebEngage SDK's com.webengage.sdk.android.UserProfile (WebEngage is not served by
// any package registry reached here): the user attributes handed to User.setUserProfile at once.
package com.webengage.sdk.android;

public final class UserProfile {
    private final String firstName;
    private final String lastName;
    private final String email;

    private UserProfile(Builder builder) {
        firstName = builder.firstName;
        lastName = builder.lastName;
        email = builder.email;
    }

    @Override
    public String toString() {
        return "{firstName=" + firstName + ", lastName=" + lastName + ", email=" + email + "}";
    }

    public static final class Builder {
        private String firstName;
        private String lastName;
        private String email;

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public UserProfile build() {
            return new UserProfile(this);
        }
    }
}

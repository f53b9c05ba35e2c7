/*
 * Read-only wrapper holding a success flag, a message and a SubscriptionDetail body; it has no
 * setters.
 */
package com.calroro.csongs.entity;

public class Subscription {
    boolean success;
    String message;
    SubscriptionDetail body;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public SubscriptionDetail getBody() {
        return body;
    }
}

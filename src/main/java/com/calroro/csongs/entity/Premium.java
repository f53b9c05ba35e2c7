/*
 * Holds a user's subscription state: activity, product and transaction ids, receipt data, dates,
 * validity, grace-period details, country details, device authorization and the list of registered
 * devices. Dates are kept as plain strings, so any parsing or comparison happens outside this
 * class. Purchase-record fields such as productId, token, receiptData and msisdn have only
 * getters. Status fields such as active, expiry date, grace period, payment state and countries
 * also have setters, so they can be updated after loading. All booleans default to false until
 * set.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class Premium {
    /**
     * Boolean fields keep their "is" prefix, but the accessors do not repeat it: isActive is read
     * with isActive() and written with setActive(boolean).
     */
    private boolean isActive;
    private String productId;
    private ArrayList<RegisteredDevices> registeredDevices;
    private String message;
    private String subscriptionDate;
    private String paymentState;
    private String OS;
    private String receiptData;
    /**
     * The getter for this field is isRecuringStatus, with the field's spelling; it has no setter.
     */
    private boolean recuringStatus;
    private String _id;
    private String msisdn;
    private String validity;
    private String expiryDate;
    private String transactionId;
    /**
     * The grace-period date and the isGracePeriodSet flag are set separately; changing one does
     * not change the other.
     */
    private String gracePeriodSetDate;
    private boolean isGracePeriodSet;
    private String currentCountry;
    /**
     * Authorization is stored on its own and is not derived from registeredDevices.
     */
    private boolean isDeviceAuthorized;
    private boolean isFreeSubscription;
    private boolean isTest;
    private String originCountry;
    /**
     * This flag is stored as given and is not computed from originCountry or currentCountry.
     */
    private boolean isPayingCountry;
    private String token;
    private String subscriptionID;

    public boolean isTest() {
        return isTest;
    }

    public String getSubscriptionID() {
        return subscriptionID;
    }

    public String getToken() {
        return token;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public String getProductId() {
        return productId;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String get_id() {
        return _id;
    }

    public String getValidity() {
        return validity;
    }

    public String getMessage() {
        return message;
    }

    public boolean isRecuringStatus() {
        return recuringStatus;
    }

    public String getGracePeriodSetDate() {
        return gracePeriodSetDate;
    }

    public void setGracePeriodSetDate(String gracePeriodSetDate) {
        this.gracePeriodSetDate = gracePeriodSetDate;
    }

    public boolean isGracePeriodSet() {
        return isGracePeriodSet;
    }

    public void setGracePeriodSet(boolean gracePeriodSet) {
        isGracePeriodSet = gracePeriodSet;
    }

    public boolean isDeviceAuthorized() {
        return isDeviceAuthorized;
    }

    public void setDeviceAuthorized(boolean deviceAuthorized) {
        isDeviceAuthorized = deviceAuthorized;
    }

    public String getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(String paymentState) {
        this.paymentState = paymentState;
    }

    public boolean isFreeSubscription() {
        return isFreeSubscription;
    }

    public void setFreeSubscription(boolean freeSubscription) {
        isFreeSubscription = freeSubscription;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getSubscriptionDate() {
        return subscriptionDate;
    }

    public void setSubscriptionDate(String subscriptionDate) {
        this.subscriptionDate = subscriptionDate;
    }

    public String getOriginCountry() {
        return originCountry;
    }

    public void setOriginCountry(String originCountry) {
        this.originCountry = originCountry;
    }

    public String getCurrentCountry() {
        return currentCountry;
    }

    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }

    public boolean isPayingCountry() {
        return isPayingCountry;
    }

    public void setPayingCountry(boolean payingCountry) {
        isPayingCountry = payingCountry;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Returns the stored list, or null when none was set; edits made through it change this
     * object.
     */
    public ArrayList<RegisteredDevices> getRegisteredDevices() {
        return registeredDevices;
    }

    public void setRegisteredDevices(ArrayList<RegisteredDevices> registeredDevices) {
        this.registeredDevices = registeredDevices;
    }

}

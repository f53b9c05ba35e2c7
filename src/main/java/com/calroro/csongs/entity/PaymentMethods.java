/*
 * Describes one payment method by its type, name and description, together with the packages it
 * offers and the mobile networks it supports. Each list getter returns the stored list, or null
 * when none was set.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class PaymentMethods {
    private String PaymentType;
    private String PaymentMethodName;
    private String PaymentDescription;
    private ArrayList<Packages> Packages;
    private ArrayList<MobileNetwork> MobileNetworks;

    public String getPaymentType() {
        return PaymentType;
    }

    public String getPaymentMethodName() {
        return PaymentMethodName;
    }

    public String getPaymentDescription() {
        return PaymentDescription;
    }

    public ArrayList<Packages> getPackages() {
        return Packages;
    }

    public ArrayList<MobileNetwork> getMobileNetworks() {
        return MobileNetworks;
    }
}

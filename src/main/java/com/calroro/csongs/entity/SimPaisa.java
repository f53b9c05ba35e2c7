/*
 * Holds the available payment methods, a list of PatariPackageType entries and a mobile code.
 * getPackages returns the package-private Packages list itself.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class SimPaisa {
    private ArrayList<PaymentMethods> PaymentMethods;
    ArrayList<PatariPackageType> Packages;
    private String MobileCode;

    public ArrayList<PatariPackageType> getPackages() {
        return Packages;
    }

    public String getMobileCode() {
        return MobileCode;
    }

    public ArrayList<PaymentMethods> getPaymentMethods() {
        return PaymentMethods;
    }
}

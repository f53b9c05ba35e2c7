/*
 * Read-only holder for subscription offer content: trial, free and premium titles, texts and
 * images, plus lists of Banner and Packages entries. Fields have no initializers and no setters,
 * so any value not filled by deserialization or same-package code reads as null.
 */
package com.calroro.csongs.entity;

import java.util.ArrayList;

public class SubscriptionDetail {

    String _id;
    String trialTitle;
    String trialDescription;
    ArrayList<Banner> bannerDetail;
    String freeTitle;
    String freeBenefits;
    String freeImage;
    String premiumTitle;
    String premiumBenefits;
    String premiumImage;
    ArrayList<Packages> packagesDetail;

    public String get_id() {
        return _id;
    }

    public String getTrialTitle() {
        return trialTitle;
    }

    public String getTrialDescription() {
        return trialDescription;
    }

    /**
     * Returns the stored list itself, null when never filled, so changes a caller makes to it show
     * up here.
     */
    public ArrayList<Banner> getBannerDetail() {
        return bannerDetail;
    }

    public String getFreeTitle() {
        return freeTitle;
    }

    public String getFreeBenefits() {
        return freeBenefits;
    }

    public String getFreeImage() {
        return freeImage;
    }

    public String getPremiumTitle() {
        return premiumTitle;
    }

    public String getPremiumBenefits() {
        return premiumBenefits;
    }

    public String getPremiumImage() {
        return premiumImage;
    }

    public ArrayList<Packages> getPackagesDetail() {
        return packagesDetail;
    }
}

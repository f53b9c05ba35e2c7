/*
 * Holds a partner id and image path; only the image path is readable, through its getter.
 */
package com.calroro.csongs.entity;

public class EventPartner {

    public String getPartnerImagePath() {
        return partnerImagePath;
    }

    String _id, partnerImagePath;
}

/*
 * Holds a mobile operator's id, image and name as strings, each with a plain getter and setter.
 * All three start null until set, and the capitalised field names differ from the accessor names
 * only in their first letter.
 */
package com.calroro.csongs.entity;

public class MobileNetwork {
    private String OperatorId;
    private String OperatorImage;
    private String OperatorName;

    public void setOperatorId(String operatorId) {
        OperatorId = operatorId;
    }

    public void setOperatorImage(String operatorImage) {
        OperatorImage = operatorImage;
    }

    public void setOperatorName(String operatorName) {
        OperatorName = operatorName;
    }

    public String getOperatorName() {
        return OperatorName;
    }

    public String getOperatorId() {
        return OperatorId;
    }

    public String getOperatorImage() {
        return OperatorImage;
    }
}

/*
 * Pairs a package name with a message; both are read-only, since the class has no setters.
 */
package com.calroro.csongs.entity;

public class PatariPackageType {
    private String PackageName;
    private String message;

    public String getPackageName() {
        return PackageName;
    }

    public String getMessage() {
        return message;
    }
}

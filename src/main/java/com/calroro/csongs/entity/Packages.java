/*
 * Describes one purchasable package: its background image, free-trial text, descriptions, name,
 * price, product id, transaction type and validity, all kept as strings. No setters exist for
 * these, so the class never assigns them itself; only the selection flag can be changed from code.
 */
package com.calroro.csongs.entity;

public class Packages {
    private String BackgroundImage;
    private String FreeTrial;
    private String PackageDescription;
    private String PackageName;
    private String PackagePrice;
    private String ProductDescription;
    private String ProductId;
    private String TransactionType;
    private String Validity;
    /**
     * Despite its name this is a boolean, not an index: true marks this package as the chosen one,
     * and it starts false. Nothing here clears the flag on other packages, so a caller that wants
     * only one package selected in a list must do that itself.
     */
    private boolean selectedPackageIndex;

    public String getTransactionType() {
        return TransactionType;
    }

    public String getPackageName() {
        return PackageName;
    }

    public String getProductId() {
        return ProductId;
    }

    public String getPackagePrice() {
        return PackagePrice;
    }

    public String getPackageDescription() {
        return PackageDescription;
    }

    public String getProductDescription() {
        return ProductDescription;
    }

    public String getBackgroundImage() {
        return BackgroundImage;
    }

    public String getValidity() {
        return Validity;
    }

    public String getFreeTrial() {
        return FreeTrial;
    }

    public boolean isSelectedPackageIndex() {
        return selectedPackageIndex;
    }

    public void setSelectedPackageIndex(boolean selectedPackageIndex) {
        this.selectedPackageIndex = selectedPackageIndex;
    }
}

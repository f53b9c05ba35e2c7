// Replacement for the country picker library's com.rilixtech.widget.countrycodepicker.Country,
// which is not served by any package registry reached here: one country, with its English name,
// its ISO 3166 name code (e.g. "PK") and its calling code without the plus (e.g. "92").
package com.rilixtech.widget.countrycodepicker;

public class Country {
    private final String nameCode;
    private final String phoneCode;
    private final String name;

    public Country(String nameCode, String phoneCode, String name) {
        this.nameCode = nameCode;
        this.phoneCode = phoneCode;
        this.name = name;
    }

    public String getNameCode() {
        return nameCode;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }
}

/*
 * Maps a country name to a fixed, ready-to-display subscription price string for a monthly plan or
 * a weekly plan. Both static methods work the same way: they compare the name case-insensitively
 * against a hard-coded chain of country names, take the price of the matching branch, and fall
 * back to a dollar price when nothing matches. The class holds no state, and the two methods never
 * call each other, so they can be used in any order. No currency conversion or locale formatting
 * happens; every price is a literal, so a price change means editing the matching branch in the
 * right method.
 */
package com.calroro.csongs.billing;

/**
 * Holds only static lookups and is never instantiated in the shown code; there are no fields or
 * shared tables, so each country's price lives inside the branch that tests for it.
 */
public class LocalCurrency {
    /**
     * Returns the monthly price text for the given country name, matched without regard to case,
     * so "united kingdom" and "United Kingdom" both give "£ 3.79". The name must be non-null,
     * because calling equalsIgnoreCase on a null receiver throws NullPointerException. Surrounding
     * spaces are not trimmed, so " Japan" matches nothing and gets the fallback.
     */
    public static String getLocalCurrencyMonthly(String cName) {
        // This starting value is never returned, because every path through the chain below,
        // including the final else, assigns price; an unknown name yields "$ 3.99", not "$ 4.99".
        String price = "$ 4.99";

        // Branches are tested top to bottom and the first match wins; the names are all distinct,
        // so branch order only affects how many comparisons run, never the result.
        if (cName.equalsIgnoreCase("Algeria")) {
            price = "DA 425";
        } else if (cName.equalsIgnoreCase("Australia")) {
            price = "$ 4.99";
        } else if (cName.equalsIgnoreCase("Austria")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("Bahrain")) {
            price = "$ 3.99";
        } else if (cName.equalsIgnoreCase("Bangladesh")) {
            price = "Tk 300";
        } else if (cName.equalsIgnoreCase("Belgium")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("Bermuda")) {
            price = "$ 3.99";
        } else if (cName.equalsIgnoreCase("Bolivia")) {
            price = "Bs 25.99";
        } else if (cName.equalsIgnoreCase("Brazil")) {
            price = "R$ 11.99";
        } else if (cName.equalsIgnoreCase("British Virgin Islands")) {
            price = "$ 3.99";
        } else if (cName.equalsIgnoreCase("Bulgaria")) {
            price = "лв 8.19";
        } else if (cName.equalsIgnoreCase("Cambodia")) {
            price = "$ 3.99";
        } else if (cName.equalsIgnoreCase("Canada")) {
            price = "$ 4.99";
        } else if (cName.equalsIgnoreCase("Chile")) {
            price = "2,500";
        } else if (cName.equalsIgnoreCase("Colombia")) {
            price = "$ 11,000";
        } else if (cName.equalsIgnoreCase("Costa Rica")) {
            price = "₡ 2,100";
        } else if (cName.equalsIgnoreCase("Croatia")) {
            price = "kn 34";
        } else if (cName.equalsIgnoreCase("Cyprus")) {
            price = "€ 4.09";
        } else if (cName.equalsIgnoreCase("Czech Republic")) {
            price = "Kč 109.99";
        } else if (cName.equalsIgnoreCase("Denmark")) {
            price = "kr 32";
        } else if (cName.equalsIgnoreCase("Egypt")) {
            price = "E£ 33.99";
        } else if (cName.equalsIgnoreCase("Estonia")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("Finland")) {
            price = "€ 4.29";
        } else if (cName.equalsIgnoreCase("France")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("Germany")) {
            price = "€ 4.09";
        } else if (cName.equalsIgnoreCase("Ghana")) {
            price = "GH₵ 15";
        } else if (cName.equalsIgnoreCase("Greece")) {
            price = "€ 4.29";
        } else if (cName.equalsIgnoreCase("Hong Kong SAR China")) {
            price = "HK$ 29.90";
        } else if (cName.equalsIgnoreCase("Hungary")) {
            price = "Ft 1,390";
        } else if (cName.equalsIgnoreCase("India")) {
            price = "Rs 260";
        } else if (cName.equalsIgnoreCase("Indonesia")) {
            price = "Rp 50,000";
        } else if (cName.equalsIgnoreCase("Ireland")) {
            price = "€ 4.29";
        } else if (cName.equalsIgnoreCase("Israel")) {
            price = "14.90";
        } else if (cName.equalsIgnoreCase("Italy")) {
            price = "€ 4.29";
        } else if (cName.equalsIgnoreCase("Japan")) {
            price = "¥ 400";
        } else if (cName.equalsIgnoreCase("Kazakhstan")) {
            price = "1,290";
        } else if (cName.equalsIgnoreCase("Kenya")) {
            price = "400";
        } else if (cName.equalsIgnoreCase("Kuwait")) {
            price = "$ 3.99";
        } else if (cName.equalsIgnoreCase("Latvia")) {
            price = "€ 4.29";
        } else if (cName.equalsIgnoreCase("Lebanon")) {
            price = "5,750";
        } else if (cName.equalsIgnoreCase("Liechtenstein")) {
            price = "3.80";
        } else if (cName.equalsIgnoreCase("Lithuania")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("Luxembourg")) {
            price = "€ 4.09";
        } else if (cName.equalsIgnoreCase("Malaysia")) {
            price = "RM 15.99";
        } else if (cName.equalsIgnoreCase("Mexico")) {
            price = "$ 75";
        } else if (cName.equalsIgnoreCase("Morocco")) {
            price = "DH 37.99";
        } else if (cName.equalsIgnoreCase("Netherlands")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("New Zealand")) {
            price = "$ 5.99";
        } else if (cName.equalsIgnoreCase("Nigeria")) {
            price = "₦ 1,160";
        } else if (cName.equalsIgnoreCase("Norway")) {
            price = "Kr 39";
        } else if (cName.equalsIgnoreCase("Oman")) {
            price = "$ 3.99";
        } else if (cName.equalsIgnoreCase("Pakistan")) {
            price = "Rs 100";
        } else if (cName.equalsIgnoreCase("Peru")) {
            price = "12.99";
        } else if (cName.equalsIgnoreCase("Philippines")) {
            price = "₱ 185";
        } else if (cName.equalsIgnoreCase("Poland")) {
            price = "Zl 17.99";
        } else if (cName.equalsIgnoreCase("Portugal")) {
            price = "€ 4.29";
        } else if (cName.equalsIgnoreCase("Qatar")) {
            price = "QR 14";
        } else if (cName.equalsIgnoreCase("Romania")) {
            price = "18.99";
        } else if (cName.equalsIgnoreCase("Russia")) {
            price = "239";
        } else if (cName.equalsIgnoreCase("Saudi Arabia")) {
            price = "SR 13.99";
        } else if (cName.equalsIgnoreCase("Singapore")) {
            price = "$ 5.48";
        } else if (cName.equalsIgnoreCase("Slovakia")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("Slovenia")) {
            price = "€ 4.29";
        } else if (cName.equalsIgnoreCase("South Africa")) {
            price = "R 54.99";
        } else if (cName.equalsIgnoreCase("South Korea")) {
            price = "₩ 4,300";
        } else if (cName.equalsIgnoreCase("Spain")) {
            price = "€ 4.19";
        } else if (cName.equalsIgnoreCase("Sri Lanka")) {
            price = "Rs 575";
        } else if (cName.equalsIgnoreCase("Sweden")) {
            price = "Kr 42";
        } else if (cName.equalsIgnoreCase("Switzerland")) {
            price = "Fr 3.80";
        } else if (cName.equalsIgnoreCase("Taiwan")) {
            price = "120";
        } else if (cName.equalsIgnoreCase("Tanzania")) {
            price = "8,500";
        } else if (cName.equalsIgnoreCase("Thailand")) {
            price = "฿ 125";
        } else if (cName.equalsIgnoreCase("Turkey")) {
            price = "Kr 11.99";
        } else if (cName.equalsIgnoreCase("Ukraine")) {
            price = "99.99";
        } else if (cName.equalsIgnoreCase("United Arab Emirates")) {
            price = "13.99";
        } else if (cName.equalsIgnoreCase("United Kingdom")) {
            price = "£ 3.79";
        } else if (cName.equalsIgnoreCase("United States")) {
            price = "$ 3.99";
        } else if (cName.equalsIgnoreCase("Vietnam")) {
            price = "85,000";
        } else {
            price = "$ 3.99";
        }

        // The result is the branch's literal, and the same input always gives the same string.
        return price;
    }

    /**
     * Returns the weekly price text for a country name. It uses the same case-insensitive,
     * whole-name, top-to-bottom matching as the monthly method, with the same null and whitespace
     * rules. Its country list is kept separately, so adding a country to one method does not add
     * it to the other.
     */
    public static String getLocalCurrencyWeekly(String cName) {
        // Like the monthly initializer, this value is always overwritten, because the chain ends
        // in an else; unknown names get "$ 0.99", which has a "$ " prefix this starting value
        // lacks.
        String price = "0.99";

        // Several countries with the same weekly price share one branch through ||-joined tests,
        // so changing one of them means splitting that condition apart rather than editing a
        // single literal.
        if (cName.equalsIgnoreCase("Algeria")) {
            price = "DA 110";
        } else if (cName.equalsIgnoreCase("Australia")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Austria")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Bahrain")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Bangladesh")) {
            price = "Tk 15";
        } else if (cName.equalsIgnoreCase("Belgium")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Bermuda")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Bolivia")) {
            price = "Bs 1.99";
        } else if (cName.equalsIgnoreCase("Brazil")) {
            price = "R$ 0.99";
        } else if (cName.equalsIgnoreCase("British Virgin Islands")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Bulgaria")) {
            price = "лв 0.39";
        } else if (cName.equalsIgnoreCase("Cambodia") || cName.equalsIgnoreCase("Canada")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Cayman Islands")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Chile")) {
            price = "200";
        } else if (cName.equalsIgnoreCase("Colombia")) {
            price = "$ 11,000";
        } else if (cName.equalsIgnoreCase("Costa Rica")) {
            price = "₡ 800";
        } else if (cName.equalsIgnoreCase("Croatia")) {
            price = "kn 2";
        } else if (cName.equalsIgnoreCase("Cyprus")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Czech Republic")) {
            price = "Kč 109.99";
        } else if (cName.equalsIgnoreCase("Denmark")) {
            price = "kr 5";
        } else if (cName.equalsIgnoreCase("Egypt")) {
            price = "E£ 2.49";
        } else if (cName.equalsIgnoreCase("Estonia") || cName.equalsIgnoreCase("Finland") || cName.equalsIgnoreCase("France") || cName.equalsIgnoreCase("Germany")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Ghana")) {
            price = "GH₵ 4";
        } else if (cName.equalsIgnoreCase("Greece")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Hong Kong SAR China")) {
            price = "HK$ 8";
        } else if (cName.equalsIgnoreCase("Hungary")) {
            price = "Ft 79";
        } else if (cName.equalsIgnoreCase("India")) {
            price = "Rs 15";
        } else if (cName.equalsIgnoreCase("Indonesia")) {
            price = "Rp 3,000";
        } else if (cName.equalsIgnoreCase("Ireland")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Israel")) {
            price = "3";
        } else if (cName.equalsIgnoreCase("Italy")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Japan")) {
            price = "¥ 100";
        } else if (cName.equalsIgnoreCase("Kazakhstan")) {
            price = "66.82";
        } else if (cName.equalsIgnoreCase("Kenya")) {
            price = "200";
        } else if (cName.equalsIgnoreCase("Kuwait")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Latvia")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Lebanon")) {
            price = "380";
        } else if (cName.equalsIgnoreCase("Liechtenstein")) {
            price = "3.80";
        } else if (cName.equalsIgnoreCase("Lithuania") || cName.equalsIgnoreCase("Luxembourg")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Malaysia")) {
            price = "RM 1.49";
        } else if (cName.equalsIgnoreCase("Mexico")) {
            price = "$ 5";
        } else if (cName.equalsIgnoreCase("Morocco")) {
            price = "DH 8.59";
        } else if (cName.equalsIgnoreCase("Netherlands")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("New Zealand")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Nigeria")) {
            price = "₦ 65";
        } else if (cName.equalsIgnoreCase("Norway")) {
            price = "Kr 6";
        } else if (cName.equalsIgnoreCase("Oman")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Pakistan")) {
            price = "Rs 25";
        } else if (cName.equalsIgnoreCase("Peru")) {
            price = "0.99";
        } else if (cName.equalsIgnoreCase("Philippines")) {
            price = "₱ 15";
        } else if (cName.equalsIgnoreCase("Poland")) {
            price = "Zl 1.79";
        } else if (cName.equalsIgnoreCase("Portugal")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Qatar")) {
            price = "QR 3.50";
        } else if (cName.equalsIgnoreCase("Romania")) {
            price = "0.99";
        } else if (cName.equalsIgnoreCase("Russia")) {
            price = "15";
        } else if (cName.equalsIgnoreCase("Saudi Arabia")) {
            price = "SR 0.99";
        } else if (cName.equalsIgnoreCase("Singapore")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Slovakia") || cName.equalsIgnoreCase("Slovenia")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("South Africa")) {
            price = "R 3.99";
        } else if (cName.equalsIgnoreCase("South Korea")) {
            price = "₩ 1000";
        } else if (cName.equalsIgnoreCase("Spain")) {
            price = "€ 0.59";
        } else if (cName.equalsIgnoreCase("Sri Lanka")) {
            price = "Rs 31";
        } else if (cName.equalsIgnoreCase("Sweden")) {
            price = "Kr 7";
        } else if (cName.equalsIgnoreCase("Switzerland")) {
            price = "Fr 1";
        } else if (cName.equalsIgnoreCase("Taiwan")) {
            price = "30";
        } else if (cName.equalsIgnoreCase("Tanzania")) {
            price = "450";
        } else if (cName.equalsIgnoreCase("Thailand")) {
            price = "฿ 7";
        } else if (cName.equalsIgnoreCase("Turkey")) {
            price = "Kr 1.39";
        } else if (cName.equalsIgnoreCase("Ukraine")) {
            price = "5.49";
        } else if (cName.equalsIgnoreCase("United Arab Emirates")) {
            price = "3.59";
        } else if (cName.equalsIgnoreCase("United Kingdom")) {
            price = "£ 3.59";
        } else if (cName.equalsIgnoreCase("United States")) {
            price = "$ 0.99";
        } else if (cName.equalsIgnoreCase("Vietnam")) {
            price = "4,000";
        } else {
            price = "$ 0.99";
        }

        // Returns the literal chosen above, and the same name always gives the same result.
        return price;
    }

}

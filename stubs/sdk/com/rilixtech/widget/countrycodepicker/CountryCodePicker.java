// Replacement for the country picker library's com.rilixtech.widget.countrycodepicker.CountryCodePicker,
// which is not served by any package registry reached here. A TextView for layouts that holds a
// selected country (shown as its flag, and on request its name, name code and calling code), opens a list of
// countries when tapped, and checks the number typed in a registered phone field against the
// selected country with libphonenumber. Country names come from java.util.Locale, in English.
// The default country is the layout attribute app:ccp_defaultNameCode (e.g. "PK"), else the
// device's country, else "US".
package com.rilixtech.widget.countrycodepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Holds one selected Country, starting from the default chosen in the constructor, and shows it as
 * text through updateText whenever a display flag or the selection changes. Countries come from
 * countryFor, which builds them from libphonenumber region data and yields null for an empty or
 * unknown code, so each fallback step and setDefaultCountryUsingNameCodeAndApply skip such codes
 * instead of storing them. A tap builds the list from libphonenumber's supported regions, sorted
 * by English name ignoring case, and a choice goes through selectCountry, which refreshes the text
 * and hint, tells the country listener, then re-checks validity. Validity is reported after every
 * edit of the registered phone field, and only when both that field and a validity listener are
 * set; getFullNumberWithPlus falls back to the calling code plus the typed digits when parsing
 * fails.
 */
public class CountryCodePicker extends TextView {

    public interface OnCountryChangeListener {
        void onCountrySelected(Country selectedCountry);
    }

    public interface PhoneNumberInputValidityListener {
        void onFinish(CountryCodePicker ccp, boolean isValidPhoneNumber);
    }

    private static final String FALLBACK_NAME_CODE = "US";

    private final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    private Country defaultCountry;
    private Country selectedCountry;
    private boolean hideNameCode;
    private boolean hidePhoneCode;
    private boolean showFullName;
    private boolean hintEnabled = true;
    private TextView phoneNumberTextView;
    private OnCountryChangeListener onCountryChangeListener;
    private PhoneNumberInputValidityListener phoneNumberInputValidityListener;

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        Country country = countryFor(defaultNameCodeAttribute(context, attrs));
        if (country == null) {
            country = countryFor(Locale.getDefault().getCountry());
        }
        if (country == null) {
            country = countryFor(FALLBACK_NAME_CODE);
        }
        defaultCountry = country;
        selectedCountry = country;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showCountryList();
            }
        });
        updateText();
    }

    private static String defaultNameCodeAttribute(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return null;
        }
        int attr = context.getResources().getIdentifier("ccp_defaultNameCode", "attr", context.getPackageName());
        if (attr == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{attr});
        try {
            return a.getString(0);
        } finally {
            a.recycle();
        }
    }

    /** The country for an ISO 3166 name code, or null when libphonenumber has no calling code for it. */
    private Country countryFor(String nameCode) {
        if (nameCode == null || nameCode.isEmpty()) {
            return null;
        }
        String code = nameCode.toUpperCase(Locale.ROOT);
        int phoneCode = phoneNumberUtil.getCountryCodeForRegion(code);
        if (phoneCode == 0) {
            return null;
        }
        return new Country(code, String.valueOf(phoneCode), new Locale("", code).getDisplayCountry(Locale.ENGLISH));
    }

    public void hideNameCode(boolean hide) {
        hideNameCode = hide;
        updateText();
    }

    public void hidePhoneCode(boolean hide) {
        hidePhoneCode = hide;
        updateText();
    }

    public void showFullName(boolean show) {
        showFullName = show;
        updateText();
    }

    /** When on, the registered phone field shows an example mobile number of the selected country. */
    public void enableHint(boolean enable) {
        hintEnabled = enable;
        updateHint();
    }

    public void setDefaultCountryUsingNameCodeAndApply(String nameCode) {
        Country country = countryFor(nameCode);
        if (country != null) {
            defaultCountry = country;
            selectCountry(country);
        }
    }

    public String getDefaultCountryName() {
        return defaultCountry.getName();
    }

    public String getDefaultCountryCodeWithPlus() {
        return "+" + defaultCountry.getPhoneCode();
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + selectedCountry.getPhoneCode();
    }

    /** The registered field's number in E.164 form (e.g. +923001234567), judged by the selected country. */
    public String getFullNumberWithPlus() {
        String typed = phoneNumberTextView == null ? "" : phoneNumberTextView.getText().toString();
        Phonenumber.PhoneNumber number = parse(typed);
        if (number != null) {
            return phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        }
        return "+" + selectedCountry.getPhoneCode() + typed.replaceAll("[^0-9]", "");
    }

    public void registerPhoneNumberTextView(TextView textView) {
        phoneNumberTextView = textView;
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                reportValidity();
            }
        });
        updateHint();
    }

    public void setPhoneNumberInputValidityListener(PhoneNumberInputValidityListener listener) {
        phoneNumberInputValidityListener = listener;
    }

    public void setOnCountryChangeListener(OnCountryChangeListener listener) {
        onCountryChangeListener = listener;
    }

    private Phonenumber.PhoneNumber parse(String typed) {
        if (typed.trim().isEmpty()) {
            return null;
        }
        try {
            return phoneNumberUtil.parse(typed, selectedCountry.getNameCode());
        } catch (NumberParseException e) {
            return null;
        }
    }

    private void reportValidity() {
        if (phoneNumberTextView == null || phoneNumberInputValidityListener == null) {
            return;
        }
        Phonenumber.PhoneNumber number = parse(phoneNumberTextView.getText().toString());
        boolean valid = number != null
                && phoneNumberUtil.isValidNumberForRegion(number, selectedCountry.getNameCode());
        phoneNumberInputValidityListener.onFinish(this, valid);
    }

    private void selectCountry(Country country) {
        selectedCountry = country;
        updateText();
        updateHint();
        if (onCountryChangeListener != null) {
            onCountryChangeListener.onCountrySelected(country);
        }
        reportValidity();
    }

    private void updateHint() {
        if (!hintEnabled || phoneNumberTextView == null) {
            return;
        }
        Phonenumber.PhoneNumber example = phoneNumberUtil.getExampleNumberForType(
                selectedCountry.getNameCode(), PhoneNumberUtil.PhoneNumberType.MOBILE);
        if (example != null) {
            phoneNumberTextView.setHint(phoneNumberUtil.format(example, PhoneNumberUtil.PhoneNumberFormat.NATIONAL));
        }
    }

    private void updateText() {
        StringBuilder text = new StringBuilder(flag(selectedCountry.getNameCode()));
        if (showFullName) {
            text.append(' ').append(selectedCountry.getName());
        }
        if (!hideNameCode) {
            text.append(" (").append(selectedCountry.getNameCode()).append(')');
        }
        if (!hidePhoneCode) {
            text.append(" +").append(selectedCountry.getPhoneCode());
        }
        setText(text);
    }

    /** The flag emoji: the name code's two letters as regional indicator symbols. */
    private static String flag(String nameCode) {
        StringBuilder flag = new StringBuilder();
        for (int i = 0; i < nameCode.length(); i++) {
            flag.appendCodePoint(0x1F1E6 + nameCode.charAt(i) - 'A');
        }
        return flag.toString();
    }

    private void showCountryList() {
        final List<Country> countries = new ArrayList<>();
        for (String nameCode : phoneNumberUtil.getSupportedRegions()) {
            Country country = countryFor(nameCode);
            if (country != null) {
                countries.add(country);
            }
        }
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country a, Country b) {
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        String[] names = new String[countries.size()];
        for (int i = 0; i < names.length; i++) {
            Country country = countries.get(i);
            names[i] = flag(country.getNameCode()) + " " + country.getName() + " +" + country.getPhoneCode();
        }
        new AlertDialog.Builder(getContext())
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectCountry(countries.get(which));
                    }
                })
                .show();
    }
}

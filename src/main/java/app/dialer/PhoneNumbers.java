/*
 * Phone number helpers built on the shared PhoneNumberUtil: splitting off post-dial digits,
 * parsing with a region, finding a foreign region label, and producing a formatted number with a
 * cached location. lookupNumber parses through parseNumber and fills its location from the shared
 * cache, which CacheLoader loads on a miss.
 */
package app.dialer;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import app.jobs.CacheLoader;

import zendevex.zendevex.MyApp;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class PhoneNumbers {

    /**
     * Shared location cache used by lookupNumber, keyed by formatted number.
     */
    public static final SizeLimitedCache cache;

    static {
        cache = new SizeLimitedCache(0x40, 0x40L);
    }

    /**
     * Splits a dialled string into {number, post-dial part}; the post-dial part starts at the first
     * pause (',') or wait (';') and is null when there is none.
     */
    public static final String[] split(String number) {
        int index = 0;
        while (index < number.length() && number.charAt(index) != ',' && number.charAt(index) != ';') {
            index++;
        }
        if (index == number.length()) {
            return new String[] {number, null};
        }
        // Example: "123,45;6" gives {"123", ",45;6"}, with the separator kept at the start of the
        // second part.
        return new String[] {number.substring(0, index), number.substring(index)};
    }

    public static final String getRegionCode(Phonenumber.PhoneNumber phoneNumber) {
        PhoneNumberUtil phoneUtil = MyApp.getPhoneNumberUtil();
        Integer countryCode = phoneNumber.getCountryCode();
        List regions = phoneUtil.getRegionCodesForCountryCode(countryCode);
        if (regions == null) {
            regions = new ArrayList<>(0);
        }
        regions = Collections.unmodifiableList(regions);
        String region;
        // With several regions, the number must be valid for exactly one of them; zero matches or
        // two matches leave the region empty.
        if (regions.size() != 1) {
            Iterator it = regions.iterator();
            region = "";
            while (it.hasNext()) {
                String candidate = (String) it.next();
                if (phoneUtil.isValidNumberForRegion(phoneNumber, candidate)) {
                        // more than one matching region: no single answer
                        if (!Intrinsics.areEqual(region, "")) {
                            region = "";
                            break;
                        }
                        region = candidate;
                    }
                }
        } else if (!Intrinsics.areEqual(regions.get(0), "001")) {
            // A single region is used directly unless it is "001", which leaves the region empty.
            region = (String) regions.get(0);
        } else {
            region = "";
        }
        region = DialerUtils.toRegionLabel(region);
        // The label is returned only when it is non-empty and differs from homeRegionLabel;
        // otherwise the result is empty.
        if (region.length() > 0) {
            if (DialerUtils.homeRegionLabel == null) {
                DialerUtils.initCountryIso();
            }
            if (!DialerUtils.homeRegionLabel.equals(region)) {
                return region;
            }
        }
        return "";
    }

    public static final String[] lookupNumber(String phoneNumber) {
        String[] pair = new String[2];
        // Strings starting with # or * are not parsed and come back as {input, ""}, as do numbers
        // that fail to parse or are invalid.
        if (!phoneNumber.startsWith("#") && !phoneNumber.startsWith("*")) {
            String countryIso = DialerUtils.countryIso;
            if (countryIso == null) {
                countryIso = DialerUtils.initCountryIso();
            }
            if ("BY".equals(countryIso)) {
                countryIso = "RU";
            }
            Phonenumber.PhoneNumber parsedNumber = parseNumber(phoneNumber, countryIso);
            if (parsedNumber != null && MyApp.getPhoneNumberUtil().isValidNumber(parsedNumber)) {
                String formattedNumber = DialerUtils.formatNumber(parsedNumber, countryIso);
                pair[0] = formattedNumber;
                String location = "";
                // Location is looked up only when the flags setting is 1; otherwise it is null,
                // and a null cache result becomes "".
                if (AppSettings.getFlagsInCallLog() == 1) {
                    String cached = (String) cache.getOrLoad(formattedNumber, new CacheLoader(2, parsedNumber));
                    if (cached != null) {
                        location = cached;
                    }
                } else {
                    location = null;
                }
                pair[1] = location;
                return pair;
            }
        }
        pair[0] = phoneNumber;
        pair[1] = "";
        return pair;
    }

    public static final Phonenumber.PhoneNumber parseNumber(CharSequence number, String regionCode) {
        Phonenumber.PhoneNumber phoneNumber;
        // Any parse failure, such as a NumberParseException for text that is not a number, returns
        // null instead of throwing.
        try {
            PhoneNumberUtil phoneUtil = MyApp.getPhoneNumberUtil();
            phoneUtil.getClass();
            phoneNumber = new Phonenumber.PhoneNumber();
            phoneUtil.parseAndKeepRawInput(number, regionCode, phoneNumber);
        } catch (Exception e) {
            phoneNumber = null;
        }
        return phoneNumber;
    }
}

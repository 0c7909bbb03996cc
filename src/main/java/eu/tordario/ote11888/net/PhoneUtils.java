/*
 * Builds the pair a new contact needs: the number stripped to its digits and plus signs, and a
 * phone type chosen from it.
 */
package eu.tordario.ote11888.net;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Pair;

/**
 * Turns a directory phone number into what a new contact takes: the dialable number and its
 * contact phone type.
 */
public class PhoneUtils {

    public static Pair<String, Integer> parsePhoneNumber(String number) {
        return parsePhoneNumber(number, Phone.TYPE_HOME);
    }

    /**
     * Greek mobile numbers (69..., also with the 30 country code) are typed as mobiles; any other
     * number gets the default type.
     */
    public static Pair<String, Integer> parsePhoneNumber(String number, int defaultType) {
        // Everything but digits and '+' is dropped, so "+30 691-234-5678" becomes "+306912345678".
        // A null number becomes "" and gets the default type.
        String dialable = number == null ? "" : number.replaceAll("[^0-9+]", "");
        // The 30 prefix, optionally with + or 00, is removed only when exactly ten digits follow,
        // and the result is used for the type test alone. For example, "00302101234567" gives
        // "2101234567", which takes the default type, while "+306912345678" gives "6912345678",
        // typed as a mobile.
        String national = dialable.replaceFirst("^(\\+|00)?30(?=\\d{10}$)", "");
        int type = national.startsWith("69") ? Phone.TYPE_MOBILE : defaultType;
        return new Pair<String, Integer>(dialable, type);
    }
}

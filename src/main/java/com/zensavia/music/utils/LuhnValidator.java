package com.zensavia.music.utils;

/**
 * Card number checks for the credit card page: the Luhn checksum and the supported card types
 * (Visa and MasterCard), told apart by their number prefixes.
 */
public class LuhnValidator {

    /**
     * The values sent as "card-type".
     */
    public static final String TYPE_VISA = "VISA";
    public static final String TYPE_MASTERCARD = "MASTERCARD";

    /**
     * Luhn check: from the rightmost digit, every second digit is doubled (9 subtracted when the
     * result is over 9) and the sum must be a multiple of 10. Anything but digits fails, as does
     * an empty number.
     */
    public static boolean validate(String cardNumber) {
        if (cardNumber == null || cardNumber.length() == 0) {
            return false;
        }
        int sum = 0;
        boolean doubleDigit = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            char c = cardNumber.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
            int digit = c - '0';
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleDigit = !doubleDigit;
        }
        return sum % 10 == 0;
    }

    public static boolean isSupportedCard(String cardNumber) {
        return getType(cardNumber) != null;
    }

    /**
     * TYPE_VISA for numbers starting with 4; TYPE_MASTERCARD for 51-55 and 2221-2720; null for
     * any other number.
     */
    public static String getType(String cardNumber) {
        if (cardNumber == null || cardNumber.length() < 4) {
            return null;
        }
        for (int i = 0; i < 4; i++) {
            if (!Character.isDigit(cardNumber.charAt(i))) {
                return null;
            }
        }
        if (cardNumber.charAt(0) == '4') {
            return TYPE_VISA;
        }
        int prefix2 = Integer.parseInt(cardNumber.substring(0, 2));
        int prefix4 = Integer.parseInt(cardNumber.substring(0, 4));
        if ((prefix2 >= 51 && prefix2 <= 55) || (prefix4 >= 2221 && prefix4 <= 2720)) {
            return TYPE_MASTERCARD;
        }
        return null;
    }
}

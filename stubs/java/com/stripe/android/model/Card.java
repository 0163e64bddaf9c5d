// Stand-in for Stripe's Android SDK Card: checks the number (Luhn rule), expiry month and year (not past) and CVC.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {
    private final String number, cvc;
    private final Integer expMonth, expYear;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public boolean validateCard() {
        return validateNumber() && validateExpiryDate() && validateCVC();
    }

    /** 12 to 19 digits whose Luhn sum is a multiple of 10. */
    public boolean validateNumber() {
        // Any length from 12 to 19 passes here, while the real Card also checks the length its
        // brand expects.
        if (number == null || !number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit > 4 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpMonth() {
        return expMonth != null && expMonth >= 1 && expMonth <= 12;
    }

    /** A two-digit year is taken in the current century: 25 is 2025. */
    public boolean validateExpYear() {
        return expYear != null && fullYear() >= Calendar.getInstance().get(Calendar.YEAR);
    }

    /** The card stays valid until the end of its expiry month. */
    public boolean validateExpiryDate() {
        if (!validateExpMonth() || !validateExpYear()) return false;
        Calendar now = Calendar.getInstance();
        return fullYear() > now.get(Calendar.YEAR) || expMonth >= now.get(Calendar.MONTH) + 1;
    }

    /** 4 digits for American Express, 3 for the other brands. */
    public boolean validateCVC() {
        return cvc != null && cvc.matches(getBrand().equals("American Express") ? "\\d{4}" : "\\d{3}");
    }

    /** From the number's first digits: 4 Visa, 5 MasterCard, 34 or 37 American Express. */
    public String getBrand() {
        if (number == null) return "Unknown";
        // Only these three brands are told apart here, while the real Card also detects Discover,
        // JCB and Diners Club.
        if (number.startsWith("4")) return "Visa";
        if (number.startsWith("5")) return "MasterCard";
        if (number.startsWith("34") || number.startsWith("37")) return "American Express";
        return "Unknown";
    }

    public String getLast4() {
        return number != null && number.length() >= 4 ? number.substring(number.length() - 4) : number;
    }

    private int fullYear() {
        return expYear < 100 ? Calendar.getInstance().get(Calendar.YEAR) / 100 * 100 + expYear : expYear;
    }
}

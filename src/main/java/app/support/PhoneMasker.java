package app.support;

/** Hides the middle of a customer's phone number, e.g. 13812345678 → 138****5678. */
public final class PhoneMasker {
    private PhoneMasker() {
    }

    public static String mask(String phone) {
        String digits = phone.trim();
        // Too short to keep three digits in front and four at the end: shown as it is.
        if (digits.length() < 8) {
            return digits;
        }
        return digits.substring(0, 3) + "****" + digits.substring(digits.length() - 4);
    }
}

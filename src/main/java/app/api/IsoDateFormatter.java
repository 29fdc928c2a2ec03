/*
 * Turns an ISO-8601-style timestamp into local "yyyy-MM-dd HH:mm" text. The trimmed input is
 * matched against ISO_PATTERN. On a match the fields are read as UTC and shifted by any explicit
 * offset to give epoch milliseconds, then re-rendered in the default time zone. Input that does
 * not match falls back to plain text truncation.
 */
package app.api;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public abstract class IsoDateFormatter {
    /**
     * Groups 1–3 hold the date, 4–5 the hour and minute, 6 the optional seconds and 7 an optional
     * fraction that is not used. Groups 8–10 hold the offset sign, hours and minutes. A trailing Z
     * or no zone leaves group 8 empty, so such times are read as UTC.
     */
    public static final Regex ISO_PATTERN =
            new Regex("^(\\d{4})-(\\d{2})-(\\d{2})[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:\\.(\\d{1,9}))?)?(?:Z|([+-])(\\d{2}):?(\\d{2}))?$");

    public static String formatIsoDate(String iso) {
        Long epochMillis;
        Intrinsics.checkNotNullParameter(iso, "iso");
        String clean = StringsKt.trim(iso).toString();
        Matcher matcher = ISO_PATTERN.toPattern().matcher(clean);
        MatchResult m;
        if (!matcher.matches()) {
            m = null;
        } else {
            m = ISO_PATTERN.matchEntire(clean);
        }
        if (m != null) {
            List groups = m.getGroupValues();
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() resets every field, so nothing from the current time set by getInstance
            // leaks into the result.
            cal.clear();
            int year = Integer.parseInt((String) groups.get(1));
            int month = Integer.parseInt((String) groups.get(2)) - 1;
            int day = Integer.parseInt((String) groups.get(3));
            int hour = Integer.parseInt((String) groups.get(4));
            int minute = Integer.parseInt((String) groups.get(5));
            CharSequence secStr = (CharSequence) groups.get(6);
            // Kotlin groupValues gives an empty string for an unmatched group, so absent seconds
            // become 0.
            if (StringsKt.isBlank(secStr)) secStr = "0";
            int second = Integer.parseInt((String) secStr);
            cal.set(year, month, day, hour, minute, second);
            cal.set(Calendar.MILLISECOND, 0);
            long epoch = cal.getTimeInMillis();
            if (((CharSequence) groups.get(8)).length() > 0) {
                int sign = Intrinsics.areEqual(groups.get(8), "-") ? -1 : 1;
                int offsetHours = Integer.parseInt((String) groups.get(9));
                int offsetMinutes = Integer.parseInt((String) groups.get(10));
                int totalMinutes = offsetHours * 60 + offsetMinutes;
                // Subtracting the offset converts wall time to UTC; for example 10:00+08:00 gives
                // 480 minutes and lands at 02:00 UTC.
                epoch -= (long) sign * (long) totalMinutes * 60000L;
            }
            epochMillis = epoch;
        } else {
            epochMillis = null;
        }
        if (epochMillis != null) {
            long epoch = epochMillis;
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(epoch);
            return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d",
                    c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        // Not a recognised timestamp: fall back to the first 16 characters with 'T' replaced.
        String normalized = StringsKt.take(StringsKt.replace(iso, 'T', ' ', false), 16);
        // Empty or whitespace-only input gives a blank result here, so the original string is
        // returned unchanged.
        if (StringsKt.isBlank(normalized)) {
            return iso;
        } else {
            return normalized;
        }
    }
}

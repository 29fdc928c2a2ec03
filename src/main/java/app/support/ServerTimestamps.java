package app.support;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

/** The server's timestamps (ISO-8601, e.g. 2026-03-05T08:30:00Z) shown in the phone's time zone. */
public final class ServerTimestamps {
    private ServerTimestamps() {
    }

    /** Milliseconds since the epoch of a server timestamp, or null when it can't be read. */
    public static Long parse(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String text = value.trim();
        try {
            return OffsetDateTime.parse(text).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored) {
            // no offset: a local time, with 'T' or a space between date and time
        }
        try {
            return LocalDateTime.parse(text.replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored) {
            return null;
        }
    }

    /**
     * The timestamp written with pattern (e.g. "M/d HH:mm"). Null or blank gives "", and a value
     * that isn't a timestamp is returned as it is.
     */
    public static String format(String value, String pattern) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        Long millis = parse(value);
        if (millis == null) {
            return value;
        }
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()));
    }
}

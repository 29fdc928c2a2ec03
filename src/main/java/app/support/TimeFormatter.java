package app.support;

import android.text.format.DateUtils;

/** A notice's time as people say it ("5 分钟前", "昨天"), relative to now. */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    /** An unreadable or missing timestamp is shown as it is (or empty). */
    public static CharSequence format(String createdAt) {
        Long millis = ServerTimestamps.parse(createdAt);
        if (millis == null) {
            return createdAt == null ? "" : createdAt;
        }
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}

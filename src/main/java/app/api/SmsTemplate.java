/*
 * Immutable SMS template record with an approval flag and a status label, plus a helper that
 * builds the title to show for it.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SmsTemplate {
    public final String id;
    public final String title;
    public final String content;
    public final boolean approved;
    public final String statusLabel;

    /**
     * The parameter order differs from the field order: statusLabel comes before approved.
     */
    public SmsTemplate(String id, String title, String content, String statusLabel, boolean approved) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.approved = approved;
        this.statusLabel = statusLabel;
    }

    /**
     * Uses the fixed "短信模板" title when the stored one is blank, and appends the status label in
     * full-width parentheses only for unapproved templates. For example, title "Promo" with
     * approved false and label "pending" gives "Promo（pending）", while approved true gives
     * "Promo".
     */
    public final String displayTitle() {
        String t = StringsKt.isBlank(title) ? "短信模板" : title;
        return approved ? t : t + "（" + statusLabel + "）";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SmsTemplate)) return false;
        SmsTemplate that = (SmsTemplate) other;
        if (!Intrinsics.areEqual(this.id, that.id)) return false;
        if (!Intrinsics.areEqual(this.title, that.title)) return false;
        if (!Intrinsics.areEqual(this.content, that.content)) return false;
        if (this.approved != that.approved) return false;
        if (!Intrinsics.areEqual(this.statusLabel, that.statusLabel)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // These fields are dereferenced here although equals compares them null-safely, so hashing
        // needs id, title, content and statusLabel non-null.
        int result = id.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + content.hashCode();
        result = 31 * result + Boolean.hashCode(approved);
        result = 31 * result + statusLabel.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SmsTemplate(id=" + id + ", title=" + title + ", content=" + content + ", approved=" + approved + ", statusLabel=" + statusLabel + ")";
    }
}

/*
 * Holds a tag's label together with background and foreground int values as an immutable value
 * type. Equality, hash and text form all use all three fields.
 */
package app.ui;

import app.support.HashUtils;

public final class NoticeTagStyle
{
    public final String label;
    public final int background;
    public final int foreground;
    
    public NoticeTagStyle(final int background, final int foreground, final String label) {
        this.label = label;
        this.background = background;
        this.foreground = foreground;
    }
    
    @Override
    public final boolean equals(final Object other) {
        boolean equal = true;
        if (this != other) {
            if (other instanceof NoticeTagStyle) {
                final NoticeTagStyle noticeTagStyle = (NoticeTagStyle)other;
                // label is dereferenced here and in hashCode, so both methods expect a non-null
                // label.
                if (this.label.equals(noticeTagStyle.label) && this.background == noticeTagStyle.background && this.foreground == noticeTagStyle.foreground) {
                    return equal;
                }
            }
            equal = false;
        }
        return equal;
    }
    
    @Override
    public final int hashCode() {
        // The label hash times 31 and the background are combined through HashUtils.mixInt, and
        // the foreground hash is added. Only the fields compared in equals feed the hash, so equal
        // styles hash alike.
        return Integer.hashCode(this.foreground) + HashUtils.mixInt(this.background, this.label.hashCode() * 31, 31);
    }
    
    @Override
    public final String toString() {
        return "NoticeTagStyle(label=" + this.label + ", background=" + this.background + ", foreground=" + this.foreground + ")";
    }
}

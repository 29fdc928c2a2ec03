/*
 * Paints a TextView as a notice-tag badge: bind hides it for a null or blank tag; otherwise
 * styleOf maps the trimmed tag to a fill and a text colour, and bind draws a rounded
 * GradientDrawable with them and shows the tag as text.
 */
package app.support;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.garletra.khb.R;

import app.ui.NoticeTagStyle;

/** A notice's tag ("系统", "活动", ...) as a small coloured badge; no tag hides the badge. */
public final class TagBinder {
    private TagBinder() {
    }

    private static NoticeTagStyle styleOf(TextView view, String tag) {
        int background;
        int foreground;
        // Only the exact texts 系统 and 活动 get their own colours; every other tag uses the neutral
        // pair.
        if ("系统".equals(tag)) {
            background = R.color.brand_container;
            foreground = R.color.on_brand_container;
        } else if ("活动".equals(tag)) {
            background = R.color.warning_container;
            foreground = R.color.warning;
        } else {
            background = R.color.surface_variant;
            foreground = R.color.text_secondary;
        }
        return new NoticeTagStyle(view.getContext().getColor(background), view.getContext().getColor(foreground), tag);
    }

    public static void bind(TextView view, String tag) {
        if (tag == null || tag.trim().isEmpty()) {
            view.setVisibility(View.GONE);
            return;
        }
        NoticeTagStyle style = styleOf(view, tag.trim());
        GradientDrawable badge = new GradientDrawable();
        badge.setColor(style.background);
        // This is 4 dp in pixels, so at density 2.0 the radius is 8 px.
        badge.setCornerRadius(4 * view.getResources().getDisplayMetrics().density);
        view.setBackground(badge);
        view.setTextColor(style.foreground);
        view.setText(style.label);
        view.setVisibility(View.VISIBLE);
    }
}

/*
 * Clickable text span that opens its URL through a view intent in whatever app handles it, and
 * draws the text underlined on top of the default link styling.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;

public final class UrlClickSpan extends ClickableSpan {
    public final String url;

    public UrlClickSpan(final String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
    }

    @Override
    public final void onClick(final View view) {
        Intrinsics.checkNotNullParameter(view, "widget");
        Object parsed;
        try {
            // A parse exception is wrapped as a Result failure; the next step maps it to null,
            // which ends the click.
            parsed = Uri.parse(this.url);
        } catch (Throwable e) {
            parsed = new Result.Failure(e);
        }
        final Uri uri = (Uri)(parsed instanceof Result.Failure ? null : parsed);
        if (uri == null) {
            return;
        }
        // If no app can view the URI, the click is ignored like a parse failure.
        try {
            view.getContext().startActivity(new Intent("android.intent.action.VIEW", uri));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        Intrinsics.checkNotNullParameter(ds, "ds");
        super.updateDrawState(ds);
        // Set after super so that it overrides whatever the base styling applied.
        ds.setUnderlineText(true);
    }
}

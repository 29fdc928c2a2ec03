/*
 * Extracts an identity number and a name from recognized text. Each line is stripped of all
 * whitespace and empty lines are dropped; the number is searched in the lines joined together,
 * while the name is searched line by line first and in the joined text only as a fallback. A
 * failure clears both fields rather than keeping values from an earlier capture.
 */
package app.ui;

import android.graphics.Bitmap;

import com.garletra.khb.IdentityActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.mlkit.vision.text.Text;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Receives the recognition result through invoke or a failure through onFailure. Both paths
 * store realName and idNumber, show them, then watermark the bitmap.
 */
public final class IdentityOcrCallback implements Function1, OnFailureListener {
    public final IdentityActivity activity;
    public final Bitmap bitmap;

    public IdentityOcrCallback(final IdentityActivity activity, final Bitmap bitmap) {
        this.activity = activity;
        this.bitmap = bitmap;
    }

    @Override
    public final void onFailure(final Exception ex) {
        // Empty strings rather than null, matching what a successful pass stores when nothing is
        // found.
        this.activity.realName = "";
        this.activity.idNumber = "";
        this.activity.showIdentityInfo();
        this.activity.showToast("\u8bc6\u522b\u5931\u8d25\uff0c\u8bf7\u91cd\u65b0\u62cd\u6444");
        this.activity.applyWatermark(this.bitmap);
    }

    @Override
    public Object invoke(final Object o) {
        final Text result = (Text)o;
        final String text = result.getText();
        Intrinsics.checkNotNullExpressionValue(text, "getText(...)");
        final Iterable<String> lines = StringsKt.lines(text);
        final ArrayList<String> list = new ArrayList<String>(CollectionsKt.collectionSizeOrDefault(lines, 10));
        for (final String s : lines) {
            final Pattern whitespace = Pattern.compile("\\s");
            Intrinsics.checkNotNullExpressionValue(whitespace, "compile(...)");
            Intrinsics.checkNotNullParameter(s, "input");
            // \s also removes spaces inside a line, so characters split by spaces are rejoined:
            // "12 34" becomes "1234".
            final String compact = whitespace.matcher(s).replaceAll("");
            Intrinsics.checkNotNullExpressionValue(compact, "replaceAll(...)");
            list.add(compact);
        }
        final ArrayList<String> nonEmptyLines = new ArrayList<String>();
        for (final String line : list) {
            if (line.length() > 0) {
                nonEmptyLines.add(line);
            }
        }
        // Joins with no separator and no limit, so a number broken across lines, such as
        // "123456789" and "01234567x", becomes the single run "12345678901234567x".
        final String joined = CollectionsKt.joinToString(nonEmptyLines, "", "", "", -1, "...", null);
        // Takes the leftmost 17 digits followed by a digit or X; uppercasing turns the example
        // above into "12345678901234567X". In a longer run of digits, the first 18 characters
        // match.
        final MatchResult idMatch = new Regex("\\d{17}[\\dXx]").find(joined, 0);
        String idNumber;
        if (idMatch != null) {
            final String group = idMatch.getValue();
            Intrinsics.checkNotNullExpressionValue(group, "group(...)");
            idNumber = group.toUpperCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(idNumber, "toUpperCase(...)");
        }
        else {
            idNumber = null;
        }
        if (idNumber == null) {
            idNumber = "";
        }
        // A fixed label, an optional ASCII or full-width colon, then the shortest run of 2 to 15
        // CJK ideographs or middle dots that is followed by one of several fixed words or by the
        // end of input; group 1 is that run.
        final Regex nameRegex = new Regex("\u59d3\u540d[:\uff1a]?([\\u4e00-\\u9fa5\u00b7]{2,15}?)(?=\u6027\u522b|\u6c11\u65cf|\u51fa\u751f|\u4f4f\u5740|\u516c\u6c11|\u8eab\u4efd|$)");
        // Looks for the name line by line first, then in the joined text
        String lineName = null;
        // On a single line, $ matches at the line's end, so a name that stands alone after its
        // label is found; the first line with a non-empty group wins.
        for (final String line : nonEmptyLines) {
            final MatchResult nameMatch = nameRegex.find(line, 0);
            if (nameMatch != null) {
                final String candidate = CollectionsKt.getOrNull(nameMatch.getGroupValues(), 1);
                if (candidate != null && candidate.length() > 0) {
                    lineName = candidate;
                    break;
                }
            }
        }
        String name;
        if (lineName == null) {
            // Fallback on the joined text, where a lookahead word from a following line can end
            // the name.
            final MatchResult joinedMatch = nameRegex.find(joined, 0);
            String joinedName = null;
            if (joinedMatch != null) {
                joinedName = CollectionsKt.getOrNull(joinedMatch.getGroupValues(), 1);
            }
            name = joinedName != null ? joinedName : "";
        }
        else {
            name = lineName;
        }
        final IdentityActivity activity = this.activity;
        activity.realName = name;
        activity.idNumber = idNumber;
        activity.showIdentityInfo();
        // Blank values are still stored and the watermark is still applied; the toast only asks
        // for a retake.
        if (StringsKt.isBlank(activity.realName) || StringsKt.isBlank(activity.idNumber)) {
            activity.showToast("\u6ca1\u6709\u8bc6\u522b\u51fa\u5b8c\u6574\u4fe1\u606f\uff0c\u8bf7\u91cd\u65b0\u62cd\u6444");
        }
        activity.applyWatermark(this.bitmap);
        return Unit.INSTANCE;
    }
}

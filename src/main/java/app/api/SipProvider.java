/*
 * Holds one SIP provider's connection fields (server, transport, usernames, password, caller
 * number) and a dial plan, and rewrites numbers through that plan. applyDialPlan trims the number,
 * splits the plan into rules, turns each rule's pattern into an anchored regular expression, and
 * returns the number with the prefix of the first matching rule. equals compares the nine fields
 * null-safely, while hashCode and toString read them directly.
 */
package app.api;

import java.util.List;
import java.util.regex.Pattern;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Regex;
import kotlin.text.StringsKt;
import app.result.Failure;

public final class SipProvider {
    public final String id;
    public final String displayName;
    public final String server;
    public final String transport;
    public final String username;
    public final String authUsername;
    public final String password;
    public final String dialPlan;
    public final String callerNumber;

    public SipProvider(String id, String displayName, String server, String transport, String username,
            String authUsername, String password, String dialPlan, String callerNumber) {
        this.id = id;
        this.displayName = displayName;
        this.server = server;
        this.transport = transport;
        this.username = username;
        this.authUsername = authUsername;
        this.password = password;
        this.dialPlan = dialPlan;
        this.callerNumber = callerNumber;
    }

    /**
     * 拨打号码转换逻辑：
     * - dial_plan 可用 { } 包裹，由多条规则组成，用 | 分隔；
     * - 每条规则格式：&lt;=prefix&gt;pattern，前缀部分可省略；
     * - pattern 中的 X/x 代表 0-9，紧跟 + 表示可重复 1-n 次，[...] 原样作为字符集，其他字符按字面匹配；
     * - 第一条匹配的规则把前缀拼接到号码前，均不匹配时返回原号码。
     */
    public final String applyDialPlan(String number) {
        // Whitespace is stripped even when no plan applies, so callers always get the trimmed
        // number back; a blank number or a blank plan ends processing here.
        String clean = StringsKt.trim(number).toString();
        if (StringsKt.isBlank(dialPlan) || StringsKt.isBlank(clean)) return clean;
        String plan = StringsKt.trim(dialPlan).toString();
        // The braces are removed independently, so "{a|b" and "a|b}" both work, and a plan without
        // braces is used as is.
        String body = StringsKt.removePrefix(plan, "{");
        if (body.endsWith("}")) body = body.substring(0, body.length() - 1);
        char sep = '|';
        // The split is purely textual, so a "|" inside a [...] class also separates rules.
        List<String> rules = StringsKt.split(body, new String[]{String.valueOf(sep)}, false, 0);
        ruleLoop:
        for (String rule : rules) {
            String r = StringsKt.trim(rule).toString();
            // Empty rules, for example from "a||b" or a trailing "|", are skipped.
            if (r.length() == 0) continue;
            String prefix = "";
            String pattern = r;
            // Only rules that start with "<=" have a prefix; "<=0>" gives the prefix "0". A "<="
            // with no ">" skips the rule, while a ">" without "<=" is treated as pattern text.
            if (StringsKt.startsWith(r, "<=", false)) {
                int gt = StringsKt.indexOf(r, '>', 0, false);
                if (gt < 0) continue;
                prefix = r.substring(2, gt);
                pattern = r.substring(gt + 1);
            }
            StringBuilder regexBuilder = new StringBuilder();
            regexBuilder.append("^");
            int i = 0;
            while (i < pattern.length()) {
                char ch = pattern.charAt(i);
                if (ch == 'X' || ch == 'x') {
                    // An X followed by + means one or more digits; a + anywhere else is quoted
                    // below and must appear literally in the number.
                    boolean repeat = i + 1 < pattern.length() && pattern.charAt(i + 1) == '+';
                    regexBuilder.append(repeat ? "[0-9]+" : "[0-9]");
                    i += repeat ? 2 : 1;
                    continue;
                }
                // The bracketed text is copied into the regex unescaped, so its contents follow
                // Java character-class syntax.
                if (ch == '[') {
                    int end = StringsKt.indexOf(pattern, ']', i, false);
                    // an unclosed character class makes the whole rule unusable
                    if (end < 0) continue ruleLoop;
                    String block = pattern.substring(i, end + 1);
                    regexBuilder.append(block);
                    i = end + 1;
                    continue;
                }
                // Every other character, regex metacharacters such as "." or "*" included, is
                // quoted so that it matches only itself.
                String escaped = Pattern.quote(String.valueOf(ch));
                regexBuilder.append(escaped);
                i++;
            }
            regexBuilder.append("$");
            String regex = regexBuilder.toString();
            Object result;
            // A copied class can still fail to compile, for example "[z-a]"; the error is caught,
            // and that rule is skipped instead of aborting the whole plan.
            try {
                result = new Regex(regex);
            } catch (Throwable e) {
                result = new Failure(e);
            }
            if (result instanceof Failure) {
                result = null;
            }
            Regex compiled = (Regex) result;
            // matches() needs the whole trimmed number to fit, so "1XXXXXXXXXX" accepts 11-digit
            // numbers that start with 1 and rejects 10- or 12-digit ones.
            if (compiled == null || !compiled.toPattern().matcher(clean).matches()) continue;
            // Worked example with the plan "{<=0>1XXXXXXXXXX|<=9>X+}": "13800138000" matches the
            // first rule and becomes "013800138000"; "800" fails that rule, matches X+ and becomes
            // "9800"; "+86800" matches neither and comes back unchanged.
            return prefix + clean;
        }
        return clean;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SipProvider)) return false;
        SipProvider that = (SipProvider) other;
        if (!Intrinsics.areEqual(this.id, that.id)) return false;
        if (!Intrinsics.areEqual(this.displayName, that.displayName)) return false;
        if (!Intrinsics.areEqual(this.server, that.server)) return false;
        if (!Intrinsics.areEqual(this.transport, that.transport)) return false;
        if (!Intrinsics.areEqual(this.username, that.username)) return false;
        if (!Intrinsics.areEqual(this.authUsername, that.authUsername)) return false;
        if (!Intrinsics.areEqual(this.password, that.password)) return false;
        if (!Intrinsics.areEqual(this.dialPlan, that.dialPlan)) return false;
        if (!Intrinsics.areEqual(this.callerNumber, that.callerNumber)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // equals accepts null fields through a null-safe comparison, yet this method dereferences
        // all nine, so hashing needs every field non-null.
        int result = id.hashCode();
        result = 31 * result + displayName.hashCode();
        result = 31 * result + server.hashCode();
        result = 31 * result + transport.hashCode();
        result = 31 * result + username.hashCode();
        result = 31 * result + authUsername.hashCode();
        result = 31 * result + password.hashCode();
        result = 31 * result + dialPlan.hashCode();
        result = 31 * result + callerNumber.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "SipProvider(id=" + id + ", displayName=" + displayName + ", server=" + server + ", transport=" + transport + ", username=" + username + ", authUsername=" + authUsername + ", password=" + password + ", dialPlan=" + dialPlan + ", callerNumber=" + callerNumber + ")";
    }
}

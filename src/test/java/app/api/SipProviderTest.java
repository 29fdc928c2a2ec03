/*
 * Checks how a line's dial plan rewrites a number. Rules separated by | are tried in order, and
 * the first whose pattern matches the whole trimmed number puts the digits after <= in front of
 * it. A number that no rule matches comes back unchanged.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The dial plan every outgoing call goes through (SipProvider.applyDialPlan). */
public class SipProviderTest {

    private static SipProvider withPlan(String dialPlan) {
        return new SipProvider("1", "line", "sip.example", "UDP", "agent", "agent", "pw", dialPlan, "100");
    }

    @Test
    public void firstMatchingRuleAddsItsPrefix() {
        SipProvider line = withPlan("{<=9>1X+|<=0>X+}");
        assertEquals("913800138000", line.applyDialPlan(" 13800138000 "));
        assertEquals("0456", line.applyDialPlan("456"));
    }

    @Test
    public void wholeNumberMustMatchAndLiteralsMatchThemselves() {
        SipProvider line = withPlan("<=8>1XX|<=7>*X.X|<=6>[23]X+");
        assertEquals("1234", line.applyDialPlan("1234"));
        assertEquals("7*1.2", line.applyDialPlan("*1.2"));
        // Neither *X.X (the dot is literal) nor 1XX (exactly three digits) fits *192, so the
        // number is kept as it is.
        assertEquals("*192", line.applyDialPlan("*192"));
        assertEquals("6301", line.applyDialPlan("301"));
    }

    @Test
    public void brokenRulesAreSkippedAndBlankPlanKeepsNumber() {
        assertEquals("5123", withPlan("[0-9X+|<=2 1X+|<=4>[z-a]X+|<=5>X+").applyDialPlan("123"));
        assertEquals("123", withPlan("  ").applyDialPlan(" 123"));
    }
}

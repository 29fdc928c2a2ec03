/*
 * Converts one input object to a result picked by the integer kind fixed at construction, so one
 * class can act as several single-argument functions. The default branch tests a text line against
 * the prefixes in ClientErrorLog.traceNoiseMarkers. Kinds 1 and 8 render a byte as two lowercase
 * hex digits. Kinds 2 to 7 read fields from a JSONObject and build a CustomerHistory,
 * TaskRateComparison, leaderboard entry or AgentNotice. Each branch casts its argument to the type
 * it expects, so a mismatched kind and input fails with a ClassCastException, and every exception
 * leaves through sneakyThrow unchanged.
 */
package app.api;

import com.garletra.khb.business.ClientErrorLog;

import app.result.Failure;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Maps one value to another; {@link #kind} selects whether a log line is matched against the
 * noise markers, a byte is formatted as hex or a JSON item is parsed into a model.
 */
public final class ModelMapper implements Function1 {
    /**
     * Values 1 to 8 each pick their own branch in invoke, while 0 and every other value fall to
     * the default line-matching branch.
     */
    public final int kind;

    public ModelMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // Declared before the switch as the fallback note for kind 2, so a history whose JSON has
        // no usable note is built with this initial value rather than null.
        String noteText = "";
        try {
            switch (this.kind) {
                default:
                    String line = (String) obj;
                    Intrinsics.checkNotNullParameter(line, "line");
                    List markers = ClientErrorLog.traceNoiseMarkers;
                    // Prefix match, case-sensitive because ignoreCase is false; the first marker
                    // the line starts with returns true, and an empty marker list yields false.
                    for (Object marker : markers) {
                        if (StringsKt.startsWith(line, (String) marker, false)) {
                            return true;
                        }
                    }
                    return false;
                case 1:
                    byte b = ((Byte) obj).byteValue();
                    // Formatting a Byte with %02x treats negatives as unsigned and pads to two
                    // digits, so 10 gives 0a and -1 gives ff.
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                case 2:
                    JSONObject history = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(history, "h");
                    // getString throws a JSONException when the key is absent, so taskName,
                    // followedUpAt, agentName and, further down, connected are required, while the
                    // other fields fall back to defaults.
                    String taskName = history.getString("taskName");
                    Intrinsics.checkNotNullExpressionValue(taskName, "getString(...)");
                    String followedUpAt = history.getString("followedUpAt");
                    Intrinsics.checkNotNullExpressionValue(followedUpAt, "getString(...)");
                    String agentName = history.getString("agentName");
                    Intrinsics.checkNotNullExpressionValue(agentName, "getString(...)");
                    String genderText = ApiClient.optText(history, "gender");
                    Object genderConstant = null;
                    // An absent gender, or text that is not exactly a Gender constant name, ends
                    // up as Gender.UNKNOWN: valueOf throws on an unknown name, the throw is
                    // wrapped in a Failure, and a Failure becomes null before the fallback.
                    if (genderText != null) {
                        Object constant;
                        try {
                            constant = Gender.valueOf(genderText);
                        } catch (Throwable error) {
                            constant = new Failure(error);
                        }
                        genderConstant = constant instanceof Failure ? null : constant;
                    }
                    Gender parsedGender = (Gender) genderConstant;
                    if (parsedGender == null) {
                        parsedGender = Gender.UNKNOWN;
                    }
                    Gender gender = parsedGender;
                    String intentionText = ApiClient.optText(history, "intention");
                    Object enumConstant = null;
                    // Same pattern as gender, but a missing or unrecognised intention defaults to
                    // IntentLevel.MEDIUM; valueOf needs the exact constant name, so a case
                    // difference also falls back.
                    if (intentionText != null) {
                        Object levelConstant;
                        try {
                            levelConstant = IntentLevel.valueOf(intentionText);
                        } catch (Throwable levelError) {
                            levelConstant = new Failure(levelError);
                        }
                        enumConstant = levelConstant instanceof Failure ? null : levelConstant;
                    }
                    IntentLevel parsedLevel = (IntentLevel) enumConstant;
                    if (parsedLevel == null) {
                        parsedLevel = IntentLevel.MEDIUM;
                    }
                    IntentLevel intentLevel = parsedLevel;
                    String note = ApiClient.optText(history, "note");
                    if (note != null) {
                        noteText = note;
                    }
                    boolean connected = history.getBoolean("connected");
                    // optLong yields 0 when the key is missing or not numeric, so an unknown
                    // duration reads as zero seconds.
                    long callDurationSeconds = history.optLong("callDurationSeconds");
                    return new CustomerHistory(taskName, followedUpAt, agentName, gender, intentLevel, noteText, connected, callDurationSeconds);
                case 3:
                    JSONObject item = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(item, "item");
                    String taskId = item.optString("taskId");
                    Intrinsics.checkNotNullExpressionValue(taskId, "optString(...)");
                    String rateTaskName = item.optString("taskName");
                    Intrinsics.checkNotNullExpressionValue(rateTaskName, "optString(...)");
                    // Missing base rates come through optDouble as NaN and a missing computedAt as
                    // optString's default; the two has(...) flags record only whether the
                    // yesterday and today connect-rate keys exist at all.
                    return new TaskRateComparison(taskId, rateTaskName, item.optDouble("intentionRate"), item.optDouble("connectRate"), item.optDouble("averageIntentionRate"), item.optDouble("averageConnectRate"), item.optString("computedAt"), ApiClient.optDoubleOrNull(item, "yesterdayIntentionRate"), ApiClient.optDoubleOrNull(item, "yesterdayConnectRate"), item.has("yesterdayConnectRate"), ApiClient.optDoubleOrNull(item, "todayIntentionRate"), ApiClient.optDoubleOrNull(item, "todayConnectRate"), ApiClient.optDoubleOrNull(item, "todayOthersIntentionRate"), ApiClient.optDoubleOrNull(item, "todayOthersConnectRate"), ApiClient.optDoubleOrNull(item, "yesterdayDayIntentionRate"), ApiClient.optDoubleOrNull(item, "yesterdayDayConnectRate"), ApiClient.optDoubleOrNull(item, "yesterdayOthersIntentionRate"), ApiClient.optDoubleOrNull(item, "yesterdayOthersConnectRate"), item.has("todayConnectRate"));
                case 4:
                    JSONObject callItem = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(callItem, "item");
                    int callRank = callItem.optInt("rank");
                    String callName = callItem.optString("name");
                    Intrinsics.checkNotNullExpressionValue(callName, "optString(...)");
                    // Every field here uses an opt getter, so a missing rank or count becomes 0
                    // and a missing mine flag false; nothing in this branch throws for absent
                    // keys.
                    return new LeaderboardCall(callRank, callName, callItem.optBoolean("mine"), callItem.optInt("count"));
                case 5:
                    JSONObject intentionItem = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(intentionItem, "item");
                    int intentionRank = intentionItem.optInt("rank");
                    String intentionName = intentionItem.optString("name");
                    Intrinsics.checkNotNullExpressionValue(intentionName, "optString(...)");
                    return new LeaderboardIntention(intentionRank, intentionName, intentionItem.optBoolean("mine"), intentionItem.optDouble("rate"), intentionItem.optInt("intentions"), intentionItem.optInt("connected"));
                case 6:
                    JSONObject incomeItem = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(incomeItem, "item");
                    int incomeRank = incomeItem.optInt("rank");
                    String incomeName = incomeItem.optString("name");
                    Intrinsics.checkNotNullExpressionValue(incomeName, "optString(...)");
                    boolean incomeMine = incomeItem.optBoolean("mine");
                    Long cents = ApiClient.optLong(incomeItem, "cents");
                    // A null from ApiClient.optLong becomes 0, so an income entry without cents
                    // still builds instead of failing.
                    return new LeaderboardIncome(incomeRank, incomeName, incomeMine, cents != null ? cents.longValue() : 0L);
                case 7:
                    JSONObject noticeItem = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(noticeItem, "item");
                    // Only id is required in this branch; getString throws when it is missing,
                    // while title, body and createdAt fall back through optString.
                    String id = noticeItem.getString("id");
                    Intrinsics.checkNotNullExpressionValue(id, "getString(...)");
                    String title = noticeItem.optString("title");
                    Intrinsics.checkNotNullExpressionValue(title, "optString(...)");
                    String body = noticeItem.optString("body");
                    Intrinsics.checkNotNullExpressionValue(body, "optString(...)");
                    String createdAt = noticeItem.optString("createdAt");
                    Intrinsics.checkNotNullExpressionValue(createdAt, "optString(...)");
                    boolean read = noticeItem.optBoolean("read");
                    String senderText = noticeItem.optString("senderName");
                    Intrinsics.checkNotNullExpressionValue(senderText, "optString(...)");
                    // Sender and tag are trimmed and set to null when nothing remains, so a value
                    // of only spaces and an absent key both produce null.
                    String sender = StringsKt.trim(senderText).toString();
                    if (sender.length() <= 0) {
                        sender = null;
                    }
                    String tagText = noticeItem.optString("tag");
                    Intrinsics.checkNotNullExpressionValue(tagText, "optString(...)");
                    String tag = StringsKt.trim(tagText).toString();
                    if (tag.length() <= 0) {
                        tag = null;
                    }
                    return new AgentNotice(id, title, body, createdAt, read, sender, tag);
                case 8:
                    byte b2 = ((Byte) obj).byteValue();
                    // Same conversion as kind 1; a byte of 127 gives 7f.
                    return String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b2)}, 1));
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only lets the compiler see that this
            // path ends, while the original exception, checked or not, reaches the caller.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

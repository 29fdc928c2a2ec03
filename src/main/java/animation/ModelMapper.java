package animation;

import com.garletra.khb.business.ClientErrorLog;

import app.api.AgentNotice;
import app.api.ApiClient;
import app.api.CustomerHistory;
import app.api.Gender;
import app.api.IntentLevel;
import app.api.LeaderboardCall;
import app.api.LeaderboardIncome;
import app.api.LeaderboardIntention;
import app.api.TaskRateComparison;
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
    public final int kind;

    public ModelMapper(int kind) {
        this.kind = kind;
    }

    /**
     * The input type must match the kind, or a ClassCastException is thrown. Any kind outside 1 to
     * 8, including 0, takes the line-matching branch.
     */
    @Override
    public final Object invoke(Object obj) {
        // The empty default is used only by kind 2, as the note when the item has none.
        String str = "";
        try {
            switch (this.kind) {
                default:
                    String line = (String) obj;
                    Intrinsics.checkNotNullParameter(line, "line");
                    List markers = ClientErrorLog.traceNoiseMarkers;
                    // Returns true at the first marker that matches. An empty marker list gives
                    // false.
                    for (Object marker : markers) {
                        if (StringsKt.startsWith(line, (String) marker, false)) {
                            return true;
                        }
                    }
                    return false;
                case 1:
                    byte b = ((Byte) obj).byteValue();
                    // A negative byte prints as its unsigned value in two lowercase digits, so 10
                    // gives "0a" and -1 gives "ff".
                    Object format = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
                    return format;
                case 2:
                    JSONObject history = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(history, "h");
                    // These three keys and "connected" are read with get, so a missing key throws
                    // and no history is built.
                    String string = history.getString("taskName");
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    String string2 = history.getString("followedUpAt");
                    Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                    String string3 = history.getString("agentName");
                    Intrinsics.checkNotNullExpressionValue(string3, "getString(...)");
                    String genderText = ApiClient.optText(history, "gender");
                    Object genderConstant = null;
                    // An absent gender, or text that is not the exact name of a Gender constant,
                    // ends up as UNKNOWN.
                    if (genderText != null) {
                        Object constant;
                        try {
                            constant = Gender.valueOf(genderText);
                        } catch (Throwable error) {
                            constant = new Failure(error);
                        }
                        genderConstant = constant instanceof Failure ? null : constant;
                    }
                    Gender values = (Gender) genderConstant;
                    if (values == null) {
                        values = Gender.UNKNOWN;
                    }
                    Gender gender = values;
                    String intentionText = ApiClient.optText(history, "intention");
                    Object enumConstant = null;
                    // An absent or unrecognised intention falls back to MEDIUM, not to an unknown
                    // level.
                    if (intentionText != null) {
                        Object constant2;
                        try {
                            constant2 = IntentLevel.valueOf(intentionText);
                        } catch (Throwable error2) {
                            constant2 = new Failure(error2);
                        }
                        enumConstant = constant2 instanceof Failure ? null : constant2;
                    }
                    IntentLevel values2 = (IntentLevel) enumConstant;
                    if (values2 == null) {
                        values2 = IntentLevel.MEDIUM;
                    }
                    IntentLevel intentLevel = values2;
                    String note = ApiClient.optText(history, "note");
                    if (note != null) {
                        str = note;
                    }
                    boolean connected = history.getBoolean("connected");
                    // A missing duration reads as 0.
                    long optLong = history.optLong("callDurationSeconds");
                    return new CustomerHistory(string, string2, string3, gender, intentLevel, str, connected, optLong);
                case 3:
                    JSONObject item = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(item, "item");
                    String optString = item.optString("taskId");
                    Intrinsics.checkNotNullExpressionValue(optString, "optString(...)");
                    String optString2 = item.optString("taskName");
                    Intrinsics.checkNotNullExpressionValue(optString2, "optString(...)");
                    // A missing plain rate reads as NaN and a missing id or name reads as "". The
                    // two has flags report separately whether yesterdayConnectRate and
                    // todayConnectRate were present.
                    return new TaskRateComparison(optString, optString2, item.optDouble("intentionRate"), item.optDouble("connectRate"), item.optDouble("averageIntentionRate"), item.optDouble("averageConnectRate"), item.optString("computedAt"), ApiClient.optDoubleOrNull(item, "yesterdayIntentionRate"), ApiClient.optDoubleOrNull(item, "yesterdayConnectRate"), item.has("yesterdayConnectRate"), ApiClient.optDoubleOrNull(item, "todayIntentionRate"), ApiClient.optDoubleOrNull(item, "todayConnectRate"), ApiClient.optDoubleOrNull(item, "todayOthersIntentionRate"), ApiClient.optDoubleOrNull(item, "todayOthersConnectRate"), ApiClient.optDoubleOrNull(item, "yesterdayDayIntentionRate"), ApiClient.optDoubleOrNull(item, "yesterdayDayConnectRate"), ApiClient.optDoubleOrNull(item, "yesterdayOthersIntentionRate"), ApiClient.optDoubleOrNull(item, "yesterdayOthersConnectRate"), item.has("todayConnectRate"));
                case 4:
                    JSONObject item2 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(item2, "item");
                    int optInt = item2.optInt("rank");
                    String optString3 = item2.optString("name");
                    Intrinsics.checkNotNullExpressionValue(optString3, "optString(...)");
                    return new LeaderboardCall(optInt, optString3, item2.optBoolean("mine"), item2.optInt("count"));
                case 5:
                    JSONObject item3 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(item3, "item");
                    int optInt2 = item3.optInt("rank");
                    String optString4 = item3.optString("name");
                    Intrinsics.checkNotNullExpressionValue(optString4, "optString(...)");
                    return new LeaderboardIntention(optInt2, optString4, item3.optBoolean("mine"), item3.optDouble("rate"), item3.optInt("intentions"), item3.optInt("connected"));
                case 6:
                    JSONObject item4 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(item4, "item");
                    int optInt3 = item4.optInt("rank");
                    String optString5 = item4.optString("name");
                    Intrinsics.checkNotNullExpressionValue(optString5, "optString(...)");
                    boolean optBoolean2 = item4.optBoolean("mine");
                    Long optLong2 = ApiClient.optLong(item4, "cents");
                    // A missing "cents" value counts as 0, not as an absent income.
                    return new LeaderboardIncome(optInt3, optString5, optBoolean2, optLong2 != null ? optLong2.longValue() : 0L);
                case 7:
                    JSONObject item5 = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(item5, "item");
                    // Only "id" is required. The other fields default to "" or false.
                    String string4 = item5.getString("id");
                    Intrinsics.checkNotNullExpressionValue(string4, "getString(...)");
                    String optString6 = item5.optString("title");
                    Intrinsics.checkNotNullExpressionValue(optString6, "optString(...)");
                    String optString7 = item5.optString("body");
                    Intrinsics.checkNotNullExpressionValue(optString7, "optString(...)");
                    String optString8 = item5.optString("createdAt");
                    Intrinsics.checkNotNullExpressionValue(optString8, "optString(...)");
                    boolean optBoolean3 = item5.optBoolean("read");
                    String optString9 = item5.optString("senderName");
                    Intrinsics.checkNotNullExpressionValue(optString9, "optString(...)");
                    String sender = StringsKt.trim(optString9).toString();
                    // An empty sender or tag is stored as null, so callers test for null rather
                    // than for "".
                    if (sender.length() <= 0) {
                        sender = null;
                    }
                    String optString10 = item5.optString("tag");
                    Intrinsics.checkNotNullExpressionValue(optString10, "optString(...)");
                    String tag = StringsKt.trim(optString10).toString();
                    if (tag.length() <= 0) {
                        tag = null;
                    }
                    return new AgentNotice(string4, optString6, optString7, optString8, optBoolean3, sender, tag);
                case 8:
                    byte b2 = ((Byte) obj).byteValue();
                    Object format2 = String.format("%02x", Arrays.copyOf(new Object[]{Byte.valueOf(b2)}, 1));
                    return format2;
            }
        } catch (Throwable thrown) {
            // Checked JSON exceptions and cast failures reach the caller as they were thrown,
            // without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSON errors) unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

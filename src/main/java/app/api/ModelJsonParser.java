/*
 * Kotlin function object that turns one JSONObject into a model, chosen by which. Case 0 builds a
 * bonus program, 1 a withdrawal, 2 an adjustment and 3 a bonus tier. Any other value delegates to
 * ApiClient.parseSipLine. The bonus-program case creates a nested case-3 instance and hands it to
 * ApiClient.parseList for the tiers. Optional fields use the org.json opt defaults, but a missing
 * id makes getString throw JSONException, which escapes as an unchecked throw.
 */
package app.api;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ModelJsonParser extends FunctionReferenceImpl implements Function1 {
    // Selects which model this reference parses.
    public final int which;

    /**
     * The first five arguments feed the Kotlin reference base class; receiver is kept and later
     * passed on to nested tier parsers.
     */
    public ModelJsonParser(int arity, Object receiver, Class owner, String name, String signature, int which) {
        super(arity, receiver, owner, name, signature, 0);
        this.which = which;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.which) {
                case 0: {
                    JSONObject bonus = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(bonus, "p0");
                    // The bound receiver is reused as the receiver of the tier parser built below.
                    ApiClient client = (ApiClient) this.receiver;
                    String kind = bonus.optString("kind");
                    String title = bonus.optString("title");
                    boolean enabled = bonus.optBoolean("enabled");
                    int progress = ApiClient.readInt(bonus, "progress", 0);
                    String progressLabel = bonus.optString("progressLabel");
                    // optJSONArray yields null when "tiers" is absent or is not an array.
                    JSONArray tierArray = bonus.optJSONArray("tiers");
                    List tiers;
                    if (tierArray != null) {
                        tiers = ApiClient.parseList(tierArray,
                                new ModelJsonParser(1, client, ApiClient.class, "parseBonusTier",
                                        "parseBonusTier(Lorg/json/JSONObject;)Lcom/garletra/khb/business/BonusTier;", 3));
                    } else {
                        tiers = null;
                    }
                    // A missing tier array becomes an empty list, so BonusProgram.tiers is not
                    // null on this path.
                    List tierList = tiers == null ? CollectionsKt.emptyList() : tiers;
                    return new BonusProgram(kind, title, enabled, progress, progressLabel, tierList);
                }
                case 1: {
                    JSONObject withdrawal = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(withdrawal, "p0");
                    // getString throws JSONException when "id" is absent, so a withdrawal without
                    // an id fails this call rather than getting a blank id.
                    String id = withdrawal.getString("id");
                    int amountCents = ApiClient.readInt(withdrawal, "amountCents", 0);
                    // A missing status becomes PENDING; optString without a fallback gives an
                    // empty string for the other text fields.
                    String status = withdrawal.optString("status", "PENDING");
                    String requestedAt = withdrawal.optString("requestedAt");
                    // reviewedAt comes from optStringOrNull instead of optString, unlike the other
                    // text fields.
                    String reviewedAt = ApiClient.optStringOrNull(withdrawal, "reviewedAt");
                    String reviewNote = withdrawal.optString("reviewNote");
                    // The constructor takes amountCents first, ahead of id.
                    return new WalletWithdrawal(amountCents, id, status, requestedAt, reviewedAt, reviewNote);
                }
                case 2: {
                    JSONObject adjustment = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(adjustment, "p0");
                    String id = adjustment.getString("id");
                    String kind = adjustment.optString("kind");
                    int amountCents = ApiClient.readInt(adjustment, "amountCents", 0);
                    String reason = adjustment.optString("reason");
                    String createdAt = adjustment.optString("createdAt");
                    String createdBy = adjustment.optString("createdBy");
                    // As with withdrawals, the amount comes before the id in the constructor call.
                    return new WalletAdjustment(amountCents, id, kind, reason, createdAt, createdBy);
                }
                case 3: {
                    JSONObject tier = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(tier, "p0");
                    int target = ApiClient.readInt(tier, "target", 0);
                    int bonusCents = ApiClient.readInt(tier, "bonusCents", 0);
                    boolean reached = tier.optBoolean("reached");
                    boolean paid = tier.optBoolean("paid");
                    return new BonusTier(target, bonusCents, reached, paid);
                }
                default: {
                    JSONObject sipLine = (JSONObject) obj;
                    Intrinsics.checkNotNullParameter(sipLine, "p0");
                    return ApiClient.parseSipLine(sipLine);
                }
            }
        } catch (JSONException e) {
            // JSONException is checked, and invoke declares nothing; rethrow lets it propagate
            // anyway.
            throw rethrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original exception propagates unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}

/*
 * Immutable record of one call at a moment: a numeric id, a state, and an optional reason,
 * protocol code and phrase. The constructor checks nothing for null. equals compares all five
 * fields, with id and state compared directly and the other three through null-tolerant equality,
 * and hashCode and toString cover the same five.
 */
package app.ui;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class CallSnapshot {
    public final long id;
    public final CallState state;
    public final String reason;
    /**
     * Nullable: in equals two nulls count as equal, and in hashCode a null adds 0.
     */
    public final Integer protocolCode;
    public final String phrase;

    public CallSnapshot(final long id, final CallState state, final String reason, final Integer protocolCode, final String phrase) {
        this.id = id;
        this.state = state;
        this.reason = reason;
        this.protocolCode = protocolCode;
        this.phrase = phrase;
    }

    @Override
    public final boolean equals(final Object o) {
        while (true) {
            Label_0126: {
                if (this == o) {
                    break Label_0126;
                }
                if (!(o instanceof CallSnapshot)) {
                    return false;
                }
                final CallSnapshot callSnapshot = (CallSnapshot)o;
                if (this.id != callSnapshot.id) {
                    return false;
                }
                // state is compared by reference, not with equals.
                if (this.state != callSnapshot.state) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.reason, callSnapshot.reason)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.protocolCode, callSnapshot.protocolCode)) {
                    return false;
                }
                if (!Intrinsics.areEqual(this.phrase, callSnapshot.phrase)) {
                    return false;
                }
            }
            return true;
        }
    }

    @Override
    public final int hashCode() {
        // Folds in id, then state, then reason through HashUtils.mixHash, multiplying by 31
        // between steps; protocolCode and phrase each add 0 when null.
        final int f = HashUtils.mixHash((this.state.hashCode() + Long.hashCode(this.id) * 31) * 31, 31, this.reason);
        final Integer protocolCode = this.protocolCode;
        final int withCode = (f + (protocolCode == null ? 0 : protocolCode.hashCode())) * 31;
        final String phrase = this.phrase;
        return withCode + (phrase != null ? phrase.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CallSnapshot(id=" + this.id + ", state=" + this.state + ", reason=" + this.reason + ", protocolCode=" + this.protocolCode + ", phrase=" + this.phrase + ")";
    }
}

/*
 * Immutable value describing a failed call: an outcome code, a display label, and an optional SIP
 * reason, code and phrase, with field-by-field equality, hashing and a readable string form.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;

// Why a call failed: outcome code, display label and SIP details.
public final class CallFailure {
	public CallFailure(String outcome, String label, String sipReason, Integer sipCode, String sipPhrase) {
		this.outcome = outcome;
		this.label = label;
		this.sipReason = sipReason;
		this.sipCode = sipCode;
		this.sipPhrase = sipPhrase;
	}

	public final String outcome;
	public final String label;
	public final String sipReason;
	public final Integer sipCode;
	public final String sipPhrase;

	@Override
	public final boolean equals(Object other) {
		if (this == other) return true;
		if (!(other instanceof CallFailure)) return false;
		CallFailure that = (CallFailure) other;
		// All five fields are compared null-safely, so two failures with the same null SIP details
		// are equal.
		return Intrinsics.areEqual(outcome, that.outcome)
			&& Intrinsics.areEqual(label, that.label)
			&& Intrinsics.areEqual(sipReason, that.sipReason)
			&& Intrinsics.areEqual(sipCode, that.sipCode)
			&& Intrinsics.areEqual(sipPhrase, that.sipPhrase);
	}

	@Override
	public final int hashCode() {
		// outcome and label are dereferenced directly, so they must be non-null. The three SIP
		// fields count as 0 when null.
		int h = outcome.hashCode();
		h = h * 31 + label.hashCode();
		h = h * 31 + (sipReason == null ? 0 : sipReason.hashCode());
		h = h * 31 + (sipCode == null ? 0 : sipCode.hashCode());
		h = h * 31 + (sipPhrase == null ? 0 : sipPhrase.hashCode());
		return h;
	}

	@Override
	public final String toString() {
		return "CallFailure(outcome=" + outcome
			+ ", label=" + label
			+ ", sipReason=" + sipReason
			+ ", sipCode=" + sipCode
			+ ", sipPhrase=" + sipPhrase + ")";
	}
}

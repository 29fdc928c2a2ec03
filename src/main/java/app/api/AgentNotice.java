/*
 * Immutable value for one notice shown to an agent: id, title, body, creation time, read flag, and
 * an optional sender and tag. equals compares every field. hashCode and toString follow the same
 * field order, with senderName and tag handled when null.
 */
package app.api;

import app.support.HashUtils;
import kotlin.jvm.internal.Intrinsics;

public final class AgentNotice {
    public final String id;
    public final String title;
    public final String body;
    public final String createdAt;
    public final boolean read;
    public final String senderName;
    public final String tag;

    public AgentNotice(String id, String title, String body, String createdAt, boolean read, String senderName, String tag) {
        this.id = id;
        this.title = title;
        this.body = body;
        this.createdAt = createdAt;
        this.read = read;
        this.senderName = senderName;
        this.tag = tag;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AgentNotice)) {
            return false;
        }
        AgentNotice agentNotice = (AgentNotice) obj;
        // All seven fields take part, so two notices differing only in read state are unequal.
        return Intrinsics.areEqual(this.id, agentNotice.id) && Intrinsics.areEqual(this.title, agentNotice.title) && Intrinsics.areEqual(this.body, agentNotice.body) && Intrinsics.areEqual(this.createdAt, agentNotice.createdAt) && this.read == agentNotice.read && Intrinsics.areEqual(this.senderName, agentNotice.senderName) && Intrinsics.areEqual(this.tag, agentNotice.tag);
    }

    public final int hashCode() {
        // Folds id through read. id is hashed directly, so it must be non-null.
        int result = HashUtils.mixBoolean(HashUtils.mixHash(HashUtils.mixHash(HashUtils.mixHash(this.id.hashCode() * 31, 31, this.title), 31, this.body), 31, this.createdAt), 31, this.read);
        String sender = this.senderName;
        // A null senderName contributes 0, the same as an empty string. equals still tells the two
        // apart, so only the hashes coincide.
        int senderHash = (result + (sender == null ? 0 : sender.hashCode())) * 31;
        String tagValue = this.tag;
        // tag is the last term and, like senderName, adds 0 when null.
        return senderHash + (tagValue != null ? tagValue.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder sb = HashUtils.beginFields("AgentNotice(id=", this.id, ", title=", this.title, ", body=");
        HashUtils.appendFields(sb, this.body, ", createdAt=", this.createdAt, ", read=");
        sb.append(this.read);
        sb.append(", senderName=");
        sb.append(this.senderName);
        sb.append(", tag=");
        // finishFields appends tag and the closing parenthesis and returns the finished text.
        return HashUtils.finishFields(sb, this.tag, ")");
    }
}

/*
 * Immutable value pairing a script name with its content, compared and hashed field by field so
 * two templates with the same name and text are interchangeable in sets and as map keys.
 */
package app.api;

import kotlin.jvm.internal.Intrinsics;

public final class CallScriptTemplate {
    public final String name;
    public final String content;

    public CallScriptTemplate(String name, String content) {
        this.name = name;
        this.content = content;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CallScriptTemplate)) return false;
        CallScriptTemplate that = (CallScriptTemplate) other;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (!Intrinsics.areEqual(this.content, that.content)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // equals tolerates null fields through a null-safe comparison, but this line and the next
        // dereference both fields, so hashing needs name and content non-null.
        int result = name.hashCode();
        result = 31 * result + content.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "CallScriptTemplate(name=" + name + ", content=" + content + ")";
    }
}

/*
 * Serializable pair of a key and its replacement text. The constructor rejects null for either,
 * and equals compares both strings by value.
 */
package app.effects;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class Replacement implements Serializable {
    public String key;
    public String replacement;

    public final String getReplacement() {
        return this.replacement;
    }

    @Override
    public boolean equals(Object other) {
        if (other == null)
            return false;
        if (other == this)
            return true;
        // Only another Replacement can be equal, and only when both key and replacement match. The
        // null-safe comparison still works if the public fields are later set to null.
        if (other instanceof Replacement) {
            Replacement that = (Replacement) other;
            return Intrinsics.areEqual(this.key, that.key)
                    && Intrinsics.areEqual(this.replacement, that.replacement);
        }
        else return false;
    }

    public Replacement(String Key, String Replace) {
        if (Key == null) {
            Intrinsics.checkNotNullParameter(Key, "Key");
            throw null;
        } else if (Replace != null) {
            this.key = Key;
            this.replacement = Replace;
        } else {
            Intrinsics.checkNotNullParameter(Replace, "Replace");
            throw null;
        }
    }
}

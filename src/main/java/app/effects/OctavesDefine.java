/*
 * One-argument function object that maps any non-null regex match to the text "#define OCTAVES n",
 * using its stored octaves and ignoring what was matched; a null match throws.
 */
package app.effects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

public final class OctavesDefine extends Lambda implements Function1 {
    public final int octaves;

    @Override
    public Object invoke(Object obj) {
        MatchResult match = (MatchResult) obj;
        if (match != null) {
            StringBuilder define = new StringBuilder("#define OCTAVES ");
            define.append(this.octaves);
            return define.toString();
        } else {
            Intrinsics.checkNotNullParameter(match, "it");
            throw null;
        }
    }

    public OctavesDefine(int octaves) {
        super(1);
        this.octaves = octaves;
    }
}

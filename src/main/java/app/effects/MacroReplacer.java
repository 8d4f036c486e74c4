/*
 * Builds the replacement for a regex match of a #define line: invoke ignores the match and always
 * returns "#define", the macro name, a space and the value.
 */
package app.effects;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

public final class MacroReplacer extends Lambda<String> implements Function1<MatchResult, String> {
    public MacroReplacer(String macroName, String value) {
        super(1);
        this.macroName = macroName;
        this.value = value;
    }

    @Override
    public String invoke(MatchResult match) {
        return "#define " + this.macroName + ' ' + this.value;
    }

    public final String macroName;
    public final String value;
}

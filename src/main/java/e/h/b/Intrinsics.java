package e.h.b;

/**
 * The null checks that the compiled classes call, each handed on to Kotlin's own.
 */
public final class Intrinsics {
    // A parameter is null.
    public static void a(String name) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(null, name);
    }

    // An expression's value is null.
    public static void a(Object value, String expression) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static boolean a(Object first, Object second) {
        return kotlin.jvm.internal.Intrinsics.areEqual(first, second);
    }

    public static void a() {
        kotlin.jvm.internal.Intrinsics.throwNpe();
    }

    // A lateinit property is read before it is set.
    public static void b(String name) {
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException(name);
    }
}

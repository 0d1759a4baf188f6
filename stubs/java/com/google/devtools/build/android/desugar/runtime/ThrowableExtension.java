// Stand-in for desugar's ThrowableExtension (the runtime of Java 7 throwable methods).
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}

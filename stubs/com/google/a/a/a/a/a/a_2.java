/*
 * Stub: the shrunk helper that the app logs a caught throwable with; it prints the stack trace.
 */
package com.google.a.a.a.a.a;

public class a_2 {

    public static void a(Throwable throwable) {
        throwable.printStackTrace();
    }
}

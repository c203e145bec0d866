/*
 * Declares a nested holder class with one permission-name string constant.
 */
package com.brivatro.claus.runner.christmas.escape;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.brivatro.claus.runner.christmas.escape.permission.C2D_MESSAGE";
    }
}

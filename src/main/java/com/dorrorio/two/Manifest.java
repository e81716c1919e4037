/*
 * Holds the package-scoped C2D_MESSAGE permission name as a constant.
 */
package com.dorrorio.two;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorrorio.two.permission.C2D_MESSAGE";
    }
}

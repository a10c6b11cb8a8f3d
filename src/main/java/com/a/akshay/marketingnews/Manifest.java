/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.a.akshay.marketingnews;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.a.akshay.marketingnews.permission.C2D_MESSAGE";
    }
}

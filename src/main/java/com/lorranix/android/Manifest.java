/*
 * Holds custom permission names as string constants for cloud-to-device messaging and maps
 * receiving.
 */
package com.lorranix.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.lorranix.android.moderealty.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.lorranix.android.moderealty.permission.MAPS_RECEIVE";
    }
}

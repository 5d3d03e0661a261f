package com.qualetra.gameofknights;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    /**
     * Holds the package-scoped permission name used for GCM.
     */
    public static final class permission {
        /**
         * Permission used for GCM
         */
        public static final String C2D_MESSAGE="com.qualetra.gameofknights.permission.C2D_MESSAGE";
    }
}

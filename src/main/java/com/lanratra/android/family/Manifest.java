package com.lanratra.android.family;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Mirrors the permission declared in the manifest; change it there and rebuild.
         */
        public static final String SENDMESSAGE="com.lanratra.android.family.permission.SENDMESSAGE";
    }
}

/*
 * Declares the app's custom JPUSH_MESSAGE permission name as a string constant.
 */
package com.zenlevio.patient;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zenlevio.patient.permission.JPUSH_MESSAGE";
    }
}

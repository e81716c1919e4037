/*
 * Holds the app's custom GCM message permission name as a constant, nested the same way as
 * Android's Manifest.permission.
 */
package com.dorrorio.qafv2;

public final class Manifest {
	    public static final class permission {
	        /**
	         * Permission to receive GCM messages.
	         */
	        public static final String C2D_MESSAGE = "com.dorrorio.qafv2.permission.C2D_MESSAGE";
	    }
}

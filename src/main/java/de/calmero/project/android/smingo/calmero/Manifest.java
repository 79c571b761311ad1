/*
 * Permission name strings for cloud-to-device messages and for receiving maps, laid out like
 * Android's generated Manifest class.
 */
package de.calmero.project.android.smingo.calmero;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.almelor.project.android.smingo.calmero.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "de.almelor.project.android.smingo.calmero.permission.MAPS_RECEIVE";
    }
}

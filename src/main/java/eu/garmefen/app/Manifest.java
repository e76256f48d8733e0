/*
 * Holds permission name strings as constants inside a nested permission class.
 */
package eu.garmefen.app;

public final class Manifest {
	public static final class permission {
    	public static final String C2D_MESSAGE = "eu.garmefen.app.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.example.mapdemo.permission.MAPS_RECEIVE";
    }
}

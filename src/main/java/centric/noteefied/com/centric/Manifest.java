/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package centric.noteefied.com.centric;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="centric.noteefied.com.centric.permission.C2D_MESSAGE";
    }
}

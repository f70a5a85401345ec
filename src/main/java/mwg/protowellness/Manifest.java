/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package mwg.protowellness;

public final class Manifest {
    public static final class permission{
        public static final String C2D_MESSAGE ="mwg.protowellness.permission.C2D_MESSAGE";

    }

}

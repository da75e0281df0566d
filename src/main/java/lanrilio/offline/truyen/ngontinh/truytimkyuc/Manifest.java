/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package lanrilio.offline.truyen.ngontinh.truytimkyuc;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="lanrilio.offline.truyen.ngontinh.truytimkyuc.permission.C2D_MESSAGE";
    }
}

/*
 * Holds the custom push message permission name as a constant.
 */
package net.quamebex.hsrd;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="net.quamebex.hsrd.permission.JPUSH_MESSAGE";
    }
}

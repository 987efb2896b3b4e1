/*
 * Holds the Getui service permission name for this package as a string constant.
 */
package com.dalvetor.kuosanyun;

public final class Manifest {
    public static final class permission {
        public static final String kuosanyun = "getui.permission.GetuiService.com.dalvetor.kuosanyun";
    }
}

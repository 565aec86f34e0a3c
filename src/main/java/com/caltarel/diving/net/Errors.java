/*
 * Marker strings compared against a reply to detect network or server failure.
 */
package com.caltarel.diving.net;

public class Errors {
    /**
     * 网络错误
     */
    public static final String ERROR_NET = "Error 2";
    /**
     * 服务器错误
     */
    public static final String ERROR_SERVER = "Error 1";
}

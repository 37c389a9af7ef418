/*
 * Stand-in for the iFlytek speech SDK (not served by any registry): its result codes.
 */
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
    /** The speech engine could not start. */
    public static final int ERROR_ENGINE_INIT_FAIL = 20021;
}

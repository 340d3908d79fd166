/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: a login that broke off.
 */
package com.xyd.platform.android.exception;

public class XinydLoginException extends Exception {

    public XinydLoginException(String message) {
        super(message);
    }
}

/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: thrown by a call made before
 * Xinyd.init.
 */
package com.xyd.platform.android.exception;

public class XinydCallMethodBeforeInitException extends Exception {

    public XinydCallMethodBeforeInitException(String message) {
        super(message);
    }
}

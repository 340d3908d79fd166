/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: the answer code of a call.
 */
package com.xyd.platform.android;

public class XinydResponse {
    private final int shortErrorCode;

    XinydResponse(int shortErrorCode) {
        this.shortErrorCode = shortErrorCode;
    }

    public int getShortErrorCode() {
        return shortErrorCode;
    }
}

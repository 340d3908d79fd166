/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: the Facebook listeners.
 */
package com.xyd.platform.android.fb;

import com.xyd.platform.android.XinydResponse;

import java.util.List;

public interface FacebookInterface {

    interface FbIsBindListener {
        void onComplete(XinydResponse xydResponse);
    }

    interface OnBindCompleteListener {
        void onComplete(XinydResponse xydResponse);
    }

    interface InviteCompleteListener {
        void onComplete(XinydResponse xydResponse, List<String> selectedFriendIDs);
    }

    interface OnFbPublishListener {
        void onComplete(XinydResponse fbResponse);
    }
}

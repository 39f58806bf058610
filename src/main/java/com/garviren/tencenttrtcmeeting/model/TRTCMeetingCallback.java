/*
 * Answer shapes used by TRTCMeeting: a code and message for actions, plus a list of users for
 * queries.
 */
package com.garviren.tencenttrtcmeeting.model;

import java.util.List;

public class TRTCMeetingCallback {
    /** code 0 is success; any other code is an error with its message. */
    public interface ActionCallback {
        void onCallback(int code, String msg);
    }

    /**
     * On failure the list is null, as getUserInfo shows.
     */
    public interface UserListCallback {
        void onCallback(int code, String msg, List<TRTCMeetingDef.UserInfo> list);
    }
}

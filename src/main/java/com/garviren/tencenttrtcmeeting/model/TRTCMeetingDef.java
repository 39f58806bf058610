/*
 * Plain record of one participant, filled by TRTCMeeting from SDK events and profile messages.
 */
package com.garviren.tencenttrtcmeeting.model;

public class TRTCMeetingDef {
    public static class UserInfo {
        public String userId;
        /**
         * Empty by default, so a user who sent no profile serializes with an empty name and
         * avatar.
         */
        public String userName = "";
        public String userAvatar = "";
        public boolean isVideoAvailable;
        public boolean isAudioAvailable;
    }
}

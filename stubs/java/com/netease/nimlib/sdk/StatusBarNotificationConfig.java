/* Stand-in for the NetEase IM SDK: how IM notifications show in the status bar. */
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public String downTimeBegin;
    public String downTimeEnd;
    public boolean downTimeToggle;
    public boolean ring = true;
    public boolean vibrate = true;
    public int notificationSmallIconId;
    public String notificationSound;
    public boolean hideContent;
    public int ledARGB = -1;
    public int ledOnMs = -1;
    public int ledOffMs = -1;
    public boolean titleOnlyShowAppName;
}

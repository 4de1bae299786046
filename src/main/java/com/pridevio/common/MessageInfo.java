/*
 * One board message with its sender, target class and course, and send time; receiverType and
 * receiverName stay unset unless the message is a reply.
 */
package com.pridevio.common;

/**
 * A message on a micro course's board.
 */
public class MessageInfo {
    public int senderId;
    /** "student" or "teacher". */
    public String senderType;
    public String senderName;
    public String senderHeaderUrl;
    public int classId;
    public String content;
    public int courseId;
    public long sendTime;
    /** Set on a reply: whom it answers. */
    public String receiverType;
    public String receiverName;
}

/*
 * Immutable chat message that maps one to one onto the chat table. ChatDao builds it from a cursor
 * and passes it back for insert. The constructor arguments follow the same order as ChatDao's
 * column projection.
 */
package com.brarolia.ysfzdp.bean;

/**
 * 本地聊天消息；userId 为对方用户，type 2 为自己发出的消息
 */
public class ChatBean {
    private final String headImg;
    private final String content;
    private final String userId;
    /**
     * time is kept as stored TEXT and is never parsed; the order of messages comes from the
     * table's _id, not from this value.
     */
    private final String time;
    private final int type;

    public ChatBean(String headImg, String content, String userId, String time, int type) {
        this.headImg = headImg;
        this.content = content;
        this.userId = userId;
        this.time = time;
        this.type = type;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getContent() {
        return content;
    }

    public String getUserId() {
        return userId;
    }

    public String getTime() {
        return time;
    }

    public int getType() {
        return type;
    }
}

/*
 * Represents one message as exchanged with a web service through Gson and as passed around through
 * Java serialization. Each annotated field maps to a JSON key with the same spelling. Renaming a
 * Java field therefore leaves the wire name unchanged, but editing an annotation changes it. Every
 * value except position is a String, including dates and the opened flag.
 */
package centric.noteefied.com.centric.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Message implements Serializable {
    @SerializedName("fromUser")
    private String fromUser;
    @SerializedName("messageText")
    private String messageText;

    /**
     * Not annotated, so Gson still reads and writes it under the key position, and Java
     * serialization includes it as well.
     */
    private int position;

    @SerializedName("agencyId")
    private String agencyId;
    @SerializedName("msgId")
    private String msgId;
    @SerializedName("openedDate")
    private String openedDate;
    @SerializedName("sendDate")
    private String sendDate;
    @SerializedName("subject")
    private String subject;
    @SerializedName("userId")
    private String userId;
    @SerializedName("toUser")
    private String toUser;
    /**
     * The opened state is a String, not a boolean, so callers must compare text.
     */
    @SerializedName("isOpened")
    private String isOpened;
    /**
     * The JSON key msgIUd is separate from msgId, and each is held in its own field.
     */
    @SerializedName("msgIUd")
    private String msgIUd;
    @SerializedName("fromUserId")
    private String fromUserId;

    /**
     * Fills only sender and text; every other field stays null and position stays 0.
     */
    public Message(String fromUser, String messageText){
        this.fromUser = fromUser;
        this.messageText = messageText;
    }
    public Message(){}

    public String getMessageText() {
        return messageText;
    }

    public void setMessageText(String messageText) {
        this.messageText = messageText;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getOpenedDate() {
        return openedDate;
    }

    public void setOpenedDate(String openedDate) {
        this.openedDate = openedDate;
    }

    public String getSendDate() {
        return sendDate;
    }

    public void setSendDate(String sendDate) {
        this.sendDate = sendDate;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToUser() {
        return toUser;
    }

    public void setToUser(String toUser) {
        this.toUser = toUser;
    }

    public String getIsOpened() {
        return isOpened;
    }

    public void setIsOpened(String isOpened) {
        this.isOpened = isOpened;
    }

    public String getMsgIUd() {
        return msgIUd;
    }

    public void setMsgIUd(String msgIUd) {
        this.msgIUd = msgIUd;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

/*
 * Plain data holder for one buy-request message: country, user name, email, photo link, comment,
 * price, timestamp and user UID. The full constructor copies its arguments and stamps the current
 * time in epoch milliseconds; the no-argument constructor leaves every field null or zero. Email
 * has a getter but no setter, so it can only be set through the full constructor, while every
 * other field has both.
 */
package an.osintsev.usaeurocoins;

import java.util.Date;

public class WantMessage {

    private String messageCountry;

    private String messageUser;

    private String messageEmail;

    private String messageFoto;

    private String messageComment;

    private float messagePrice;

    private long messageTime;

    private String messageUid;

    /**
     * The timestamp is not a parameter. It always starts as the creation time and can be changed
     * afterwards only with setMessageTime.
     */
    public WantMessage(String messageCountry, String messageUser, String messageEmail, String messageFoto, String messageComment, float messagePrice,
                       String messageUid) {
        this.messageCountry = messageCountry;
        this.messageUser = messageUser;
        this.messageEmail = messageEmail;
        this.messageFoto = messageFoto;
        this.messageComment = messageComment;
        this.messagePrice = messagePrice;

        // Initialize to current time
        messageTime = new Date().getTime();

        this.messageUid = messageUid;
    }

    public WantMessage() {

    }

    public String getmessageCountry() {
        return messageCountry;
    }

    public void setmessageCountry(String messageCountry) {
        this.messageCountry = messageCountry;
    }

    public float getmessagePrice() {
        return messagePrice;
    }

    public void setmessagePrice(float messagePrice) {
        this.messagePrice = messagePrice;
    }


    public String getmessageComment() {
        return messageComment;
    }

    public void setmessageComment(String messageComment) {
        this.messageComment = messageComment;
    }


    public String getMessageUser() {
        return messageUser;
    }

    public void setMessageUser(String messageUser) {
        this.messageUser = messageUser;
    }

    public String getMessageEmail() {
        return messageEmail;
    }


    public void setMessageFoto(String messageFoto) {
        this.messageFoto = messageFoto;
    }

    public String getMessageFoto() {
        return messageFoto;
    }


    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public void setmessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public String getmessageUid() {
        return messageUid;
    }
}

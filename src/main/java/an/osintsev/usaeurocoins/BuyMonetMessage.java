/*
 * Holds one coin listing: country, price, comment, user, email, photo, a quality value, a uid and
 * a creation time. The full constructor copies its arguments and stamps messageTime with the
 * current time. The empty constructor leaves every field at its default until the setters fill
 * them. messageEmail can be set only through the constructor, since it has a getter and no setter.
 */
package an.osintsev.usaeurocoins;

import java.util.Date;

public class BuyMonetMessage {
	private String messageCountry;
	private float messagePrice;
	private String messageComment;
	private String messageUser;
	private String messageEmail;
	private String messageFoto;
	/**
	 * Milliseconds since the epoch from Date.getTime; setMessageTime can replace the construction
	 * stamp.
	 */
	private long messageTime;
	private int qulity;
	private String messageUid;
	
	/**
	 * Argument order differs from field order: comment comes before price, then uid, then quality.
	 */
	public BuyMonetMessage(String _mCountry, String _mUser, String _mEmail, String _mFoto, String _mComment, float _mPrice, String _mUid, int _qulity) {
	    messageCountry = _mCountry;
	    messageUser = _mUser;
	    messageEmail = _mEmail;
	    messageFoto = _mFoto;
	    messageComment = _mComment;
	    messagePrice = _mPrice;
	    messageTime = new Date().getTime();
	    messageUid = _mUid;
	    qulity = _qulity;
	  }

	  /**
	   * Leaves strings null, price 0, quality 0 and messageTime 0, so no creation time is
	   * recorded.
	   */
	  public BuyMonetMessage() {
	  }

	  public String getmessageCountry() {
	    return messageCountry;
	  }

	  public void setmessageCountry(String newmessageCountry) {
		  messageCountry = newmessageCountry;
	  }
	  
	  public float getmessagePrice() {
		    return messagePrice;
	  }

	  public void setmessagePrice(float newmessagePrice) {
		  messagePrice = newmessagePrice;
	  }
	  
	  public String getmessageComment() {
		    return messageComment;
	  }

	  public void setmessageComment(String newmessageComment) {
		  messageComment = newmessageComment;
	  }
	  
	  public String getMessageUser() {
		    return messageUser;
		  }

	  public void setMessageUser(String newmessageUser) {
		  messageUser = newmessageUser;
	  }
	  
	  public String getMessageEmail() {
		    return messageEmail;
		  }

	  public void setMessageFoto(String newmessageFoto) {
		  messageFoto = newmessageFoto;
	  }
	  
	  public String getMessageFoto() {
		    return messageFoto;
		  }
	  
	  public long getMessageTime() {
		    return messageTime;
	  }

	  public void setMessageTime(long newmessageTime) {
		  messageTime = newmessageTime;
	  }
	  
	  public void setmessageUid(String newmessageUid) {
		  messageUid = newmessageUid;
	  }
	  
	  public String getmessageUid() {
		    return messageUid;
	  }
	  
	  public int getMessageQulity() {
		    return qulity;
	  }

	  public void setMessageQulity(int newmessageQulity) {
		  qulity = newmessageQulity;
	  }
}

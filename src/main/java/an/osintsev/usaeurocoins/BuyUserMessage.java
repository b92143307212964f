/*
 * Holds one user's coin entry: a numeric coin id, name, year and mint, a razdel value, picture,
 * comment, price, email, a quality value and a creation time. The full constructor copies its
 * arguments and stamps messageTime with the current time. The empty constructor leaves every field
 * at its default until the setters fill them. Accessor names mix getmessage and getMessage forms,
 * so callers must use each exact name shown.
 */
package an.osintsev.usaeurocoins;

import java.util.Date;

public class BuyUserMessage {
	private String messageNameMonet;
	private float messagePrice;
	private String messageComment;
	private String messageYearMint;
	private String messageRazdel;
	private String messagePic;
	private int qulity;
	/**
	 * Milliseconds since the epoch from Date.getTime; setMessageTime can replace the stamp.
	 */
	private long messageTime;
	private String messageEmail;
	private int idmonet;
	
	/**
	 * The first parameter shares the field's name, so this.idmonet is needed to assign the field
	 * rather than the parameter.
	 */
	public BuyUserMessage(int idmonet, String _mNameMonet, String _mYearMint, String _mRazdel, String _mPic, String _mComment, float _mPrice, String _mEmail, int _qulity) {
		this.idmonet = idmonet;
	    messageNameMonet = _mNameMonet;
	    messageYearMint = _mYearMint;
	    messageRazdel = _mRazdel;
	    messagePic = _mPic;
	    messageComment = _mComment;
	    messagePrice = _mPrice;
	    messageTime = new Date().getTime();
	    messageEmail = _mEmail;
	    qulity = _qulity;
	  }

	  /**
	   * Leaves strings null, idmonet, price and quality 0, and messageTime 0, so no creation time
	   * is recorded.
	   */
	  public BuyUserMessage() {
	  }

	  public String getmessageNameMonet() {
	    return messageNameMonet;
	  }

	  public void setmessageNameMonet(String newmessageNameMonet) {
		  messageNameMonet = newmessageNameMonet;
	  }
	  
	  /**
	   * This getter is spelled getMessageYearMint, while its setter is setmessageYearMint.
	   */
	  public String getMessageYearMint() {
		    return messageYearMint;
	  }

	  public void setmessageYearMint(String newmessageYearMint) {
		  messageYearMint = newmessageYearMint;
	  }
	  
	  public String getmessageRazdel() {
		    return messageRazdel;
	  }

	  public void setmessageRazdel(String newmessageRazdel) {
		  messageRazdel = newmessageRazdel;
	  }
	  
	  public void setmessagePic(String newmessagePic) {
		  messagePic = newmessagePic;
	  }
	  
	  public String getmessagePic() {
		    return messagePic;
	  }
	  
	  public long getMessageTime() {
		    return messageTime;
	  }

	  public void setMessageTime(long newmessageTime) {
		  messageTime = newmessageTime;
	  }
	  
	  public String getmessageEmail() {
		    return messageEmail;
	  }

	  public void setmessageEmail(String newmessageEmail) {
		  messageEmail = newmessageEmail;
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
	  
	  public int getidMonet() {
		    return idmonet;
	  }

	  public void setidMonet(int newidmonet) {
		  idmonet = newidmonet;
	  }
	  
	  public int getMessageQulity() {
		    return qulity;
	  }

	  public void setMessageQulity(int newmessageQulity) {
		  qulity = newmessageQulity;
	  }
}

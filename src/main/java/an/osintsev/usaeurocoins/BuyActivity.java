/*
 * Shows the activation-code purchase screen, works out an ID for this user or device, and checks a
 * typed activation code against a code derived from that ID. On first start onCreate launches
 * AccountPicker, and onActivityResult stores either the picked account name passed through
 * MyCode.Lower or a hash-based fallback under the myid preference. Later starts reuse the stored
 * ID. Pressing OK makes checkcode compute the expected code from my_id, and a match sets the
 * typemozg preference to true. The activity finishes after OK whether or not a code was entered or
 * matched.
 */
package an.osintsev.usaeurocoins;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.AccountPicker;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BuyActivity extends Activity {
    TextView t_buy;
    EditText e_code;
    private final String text = "\tСпособы оплаты: Сбербанк, WebMoney, Монета, Яндекс.Деньги, PayPal, QIWI(доступно из любого терминала), оплата телефона.\n\tСтоимость полной версии: 100 рублей.\n"+
    "\t1. Отправить ваш ID (если несколько устройств, то список, максимум 3 устройства на одну покупку) на почту:\n\t" +
    " support@mail.example (можно выслать скриншот на котором виден ID), в письме указать название программы и способ оплаты.\n" +
    "\t2. Получить платежные реквизиты по выбранному способу, оплатить.\n"+
    "\t3. После оплаты (в течении суток) вам будет выслан код активации для вашего устройства.\n"+
    "\t4. Ввести полученный код в поле 'Код активации'.";
    private final String textnew = "\tЕсли у вас нет возможности перейти на полную версию через Google Play, Вы можете сделать это через код активации.\n"+
   	"\tПодробную инструкцию можно получить написав на почту:\n\t support@mail.example , в письме указать название программы и ваш ID (который указан на этой странице сверху синим цветом).";

    
	private String my_code;
	/**
	 * ID shown in TID and used as the input to the expected code; it comes from preferences, the
	 * account picker or the hash fallback.
	 */
	private String my_id;
	private TextView TID;
	/**
	 * Recomputed on every checkcode call, so it always follows the current my_id.
	 */
	private String true_code="";
	    private SharedPreferences mSettings;
	    private final String APP_PREFERENCES = "mysettings";
		/**
		 * Key of the boolean that buytrue sets to true once a code matches.
		 */
		private final String APP_PREFERENCES_TYPEMOZG = "typemozg";
		private final String APP_PREFERENCES_MYID = "myid";
		/**
		 * ID read from preferences in onCreate; an empty string means no ID has been saved yet.
		 */
		private String setid="";
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy);

        // Keeps the soft keyboard from showing when the screen opens, even though the code field
        // is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);
		setid = mSettings.getString(APP_PREFERENCES_MYID, "");
		
		TID        = (TextView) findViewById(R.id.textID);
		e_code        = (EditText) findViewById(R.id.e_KOD);
		
        t_buy        = (TextView) findViewById(R.id.textBuy);
        t_buy.setText(textnew);
        // Turns the email address in the instructions into a tappable link.
        Linkify.addLinks(t_buy, Linkify.EMAIL_ADDRESSES);
        
        // With no saved ID the picker runs asynchronously, so TID stays blank until
        // onActivityResult stores and shows the ID.
        if(setid.equals("")){
        try {
			Intent i2 = AccountPicker.newChooseAccountIntent(null, null,
					new String[] { "com.google" }, true, null, null, null,
					null);
			// The request code must match the check in onActivityResult, or the chosen account is
			// ignored.
			startActivityForResult(i2, 50001);
		} catch (Exception e) {
			// The MD5 hex of serial plus ANDROID_ID has 32 characters; GetCode8 keeps indices 0,
			// 4, …, 28, giving an 8-character ID.
			my_id = GetCode8(md5(GetID()+GetID4()));
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(APP_PREFERENCES_MYID, my_id);
	        // commit writes synchronously, so the ID is saved and later starts take the else
	        // branch.
	        editor.commit();
	        
			TID.setText("Ваш ID: "+my_id);
			
		}
        }else{
        	my_id = setid;
        	TID.setText("Ваш ID: "+my_id);
        }
    }
    
    @Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
        if (requestCode == 50001) {
            // A cancel, a null intent or a missing account name all fall back to the hash ID, so
            // some ID is stored whenever the picker returns.
            if (resultCode == RESULT_OK && data!=null) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                if(accountName==null){
        			my_id = GetCode8(md5(GetID()+GetID4()));
        		}else{
        			my_id = MyCode.Lower(accountName);
        		}
            } else {
            	my_id = GetCode8(md5(GetID()+GetID4()));
            }
            
            SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(APP_PREFERENCES_MYID, my_id);
	        editor.commit();
		
			TID.setText("Ваш ID: "+my_id);
        }
    }
    
    /**
     * Lets the user pick an account again, replacing the stored ID; since the expected code is
     * derived from my_id, this also changes which activation code will match.
     */
    public void button_Click_id(View v){
    	try {
			Intent i2 = AccountPicker.newChooseAccountIntent(null, null,
					new String[] { "com.google" }, true, null, null, null,
					null);
			startActivityForResult(i2, 50001);
		} catch (Exception e) {
	        	
			Toast.makeText(BuyActivity.this, "Выбор аккаунта не возможен!", Toast.LENGTH_LONG).show();
			my_id = GetCode8(md5(GetID()+GetID4()));
			SharedPreferences.Editor editor = mSettings.edit();
			editor.putString(APP_PREFERENCES_MYID, my_id);
	        editor.commit();
	        
			TID.setText("Ваш ID: "+my_id);
			
		}
    }
	
    /**
     * Reads ro.serialno through reflection on android.os.SystemProperties; any exception or empty
     * result yields "emulator", so the fallback hash always has input.
     */
    public String GetID() {
		String ret = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			ret = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
		}
		return (TextUtils.isEmpty(ret)) ? "emulator" : ret;
	}
    
    /**
     * Each of the 13 terms is a length modulo 10, so the sum is 0 to 117 and returned in decimal;
     * an exception leaves an empty string.
     */
    public String GetID3() {
		String ret = "";
		try {
			ret =Integer.toString(
			(Build.BOARD.length() % 10) +  
			(Build.BRAND.length() % 10) +  
			(Build.CPU_ABI.length() % 10) +  
			(Build.DEVICE.length() % 10) +  
			(Build.DISPLAY.length() % 10) +  
			(Build.HOST.length() % 10) +
			(Build.ID.length() % 10) + 
			(Build.MANUFACTURER.length() % 10) +  
			(Build.MODEL.length() % 10) +  
			(Build.PRODUCT.length() % 10) +  
			(Build.TAGS.length() % 10) + 
			(Build.TYPE.length() % 10) +  
			(Build.USER.length() % 10)); 
		} catch (Exception ignored) {
		}
		return ret;
	}
    
    /**
     * Returns an empty string if the lookup throws.
     */
    public String GetID4() {
  	  String android_id = "";
		try {
		  android_id = Settings.Secure.getString(this.getContentResolver(),
			Settings.Secure.ANDROID_ID); 
		} catch (Exception ignored) {
		}
		return android_id;
  	}
    
    public void button_Click(View v) {
		switch (v.getId()) {
		case R.id.buy_ok:
			buybuy();
			break;
		case R.id.buy_cancel:
			this.finish();
			break;
		default:
			break;
		}
	}
    
    /**
     * An empty field skips the check, and finish runs in both cases, so the result toast appears
     * while the screen closes.
     */
    public void buybuy(){
    	if(!e_code.getText().toString().equals("")){
    		checkcode();
    	}
    	this.finish();
    }
    
    public void buytrue(){
    	SharedPreferences.Editor editor = mSettings.edit();
		editor.putBoolean(APP_PREFERENCES_TYPEMOZG, true);
        editor.commit();
        
        Toast.makeText(BuyActivity.this, "Вы перешли на полную версию!", Toast.LENGTH_LONG).show();
        
    }
    
    public void buyfalse(){
        Toast.makeText(BuyActivity.this, "Неверный код", Toast.LENGTH_LONG).show();
    }
    
    /**
     * Expected code: md rotates my_id, md5 gives 32 lowercase hex digits, and GetCode keeps
     * indices 0, 6, 12, 18, 24 and 30, giving 6 characters. The typed code is passed through
     * MyCode.Lower and trimmed before the exact comparison.
     */
    public void checkcode(){
    	my_code = e_code.getText().toString();
    	true_code = GetCode(md5(md(my_id)));
		if(MyCode.Lower(my_code).trim().equals(true_code)){
			buytrue();
		}else{
			buyfalse();
		}
    }
    
    // Rotates the string left by 16 characters (modulo its length)
    private String md(String s){
		String txt="";
	        
	        for (int i = 0; i < s.length(); i++) {
	        	txt+=s.charAt((i+16)%s.length());
	        }
		        
		return txt;
	}
    
    /**
     * Each digest byte becomes two lowercase hex digits, high nibble first, so the 16-byte MD5
     * yields 32 characters. The bytes come from getBytes() in the platform default charset, and
     * null is returned if MD5 is unavailable.
     */
    private String md5(String s) {
		try {
		    MessageDigest digest = MessageDigest.getInstance("MD5");
		    digest.reset();
		    digest.update(s.getBytes());
		    byte[] a = digest.digest();
		    int len = a.length;
		    StringBuilder sb = new StringBuilder(len << 1);
		    for (int i = 0; i < len; i++) {
		        sb.append(Character.forDigit((a[i] & 0xf0) >> 4, 16));
		        sb.append(Character.forDigit(a[i] & 0x0f, 16));
		    }
		    return sb.toString();
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}
		return null;
	}
    // Keeps every 6th character
    private String GetCode(String s){
		String txt="";
        for (int i = 0; i < s.length(); i++) {
        	if(i%6==0)txt+=s.charAt(i);
        }
		return txt;
	}
    // Keeps every 4th character
    private String GetCode8(String s){
		String txt="";
        for (int i = 0; i < s.length(); i++) {
        	if(i%4==0)txt+=s.charAt(i);
        }
		return txt;
	}
}

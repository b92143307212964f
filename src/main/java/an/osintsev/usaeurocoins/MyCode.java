/*
 * Holds static helpers and constants shared across the app: request and result codes for activity
 * results, a lower-caser, a cached profile image URL, a one-button alert dialog, a background
 * Parse Cloud call built from string resources, and a lookup of the device's Android ID. The only
 * mutable shared state is display_img, which SetDisplayImg writes directly and GetDisplayImg may
 * overwrite from a Firebase user before returning it.
 */
package an.osintsev.usaeurocoins;

import android.content.Context;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyCode {

   public static long button_pressed;

    /**
     * A non-static inner class, but its constants are static final, so callers read
     * MyCode.IDHelper.DELETEUSA without creating an instance.
     */
    public class IDHelper {
	static public final int DELETEUSA=200000;
	static public final int DELETEURO=300000;
    }
    /**
     * Lower-cases each character separately with Character.toLowerCase and appends it, so "AbC"
     * becomes "abc"; a null argument throws NullPointerException at a.length().
     */
    public static String Lower (String a)
    {
	String b="";
	for (int i=0;i<a.length();i++)
	    b+=Character.toLowerCase(a.toString().charAt(i));
	return b;
    }

    static final String APP_PREFERENCES =
	    "mysettings";
    public static final String APP_PREFERENCES_TYPEMOZG = "typemozg";
    /**
     * All request and result codes in this class have distinct values, so an onActivityResult
     * handler can tell any two of them apart.
     */
    public final  static int REQUEST_CODE_CREATOR=50003;
    public final  static int REQUEST_CODE_RESOLUTION=50004;
    public final  static int REQUEST_CODE_OPENDRIVE=50005;
    public final  static int REQUEST_CODE_SAVETABLEEXEL=50006;
    public final  static int REQUEST_CODE_SETTING=50007;
    public final  static int REQUEST_CODE_TABLE_QUERY=50008;
  public static final int REQUEST_CODE_SET_QUALITY=50009;
    public static final int PICK_ACCOUNT_REQUEST = 50001;
    public static final int PERMISSION_REQUEST_CODE = 50000;
    public static final int CHANGEPROFILE_REQUEST_CODE = 50012;
    public final static int FullVersion_REQUEST_CODE=50010;
    public final static int SHOWMONET_REQUEST_CODE=50011;
    public static final int WantFullMonet_REQUEST_CODE = 50013;
    public  final  static  int BuyMonet_REQUEST_CODE=50015;

    public static final int HaveFullMonet_REQUEST_CODE = 50014;
    public final static  int SetQulity_REQUEST_CODE=50016;
    public static final int FullMonet_REQUEST_CODE = 60006;
   public static final int RESULT_CODE_SET_QUALITY = 60001;
    public static final int RESULT_CODE_SET_COUNT = 60002;
    public static final int RESULT_CODE_SET_PRICE = 60004;
    public static final int RESULT_CODE_SET_EXCEL = 60005;
    public static final int RESULT_CODE_SET_COMMENT = 60003;
    public static final int SaveFile_REQUEST_CODE = 61013;
    public static final int LoadFile_REQUEST_CODE = 61014;
    public static final int Shop_REQUEST_CODE = 61015;
    public static final int RC_SIGN_IN=60007;
    /**
     * Last known image URL; starts empty and is returned unchanged when GetDisplayImg finds no
     * user or no photo.
     */
    private static String display_img= "";
    public  static void SetDisplayImg(String img)
    {
        display_img=img;
    }
    public  static String GetDisplayImg(FirebaseUser mUser)
    {
        if (mUser!=null) {
            if (mUser.getPhotoUrl() != null) {
                display_img = mUser.getPhotoUrl().toString();
            }
            // Providers are checked in list order and each one with a photo overwrites the value,
            // so the last such provider wins.
            for (UserInfo profile : mUser.getProviderData()) {

                // a provider photo overrides the account photo
                if (profile.getPhotoUrl() != null) {

                    display_img = profile.getPhotoUrl().toString();
                }
            }
        }
        return  display_img;
    }
    /**
     * Fixed list of ids; add or remove calls on it throw UnsupportedOperationException.
     */
    public static final List<Integer> idraznovid = Collections.unmodifiableList(Arrays.asList(657,1617,1622,1627,1628,1629,1630,1631,1644,1652,1672,690,704,740,762,765,772,797,804,808,809,829,830,832,833,856,858,859,860,862,878,879,884,886,890,892,894));
    public static void alert(String s, Context c) {
	AlertDialog.Builder builder=new AlertDialog.Builder(c,R.style.MyAlertDialog);
	builder.setMessage(s);
	// A null listener means OK only dismisses the dialog.
	builder.setNeutralButton("OK",null);

	builder.create().show();
    }
    public static void UpdateOnline(String ID,Context c ) throws ParseException
    {

        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("UID",ID);
        // The key and value of this entry both come from string resources, with the value produced
        // by DeCode; substring(4,14) throws if the client id string has fewer than 14 characters.
        params.put(c.getResources().getString(R.string.MyKey), DeCode.decode(c.getString(R.string.GarryKey),DeCode.GetKey(c.getString(R.string.TrueKey),c.getString(R.string.default_web_client_id).substring(4,14))));
        // Runs the cloud function named by a string resource in the background, so this method
        // returns before the call completes and ignores its result.
        ParseCloud.callFunctionInBackground(c.getResources().getString(R.string.UpdateTime), params);

    }
    public static String GetID4(Context c) {
        // Stays "error" if reading the setting throws, because the exception is swallowed.
        String ANDROID_ID="error";
        try {
            ANDROID_ID = Settings.Secure.getString(c.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception e)
        {
        }
        return ANDROID_ID;
    }
}

package an.osintsev.usaeurocoins;

import android.util.Base64;

/**
 * Loads the native library "usaeurocoins" when the class is first used; GoKey is implemented
 * there.
 */
public class DeCode {
    static {
        System.loadLibrary("usaeurocoins");
    }

    /**Метод кодирования: xor с ключом, затем Base64**/
    public static String encode(String text, String key){
        //работаем с байтами, поэтому получаем массив байтов
        byte[] utfText = text.getBytes();
        byte[] utfKey = key.getBytes();
        utfText = xor(utfText,utfKey);
        return Base64.encodeToString(utfText, Base64.DEFAULT);
    }

    /**Метод декодирования: Base64, затем xor с ключом**/
    public static String decode(String text, String key){
        byte[] binText = Base64.decode(text,Base64.DEFAULT);
        byte[] utfKey = key.getBytes();
        binText = xor(binText,utfKey);
        return new String(binText);
    }

    /**Метод связки двух массивов через xor**/
    private static byte[] xor(byte[] text,byte[] key){
        byte[] kbyte= new byte[text.length];
        for ( int cici = 0; cici < text.length; cici++ )
        {
            // The key repeats cyclically. An empty key makes the % divide by zero and throw
            // ArithmeticException.
            kbyte[cici] = ((byte)(text[ cici ] ^ key[ cici % key.length ]));
        }
        return kbyte;
    }
    public static String GetKey(String s, String k)
    {
        return GoKey(encode(s,k));
    }
    private static native String GoKey(String k);
}

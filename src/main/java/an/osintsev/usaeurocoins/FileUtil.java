package an.osintsev.usaeurocoins;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Gives the Excel exports a local file to write into. jxl can write only to a File, so the callers
 * let it write this file and then copy its bytes into the document the user picked.
 */
public class FileUtil {

    /**
     * Returns a writable file in the app's cache folder, named "export_" plus the last segment of
     * the picked document's Uri (characters a file name can't hold become "_"). The file is empty or
     * holds an earlier export of the same name; the caller overwrites it. The document's own
     * content is not read.
     */
    public static File from(Context context, Uri uri) throws IOException {
        String name = uri.getLastPathSegment();
        if (name == null) name = "";
        name = "export_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
        File file = new File(context.getCacheDir(), name);
        file.createNewFile();
        return file;
    }
}

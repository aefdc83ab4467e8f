/*
 * Reads a named asset into a UTF-8 string and gives the folder under the app's private files
 * directory where bundles are kept. Both reach the app context through ZUApplication's static
 * accessor, so they work from any class without a Context of their own.
 */
package br.com.belvizo.balboa.support;

import br.com.belvizo.balboa.ZUApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ZUFileHelper {

    public static String loadJSONFromAssets(String name) {
        try {
            InputStream in = ZUApplication.getContext().getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Copies the asset in 8 KB chunks until the stream reports no more bytes.
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoding waits until every byte is gathered, so a multi-byte character split across
            // two chunks is still decoded whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Any open or read error gives null, so callers must check for null before parsing.
            return null;
        }
    }

    /**
     * Where downloaded bundles are unzipped, one folder each.
     */
    public static String getBlundesPath() {
        // The folder is only named here, not created; each downloaded bundle is unzipped into a
        // subfolder named after it, such as bundles/gato.
        return ZUApplication.getContext().getFilesDir().getAbsolutePath() + "/bundles";
    }
}

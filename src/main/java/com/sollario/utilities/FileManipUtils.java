/*
 * Reads app assets as text and writes or deletes serialised objects in the app's private file
 * storage; asset read failures become null, while save failures are thrown to the caller.
 */
package com.sollario.utilities;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public final class FileManipUtils {

    private FileManipUtils() {
    }

    /** Text of an asset file, or null when it can't be read. */
    public static String loadAssetTextAsString(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // Bytes are gathered whole before decoding, so a UTF-8 character split across two
            // 8192-byte reads still decodes correctly.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            return null;
        }
    }

    /** Serialises the object into the app's private file with the given name. */
    public static void saveToFile(Context context, Serializable object, String fileName) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name; the resources close in reverse
        // order, so the object stream flushes before the file stream closes.
        try (OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
             ObjectOutputStream objectOut = new ObjectOutputStream(out)) {
            objectOut.writeObject(object);
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        // Returns false when no such file existed or it could not be removed.
        return context.deleteFile(fileName);
    }
}

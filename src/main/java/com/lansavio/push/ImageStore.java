/*
 * Keeps downloaded images as files named by the SHA-1 of their URL; getImage downloads into that
 * file only when it is missing, then decodes it, and the callback form hands the decoded bitmap
 * back with its URL.
 */
package com.lansavio.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A disk cache of downloaded images, one file per URL in the app's private folder of the given
 * name.
 */
class ImageStore {
    private final File mDirectory;

    ImageStore(Context context, String name) {
        mDirectory = context.getDir(name, Context.MODE_PRIVATE);
    }

    interface Callback {
        void onResult(String key, Bitmap image);
    }

    static class CantGetImageException extends Exception {
        CantGetImageException(String message) {
            super(message);
        }
    }

    void getImage(String url, Callback callback) throws CantGetImageException {
        callback.onResult(url, getImage(url));
    }

    /** The cached image, downloaded first when it isn't cached yet. */
    Bitmap getImage(String url) throws CantGetImageException {
        File file = fileFor(url);
        if (!file.exists()) {
            byte[] data = Utils.getData(url);
            if (data == null) {
                throw new CantGetImageException("Can't download the image " + url);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                throw new CantGetImageException("Can't store the image " + url + ": " + e);
            }
        }
        Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (image == null) {
            // A file that doesn't decode is deleted, so the next call downloads it anew instead of
            // failing on the same bytes.
            file.delete();
            throw new CantGetImageException("Can't read the image " + url);
        }
        return image;
    }

    private File fileFor(String url) throws CantGetImageException {
        try {
            // Naming UTF-8 as a string declares UnsupportedEncodingException, an IOException,
            // hence the catch below.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(url.getBytes("UTF-8"));
            // SHA-1 gives 20 bytes, 40 hex digits; BigInteger drops leading zeros, so a digest
            // that starts with 0x00 prints as 38 digits and %040x pads it back to 40.
            return new File(mDirectory, String.format("%040x", new BigInteger(1, digest)));
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new CantGetImageException("Can't name the image " + url + ": " + e);
        }
    }
}

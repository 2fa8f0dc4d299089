package braverix.reaxium_access_control.framework.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import braverix.reaxium_access_control.framework.global.GGGlobalValues;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for the pictures of the users: picking one from the gallery, resizing it, and turning it
 * into a file or a Base64 text.
 */
public class TakeImagesUtil {

    private static final String TAG = GGGlobalValues.TRACE_ID;

    /**
     * Largest side, in pixels, of a resized picture.
     */
    private static final int MAX_IMAGE_SIZE = 800;

    /**
     * JPEG quality of the files and the Base64 texts.
     */
    private static final int JPEG_QUALITY = 90;

    //***************************************************************************************

    /**
     * Intent that lets the user pick a picture.
     */
    public static Intent getPickImageIntent(Context context) {
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        return Intent.createChooser(pickIntent, null);
    }

    //***************************************************************************************

    /**
     * The Uri of the picture picked, or null when the pick was cancelled.
     */
    public static Uri getImageUriFromResult(Context context, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return null;
        }
        return data.getData();
    }

    //***************************************************************************************

    /**
     * The picture of the Uri scaled down so that its largest side is at most MAX_IMAGE_SIZE
     * pixels, or null if it cannot be read.
     */
    public static Bitmap getImageResized(Context context, Uri imageUri) {
        if (imageUri == null) {
            return null;
        }
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sampleSize = 1;
            while (bounds.outWidth / (sampleSize * 2) >= MAX_IMAGE_SIZE || bounds.outHeight / (sampleSize * 2) >= MAX_IMAGE_SIZE) {
                sampleSize *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                return null;
            }
            int largestSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
            if (largestSide > MAX_IMAGE_SIZE) {
                float scale = (float) MAX_IMAGE_SIZE / largestSide;
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
            }
            return bitmap;
        } catch (IOException e) {
            Log.e(TAG, "Error reading the picture " + imageUri, e);
            return null;
        }
    }

    //***************************************************************************************

    /**
     * Writes the bitmap as a JPEG file with the name in the cache directory.
     */
    public static File getAFileFromBitmap(Context context, String fileName, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
        }
        return file;
    }

    //***************************************************************************************

    /**
     * The bitmap of a Base64 picture, or null if the text is empty or not a picture.
     */
    public static Bitmap getBitmapFromBase64(String base64Image) {
        if (base64Image == null || base64Image.isEmpty()) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64Image, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "The text is not a Base64 picture", e);
            return null;
        }
    }

    //***************************************************************************************

    /**
     * The bitmap as a Base64 JPEG, or null for no bitmap.
     */
    public static String getStringBase64Image(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, bytes);
        return Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
    }

}

/*
 * Helpers for photo files and bitmaps. They name and place new JPEG files in a public Pictures
 * subfolder and ask the media scanner to index them. They also decode a Uri into a downsampled,
 * rotated Bitmap and provide two display effects, a rounded clip and a grayscale filter.
 * loadBitmapFromImageUri is the main path: it opens the Uri three times, for size bounds, pixels
 * and EXIF, and then applies the rotation reported by MediaStore or EXIF.
 */
package com.talnoren.updatezenandroid.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageUtils {

    private static final Logger LOGGER = new Logger(ImageUtils.class);

    private static final String JPEG_FILE_PREFIX = "IMG_";
    private static final String JPEG_FILE_SUFFIX = ".jpg";
    private static final String UPDATE_ZEN_ALBUM_NAME = "TalnoRen";

    public static void addImageToGallery(Context context, Uri fileUri) {

        // The broadcast asks the media scanner to index the file so that gallery apps can list it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(fileUri);
        context.sendBroadcast(scanIntent);
    }

    public static File createUniquelyNamedJpgFile() {
        // The name has one-second resolution in the form IMG_yyyyMMdd_HHmmss.jpg, so two calls
        // within the same second give the same file; Locale.US keeps the digits ASCII whatever the
        // device locale.
        String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = JPEG_FILE_PREFIX + dateTime + JPEG_FILE_SUFFIX;
        return getPhotoFile(imageFileName);
    }

    /**
     * Returns null only if building the File throws; when storage is not mounted the album dir is
     * null, and new File(null, name) gives a path relative to the working directory.
     */
    public static File getPhotoFile(String filename) {
        File file = null;
        try {
            file = new File(getTalnoRenAlbumDir(), filename);
        } catch (Exception e) {
            LOGGER.error("Could not access external storage", e);
        }
        return file;
    }

    public static Bitmap loadBitmapFromImageUri(Context context, Uri imageUri, int maxDimensionInPixels) throws IOException {

        BitmapFactory.Options opts = new BitmapFactory.Options();

        // The bounds-only decode consumes this stream, so a fresh stream is opened for the pixel
        // decode.
        InputStream boundsStream = context.getContentResolver().openInputStream(imageUri);
        int scale = getScale(opts, boundsStream, maxDimensionInPixels);
        IOUtils.safeClose(boundsStream);
        InputStream pixelsStream = context.getContentResolver().openInputStream(imageUri);
        // opts is shared: getScale leaves inJustDecodeBounds true and decodeBitmapStream resets
        // it, so the two must run in this order.
        Bitmap sampledSrcBitmap = decodeBitmapStream(opts, pixelsStream, scale);
        IOUtils.safeClose(pixelsStream);

        // This orientation is only logged.
        InputStream exifStream = context.getContentResolver().openInputStream(imageUri);
        String orientation = new ExifInterface(exifStream).getAttribute(ExifInterface.TAG_ORIENTATION);
        IOUtils.safeClose(exifStream);

        LOGGER.debug("Orientation: " + orientation);

        Matrix matrix = new Matrix();

        float angleInDegrees = getRotationAngleForImageUri(context, imageUri);

        // Only a positive angle rotates; 0, which covers unknown and failed lookups, leaves the
        // matrix as identity.
        if (angleInDegrees > 0.0f) {
            matrix.preRotate(angleInDegrees);
        }

        // Copying through the matrix yields the upright bitmap, and filter=true smooths the
        // rotated pixels.
        return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
    }

    /**
     * Returns null for null input; otherwise it returns a new ARGB_8888 bitmap of the same size
     * with rounded corners.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = null;

        if( bitmap != null ) {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);

            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(0xff424242);

            // Radii of the full width and height round the shape as far as possible, giving an
            // ellipse, or a circle for square input; SRC_IN then keeps source pixels only inside
            // it.
            canvas.drawRoundRect(rectF, rect.width(), rect.height(), paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

        }

        return output;
    }

    public static void applyBlackAndWhiteFilterToImageView(ImageView imageView) {
        //Sets a color matrix to convert to a black and white image matrix.
        ColorMatrix colorMatrixBW = new ColorMatrix();
        colorMatrixBW.setSaturation(0); //0 means set the base color to the color's intensity of gray.

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrixBW);
        imageView.setColorFilter(filter);
    }

    /**
     * Doubles the scale while halving once more still leaves a side above the limit. Example with
     * a 4000x3000 image and a max of 1000: 2000 > 1000, so the image halves to 2000x1500 at scale
     * 2. Then 1000 and 750 are within the limit, so scale 2 is returned and the decode is about
     * 2000x1500, up to twice the max.
     */
    private static int getScale(BitmapFactory.Options opts, InputStream is, int maxDimensionInPixels) {

        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opts);

        //Find the correct scale value. It should be the power of 2.
        int width_tmp = opts.outWidth, height_tmp = opts.outHeight;
        int scale = 1;
        while (true) {
            if (width_tmp / 2 <= maxDimensionInPixels && height_tmp / 2 <= maxDimensionInPixels) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        return scale;
    }

    private static Bitmap decodeBitmapStream(BitmapFactory.Options opts, InputStream is, int scale) {

        opts.inJustDecodeBounds = false;
        opts.inDither = false;
        // The decoder keeps one pixel in every scale along each axis, so only about 1/scale² of
        // the full image is held in memory.
        opts.inSampleSize = scale;
        opts.inScaled = false;
        opts.inPurgeable = true;
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeStream(is, null, opts);
    }

    /**
     * Content Uris read the MediaStore orientation column and file Uris read EXIF from the path;
     * other schemes and failed EXIF reads give 0.
     */
    private static float getRotationAngleForImageUri(Context context, Uri imageUri) {
        if (imageUri.getScheme().equals("content")) {
            String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};
            Cursor c = context.getContentResolver().query(imageUri, projection, null, null, null);
            try {
                // An empty cursor falls through to the final return of 0.
                if (c.moveToFirst()) {
                    return c.getInt(0);
                }
            } finally {
                c.close();
            }
        } else if (imageUri.getScheme().equals("file")) {
            try {
                ExifInterface exif = new ExifInterface(imageUri.getPath());
                return (int) exifOrientationToDegrees(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
            } catch (Exception e) {
                LOGGER.error(e.toString(), e);
            }
        }
        return 0f;
    }

    private static float exifOrientationToDegrees(int exifOrientation) {
        float rotationAngleDegrees = 0.0f;
        // EXIF codes other than the three plain rotations, including the mirrored ones, map to 0.
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90: {
                rotationAngleDegrees = 90f;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_180: {
                rotationAngleDegrees = 180f;
                break;
            }
            case ExifInterface.ORIENTATION_ROTATE_270: {
                rotationAngleDegrees = 270f;
                break;
            }
        }

        return rotationAngleDegrees;
    }

    private static File getTalnoRenAlbumDir() {
        File storageDir = null;

        // Returns null when external storage is not mounted; the mkdirs result is ignored, so an
        // already existing directory is fine.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = getAlbumStorageDir(UPDATE_ZEN_ALBUM_NAME);
            storageDir.mkdirs();
        }

        return storageDir;
    }

    private static File getAlbumStorageDir(String albumName) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
    }

    private ImageUtils() {
        //Do not instantiate.
    }
}

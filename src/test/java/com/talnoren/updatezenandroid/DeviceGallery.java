package com.talnoren.updatezenandroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's media store, as the host provides it: it holds one picture, which a gallery answers
 * with as a content:// address; a camera's output file is scanned into it before the camera
 * starts. Installing it also mounts external storage, where the app keeps its photos.
 */
public final class DeviceGallery extends ContentProvider {

    public static final Uri PICTURE = Uri.parse("content://media/external/images/media/1");

    /** The picture it holds: one made at install, or the camera's output once scanned. */
    public static File picture;

    public static void install() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        picture = File.createTempFile("gallery", ".jpg");
        writePicture(picture);
        Robolectric.setupContentProvider(DeviceGallery.class, PICTURE.getAuthority());
    }

    /** Writes a small photo, as a camera does. */
    public static void writePicture(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff3366cc);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        picture = new File(arg);
        Bundle scanned = new Bundle();
        scanned.putParcelable(Intent.EXTRA_STREAM, PICTURE);
        return scanned;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursor.addRow(new Object[] {0});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}

package com.talnoren.updatezenandroid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's gallery, as the host provides it: one picture, answered by a content:// address
 * as a real gallery answers. Installing it also mounts external storage, where the app keeps its
 * photos.
 */
public final class DeviceGallery extends ContentProvider {

    public static final Uri PICTURE = Uri.parse("content://device.gallery/images/1");

    private File _picture;

    public static void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(DeviceGallery.class, PICTURE.getAuthority());
    }

    @Override
    public boolean onCreate() {
        try {
            _picture = File.createTempFile("gallery", ".jpg");
            try (FileOutputStream out = new FileOutputStream(_picture)) {
                Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(0xff3366cc);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns.ORIENTATION});
        cursor.addRow(new Object[] {0});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(_picture, ParcelFileDescriptor.MODE_READ_ONLY);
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

/*
 * Shows the image from the launching intent's data URI in a square, fixed-ratio crop view. The
 * bitmap is loaded with the screen width as its size limit. Save writes the cropped bitmap as a
 * JPEG to the path in the filePath extra and returns RESULT_OK. Discard returns RESULT_CANCELED,
 * and both buttons finish the activity.
 */
package com.talnoren.updatezenandroid.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.talnoren.updatezenandroid.R;
import com.talnoren.updatezenandroid.util.IOUtils;
import com.talnoren.updatezenandroid.util.ImageUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCropActivity extends BaseTalnoRenActivity implements View.OnClickListener
{
    private CropImageView cropImageView;
    private Button btnSave;
    private Button btnDiscard;
    private String _photoFile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_image);
        initializeUI();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Screen width in pixels, passed to the loader as the size limit for the decoded bitmap.
        final int max_dimension_size = dm.widthPixels;
        Bitmap bitmap;

        if (getIntent() != null)
        {
            try
            {
                _photoFile = getIntent().getStringExtra("filePath");
                final Uri imageUri = getIntent().getData();
                // If loading throws IOException, the crop view stays empty but both buttons are
                // still wired below.
                bitmap = ImageUtils.loadBitmapFromImageUri(this, imageUri, max_dimension_size);
                cropImageView.setImageBitmap(bitmap);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        btnSave.setOnClickListener(this);
        btnDiscard.setOnClickListener(this);
    }

    private void initializeUI()
    {
        btnSave = (Button)findViewById(R.id.btnSave);
        btnDiscard = (Button)findViewById(R.id.btnDiscard);
        cropImageView = (CropImageView)findViewById(R.id.cropImageView);
        // An equal 5:5 ratio held fixed keeps the crop box square.
        cropImageView.setAspectRatio(5, 5);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setGuidelines(1);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnSave:
                try
                {
                    Bitmap croppedBitmap = cropImageView.getCroppedImage();
                    FileOutputStream out = new FileOutputStream(_photoFile);
                    // 100 is the highest JPEG quality Bitmap.compress accepts.
                    croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    IOUtils.safeClose(out);
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                // Reached whether or not the file could be opened, so the caller receives
                // RESULT_OK whenever save is tapped.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.btnDiscard:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}

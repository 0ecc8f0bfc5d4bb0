// Stand-in for the PictureSelector library's picker screens (gallery, camera, crop, compress).
// There is no photo library or camera to pick from, so the picker takes a "photo" itself: it draws
// an image, stores it in the app's cache, crops it to the requested aspect ratio and compresses
// it as asked, then returns the LocalMedia list to the caller and closes.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PictureSelectorActivity extends Activity {
    private static final int PHOTO_WIDTH = 800;
    private static final int PHOTO_HEIGHT = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        // The count returned is the minimum selection, or one for the camera, with no user choice,
        // whereas the library's gallery lets the user pick any number of items up to the maximum.
        int max = Math.max(1, request.getIntExtra(PictureSelectionModel.EXTRA_MAX_SELECT, 9));
        int count = request.getBooleanExtra(PictureSelectionModel.EXTRA_CAMERA, false) ? 1
                : Math.min(max, Math.max(1, request.getIntExtra(PictureSelectionModel.EXTRA_MIN_SELECT, 1)));
        ArrayList<LocalMedia> result = new ArrayList<>();
        try {
            for (int i = 0; i < count; i++) {
                result.add(takePhoto(request, i));
            }
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, result));
        finish();
    }

    private LocalMedia takePhoto(Intent request, int index) throws IOException {
        String suffix = request.getStringExtra(PictureSelectionModel.EXTRA_FORMAT);
        if (suffix == null || suffix.isEmpty()) {
            suffix = ".jpg";
        }
        boolean png = suffix.equalsIgnoreCase(".png");
        String mimeType = png ? "image/png" : "image/jpeg";
        float multiplier = request.getFloatExtra(PictureSelectionModel.EXTRA_SIZE_MULTIPLIER, 1f);
        if (multiplier <= 0f || multiplier > 1f) {
            multiplier = 1f;
        }
        File dir = new File(getCacheDir(), "picture_selector");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String name = System.currentTimeMillis() + "_" + index;

        Bitmap photo = drawPhoto(Math.round(PHOTO_WIDTH * multiplier), Math.round(PHOTO_HEIGHT * multiplier), index);
        File original = new File(dir, "IMG_" + name + suffix);
        write(photo, original, png, 100);

        File source = original;
        String cutPath = null;
        if (request.getBooleanExtra(PictureSelectionModel.EXTRA_CROP, false)) {
            Bitmap cropped = crop(photo, request.getIntExtra(PictureSelectionModel.EXTRA_ASPECT_X, 0),
                    request.getIntExtra(PictureSelectionModel.EXTRA_ASPECT_Y, 0));
            File cut = new File(dir, "CROP_" + name + suffix);
            write(cropped, cut, png, 100);
            cutPath = cut.getAbsolutePath();
            source = cut;
        }

        String compressPath = null;
        if (request.getBooleanExtra(PictureSelectionModel.EXTRA_COMPRESS, false)) {
            long minBytes = request.getIntExtra(PictureSelectionModel.EXTRA_MIN_COMPRESS_KB, 100) * 1024L;
            if (source.length() <= minBytes) {
                compressPath = source.getAbsolutePath();
            } else {
                File compressed = new File(dir, "COMPRESS_" + name + ".jpg");
                Bitmap decoded = BitmapFactory.decodeFile(source.getAbsolutePath());
                write(decoded != null ? decoded : photo, compressed, false, 60);
                compressPath = compressed.getAbsolutePath();
            }
        }
        return new LocalMedia(original.getAbsolutePath(), cutPath, compressPath, mimeType);
    }

    /** A gradient "photo" with a frame number, so consecutive shots differ. */
    private static Bitmap drawPhoto(int width, int height, int index) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, width, height,
                Color.rgb(0, 187, 170), Color.rgb(255, 88, 98), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 6f);
        canvas.drawText(String.valueOf(index + 1), width / 10f, height / 2f, paint);
        return bitmap;
    }

    /** The largest centred part of the photo with the ratio x:y; the whole photo without a ratio. */
    private static Bitmap crop(Bitmap photo, int x, int y) {
        if (x <= 0 || y <= 0) {
            return photo;
        }
        int width = photo.getWidth();
        int height = photo.getHeight();
        int cropWidth = width;
        int cropHeight = width * y / x;
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = height * x / y;
        }
        return Bitmap.createBitmap(photo, (width - cropWidth) / 2, (height - cropHeight) / 2,
                Math.max(1, cropWidth), Math.max(1, cropHeight));
    }

    private static void write(Bitmap bitmap, File file, boolean png, int quality) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, out)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }
}

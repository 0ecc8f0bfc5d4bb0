// Stand-in for the PictureSelector library: collects the picker settings and starts the picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

public class PictureSelectionModel {
    static final String EXTRA_CAMERA = "camera";
    static final String EXTRA_MAX_SELECT = "maxSelectNum";
    static final String EXTRA_MIN_SELECT = "minSelectNum";
    static final String EXTRA_FORMAT = "imageFormat";
    static final String EXTRA_SIZE_MULTIPLIER = "sizeMultiplier";
    static final String EXTRA_CROP = "enableCrop";
    static final String EXTRA_COMPRESS = "compress";
    static final String EXTRA_ASPECT_X = "aspectRatioX";
    static final String EXTRA_ASPECT_Y = "aspectRatioY";
    static final String EXTRA_MIN_COMPRESS_KB = "minimumCompressSize";

    private final Activity activity;
    private final Intent intent;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        intent = new Intent(activity, PictureSelectorActivity.class);
        intent.putExtra(EXTRA_CAMERA, camera);
    }

    public PictureSelectionModel maxSelectNum(int max) {
        intent.putExtra(EXTRA_MAX_SELECT, max);
        return this;
    }

    public PictureSelectionModel minSelectNum(int min) {
        intent.putExtra(EXTRA_MIN_SELECT, min);
        return this;
    }

    /** PictureConfig.SINGLE or MULTIPLE; single mode picks one image. */
    public PictureSelectionModel selectionMode(int mode) {
        if (mode == com.luck.picture.lib.config.PictureConfig.SINGLE) {
            intent.putExtra(EXTRA_MAX_SELECT, 1);
        }
        return this;
    }

    /** Full-screen preview before confirming; the stand-in picker has no preview step. */
    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    /** Camera tile inside the gallery; the stand-in gallery has none. */
    public PictureSelectionModel isCamera(boolean enable) {
        return this;
    }

    /** File suffix of camera shots and crops, e.g. ".png". */
    public PictureSelectionModel imageFormat(String suffix) {
        intent.putExtra(EXTRA_FORMAT, suffix);
        return this;
    }

    /** Scale of the picked image's stored size. */
    public PictureSelectionModel sizeMultiplier(float multiplier) {
        intent.putExtra(EXTRA_SIZE_MULTIPLIER, multiplier);
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enable) {
        intent.putExtra(EXTRA_CROP, enable);
        return this;
    }

    public PictureSelectionModel compress(boolean enable) {
        intent.putExtra(EXTRA_COMPRESS, enable);
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        intent.putExtra(EXTRA_ASPECT_X, x);
        intent.putExtra(EXTRA_ASPECT_Y, y);
        return this;
    }

    /** Crop frame the user can resize; the stand-in crops to the aspect ratio at once. */
    public PictureSelectionModel freeStyleCropEnabled(boolean enable) {
        return this;
    }

    /** Images smaller than this many KB are not compressed. */
    public PictureSelectionModel minimumCompressSize(int kb) {
        intent.putExtra(EXTRA_MIN_COMPRESS_KB, kb);
        return this;
    }

    /** Rotation in the crop screen; the stand-in crop has none. */
    public PictureSelectionModel rotateEnabled(boolean enable) {
        return this;
    }

    /** Drag-to-dismiss of the crop frame; the stand-in crop has none. */
    public PictureSelectionModel isDragFrame(boolean enable) {
        return this;
    }

    /** Starts the picker; the result comes back to the activity's onActivityResult. */
    public void forResult(int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}

// Stand-in for the PictureSelector library: one picked media file with its cropped and
// compressed copies.
package com.luck.picture.lib.entity;

import java.io.Serializable;

public class LocalMedia implements Serializable {
    private final String path;
    private final String cutPath;
    private final String compressPath;
    private final String mimeType;

    public LocalMedia(String path, String cutPath, String compressPath, String mimeType) {
        this.path = path;
        this.cutPath = cutPath;
        this.compressPath = compressPath;
        this.mimeType = mimeType;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    /** The compressed copy (the source itself when it was already small); null when compression was off. */
    public String getCompressPath() {
        return compressPath;
    }

    public String getMimeType() {
        return mimeType;
    }
}

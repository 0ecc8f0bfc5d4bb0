// Stand-in for the PictureSelector library: request codes and selection modes.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Request code of the gallery. */
    public static final int CHOOSE_REQUEST = 188;
    /** Request code of the camera. */
    public static final int REQUEST_CAMERA = 909;
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;

    /** Result extra holding the chosen media (an ArrayList of LocalMedia). */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}

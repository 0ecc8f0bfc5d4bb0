/*
 * Holds only the URL returned for an uploaded picture, read through getPicUrl.
 */
package com.ralnolio.familyhealth.mode;

/**
 * 图片上传结果
 */
public class UploadPicBean {
    private String picUrl;

    public String getPicUrl() {
        return picUrl;
    }
}

/*
 * Reads a text file from assets as UTF-8 into one string.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {

    /**
     * 读取 assets 中的 json 文件
     */
    public static String getJson(String fileName, Context context) {
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName), "UTF-8"))) {
            String line;
            // Lines are appended without their line breaks, which keeps JSON valid but joins other
            // text into one line. On an IOException, whatever was read so far is returned, which
            // may be empty.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            LogUtils.d("FileUtils", e.toString());
        }
        return builder.toString();
    }
}

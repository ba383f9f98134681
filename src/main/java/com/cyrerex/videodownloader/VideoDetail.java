/*
 * Holder that MainActivity fills from each file in the downloads folder. The name and path can be
 * changed after construction; the thumbnail is fixed by the constructor and may be null.
 */
package com.cyrerex.videodownloader;

import android.graphics.Bitmap;

/**
 * One downloaded video file: its name, its path and its thumbnail.
 */
public class VideoDetail {
    private String file_name;
    private String file_path;
    private Bitmap bitmap;

    public VideoDetail(String file_name, String file_path, Bitmap bitmap) {
        this.file_name = file_name;
        this.file_path = file_path;
        this.bitmap = bitmap;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

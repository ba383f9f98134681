/*
 * One stream of a video. name is the file name a download saves under, quality the label shown,
 * url the address copied, and size a byte count kept as text. Serializable lets an ArrayList of
 * these travel as an Intent extra; every field is a String.
 */
package com.cyrerex.videodownloader.browser;

import java.io.Serializable;

/**
 * One downloadable stream of a video; it travels to QualityDialogActivity as a Serializable extra.
 */
public class VideoModel implements Serializable {
    private String name;
    private String quality;
    private String url;
    private String size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}

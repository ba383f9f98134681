/*
 * Single callback, onResuming, which ActivityWebView implements to restart page video.
 */
package com.cyrerex.videodownloader.Interfaces;

public interface ResumeInterface {
    void onResuming();
}

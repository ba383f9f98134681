/*
 * Single callback, onPausing, which ActivityWebView implements to pause page video.
 */
package com.cyrerex.videodownloader.Interfaces;

public interface PauseInterface {
    void onPausing();
}

/*
 * Single-method callback that hands over a website string through onBrowsing.
 */
package com.cyrerex.videodownloader.Interfaces;

public interface webViewInterface {
    void onBrowsing(String website);
}

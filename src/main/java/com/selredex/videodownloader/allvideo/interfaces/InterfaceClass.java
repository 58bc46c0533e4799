/*
 * Callback pair that reports the position of a tab that was clicked or closed.
 */
package com.selredex.videodownloader.allvideo.interfaces;

public interface InterfaceClass {

    void onClickTab(int position);
    void onCloseTab(int position);
}

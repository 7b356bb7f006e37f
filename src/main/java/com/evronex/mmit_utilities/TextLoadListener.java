/*
 * Receives the downloaded text on the UI thread, or null on failure.
 */
package com.evronex.mmit_utilities;

public interface TextLoadListener
{
    void onLoaded(String text);
}

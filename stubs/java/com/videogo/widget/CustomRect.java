// Stand-in for the IP-camera cloud SDK (its cloud service and cameras cannot be had here).
package com.videogo.widget;

/**
 * A rectangle of the video area, handed to zoom callbacks. The stand-in never zooms.
 */
public class CustomRect {
}

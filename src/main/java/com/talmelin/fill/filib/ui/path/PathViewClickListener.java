/*
 * Receives a tapped point from PathView, given in picture coordinates.
 */
package com.talmelin.fill.filib.ui.path;

public interface PathViewClickListener {
    void clickPoint(Integer x, Integer y);
}

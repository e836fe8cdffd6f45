/*
 * Callback taking a tapped thumbnail's position in its gallery grid.
 */
package com.welvebex.evhellsing;

/**
 * Told which thumbnail of a gallery grid was tapped.
 */
public interface PhotoClickListener {
    void openPhoto(int position);
}

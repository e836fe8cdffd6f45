/*
 * Ties PhotoViewer to Gallery162320; the folder keeps its trailing slash because PhotoViewer
 * appends file names directly.
 */
package com.welvebex.evhellsing;

/**
 * The photo viewer of Gallery162320.
 */
public class Gallery162320_Content extends PhotoViewer {
    public Gallery162320_Content() {
        super(Gallery162320.class, "Gallery162320/gallery_802321_611001_162320/",
                R.array.Gallery162320_photo_files, R.string.Gallery162320_activity_title);
    }
}

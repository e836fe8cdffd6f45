/*
 * Ties PhotoViewer to Gallery153102; the folder keeps its trailing slash because PhotoViewer
 * appends file names directly.
 */
package com.welvebex.evhellsing;

/**
 * The photo viewer of Gallery153102.
 */
public class Gallery153102_Content extends PhotoViewer {
    public Gallery153102_Content() {
        super(Gallery153102.class, "Gallery153102/gallery_802321_611001_153102/",
                R.array.Gallery153102_photo_files, R.string.Gallery153102_activity_title);
    }
}

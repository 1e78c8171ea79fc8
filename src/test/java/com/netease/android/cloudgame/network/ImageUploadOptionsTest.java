/*
 * Checks how ImageUploadOptions writes its settings into a "fop" query parameter. It joins with
 * "?" when the URL has no query and with "&" when it already has one.
 */
package com.netease.android.cloudgame.network;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ImageUploadOptionsTest {
    @Test
    public void optionsGoIntoTheImageUrl() {
        // thumbnail() gives w/200/h/200, and quality(75) appends q/75 after it.
        assertEquals("http://h/a.png?fop=imageView/2/w/200/h/200/q/75",
                new ImageUploadOptions().thumbnail().quality(75).applyTo("http://h/a.png"));
        assertEquals("http://h/a.png?x=1&fop=imageView/2/w/512/h/512/crop",
                new ImageUploadOptions().resize(512, 512, true).applyTo("http://h/a.png?x=1"));
        // With no option set the URL is returned unchanged. An empty URL stays empty even when an
        // option is set.
        assertEquals("http://h/a.png", new ImageUploadOptions().applyTo("http://h/a.png"));
        assertEquals("", new ImageUploadOptions().thumbnail().applyTo(""));
    }
}

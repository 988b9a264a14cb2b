/*
 * Replaces the Robolectric version of MediaStore.Images.Media.getBitmap so that the bitmap is
 * decoded from the stream the content resolver opens for the given Uri.
 */
package com.meltavel.view;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's own MediaStore.Images.Media gives a blank 100×100 bitmap for any address: read the picture, as Android
 * does. Named in robolectric.properties, so every run here (tests and the start command) reads the picture chosen.
 */
@Implements(MediaStore.Images.Media.class)
public class RealMedia {
    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        // try-with-resources closes the stream once decoding returns or throws, and an IOException
        // from opening the Uri reaches the caller unchanged.
        try (InputStream in = cr.openInputStream(url)) {
            // BitmapFactory.decodeStream returns null for bytes it cannot decode, so callers get
            // null rather than an exception for a non-image.
            return BitmapFactory.decodeStream(in);
        }
    }
}

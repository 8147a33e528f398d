/*
 * Fetches a bitmap synchronously through a Picasso request, logging any failure and returning null
 * instead of throwing.
 */
package yo.host.dialogs;

import android.graphics.Bitmap;

import com.squareup.picasso.RequestCreator;

import lib.core.Logger;

public final class BitmapLoader {
    public static final Bitmap fetchBitmap(RequestCreator requestCreator) {
        try {
            return requestCreator.get();
        } catch (Throwable th) {
            Logger.error("Picasso get error: " + th);
            return null;
        }
    }
}

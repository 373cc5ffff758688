/*
 * Callback contract for image loading: a load failure with its exception, a bitmap result, or
 * a GIF result.
 */
package unnamed;

import android.graphics.Bitmap;

import pl.droidsonroids.gif.GifDrawable;

public interface ImageLoadListener {
    void onLoadFailed(ImageLoadException exception);
    //图片加载完成
    void onBitmapLoaded(Bitmap bm);
    //Gif加载完成
    void onGifLoaded(GifDrawable drawable);
}

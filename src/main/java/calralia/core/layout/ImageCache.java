/*
 * Caches images in a map keyed by any object and loads missing ones on demand. getImage first
 * wraps keys that already are an image, bitmap or drawable, then looks the key up in the map, and
 * only then loads. It loads a URL through loadImage, an Integer as an Android resource id, and a
 * string starting with '/' as a classpath resource. Each successful load passes through putImage,
 * so later lookups find it in the map. The constructor preloads three default images from the
 * classpath, and getInstance creates one shared instance on first use.
 */
package calralia.core.layout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import calralia.Defaults;
import calralia.Utils;
import calralia.network.IImage;

public class ImageCache {

    private Map<Object, IImage> images = new HashMap<Object, IImage>();

    public static ImageCache getInstance() {
        // The shared instance, and with it the three default images, is created on the first call
        // only.
        if (instance == null) {
            instance = new ImageCache();
        }
        return instance;
    }

    private static ImageCache instance;

    public ImageCache() {
        // A resource that is not found yields null and stores nothing, so the cache simply lacks
        // that default.
        loadResource(Defaults.NODE_IMAGE, "/calralia/resource/images/node.png");
        loadResource(Defaults.GROUP_IMAGE, "/calralia/resource/images/group.png");
        loadResource(Defaults.SUBNETWORK_IMAGE, "/calralia/resource/images/subnetwork.png");
    }

    private IImage loadResource(Object key, String path) {
        return loadResourceFrom(key, path, ImageCache.class);
    }


    private IImage loadResourceFrom(Object key, String path, Class<?> clazz) {
        URL url = clazz.getResource(path);
        if (url == null) {
            return null;
        }
        return loadImage(key, url);
    }

    public final IImage loadImage(Object key, URL url) {

        InputStream in = null;
        String filename = url.getFile();
        int len = filename.length();
        // A file name longer than four characters that ends in .gif, in any case, goes to
        // GifAnimation. For example "/a.gif" has length 6 and its last four characters are ".gif",
        // while a bare ".gif" of length 4 goes to BitmapFactory.
        if (len > 4 && filename.substring(len - 4).equalsIgnoreCase(".gif")) {
            return loadGifImage(key, url);
        }

        try {
            URLConnection connection = url.openConnection();
            in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode; that case is reported through
            // handleError without an exception and the method returns null.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                DrawableImage image = new DrawableImage(bitmap);
                return putImage(key, image);
            }
            Utils.handleError(null, "image '" + key.toString() + "' load error.");

        } catch (IOException e) {
            Utils.handleError(e, "image '" + url.toString() + "' load error.");
        } finally {
            // The stream is closed whether decoding succeeded, failed or threw, and an error while
            // closing is ignored.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }

        return null;
    }


    private IImage loadGifImage(Object key, URL url) {
        InputStream in = null;
        try {
            URLConnection connection = url.openConnection();
            in = connection.getInputStream();
            if (in == null) {
                return null;
            }
            return loadImageStream(key, in);
        } catch (Exception ex) {
            Utils.handleError(ex, "gif image '" + url.toString() + "' load error.");
        }
        return null;
    }

    public final IImage loadImageStream(Object key, InputStream inputStream) {
        GifAnimation image = new GifAnimation(inputStream);
        return putImage(key, image);
    }

    public final IImage loadResourceImage(Object key, int resid) {
        Drawable drawable = null;
        // Without a context the raw resource id is passed to DrawableImage, while with a context
        // the drawable is fetched from the resources first.
        if (Utils.getContext() == null) {
            DrawableImage image = new DrawableImage(resid);
            return putImage(key, image);
        } else {
            try {
                drawable = Utils.getContext().getResources().getDrawable(resid);
                if (drawable == null) {
                    return null;
                }
                DrawableImage image = new DrawableImage(drawable);
                return putImage(key, image);
            } catch (Exception e) {
                Utils.handleError(e, "image '" + resid + "' load error.");
            }
        }
        return null;
    }

    public final IImage putBitmap(Object key, Bitmap bitmap) {
        DrawableImage image = new DrawableImage(bitmap);
        return putImage(key, image);
    }

    public final IImage putDrawable(Object key, Drawable drawable) {
        DrawableImage image = new DrawableImage(drawable);
        return putImage(key, image);
    }

    public final IImage putImage(Object key, IImage image) {
        // Putting under an equal key replaces the earlier image, and the image passed in is
        // returned so that loaders can hand back what they stored.
        images.put(key, image);
        return image;
    }

    public final IImage getImage(Object key) {
        // These three cases return or build a wrapper without touching the map, so they are never
        // cached.
        if (key instanceof IImage) {
            return ((IImage) key);
        } else if (key instanceof Bitmap) {
            return new DrawableImage(((Bitmap) key));
        } else if (key instanceof Drawable) {
            return new DrawableImage(((Drawable) key));
        } else {
            IImage image = images.get(key);
            if (image != null) {
                return image;
            }
        }

        if (key instanceof URL) {
            // The loaded image is stored under the URL's file part, not under the URL object.
            return loadImage(((URL) key).getFile(), (URL) key);
        } else if (key instanceof Integer) {
            return loadResourceImage(key, (Integer) key);
        }

        // Keys of other kinds not found in the map, and strings not starting with '/', give null.
        if (key instanceof String && ((String) key).startsWith("/")) {
            return loadResourceFrom(key, (String) key, Utils.resourceLoader);
        }
        return null;
    }
}

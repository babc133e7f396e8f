/*
 * Caches images by path in one shared table. Each image is created on its first request. A failed
 * load is remembered with a marker, so it is not retried until removeImage clears that path.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageCache {
   private Hashtable images;
   private static final ImageCache instance = new ImageCache();
   // Stored for paths whose image could not be created
   private static final int[] nullMarker = new int[0];

   private ImageCache() {
      this.images = new Hashtable();
   }

   public static Image getImage(String url) {
      Object _img;
      // The marker is compared by identity, so only a path recorded as failed returns null here
      // without a new attempt.
      if ((_img = instance.images.get(url)) == nullMarker) {
         return null;
      } else if (_img == null) {
         Image _image = null;

         try {
            _image = Image.createImage(url);
         } catch (IOException ignored) {
         }

         if (_image == null) {
            instance.images.put(url, nullMarker);
         } else {
            instance.images.put(url, _image);
         }

         return _image;
      } else {
         return (Image)_img;
      }
   }

   public static void removeImage(String path) {
      instance.images.remove(path);
   }
}

/*
 * Loads images from URLs into ImageViews, with an in-memory LRU cache keyed by URL. displayImage
 * checks the cache: a hit is posted straight to the UI thread as a BitmapDisplayer, and a miss
 * goes through queueImage onto a shared stack. A single worker thread, started by the first queued
 * image, takes requests from that stack, downloads and decodes them, caches the bitmap, and posts
 * it to the UI thread if the view still wants that URL. The backgroundImage and fullscreen modes
 * and the screen size are fields shared by all requests and the displayers.
 */
package eu.garmefen.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import eu.garmefen.app.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Stack;

public class BitmapManager {

    /**
     * In-memory cache keyed by URL and sized in kilobytes, not item count.
     */
    private LruCache<String, Bitmap> imageMap;

    private File cacheDir;
    private ImageQueue imageQueue = new ImageQueue();
    private Thread imageLoaderThread = new Thread(new ImageQueueManager());
    /**
     * Per-call display modes. Each displayImage call overwrites them, and a displayer reads them
     * when it runs, so a pending download is shown with whatever modes the latest call set.
     */
    private boolean backgroundImage = false;
    private boolean fullscreen = false;
    private Context context;
    /**
     * Screen size in pixels, read once in the constructor; the fullscreen path swaps the values so
     * that screenWidth holds the longer side.
     */
    private int screenWidth;
    private int screenHeight;

    public BitmapManager(Context context) {
        // Set up the cache
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // An eighth of the heap limit in KB; e.g. a 64 MB limit gives 65536 KB and a cache of 8192
        // KB.
        final int cacheSize = maxMemory / 8;
        
        DisplayMetrics metrics = new DisplayMetrics();
        MainActivity.activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        
        imageMap =
                new LruCache<String, Bitmap>(cacheSize) {
                    // Example: a 400 by 300 bitmap at 4 bytes per pixel has 1600 row bytes, so
                    // 1600 * 300 / 1024 = 468 KB counts against the limit.
                    @Override
                    protected int sizeOf(String key, Bitmap bitmap) {
                        // The cache size will be measured in kilobytes rather than
                        // number of items.
                        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                    }
                };
        // Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            File sdDir = android.os.Environment.getExternalStorageDirectory();
            cacheDir = new File(sdDir, "data/codehenge");
        } else
            cacheDir = context.getCacheDir();
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        
        this.context = context;
    }

    /**
     * Drops earlier requests for the same view, pushes the new one under the imageRefs lock and
     * wakes the worker that waits on that lock.
     */
    private void queueImage(String url, ImageView imageView, ProgressBar progressBar) {
        // This ImageView might have been used for other images, so we clear
        // the queue of old tasks before starting.
        imageQueue.Clean(imageView);
        ImageRef p = new ImageRef(url, imageView, progressBar);

        synchronized (imageQueue.imageRefs) {
            imageQueue.imageRefs.push(p);
            imageQueue.imageRefs.notifyAll();
        }

        // Start thread if it's not started yet
        if (imageLoaderThread.getState() == Thread.State.NEW)
            imageLoaderThread.start();
    }

    /**
     * Synchronized, so the mode fields and cache check of one call do not interleave with another.
     * A cache hit is posted to the UI thread of the Activity that owns imageView, so that view's
     * context must be an Activity; a miss is queued for download.
     */
    public synchronized void displayImage(
            String url, Activity activity, ImageView imageView, ProgressBar progressBar, boolean backgroundImage, boolean fullScreen) {
        Bitmap bmp = imageMap.get(url);
        this.backgroundImage = backgroundImage;
        this.fullscreen = fullScreen;
        if (bmp != null) {
            BitmapDisplayer displayer =
                    new BitmapDisplayer(bmp, imageView, progressBar, backgroundImage, fullScreen);
        	Activity a = (Activity) imageView.getContext();
    		a.runOnUiThread(displayer);
        } else {
            queueImage(url, imageView ,progressBar);
        }
    }
    
    // Helper objects--------------------------------------------------------
    
    // Used to display bitmap in the UI thread
    private class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        ImageView imageView;
        ProgressBar progressBar;
        public BitmapDisplayer(Bitmap b, ImageView i, ProgressBar progress, boolean backgroundImage, boolean fullscreen) {
        	if (bitmap != null)
        		bitmap.recycle();
            bitmap = b;
            imageView = i;
            progressBar = progress; 
        }

        @Override
		public void run() {
            if (bitmap != null)
            {
                if (progressBar != null)
                    progressBar.setVisibility(View.GONE);
                // Background mode stretches the bitmap to fill the parent and sets
                // RelativeLayout.LayoutParams, which assumes the view sits in a RelativeLayout.
                if (backgroundImage) {
                    Drawable d = new BitmapDrawable(context.getResources(), bitmap);
                    imageView.setImageDrawable(d);
                	imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
                	imageView.setLayoutParams(params);
                }
                else {
                	if (fullscreen) {
                		int imageHeight = bitmap.getHeight();
                		int imageWidth = bitmap.getWidth();
                		
                		// Forces landscape order on the stored sizes. The swap changes the fields,
                		// so later displays see the swapped values too.
                		if (screenWidth < screenHeight) {
                			int tmp = screenHeight;
                			screenHeight = screenWidth;
                			screenWidth = tmp;
                		}
                		
                		float scaleValue;
                		
                		// An image wider than it is tall is scaled to the longer screen side, any
                		// other image to the shorter side. Example on a 1080 by 1920 screen (1920
                		// by 1080 after the swap): an 800 by 600 image gets 1920 / 800 = 2.4 and
                		// becomes 1920 by 1440; a 600 by 800 image gets 1080 / 800 = 1.35 and
                		// becomes 810 by 1080.
                		if (imageWidth > imageHeight) {
	                		if (screenWidth <= imageWidth) {
	                			scaleValue = (float)screenWidth / imageWidth;
	                		} else {
	                			scaleValue = (float)screenWidth / imageWidth;
	                		}
                		} else {
                			if (screenHeight <= imageHeight) {
                				scaleValue = (float)screenHeight / imageHeight;
	                		} else {
	                			scaleValue = (float)screenHeight / imageHeight;
	                		}
                		}
                		
                		imageHeight = (int)(imageHeight * scaleValue);
                		imageWidth = (int)(imageWidth * scaleValue);
                		
                		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
                		
	                	imageView.setLayoutParams(params);
                	}
                	imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    private class ImageRef {
        public String url;
        public ImageView imageView;
        public ProgressBar progressBar;
        
        public ImageRef(String u, ImageView i, ProgressBar p) {
            url = u;
            imageView = i;
            progressBar = p;
        }
    }

    private class ImageQueue {
        private Stack<ImageRef> imageRefs = new Stack<ImageRef>();

        /**
         * Removes every queued ref for this view; the index only moves past kept entries, because
         * a removal shifts the next entry into slot i.
         */
        public synchronized void Clean(ImageView view) {
        	int i = 0;
        	while (i < imageRefs.size()) {
                try{
                	if (i >= imageRefs.size())
                		break;
	        	if (imageRefs.get(i).imageView == view)
	                imageRefs.remove(i);
	        	else
	        		++i;
                }
                catch(ArrayIndexOutOfBoundsException e) {
                	Log.e("ArrayIndexOutOfBoundsException", e.getMessage()); 
                	break;
                }
            }
        }
    }

    public class ImageQueueManager implements Runnable {
		@Override
        public void run() {
            try {
                // Waits while the stack is empty, then takes firstElement, the oldest push, so
                // requests are served in arrival order even though they are pushed.
                while (true) {
                    synchronized (imageQueue.imageRefs) {
                        if (imageQueue.imageRefs.size() == 0) {
                            imageQueue.imageRefs.wait();
                        }
                    }
                    if (imageQueue.imageRefs.size() != 0) {
                        ImageRef imageToLoad;
                        synchronized (imageQueue.imageRefs) {
                            imageToLoad = imageQueue.imageRefs.firstElement();
                            imageQueue.imageRefs.remove(imageToLoad);
                        }
                        // Refs with an empty URL are dropped without a download.
                        if (imageToLoad != null && !imageToLoad.url.equals("")) {
                        try {
                         // download file and insert image
                         URL url = new URL(imageToLoad.url);
                         URLConnection connection = url.openConnection();
                         connection.connect();
                         InputStream is = connection.getInputStream();
                         Bitmap bmp = BitmapFactory.decodeStream(is);
                         is.close();
                         // A failed decode is not cached; the displayer is still built if the tag
                         // matches, but with a null bitmap it shows nothing.
                         if (bmp != null)
                             imageMap.put(imageToLoad.url, bmp);


                         // The tag must be a String. The bitmap stays cached even when the view
                         // now wants another URL.
                         Object tag = imageToLoad.imageView.getTag();

                         // Make sure we have the right view - thread safety defender
                         if (tag != null && ((String) tag).equals(imageToLoad.url))
                         {
                             BitmapDisplayer bmpDisplayer =
                                     new BitmapDisplayer(bmp, imageToLoad.imageView, imageToLoad.progressBar, backgroundImage, fullscreen);

                             Activity a = (Activity) imageToLoad.imageView.getContext();
                             a.runOnUiThread(bmpDisplayer);
                         }
                     } catch (MalformedURLException e) {
                         e.printStackTrace();
                     } catch (IOException e) {
                         e.printStackTrace();
                     }
                        }
                    }
                    // An interrupt ends the worker, either here or through the
                    // InterruptedException thrown from wait.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}

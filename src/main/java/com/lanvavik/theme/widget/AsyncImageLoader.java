package com.lanvavik.theme.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.widget.ImageView;

import com.lanvavik.theme.LooperWorker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AsyncImageLoader<T> {



    private static final String TAG = AsyncImageLoader.class.getSimpleName();
    private static class LoadRequest {
        public WeakReference<ImageView> imageRef;
        public Object key;
        public Drawable drawable;
    }

    private static class PendingDrawable extends BitmapDrawable {
        WeakReference<LoadRequest> requestRef;
        public PendingDrawable(Bitmap bitmap) {
            super(bitmap);
        }
    }

    private LinkedList<LoadRequest> pendingRequests
            = new LinkedList<LoadRequest>();

    private final LruCache<T, Drawable> cache;
    private String cacheKey;
    private LoaderThread loaderThread;
    private int batchSize = 3;
    private Bitmap placeholder;
    public AsyncImageLoader(String cacheKey, int batchSize, Bitmap placeholder, int cacheSize) {
        this.cacheKey = cacheKey;
        this.batchSize = batchSize;
        this.placeholder = placeholder;
        cache = new LruCache<T, Drawable>(cacheSize);
        loaderThread = new LoaderThread(cacheKey+"-loader", 0, 10000);
    }

    public boolean shouldQuit(){
        return true;
    }

    public final void display(T key, ImageView image) {
        Drawable d = cache.get(key);
        if (d != null) {
            image.setImageDrawable(d);
            return;
        }
        LoadRequest r = new LoadRequest();
        r.imageRef = new WeakReference<ImageView>(image);
        r.key = key;
        PendingDrawable pd = new PendingDrawable(placeholder);
        pd.requestRef = new WeakReference<LoadRequest>(r);
        image.setImageDrawable(pd);
        synchronized (pendingRequests) {
            pendingRequests.add(r);
        }
        loaderThread.post(0);
    }

    protected abstract Drawable createDrawable(T key);

    private class LoaderThread extends LooperWorker {

        public LoaderThread(String name, int what, long idleTimeout) {
            super(name, what, idleTimeout);
        }

        @Override
        public void onMessage(Message msg) {
            switch (msg.what) {
            case 0:
                List<LoadRequest> loads = new ArrayList<>();
                synchronized (pendingRequests) {
                    Iterator<LoadRequest> itr = pendingRequests.iterator();
                    while (itr.hasNext()) {
                        loads.add(itr.next());
                        itr.remove();
                    }
                }

                List<LoadRequest> ready = new ArrayList<>();
                for (LoadRequest r: loads) {
                    ImageView image = r.imageRef.get();
                    if (image == null || !(image.getDrawable() instanceof PendingDrawable)
                            || ((PendingDrawable)image.getDrawable()).requestRef.get() != r) {
                        continue;
                    }

                    @SuppressWarnings("unchecked")
                    T key = (T) r.key;
                    Drawable d = cache.get(key);
                    if (d == null) {
                        d = createDrawable(key);
                    }

                    if (d != null) {
                        r.drawable = d;
                        cache.put(key, d);
                        ready.add(r);
                        if (ready.size() > batchSize) {
                            mainHandler.obtainMessage(0, ready).sendToTarget();
                            ready = new ArrayList<>();
                        }
                    }
                }
                if (ready.size() > 0) {
                    mainHandler.obtainMessage(0, ready).sendToTarget();
                }
                break;
            }
        }

        @Override
        protected boolean shouldQuit() {
            return AsyncImageLoader.this.shouldQuit();
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                @SuppressWarnings("unchecked")
                List<LoadRequest> ready = (List<LoadRequest>) msg.obj;
                for (LoadRequest r: ready) {
                    ImageView image = r.imageRef.get();
                    if (image == null) {
                        continue;
                    }

                    Drawable d = image.getDrawable();
                    if (d instanceof PendingDrawable
                            && ((PendingDrawable)d).requestRef.get() == r) {
                        image.setImageDrawable(r.drawable);
                    }
                }
                break;
            }
        }
    };

}

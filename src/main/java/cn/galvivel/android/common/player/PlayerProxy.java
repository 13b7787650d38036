/*
 * Wraps a media player around an optional SurfaceView or TextureView and tracks whether a drawing
 * surface is ready, in isSurfaceCreated. The surface callbacks set and clear that flag, and they
 * run start(url) with the stored url when needStart is set, so playback can wait until the surface
 * exists. Subclasses supply the playback methods and can react to surface changes through
 * onSurfaceCreated and onSurfaceDestroyed. TextureView events are also forwarded to an optional
 * extra listener. adjustVideoSize then scales the bound view so the video covers a given area.
 */
package cn.galvivel.android.common.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * T is the concrete subclass type, so the PlayerListener receives callbacks typed to that
 * subclass.
 */
abstract class PlayerProxy<T extends PlayerProxy> {
    Context mContext;
    PlayerListener<T> mPlayerListener;
    /**
     * True while a drawing surface is usable, and also whenever no view is bound, because no
     * surface then needs waiting for.
     */
    boolean isSurfaceCreated = false;
    String url;
    /**
     * When true, the surface callbacks call start(url), which lets a start request made before the
     * surface exists go ahead later.
     */
    boolean needStart = false;

    boolean autoPlay = false;
    boolean isPrepared = false;
    boolean looping = false;
    boolean isAsset = false;

    private SurfaceView mSurfaceView;
    SurfaceHolder mSurfaceHolder;
    private SurfaceHolder.Callback mSurfaceHolderCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            isSurfaceCreated = true;
            // start runs before onSurfaceCreated, so the subclass hook sees playback already
            // requested.
            if (needStart) {
                start(url);
            }
            onSurfaceCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            isSurfaceCreated = false;
            onSurfaceDestroyed();
        }
    };

    private TextureView mTextureView;
    Surface mSurface;
    private TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            isSurfaceCreated = true;
            // Keeps a Surface the constructor already wrapped when the view was available at
            // construction time.
            if (mSurface == null) {
                mSurface = new Surface(surface);
            }
            if (needStart) {
                start(url);
            }
            if (listener != null) {
                listener.onSurfaceTextureAvailable(surface, width, height);
            }
            onSurfaceCreated();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (listener != null) listener.onSurfaceTextureSizeChanged(surface, width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Both the wrapping Surface and the SurfaceTexture are released here before the
            // subclass hook runs.
            isSurfaceCreated = false;
            if (mSurface != null) {
                mSurface.release();
            }
            mSurface = null;
            surface.release();
            onSurfaceDestroyed();
            if (listener != null) listener.onSurfaceTextureDestroyed(surface);
            // Returning false tells TextureView that this code releases the texture itself, which
            // the line above has done.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            if (listener != null) listener.onSurfaceTextureUpdated(surface);
        }
    };
    /**
     * Optional receiver of every TextureView event, called after this class has done its own
     * handling.
     */
    private TextureView.SurfaceTextureListener listener;

    PlayerProxy(Context context, TextureView textureView, PlayerListener<T> playerListener) {
        mContext = context;
        mTextureView = textureView;
        mPlayerListener = playerListener;

        if (mTextureView != null) {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
            // If the texture already exists, onSurfaceTextureAvailable will not fire for it, so
            // the Surface is wrapped here instead.
            isSurfaceCreated = mTextureView.isAvailable();
            if (isSurfaceCreated) {
                mSurface = new Surface(mTextureView.getSurfaceTexture());
            }
        } else {
            isSurfaceCreated = true;
        }
    }

    PlayerProxy(Context context, SurfaceView surfaceView, PlayerListener<T> playerListener) {
        mContext = context;
        mSurfaceView = surfaceView;
        mPlayerListener = playerListener;

        if (mSurfaceView != null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(mSurfaceHolderCallback);
            // A holder can already hold a valid surface, and then surfaceCreated will not fire
            // again for it.
            isSurfaceCreated = mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid();
        } else {
            isSurfaceCreated = true;
        }
    }

    PlayerProxy(Context context, PlayerListener<T> playerListener) {
        mContext = context;
        mPlayerListener = playerListener;
        isSurfaceCreated = true;
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        // The previous view's holder stops reporting to this player.
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
        }
        mSurfaceView = surfaceView;
        if (mSurfaceView != null) {
            mSurfaceHolder = mSurfaceView.getHolder();
            mSurfaceHolder.addCallback(mSurfaceHolderCallback);
            isSurfaceCreated = mSurfaceHolder.getSurface() != null && mSurfaceHolder.getSurface().isValid();
        } else {
            // With no view, the player is treated as ready, the same as in the constructors.
            isSurfaceCreated = true;
        }
    }

    public void autoRotation(boolean auto) {

    }

    public abstract int getCurrentPosition();

    public abstract int getDuration();

    public int getVideoWidth() {
        return 0;
    }

    public int getVideoHeight() {
        return 0;
    }

    /**
     * The default reports playing, so subclasses must override it to give real state.
     */
    public boolean isPlaying() {
        return true;
    }

    public void setVolume(float percent) {

    }

    public abstract void start(String url);

    public void start(int position) {
    }

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract void seekTo(int msec);

    public String getUrl() {
        return url;
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    void onSurfaceCreated() {
    }

    void onSurfaceDestroyed() {
    }

    /**
     * Only the SurfaceHolder callback is detached here; the TextureView listener stays installed.
     */
    public void release() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
        }
    }

    public final void setLooping(boolean looping) {
        this.looping = looping;
    }


    public void setSpeed(float speedTime) {

    }

    public void setAsset(boolean asset) {
        this.isAsset = asset;
    }

    // Resizes the video view so the video covers the given area while keeping its aspect ratio.
    public void adjustVideoSize(int videoViewWidth, int videoViewHeight) {
        int width = getVideoWidth();
        int height = getVideoHeight();
        // Zero sizes are skipped to avoid dividing by zero. Because the default getVideoWidth and
        // getVideoHeight return 0, nothing happens unless a subclass overrides them.
        if (width == 0 || height == 0 || videoViewWidth == 0 || videoViewHeight == 0) return;

        // A bound SurfaceView takes priority over a TextureView.
        View view = mSurfaceView;
        if (view == null) view = mTextureView;
        if (view == null) return;

        // The smaller ratio makes one side fill the area exactly while the other side overflows
        // it. For example, a 1280x720 video in a 1080x1920 area gives a scale of min(1.185, 0.375)
        // = 0.375. That makes the width ceil(3413.3) = 3414 and the height 1920.
        float scale = Math.min(((float) width) / videoViewWidth, ((float) height) / videoViewHeight);
        // Rounding up with ceil keeps rounding from leaving a one-pixel gap.
        width = (int) Math.ceil(width / scale);
        height = (int) Math.ceil(height / scale);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
        this.listener = listener;
    }
}

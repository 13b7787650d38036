/*
 * Plays a local asset or a URI through one MediaPlayer, on top of PlayerProxy's surface tracking.
 * While no surface exists, start(url) only stores the url and sets needStart; once one does, it
 * resets the player, sets the source and display, and prepares asynchronously. The isPrepared flag
 * is set in onPrepared and cleared by start, stop and release; before it is set, seeking, pausing
 * and position queries are skipped or return 0. MediaPlayer events go to the PlayerListener, and
 * release frees the player and clears the shared instance.
 */
package cn.galvivel.android.common.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;

/********************************************************
 * <p>
 * 描述: 播放代理类
 * <p>
 ********************************************************/
public class AndroidPlayerProxy extends PlayerProxy<AndroidPlayerProxy> {

    /**
     * Created by initMediaPlayer in each constructor and set to null only in release, which is why
     * every method checks it first.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * After the first call, getInstance ignores its arguments, so the first context and listener
     * stay in use until release.
     */
    private static AndroidPlayerProxy mAndroidPlayerProxy;

    public static AndroidPlayerProxy getInstance(Context context, PlayerListener<AndroidPlayerProxy> playerListener) {
        if (mAndroidPlayerProxy == null) {
            mAndroidPlayerProxy = new AndroidPlayerProxy(context, playerListener);
        }
        return mAndroidPlayerProxy;
    }

    public AndroidPlayerProxy(Context context, PlayerListener<AndroidPlayerProxy> playerListener) {
        super(context, playerListener);
        initMediaPlayer();
    }

    public AndroidPlayerProxy(Context context, SurfaceView surfaceView, PlayerListener<AndroidPlayerProxy> playerListener) {
        super(context, surfaceView, playerListener);
        initMediaPlayer();
    }

    public AndroidPlayerProxy(Context context, TextureView textureView, PlayerListener<AndroidPlayerProxy> playerListener) {
        super(context, textureView, playerListener);
        initMediaPlayer();
    }

    @Override
    public void start(String url) {

        // Cleared first so that seek, pause and position calls are ignored until the new source
        // reports prepared.
        isPrepared = false;

        if (!isSurfaceCreated) {

            // Without a surface, only the url and needStart are kept and no player call is made.
            this.url = url;
            needStart = true;
            return;

        } else {
            this.url = url;
            needStart = false;
            if (mMediaPlayer == null) {
                return;
            }

            // The url is already stored and needStart cleared, so an empty url leaves the player
            // untouched.
            if (TextUtils.isEmpty(this.url)) {
                return;
            }

            // MediaPlayer accepts a new data source only in its idle state, and reset returns it
            // there from any earlier source.
            mMediaPlayer.reset();
            try {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                if (isAsset) {
                    // When isAsset is set, url names a file in the app's assets. The descriptor's
                    // offset and length select it, and the descriptor is closed once the player
                    // has it.
                    AssetFileDescriptor fileDescriptor = mContext.getAssets().openFd(url);
                    mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
                    fileDescriptor.close();
                } else {
                    mMediaPlayer.setDataSource(mContext.getApplicationContext(), Uri.parse(url));
                }
                mMediaPlayer.setLooping(looping);
                // A SurfaceHolder is used when present, otherwise a Surface; with neither, no
                // display is attached.
                if (mSurfaceHolder != null) {
                    mMediaPlayer.setDisplay(mSurfaceHolder);
                } else if (mSurface != null) {
                    mMediaPlayer.setSurface(mSurface);
                }
                // isPrepared turns true only in onPrepared. Exceptions above are printed, and the
                // listener is told of the error.
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                if (mPlayerListener != null) {
                    mPlayerListener.onError(this);
                }
            }
        }
    }

    @Override
    public void start(int seek) {
        if (mMediaPlayer == null) {
            return;
        }

        if (!isPrepared) {
            return;
        }

        // Both branches seek, and start is needed only when playback is not already running.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(seek);
        } else {
            mMediaPlayer.seekTo(seek);
            mMediaPlayer.start();
        }
    }

    @Override
    public void stop() {

        // Clearing url matters beyond this method: if prepareAsync is still running, onPrepared
        // sees a null url and stops the player instead of autoplaying.
        isPrepared = false;
        if (mMediaPlayer == null) {
            return;
        }

        // A null url means no source is loaded or it was already stopped, so there is nothing to
        // stop.
        if (url == null) {
            return;
        }

        url = null;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }

    }

    @Override
    public void release() {
        super.release();

        isPrepared = false;
        if (mMediaPlayer == null) {
            return;
        }
        url = null;
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // After this the player is null and every method is a no-op. initMediaPlayer is not run
        // again, so this object cannot play afterwards; getInstance makes a new one.
        mMediaPlayer.release();
        mMediaPlayer = null;
        // Clears the shared instance only when it is this object, so releasing a separately
        // constructed proxy leaves getInstance's instance intact.
        if (mAndroidPlayerProxy == this) {
            mAndroidPlayerProxy = null;
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer == null) {
            return;
        }

        // pause and resume do nothing until the player is prepared, so calls made during
        // prepareAsync are dropped rather than queued.
        if (!isPrepared) {
            return;
        }

        mMediaPlayer.pause();
    }

    @Override
    public void resume() {
        if (mMediaPlayer == null) {
            return;
        }

        if (!isPrepared) {
            return;
        }

        mMediaPlayer.start();
    }


    @Override
    public void seekTo(int seek) {
        if (mMediaPlayer == null) {
            return;
        }

        if (!isPrepared) {
            return;
        }
        mMediaPlayer.seekTo(seek);
    }

    /**
     * Position and duration are in milliseconds and read as 0 before preparation or after release.
     */
    @Override
    public int getCurrentPosition() {
        if (mMediaPlayer == null) {
            return 0;
        }

        if (!isPrepared) {
            return 0;
        }

        return mMediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if (mMediaPlayer == null) {
            return 0;
        }

        if (!isPrepared) {
            return 0;
        }
        return mMediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        // Not gated by isPrepared, so a player that was reset or not yet started reports false.
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public void setVolume(float v) {
        // Applies the same gain to both channels and works in any state, including before
        // preparation.
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(v, v);
        }
    }

    @Override
    public int getVideoWidth() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        if (mMediaPlayer == null) {
            return 0;
        }
        return mMediaPlayer.getVideoHeight();
    }


    private void initMediaPlayer() {
        // Returns early if a player already exists, so listeners are installed once per player.
        if (mMediaPlayer != null) {
            return;
        }

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mPlayerListener != null) {
                    mPlayerListener.onError(AndroidPlayerProxy.this);
                }
                // Returning true marks the error as handled, so MediaPlayer does not follow it
                // with onCompletion and the listener gets onError alone.
                return true;
            }
        });

        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mPlayerListener != null) {
                    mPlayerListener.onPlayOver(AndroidPlayerProxy.this);
                }
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A null url here means stop or release ran during preparation, so the player is
                // stopped and isPrepared stays false.
                if (url == null) {
                    mMediaPlayer.stop();
                    return;
                }
                isPrepared = true;
                // Without autoPlay the caller must begin playback itself, for example through
                // resume or start(int).
                if (autoPlay) {
                    mMediaPlayer.start();
                }
                if (mPlayerListener != null) {
                    mPlayerListener.onPrepared(AndroidPlayerProxy.this);
                }
            }
        });

        mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mPlayerListener != null) {
                    mPlayerListener.onSeekComplete(AndroidPlayerProxy.this);
                }
            }
        });

    }

    @Override
    void onSurfaceCreated() {
        super.onSurfaceCreated();

        // When the surface is recreated, the display is reattached, but only if a url has been
        // set.
        if (mMediaPlayer == null || url == null) {
            return;
        }

        if (mSurfaceHolder != null) {
            mMediaPlayer.setDisplay(mSurfaceHolder);
        } else if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    void onSurfaceDestroyed() {
        super.onSurfaceDestroyed();
        if (mMediaPlayer == null || url == null) {
            return;
        }
        // The destroyed surface is detached so the player stops drawing to it, while the url and
        // prepared state are kept.
        mMediaPlayer.setSurface(null);
    }

}

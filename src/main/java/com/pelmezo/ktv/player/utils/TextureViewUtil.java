/*
 * Creates a TextureView inside a given parent and turns its SurfaceTexture into a Surface that a
 * caller, notified through Callback, can render into. The first SurfaceTexture is kept across
 * detach and re-attach: each new TextureView is handed the stored texture, so the same Surface
 * survives moving the view between parents until releaseSurface frees it.
 */
package com.pelmezo.ktv.player.utils;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

public class TextureViewUtil
{
    protected Surface mSurface;
    protected TextureView mTextureView;
    protected SurfaceTexture mSurfaceTexture = null;

    protected WeakReference<ViewGroup> mGroup = null;
    protected Callback callback = null;

    private void setListener()
    {
        mTextureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    private final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener()
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1)
        {
            // Only the first texture is adopted; later availability events, such as a re-attached
            // view reusing the stored texture, neither create a second Surface nor call
            // onSurfaceCreate again.
            if (null == mSurfaceTexture)
            {
                mSurfaceTexture = surfaceTexture;
                mSurface = new Surface(mSurfaceTexture);
                if (null != callback)
                {
                    callback.onSurfaceCreate(mSurface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1)
        {
            if (null != callback)
            {
                callback.onSurfaceChanged(mSurface, i, i1);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture)
        {
            // Returning false tells TextureView not to release the texture, leaving that to
            // releaseSurface and letting the next attached view reuse it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture)
        {

        }
    };


    public TextureView attachViewToParent(ViewGroup parent)
    {
        return attachViewToParent(parent, -1);
    }

    /**
     * An index of -1 appends the view as the parent's last child. Any previous view is removed
     * first, so one helper owns at most one TextureView.
     */
    public TextureView attachViewToParent(ViewGroup parent, int index)
    {
        detachViewFromParent();
        mTextureView = new TextureView(parent.getContext());
        if (null != mSurfaceTexture)
        {
            mTextureView.setSurfaceTexture(mSurfaceTexture);
        }
        mGroup = new WeakReference<>(parent);
        // The listener is set before addView so the availability event raised on attachment is not
        // missed.
        setListener();
        parent.addView(mTextureView, index);

        return mTextureView;

    }

    public void detachViewFromParent()
    {
        if (null != mTextureView)
        {
            if (null != mGroup)
            {
                ViewGroup group = mGroup.get();
                if (null != group)
                {
                    group.removeView(mTextureView);
                }
                mTextureView = null;
            }
        }
    }

    public Surface getSurface()
    {
        return mSurface;
    }

    public void releaseSurface()
    {
        if (null != mSurfaceTexture)
        {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (null != mSurface)
        {
            mSurface.release();
            mSurface = null;
        }
    }

    public void setCallback(Callback call)
    {
        callback = call;
    }

    public interface Callback
    {
        void onSurfaceCreate(Surface surface);

        void onSurfaceChanged(Surface surface, int w, int h);
    }
}

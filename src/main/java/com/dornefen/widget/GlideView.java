/*
 * Media thumbnail that layers an image under an error icon, a download icon, a play icon and two
 * progress bars. Images load through Glide as bitmaps, with this view as the request listener, so
 * load results call setState. setState is a small state machine that sets the visibility of every
 * indicator for the requested state, and callers drive the video states themselves. An optional
 * callback receives each loaded bitmap together with its model string.
 */
package com.dornefen.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;


import com.tigoptt.ptt.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.attachment.FileLogger;

public class GlideView extends RelativeLayout implements RequestListener {
    /**
     * Notified from onResourceReady after a successful load started by loadUrl.
     */
    public interface LoadCallback {
        // Receives a loaded bitmap together with the model it was loaded from
        void bitmapLoaded(String model, Bitmap bitmap);
    }

    /**
     * States shown by setState; some transitions are accepted only from certain states.
     */
    public static enum LoadState {
        INITIAL,
        IMAGE_DOWNLOADING,
        IMAGE_DOWNLOADED,
        VIDEO_PENDING,
        VIDEO_DOWNLOADING,
        VIDEO_DOWNLOADED,
        ERROR;

        private LoadState() {
        }
    }

    public Context mContext;
    public ImageView mImage;
    public ImageView mError;
    public ImageView mImageDownload;
    public ImageView mImagePlay;
    public ProgressBar mImageProgress;
    public ProgressBar mVideoProgress;

    public LoadState mState = LoadState.INITIAL;
    /**
     * Last value from setProgress; when VIDEO_DOWNLOADING is entered, a value above 0 picks the
     * determinate video bar over the spinner.
     */
    public int mProgress = 0;
    /**
     * Read from the fixedSize attribute; it only chooses which layout is inflated.
     */
    public boolean mFixed = false;
    /**
     * Replaced by each loadUrl call and cleared by setImageUrl; setImage keeps whatever is set.
     */
    public LoadCallback mCallback = null;

    public GlideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute is read before inflation because it decides which layout to inflate.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GlideView);
        mFixed = ta.getBoolean(R.styleable.GlideView_fixedSize, false);
        ta.recycle();

        mContext = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(mFixed) {
            inflater.inflate(R.layout.glide_view_fixed_size, this, true);
        } else {
            inflater.inflate(R.layout.glide_view, this, true);
        }
        // Both layouts must define all six ids used here, or the setVisibility calls fail on a
        // null view.
        mImage = (ImageView) findViewById(R.id.image1);
        mError = (ImageView) findViewById(R.id.error1);
        // The error icon and both progress bars start hidden; the download and play icons keep the
        // visibility their layout gives them.
        mError.setVisibility(View.GONE);
        mImageDownload = (ImageView) findViewById(R.id.download1);
        mImagePlay = (ImageView) findViewById(R.id.play1);
        mImageProgress = (ProgressBar) findViewById(R.id.progress1);
        mImageProgress.setVisibility(View.GONE);
        mVideoProgress = (ProgressBar) findViewById(R.id.progress2);
        mVideoProgress.setVisibility(View.GONE);
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object o, Target target, boolean b) {
        // Any failed load shows the error icon, whatever the current state. Returning false lets
        // Glide go on with its own failure handling for the target.
        setState(LoadState.ERROR);
        FileLogger.log(android.util.Log.ERROR, "GlideView", "onLoadFailed: " + b + " : " + o + " : ", e);
        e.logRootCauses("GlideView");
        return false;
    }

    // Called when a resource is ready for the target
    @Override
    public boolean onResourceReady(Object object, Object model, Target target, DataSource dataSource, boolean b) {
        // The resource is a Bitmap because both load paths build their requests with asBitmap.
        Bitmap bitmap = (Bitmap)object;
        // This only changes the indicators when the state is IMAGE_DOWNLOADING; from INITIAL the
        // request is only logged.
        setState(LoadState.IMAGE_DOWNLOADED);

        if(mCallback != null) {
            mCallback.bitmapLoaded(model.toString(), bitmap);
        }
        // Returning false lets Glide put the bitmap into mImage as usual.
        return false;
    }

    /**
     * Starts a bitmap load of the URL into mImage, cached on disk with DiskCacheStrategy.ALL and
     * scaled by optional fit-center. The callback is stored before the request starts so
     * onResourceReady can reach it.
     */
    public void loadUrl(String url, LoadCallback callback) {
        mCallback = callback;
        RequestBuilder<Bitmap> request = Glide.with(mContext).asBitmap();
        request.load(url);
        BaseRequestOptions options = request.diskCacheStrategy(DiskCacheStrategy.ALL);
        BaseRequestOptions scaled = options.optionalFitCenter();
        RequestBuilder<Bitmap> listenedRequest = (RequestBuilder<Bitmap>) scaled;
        // Registers this view as the listener, which is how load results reach setState and the
        // callback.
        listenedRequest.listener(this);
        listenedRequest.into(mImage);
    }

    /**
     * Loads a resource id through the same pipeline; the stored callback, if any, fires on
     * success.
     */
    public void setImage(int id) {
        RequestBuilder<Bitmap> request = Glide.with(mContext).asBitmap();
        request.load(id);
        BaseRequestOptions options = request.diskCacheStrategy(DiskCacheStrategy.ALL);
        BaseRequestOptions scaled = options.optionalFitCenter();
        RequestBuilder<Bitmap> listenedRequest = (RequestBuilder<Bitmap>) scaled;
        listenedRequest.listener(this);
        listenedRequest.into(mImage);
    }

    public void setImageUrl(String uri) {
        loadUrl(uri, null);
    }

    /**
     * Only stores and displays the value; bar visibility changes only on a later
     * setState(VIDEO_DOWNLOADING).
     */
    public void setProgress(int value) {
        FileLogger.debug("GlideView", "setProgress: " + value);

        mProgress = value;
        mVideoProgress.setProgress(mProgress);
    }

    /**
     * INITIAL, the three video states and ERROR apply from any state. IMAGE_DOWNLOADING applies
     * only from INITIAL, and IMAGE_DOWNLOADED only from IMAGE_DOWNLOADING; any other request is
     * just logged. The log line shows the state before the change.
     */
    public void setState(LoadState state) {
        FileLogger.debug("GlideView", "setState: From " + mState.name() + " to " + state.name());

        if (state == LoadState.INITIAL) {
            mImageProgress.setVisibility(View.GONE);
            mVideoProgress.setVisibility(View.GONE);
            mError.setVisibility(View.GONE);
            mImageDownload.setVisibility(View.GONE);
            mImagePlay.setVisibility(View.GONE);
            mState = LoadState.INITIAL;
        }

        if((state == LoadState.VIDEO_PENDING)) {
            mImageProgress.setVisibility(View.GONE);
            mVideoProgress.setVisibility(View.GONE);
            mError.setVisibility(View.GONE);
            mImageDownload.setVisibility(View.VISIBLE);
            mImagePlay.setVisibility(View.GONE);
            mState = LoadState.VIDEO_PENDING;
        }

        if ((state == LoadState.VIDEO_DOWNLOADING)) {
            // With mProgress 40 the video bar shows; with 0 the indeterminate image spinner shows
            // instead.
            if(mProgress>0) {
                mVideoProgress.setVisibility(View.VISIBLE);
                mImageProgress.setVisibility(View.GONE);
            } else {
                mVideoProgress.setVisibility(View.GONE);
                mImageProgress.setVisibility(View.VISIBLE);
            }
            mError.setVisibility(View.GONE);
            mImageDownload.setVisibility(View.GONE);
            mImagePlay.setVisibility(View.GONE);
            mState = LoadState.VIDEO_DOWNLOADING;
        }

        if (state == LoadState.VIDEO_DOWNLOADED) {
            mImageProgress.setVisibility(View.GONE);
            mVideoProgress.setVisibility(View.GONE);
            mError.setVisibility(View.GONE);
            mImageDownload.setVisibility(View.GONE);
            mImagePlay.setVisibility(View.VISIBLE);
            mState = LoadState.VIDEO_DOWNLOADED;
        }

        // From any state other than INITIAL this request is ignored, for example after ERROR;
        // callers must set INITIAL first.
        if ((mState == LoadState.INITIAL) && (state == LoadState.IMAGE_DOWNLOADING)) {
            mError.setVisibility(View.GONE);
            mImageProgress.setVisibility(View.VISIBLE);
            mVideoProgress.setVisibility(View.GONE);
            mImageDownload.setVisibility(View.GONE);
            mImagePlay.setVisibility(View.GONE);
            mState = LoadState.IMAGE_DOWNLOADING;
        }

        // Reached from onResourceReady; it clears every indicator so only the loaded image stays
        // visible.
        if ((mState == LoadState.IMAGE_DOWNLOADING) && (state == LoadState.IMAGE_DOWNLOADED)) {
            mImageProgress.setVisibility(View.GONE);
            mVideoProgress.setVisibility(View.GONE);
            mError.setVisibility(View.GONE);
            mImageDownload.setVisibility(View.GONE);
            mImagePlay.setVisibility(View.GONE);
            mState = LoadState.IMAGE_DOWNLOADED;
        }

        // Shows only the error icon and hides both progress bars and both action icons.
        if (state == LoadState.ERROR) {
            mImageProgress.setVisibility(View.GONE);
            mVideoProgress.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
            mImageDownload.setVisibility(View.GONE);
            mImagePlay.setVisibility(View.GONE);
          mState = LoadState.ERROR;
        }
    }

}

/*
 * Combines a Fresco drawee view with its own load options: the chainable setters only store
 * fields, and nothing reaches the view until apply or a load. Every load ends in show, which
 * applies placeholder, failure image, rounding, border and scale type to the hierarchy, sends the
 * address through FaceImage's URI interceptor, and installs a new controller built on the old one.
 * Load results go to two listeners, the per-request one that reset clears and the view-wide one
 * that reset keeps. Static helpers find an address's file in Fresco's disk caches or prefetch it
 * there.
 */
package com.kevin.core.imageloader;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.BlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;

/**
 * An image view that loads by address or resource through Fresco. The option setters (placeholder,
 * circle, resize, ...) return the view itself, so a load reads as
 * {@code view.placeholder(res).circle().load(url)}; options stay until reset().
 * FaceImage.init must have run before the first one is created.
 */
public class FaceImageView extends SimpleDraweeView {

    /**
     * Result of downloadImage: onSuccess gets the cache path, which can be null when the file is
     * not found yet; onFailure comes when the prefetch failed.
     */
    public interface IImageDownloadListener {
        void onFailure();

        void onSuccess(String path);
    }

    /**
     * The two placeholder forms are kept exclusive by the placeholder overloads, each clearing the
     * other; apply uses the drawable unless only a resource id is set.
     */
    private Drawable placeholderDrawable;
    private int placeholderRes;
    private int errorRes;
    /**
     * Null means no rounding, unless a border is set, in which case apply makes plain
     * RoundingParams to carry it.
     */
    private RoundingParams rounding;
    private int borderColor;
    /**
     * Zero or less means no border.
     */
    private float borderWidth;
    /**
     * Resize applies only when both width and height are positive.
     */
    private int resizeWidth;
    private int resizeHeight;
    private ImageView.ScaleType scaleType;
    /**
     * Becomes the controller's auto-play setting for animated images.
     */
    private boolean gif;
    /**
     * Per-request listener, cleared by reset.
     */
    private OnImageLoadedListener listener;
    /**
     * View-wide listener, kept across reset.
     */
    private OnImageLoadedListener imageLoadedListener;

    public FaceImageView(Context context) {
        super(context);
    }

    public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FaceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /* ---------- the view is its own request ---------- */

    public FaceImageView request() {
        // The options live on the view itself, so these accessors just return it.
        return this;
    }

    public FaceImageView loader() {
        return this;
    }

    public FaceImageView getImageLoader() {
        return this;
    }

    /**
     * Drops every option set so far.
     */
    public FaceImageView reset() {
        // Settings already pushed into the hierarchy stay until the next apply; the listener from
        // setOnImageLoadedListener is not touched.
        placeholderDrawable = null;
        placeholderRes = 0;
        errorRes = 0;
        rounding = null;
        borderColor = 0;
        borderWidth = 0;
        resizeWidth = 0;
        resizeHeight = 0;
        scaleType = null;
        gif = false;
        listener = null;
        return this;
    }

    /* ---------- options ---------- */

    public FaceImageView placeholder(@Nullable Drawable drawable) {
        placeholderDrawable = drawable;
        // Clearing the resource id makes the drawable win in apply; a null drawable here with no
        // resource id clears the placeholder.
        placeholderRes = 0;
        return this;
    }

    public FaceImageView placeholder(int resId) {
        // Clearing the drawable lets apply pick this id; id 0 means no placeholder.
        placeholderDrawable = null;
        placeholderRes = resId;
        return this;
    }

    public FaceImageView placeholderResource(int resId) {
        return placeholder(resId);
    }

    public FaceImageView setPlaceholder(@Nullable Drawable drawable) {
        return placeholder(drawable);
    }

    public FaceImageView error(int resId) {
        // With 0, apply leaves the hierarchy's current failure image as it was, since it only sets
        // one for a nonzero id.
        errorRes = resId;
        return this;
    }

    public FaceImageView circle() {
        // Replaces any rounding set before; the last rounding call wins.
        rounding = RoundingParams.asCircle();
        return this;
    }

    public FaceImageView circleCrop() {
        return circle();
    }

    public FaceImageView roundCorners(float radius) {
        // The same radius on all four corners.
        rounding = RoundingParams.fromCornersRadius(radius);
        return this;
    }

    public FaceImageView roundCorners(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        rounding = RoundingParams.fromCornersRadii(topLeft, topRight, bottomRight, bottomLeft);
        return this;
    }

    public FaceImageView radius(float radius) {
        return roundCorners(radius);
    }

    /**
     * The bubble's corner radii, in pixels, clockwise from the top left.
     */
    public FaceImageView setMargins(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        // Delegates to the four-radius roundCorners, so it also replaces any earlier rounding.
        return roundCorners(topLeft, topRight, bottomRight, bottomLeft);
    }

    public FaceImageView border(int color, float width) {
        borderColor = color;
        // Takes effect in apply only when width is positive.
        borderWidth = width;
        return this;
    }

    public FaceImageView resize(int width, int height) {
        // Passed as Fresco ResizeOptions only if both are positive: resize(200, 0) decodes at the
        // source size.
        resizeWidth = width;
        resizeHeight = height;
        return this;
    }

    public FaceImageView setSize(int width, int height) {
        return resize(width, height);
    }

    public FaceImageView scaleType(ImageView.ScaleType type) {
        // Null leaves the hierarchy's scale type as it is; types toFresco does not map become
        // CENTER_CROP.
        scaleType = type;
        return this;
    }

    /**
     * Plays an animated image once it is loaded.
     */
    public FaceImageView asGif(boolean gif) {
        // Changes only the controller's auto-play flag; the image request is the same either way.
        this.gif = gif;
        return this;
    }

    /**
     * Plays the Lottie animation of this asset, at this scale and looping, as the placeholder.
     */
    public FaceImageView play(String animationAsset, float scale) {
        // Loads the composition synchronously on the calling thread; when it fails the value is
        // null and the placeholder stays as it was.
        LottieResult<LottieComposition> result = LottieCompositionFactory.fromAssetSync(getContext(), animationAsset);
        if (result.getValue() != null) {
            LottieDrawable drawable = new LottieDrawable();
            drawable.setComposition(result.getValue());
            drawable.setScale(scale);
            // Infinite repeat keeps it moving for as long as the placeholder is shown.
            drawable.setRepeatCount(LottieDrawable.INFINITE);
            drawable.playAnimation();
            // Through placeholder(Drawable), which also clears a placeholder resource id; shown at
            // the next apply or load.
            placeholder(drawable);
        }
        return this;
    }

    /**
     * A listener for the loads of this request (see setOnImageLoadedListener for every load).
     */
    public FaceImageView listener(OnImageLoadedListener listener) {
        // show copies it at load time, so changing it later does not affect a load already
        // started.
        this.listener = listener;
        return this;
    }

    public void setOnImageLoadedListener(OnImageLoadedListener listener) {
        // Not cleared by reset; show also copies it per load.
        this.imageLoadedListener = listener;
    }

    /**
     * Puts placeholder, rounding, border and scale type on the view now.
     */
    public FaceImageView apply() {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        // A drawable wins; with neither set the drawable is null, which clears the placeholder.
        if (placeholderDrawable != null || placeholderRes == 0) {
            hierarchy.setPlaceholderImage(placeholderDrawable);
        } else {
            hierarchy.setPlaceholderImage(placeholderRes);
        }
        if (errorRes != 0) {
            hierarchy.setFailureImage(errorRes);
        }
        // When rounding is set, setBorder changes that stored object itself; border(color, 2f)
        // with no rounding makes fresh RoundingParams just to carry the border.
        RoundingParams params = rounding;
        if (borderWidth > 0) {
            params = params != null ? params : new RoundingParams();
            params.setBorder(borderColor, borderWidth);
        }
        // Null removes any rounding from the hierarchy.
        hierarchy.setRoundingParams(params);
        if (scaleType != null) {
            hierarchy.setActualImageScaleType(toFresco(scaleType));
        }
        return this;
    }

    /* ---------- loads ---------- */

    public void load(String url) {
        // No thumbnail and no blur.
        show(url, null, null);
    }

    public void load(int resId) {
        loadResource(resId);
    }

    public void loadUri(Uri uri) {
        // A null Uri becomes a null address, which show treats as nothing to load.
        load(uri == null ? null : uri.toString());
    }

    public void loadUrl(String url) {
        load(url);
    }

    public void loadImage(String url) {
        load(url);
    }

    public void loadPath(String path) {
        load(path);
    }

    public void setImageUrl(String url) {
        load(url);
    }

    public void loadResource(int resId) {
        // The resource id becomes a resource URI, so it takes the same request path as addresses.
        show(UriUtil.getUriForResourceId(resId).toString(), null, null);
    }

    public void loadImageResource(int resId) {
        loadResource(resId);
    }

    public void loadRes(int resId) {
        loadResource(resId);
    }

    /**
     * Shows thumbnail until url has loaded.
     */
    public void load(String url, String thumbnail) {
        // The thumbnail also goes through the URI interceptor and is loaded as the low-resolution
        // request.
        show(url, thumbnail, null);
    }

    /**
     * Loads the image blurred: blurRadius pixels, applied iterations times.
     */
    public void loadBlurred(String url, int iterations, int blurRadius) {
        // The blur runs as a Fresco postprocessor on the decoded image.
        show(url, null, new BlurPostProcessor(blurRadius, getContext(), iterations));
    }

    /**
     * Shows lowResUrl until url has loaded.
     */
    protected void show(String url, @Nullable String lowResUrl, @Nullable BlurPostProcessor blur) {
        // Applied first so placeholder and rounding show even when there is nothing to load.
        apply();
        // Null or empty address: the controller is removed, dropping any image shown before.
        if (TextUtils.isEmpty(url)) {
            // nothing to load: the placeholder stays
            setController(null);
            return;
        }
        // Every address, resource URIs included, passes through FaceImage's URI interceptor before
        // it is parsed.
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(FaceImage.getUriInterceptor().interceptUri(this, url)));
        if (resizeWidth > 0 && resizeHeight > 0) {
            builder.setResizeOptions(new ResizeOptions(resizeWidth, resizeHeight));
        }
        if (blur != null) {
            builder.setPostprocessor(blur);
        }
        // Both listeners are copied now, so the callbacks report to the ones set when this load
        // began.
        final OnImageLoadedListener requestListener = listener;
        final OnImageLoadedListener viewListener = imageLoadedListener;
        // The old controller is handed over for reuse; the low-resolution request, if any, shows
        // until the main image arrives.
        setController(Fresco.newDraweeControllerBuilder()
                .setOldController(getController())
                .setImageRequest(builder.build())
                .setLowResImageRequest(TextUtils.isEmpty(lowResUrl) ? null
                        : ImageRequest.fromUri(FaceImage.getUriInterceptor().interceptUri(this, lowResUrl)))
                .setAutoPlayAnimations(gif)
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        // Missing image info reports a size of 0 by 0.
                        int width = imageInfo != null ? imageInfo.getWidth() : 0;
                        int height = imageInfo != null ? imageInfo.getHeight() : 0;
                        // The per-request listener is called first, then the view-wide one.
                        if (requestListener != null) {
                            requestListener.onLoadSuccess(width, height);
                        }
                        if (viewListener != null) {
                            viewListener.onLoadSuccess(width, height);
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // The same order as on success: per-request listener, then view-wide.
                        if (requestListener != null) {
                            requestListener.onLoadFailed(throwable);
                        }
                        if (viewListener != null) {
                            viewListener.onLoadFailed(throwable);
                        }
                    }
                })
                .build());
    }

    private static ScalingUtils.ScaleType toFresco(ImageView.ScaleType type) {
        // Maps Android scale types to Fresco's; CENTER_CROP and any type not listed, such as
        // MATRIX, become CENTER_CROP.
        switch (type) {
            case CENTER:
                return ScalingUtils.ScaleType.CENTER;
            case CENTER_INSIDE:
                return ScalingUtils.ScaleType.CENTER_INSIDE;
            case FIT_XY:
                return ScalingUtils.ScaleType.FIT_XY;
            case FIT_START:
                return ScalingUtils.ScaleType.FIT_START;
            case FIT_END:
                return ScalingUtils.ScaleType.FIT_END;
            case FIT_CENTER:
                return ScalingUtils.ScaleType.FIT_CENTER;
            default:
                return ScalingUtils.ScaleType.CENTER_CROP;
        }
    }

    /* ---------- the disk cache ---------- */

    /**
     * The file of the address in the image disk cache, or null when it is not there yet.
     */
    public static File getCachedFile(String url) {
        // A null or empty address has no cache entry.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The key of the encoded image for a plain request of this address, with no caller
        // context.
        CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri(url), null);
        BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache().getResource(key);
        // Not in the main disk cache: look in the small-image cache.
        if (resource == null) {
            resource = Fresco.getImagePipelineFactory().getSmallImageFileCache().getResource(key);
        }
        // A resource not backed by a file gives null.
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    public static String getCachePath(String url) {
        File file = getCachedFile(url);
        return file != null ? file.getAbsolutePath() : null;
    }

    public static String getCachedPath(String url) {
        return getCachePath(url);
    }

    public static String getLocalPath(String url) {
        return getCachePath(url);
    }

    /**
     * Fetches the address into the disk cache; the listener is called on a background thread once
     * the fetch is done, with the cache path if the file is there yet.
     */
    public static void downloadImage(Context context, final String url, final IImageDownloadListener listener) {
        // Prefetching only writes the encoded image to the disk cache; nothing is decoded; the
        // callbacks run on FrescoImp.CALLBACKS.
        DataSource<Void> source = Fresco.getImagePipeline().prefetchToDiskCache(ImageRequest.fromUri(url), context);
        source.subscribe(new BaseDataSubscriber<Void>() {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource) {
                // Only a finished result is reported; earlier notifications are ignored.
                if (dataSource.isFinished()) {
                    // the cache file may still be being written: callers poll getCachePath
                    listener.onSuccess(getCachePath(url));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource) {
                // The failure reaches the listener with no path and no cause.
                listener.onFailure();
            }
        }, FrescoImp.CALLBACKS);
    }
}

package com.kevin.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.soloader.SoLoader;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * FaceImage on Fresco, with its Java parts only: heap buffers and the Java transcoder (the native
 * modules are not in the build).
 */
class FrescoImp implements ImageImp {

    /**
     * Results are handed over here, off the thread that asked, so a caller may wait for them.
     */
    static final Executor CALLBACKS = Executors.newSingleThreadExecutor();

    @Override
    public void init(Context context, Object config) {
        ImagePipelineConfig pipelineConfig = config instanceof ImagePipelineConfig
                ? (ImagePipelineConfig) config
                : ImagePipelineConfig.newBuilder(context)
                .setDownsampleEnabled(true)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build();
        if (context.getApplicationInfo().nativeLibraryDir == null) {
            // a host JVM (Robolectric) has no native library folder: Fresco keeps to its Java paths
            SoLoader.setInTestMode();
        }
        Fresco.initialize(context, pipelineConfig);
    }

    @Override
    public void load(String uri, FaceImageCallback callback) {
        loadResized(uri, FaceImage.imageWidth, FaceImage.imageHeight, callback);
    }

    @Override
    public void loadResized(String uri, int width, int height, final FaceImageCallback callback) {
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(uri));
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new ResizeOptions(width, height));
        }
        ImageRequest request = builder.build();
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline().fetchDecodedImage(request, null);
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // the pipeline recycles its bitmap after this call: hand out a copy
                callback.onResult(bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false));
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                callback.onResult(null);
            }
        }, CALLBACKS);
    }
}

/*
 * Redraws its input on every draw call and passes the first output texture, with its size and
 * timestamp, to an optional listener.
 */
package sdk.android.innshortvideo.innimageprocess.output;

import android.opengl.GLES20;

import sdk.android.innshortvideo.innimageprocess.filter.BasicFilter;

public class ImageProcessTextureOut extends BasicFilter {

    private TextureOutListener textureListener = null ;

    public interface TextureOutListener{
        void textureOut(int textureOut, int width, int height, long timestamp) ;
    }

    public void setTextureOutListener(TextureOutListener listener){
        this.textureListener = listener ;
    }

    @Override
    public void onDrawFrame() {
        markAsDirty();
        super.onDrawFrame();
        if(textureListener != null ){
            // Waits for rendering to complete before the listener receives the texture.
            GLES20.glFinish();
            textureListener.textureOut(texture_out[0], getWidth(), getHeight(), mCurTimestampus);
        }
    }
}

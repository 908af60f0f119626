/*
 * Draws a single textured quad with a GLSL program that is built lazily. onDrawFrame builds the
 * program on its first call, and again after reInitialize or destroy. drawFrame then sets the
 * viewport to width x height, clears to the background colour and draws the quad from texture_in.
 * Texture coordinates are kept as four prebuilt sets, one per quarter turn, and rebuilt whenever
 * mirror differs from the set last built. Subclasses change shaders, vertices or passShaderValues
 * to change what is drawn, and the helpers at the end hand work to the shared GLProcessContext
 * thread.
 */
package sdk.android.innshortvideo.innimageprocess.gl;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import sdk.android.innshortvideo.innimageprocess.helper.ProcessQueue;

/**
 * Draws one textured quad with a shader program. The program is built on the first draw on the
 * video process context; the quad (renderVertices, clip space, strip order bottom-left,
 * bottom-right, top-left, top-right) is sampled with the texture coordinates of curRotation
 * quarter turns, mirrored horizontally when mirror is set.
 */
public class BaseGLRenderer {
    private static final String TAG = "BaseGLRenderer";

    /**
     * These names must match the shader sources below, since initShaderHandles looks them up by
     * string.
     */
    protected static final String ATTRIBUTE_POSITION = "a_Positon";
    protected static final String ATTRIBUTE_TEXCOORD = "a_TexCoord";
    protected static final String UNIFORM_TEXTURE0 = "u_Texture0";

    protected int programHandle;
    protected int positionHandle;
    protected int texCoordHandle;
    protected int textureHandle;
    /**
     * GL texture id sampled on unit 0 by each draw; subclasses set it before calling onDrawFrame.
     */
    protected int texture_in;
    protected int width;
    protected int height;
    /**
     * Counts quarter turns; passShaderValues masks it with 3, so 4 acts as 0 and -1 acts as 3.
     */
    protected int curRotation;
    protected boolean mirror;
    protected FloatBuffer renderVertices;
    protected FloatBuffer[] textureVertices;

    private boolean initialized;
    /**
     * Records which mirror state textureVertices was built for, so drawFrame rebuilds only on a
     * change.
     */
    private boolean builtMirror;
    /**
     * The background starts opaque black: red, green and blue at 0, alpha at 1.
     */
    private float red;
    private float green;
    private float blue;
    private float alpha = 1f;

    public BaseGLRenderer() {
        // A full-screen quad in triangle-strip order: bottom-left, bottom-right, top-left,
        // top-right.
        setRenderVertices(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
        buildTextureVertices(false);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRenderSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public float getBackgroundRed() {
        return red;
    }

    public float getBackgroundGreen() {
        return green;
    }

    public float getBackgroundBlue() {
        return blue;
    }

    public float getBackgroundAlpha() {
        return alpha;
    }

    protected void setRenderVertices(float[] vertices) {
        // Uses a direct, native-order buffer because GL reads client arrays from native memory;
        // each float takes 4 bytes.
        renderVertices = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        renderVertices.put(vertices);
        ((Buffer) renderVertices).position(0);
    }

    /**
     * One set of texture coordinates per quarter turn, turned about the texture centre.
     */
    private void buildTextureVertices(boolean mirrored) {
        // Uses the same corner order as the render vertices, with (0,0) at the texture origin.
        float[] base = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
        textureVertices = new FloatBuffer[4];
        for (int rotation = 0; rotation < 4; rotation++) {
            float[] coordinates = new float[8];
            for (int i = 0; i < 4; i++) {
                float x = base[i * 2];
                float y = base[i * 2 + 1];
                // Each turn maps (x, y) to (y, 1 - x). After one turn the corners (0,0), (1,0),
                // (0,1) and (1,1) become (0,1), (0,0), (1,1) and (1,0).
                for (int turn = 0; turn < rotation; turn++) {
                    float turned = y;
                    y = 1f - x;
                    x = turned;
                }
                // Mirroring is applied after turning and flips the horizontal texture coordinate.
                coordinates[i * 2] = mirrored ? 1f - x : x;
                coordinates[i * 2 + 1] = y;
            }
            FloatBuffer buffer = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(coordinates);
            ((Buffer) buffer).position(0);
            textureVertices[rotation] = buffer;
        }
        builtMirror = mirrored;
    }

    public void onDrawFrame() {
        // Building the program needs a current GL context, so it happens on the first draw rather
        // than in the constructor.
        if (!initialized) {
            initWithGLContext();
            initialized = true;
        }
        drawFrame();
    }

    /**
     * Builds the program again on the next draw, as after the context was lost.
     */
    public void reInitialize() {
        initialized = false;
    }

    protected void initWithGLContext() {
        programHandle = createProgram(getVertexShader(), getFragmentShader());
        initShaderHandles();
    }

    protected void initShaderHandles() {
        positionHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_POSITION);
        texCoordHandle = GLES20.glGetAttribLocation(programHandle, ATTRIBUTE_TEXCOORD);
        textureHandle = GLES20.glGetUniformLocation(programHandle, UNIFORM_TEXTURE0);
    }

    protected void drawFrame() {
        // mirror may change between draws; the coordinate sets are brought in line with it here.
        if (mirror != builtMirror) {
            buildTextureVertices(mirror);
        }
        // The viewport follows the render size, so setRenderSize must hold the target's size
        // before drawing.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(programHandle);
        GLES20.glClearColor(red, green, blue, alpha);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        passShaderValues();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // The attributes are disabled again so later draws with other programs do not read these
        // arrays.
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glDisableVertexAttribArray(texCoordHandle);
    }

    protected void passShaderValues() {
        ((Buffer) renderVertices).position(0);
        // Buffer positions are reset to 0 because glVertexAttribPointer reads a client buffer from
        // its current position.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, renderVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        FloatBuffer coordinates = textureVertices[curRotation & 3];
        ((Buffer) coordinates).position(0);
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, coordinates);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        // Unit 0 matches the sampler value set by glUniform1i below.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_in);
        GLES20.glUniform1i(textureHandle, 0);
    }

    protected String getVertexShader() {
        return "attribute vec4 " + ATTRIBUTE_POSITION + ";\n"
                + "attribute vec2 " + ATTRIBUTE_TEXCOORD + ";\n"
                + "varying vec2 v_TexCoord;\n"
                + "void main() {\n"
                + "   v_TexCoord = " + ATTRIBUTE_TEXCOORD + ";\n"
                + "   gl_Position = " + ATTRIBUTE_POSITION + ";\n"
                + "}\n";
    }

    protected String getFragmentShader() {
        return "precision mediump float;\n"
                + "uniform sampler2D " + UNIFORM_TEXTURE0 + ";\n"
                + "varying vec2 v_TexCoord;\n"
                + "void main() {\n"
                + "   gl_FragColor = texture2D(" + UNIFORM_TEXTURE0 + ", v_TexCoord);\n"
                + "}\n";
    }

    /**
     * Clearing initialized makes the next onDrawFrame build a new program.
     */
    public void destroy() {
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
        initialized = false;
    }

    /**
     * Id of the video process context's thread.
     */
    protected long getContextQueueThreadID() {
        return GLProcessContext.getInstance().getThreadId();
    }

    protected boolean runAsyncOnVideoProcessContext(ProcessQueue.ExecuteBlock block) {
        return GLProcessContext.getInstance().runAsync(block);
    }

    protected void runSyncOnVideoProcessContext(ProcessQueue.ExecuteBlock block) {
        GLProcessContext.getInstance().runSync(block);
    }

    /**
     * Returns 0 when the program cannot be created or linked; a link failure is logged with the
     * link log.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // Deleting after linking only flags the shaders; they live on while attached to the
        // program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        if (status[0] != GLES20.GL_TRUE) {
            Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            return 0;
        }
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A failed compile is logged and gives 0.
        if (status[0] == 0) {
            Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}

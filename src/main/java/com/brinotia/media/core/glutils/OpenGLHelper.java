/*
 * Compiles and links OpenGL ES 2.0 shader programs and picks an EGL config for an 8-bit RGBA ES2
 * surface. createProgram compiles the vertex shader, then the fragment shader, through
 * createShader and links both into a new program. It returns -1 when either source is null or
 * either shader fails to compile. getConfig writes optional depth and recordable attributes into
 * reserved slots of a fixed attribute list, then asks EGL for one matching config.
 */
package com.brinotia.media.core.glutils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.GLES20;
import android.os.Build;
import android.util.Log;

public class OpenGLHelper {

    public static int createProgram(String vertexProgram, String fragmentProgram) {
        if (vertexProgram == null || fragmentProgram == null) {
            return -1;
        }
        int vertexShader = createShader(vertexProgram, GLES20.GL_VERTEX_SHADER);
        if (vertexShader == -1) {
            return -1;
        }
        int fragmentShader = createShader(fragmentProgram, GLES20.GL_FRAGMENT_SHADER);
        if (fragmentShader == -1) {
            GLES20.glDeleteShader(vertexShader);
            return -1;
        }
        int i = GLES20.glCreateProgram();
        GLES20.glAttachShader(i, vertexShader);
        GLES20.glAttachShader(i, fragmentShader);
        GLES20.glLinkProgram(i);
        // Deleting after attaching only flags the shaders; GL frees them once the program holding
        // them is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return i;
    }

    private static int createShader(String program, int type) {
        int i = GLES20.glCreateShader(type);
        GLES20.glShaderSource(i, program);
        GLES20.glCompileShader(i);
        int[] states = new int[1];
        GLES20.glGetShaderiv(i, GLES20.GL_COMPILE_STATUS, states, 0);
        // A status of 0 means compilation failed, so the info log is written before the shader is
        // freed. The -1 returned is the marker createProgram checks for.
        if (states[0] == 0) {
            Log.e("alita", GLES20.glGetShaderInfoLog(i));
            GLES20.glDeleteShader(i);
            return -1;
        }
        return i;
    }

    public static EGLConfig getConfig(boolean mUseDepthBuffer,boolean mRecordable,EGLDisplay eglDisplay){
        int[] attribs = new int[] {
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE,8,
                EGL14.EGL_NONE, EGL14.EGL_NONE,      // reserved for optional attributes
                EGL14.EGL_NONE, EGL14.EGL_NONE,
                EGL14.EGL_NONE, EGL14.EGL_NONE,
                EGL14.EGL_NONE
        };
        // The five fixed pairs fill indices 0 to 9, so 10 is the first reserved EGL_NONE slot.
        // With both options on, indices 10 to 13 are filled and EGL_NONE still ends the list at
        // 14.
        int offset = 10;
        if (mUseDepthBuffer) {
            attribs[offset++] = EGL14.EGL_DEPTH_SIZE;
            attribs[offset++] = 16;
        }

        // The recordable attribute is only requested on API 18 and later; older devices get a
        // config without it.
        if (mRecordable && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)) {
            attribs[offset++] = EGLExt.EGL_RECORDABLE_ANDROID;
            attribs[offset++] = 1;
        }
        // Resets every slot from offset onward to EGL_NONE, so the list ends right after the last
        // pair used.
        for (int i = attribs.length - 1; i >= offset; i--) {
            attribs[i] = EGL14.EGL_NONE;
        }
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Only one config is requested, so configs[0] holds EGL's first match for these
        // attributes.
        if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, configs.length, numConfigs, 0)) {
            Log.w("test", "unable to find RGBA8888 /  EGLConfig");
            return null;
        }

        return configs[0];
    }
}

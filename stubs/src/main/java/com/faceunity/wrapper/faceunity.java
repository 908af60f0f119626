// Stand-in for FaceUnity's native wrapper com.faceunity.wrapper.faceunity (face tracking and
// effects renderer). Every call returns as done; no face is ever tracked, no error is raised and
// nothing is rendered.
package com.faceunity.wrapper;

public class faceunity {
    public static String fuGetVersion() {
        return "stand-in";
    }

    public static int fuGetModuleCode(int index) {
        return 0;
    }

    public static int fuSetup(byte[] v3data, byte[] authData) {
        return 1;
    }

    public static int fuLoadExtendedARData(byte[] data) {
        return 1;
    }

    public static int fuSetAsyncTrackFace(int enable) {
        return 0;
    }

    public static int fuSetMaxFaces(int maxFaces) {
        return 0;
    }

    public static int fuSetStrictTracking(int enable) {
        return 0;
    }

    public static void fuSetDefaultOrientation(int orientation) {
    }

    public static void fuOnCameraChange() {
    }

    public static int fuSetExpressionCalibration(int mode) {
        return 0;
    }

    /** Number of faces tracked: none. */
    public static int fuIsTracking() {
        return 0;
    }

    public static int fuGetSystemError() {
        return 0;
    }

    public static String fuGetSystemErrorString(int code) {
        return "";
    }

    public static int fuTrackFace(byte[] img, int flags, int w, int h) {
        return 0;
    }

    /** Leaves the array as it is and returns 0: no face to read from. */
    public static int fuGetFaceInfo(int faceId, String name, float[] ret) {
        return 0;
    }

    public static void fuDestroyAllItems() {
    }

    public static void fuOnDeviceLost() {
    }

    public static void fuDone() {
    }
}

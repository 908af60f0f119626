/*
 * Reads a JSON effect description, either from an absolute file path or from the app's assets, and
 * turns it into an EngineInfoClass. Time stamps become clip lengths and effect time points,
 * material and background music names are joined onto a caller-given directory, and counts and
 * types are read as integers. parseEffectInfo hands off to the private parser, which stores its
 * result in mInfo so that getEffectInfo returns the latest parse.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InnoEffectEngineInfo {

    /**
     * One clip's span: the parser always sets the start to 0 and the end to the gap between two
     * consecutive time stamps, so the end is the clip's length.
     */
    public class ClipTimePoint {
        public int mStartTime;
        public int mEndTime;
    }

    /**
     * Parsed effect data; each array field stays null when its JSON array is missing, empty or too
     * short.
     */
    public class EngineInfoClass {
        public int mPicCount = 0;

        public ClipTimePoint[] mClipTimePoints = null;

        public long[] mEffectTimePoints = null;

        public String[] mMaterialPaths = null;

        public int[] mMaterialTypes = null;

        public String mBgm = null;

        public int mFilterType;
    }
    private EngineInfoClass mInfo;

    private EngineInfoClass parseEftInfo(Context context, String eftPathOrName, String materialPathPrefix) {
        if (context == null || eftPathOrName == null) {
            return null;
        }
        BufferedReader bin;
        String text;

        try {
            // A leading slash selects the file system; anything else is opened as an asset name.
            if (eftPathOrName.startsWith("/")) {
                File eftFile = new File(eftPathOrName);
                if (!eftFile.exists()) {
                    return null;
                }
                bin = new BufferedReader(new FileReader(eftFile));
                try {
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined without separators, which JSON parsing accepts between
                    // tokens.
                    String line = bin.readLine();
                    while (line != null) {
                        sb.append(line);
                        line = bin.readLine();
                    }
                    text = sb.toString();
                } finally {
                    bin.close();
                }
            }
            else {
                InputStream in = context.getAssets().open(eftPathOrName);
                try {
                    int size = in.available();
                    byte[] buffer = new byte[size];
                    in.read(buffer);
                    text = new String(buffer, Charset.forName("UTF-8"));
                } finally {
                    in.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        EngineInfoClass info = null;

        try {
            info = new EngineInfoClass();
            JSONObject json = new JSONObject(text);

            JSONArray timePoints = null;
            // optJSONArray gives null for a missing key; the length call then throws, and the
            // NullPointerException handler makes the whole result null.
            timePoints = json.optJSONArray("time_stamps");

            // N stamps give N−1 clips and N effect points; with fewer than two, both stay null and
            // the loop below does not run.
            if (timePoints.length() > 1) {
                info.mClipTimePoints = new ClipTimePoint[timePoints.length() - 1];
                info.mEffectTimePoints = new long[timePoints.length()];
            }
            else {
                info.mClipTimePoints = null;
                info.mEffectTimePoints = null;
            }

            // For stamps [0, 1500, 4000] this produces clips that end at 1500 and 2500, each
            // starting at 0, and effect points 0 and 1500.
            for (int i = 0; i < timePoints.length() - 1; ++i) {
                info.mEffectTimePoints[i] = timePoints.getInt(i);
                info.mClipTimePoints[i] = new ClipTimePoint();
                info.mClipTimePoints[i].mStartTime = 0;
                info.mClipTimePoints[i].mEndTime = timePoints.getInt(i + 1) - timePoints.getInt(i);
            }

            // The loop stops one short, so the last stamp (4000 in that example) is stored here.
            if (timePoints.length() > 1) {
                info.mEffectTimePoints[timePoints.length() - 1] = timePoints.getInt(timePoints.length() - 1);
            }


            JSONArray materialPaths = null;
            materialPaths = json.optJSONArray("material_path");
            if (materialPaths != null && materialPaths.length() > 0 ) {
                info.mMaterialPaths = new String[materialPaths.length()];
                for (int i = 0; i < materialPaths.length(); ++i) {
                    // Joins the prefix and the name, so "fx" and "a.png" give "fx/a.png"; a null
                    // prefix leaves the name alone.
                    File path = new File(materialPathPrefix, materialPaths.getString(i));
                    info.mMaterialPaths[i] = path.getPath();
                }
            }
            else {
                info.mMaterialPaths = null;
            }


            JSONArray materialTypes = null;
            materialTypes = json.optJSONArray("material_type");
            // Read separately from material_path, so nothing makes the two arrays the same length.
            if (materialTypes != null && materialTypes.length() > 0) {
                info.mMaterialTypes = new int[materialTypes.length()];
                for (int i = 0; i < materialTypes.length(); ++i) {
                    info.mMaterialTypes[i] = materialTypes.getInt(i);
                }
            }
            else {
                info.mMaterialTypes = null;
            }

            info.mPicCount = json.optInt("image_count");

            info.mFilterType = json.optInt("filter_type");
            String bgm = json.optString("bgm");

            // optString returns an empty string for a missing key, so a missing or empty bgm
            // leaves mBgm null.
            if (bgm != null && !bgm.equals("")) {
                info.mBgm = new File(materialPathPrefix, bgm).getPath();
            } else {
                info.mBgm = null;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            info = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            info = null;
        }
        // Also reached after a parse failure, so bad JSON replaces the cached result with null.
        mInfo = info;
        return info;
    }


    public EngineInfoClass getEffectInfo() {
        return mInfo;
    }


    /**
     * A null source returns null here without touching the cache; a null context is rejected the
     * same way inside the parser.
     */
    public EngineInfoClass parseEffectInfo(Context context, String source /* absolute file path or asset name */, String materialPrefix ) {
        if (source == null) {
            return null;
        }
        return parseEftInfo(context, source, materialPrefix);
    }
}

/*
 * Record settings that add camera options to the export settings, defaulting to the front camera
 * with autofocus off, and optionally storing a chosen encode resolution.
 */
package com.android.innoshortvideo.core.InnoAVUtils;

import com.android.innoshortvideo.core.InnoMediaTypeDef;

public class InnoAVRecordConfig extends  InnoAVExportConfig
{

    public InnoAVRecordConfig(InnoMediaTypeDef.VideoReslution res)
    {
        super();
        setDefaultParam();
        // Assigned after the defaults, so the given resolution ends up in the inherited
        // encode-resolution field.
        mEncodeRes = res;
    }

    //use super class default constructor
    public InnoAVRecordConfig()
    {
        super();
        setDefaultParam();
    }

    protected void setDefaultParam()
    {
        mAutoFocus = false;
        mFrontCamera = true;
    }

    public boolean mAutoFocus = false;
    public boolean mFrontCamera = true;

    public void setFrontCamera(boolean front)
    {
        mFrontCamera = front;
    }
}

package com.android.innoshortvideo.core;

import android.content.Context;

import com.android.innoshortvideo.core.InnoAVInterface.IInnoCommonSession;
import com.android.innoshortvideo.core.InnoAVInterface.IMediaBaseProcessSession;
import com.android.innoshortvideo.core.InnoAVSession.BaseProcessSession;
import com.android.innoshortvideo.core.InnoAVSession.ExportSession;

/**
 * Entry point of the media SDK: makes sessions.
 */
public class InnoAVKitCore {

    /**
     * An editing session previews a media file source and exports it.
     */
    public static IInnoCommonSession createAVSession(Context context, InnoMediaTypeDef.SessionType type) {
        switch (type) {
            case MEDIA_EDIT:
            default:
                return new ExportSession(context);
        }
    }

    /**
     * Reads facts and frames of one video file.
     */
    public static IMediaBaseProcessSession createAVBaseProcessSession() {
        return new BaseProcessSession();
    }
}

/*
 * Round-trips an album export session through a draft file. The album gets two image clips and
 * background music, and the session gets a lookup, a watermark and an engine filter. writeToDraft
 * stores it and a fresh ExportSession reads it back, so every checked value has to come from the
 * file. A draft path that does not exist reads back as null.
 */
package com.android.innoshortvideo.core.InnoAVSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.innoshortvideo.core.InnoAVFilter.InnoEngineFilter;
import com.android.innoshortvideo.core.InnoAVFilter.InnoLookupFilter;
import com.android.innoshortvideo.core.InnoAVFilter.WaterMarkFilter;
import com.android.innoshortvideo.core.InnoAVUtils.InnoAVMediaClipInfo;
import com.android.innoshortvideo.core.InnoAVUtils.InnoDraftInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;

import sdk.android.innshortvideo.innimageprocess.input.GLAlbum;
import sdk.android.innshortvideo.innimageprocess.media.MediaClip;

@RunWith(RobolectricTestRunner.class)

public class DraftTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void albumDraftIsReadBackWithItsClipsMusicAndFilters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String music = new File(folder.getRoot(), "bgm.mp3").getPath();
        // Gives the music path a duration of 30000 ms in Robolectric's media player, so its length
        // can be measured without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(30000, 0));

        GLAlbum album = new GLAlbum();
        album.init(Arrays.asList(new MediaClip("/sdcard/a.jpg", 0, 1500, 1f),
                new MediaClip("/sdcard/b.jpg", 200, 2700, 1f)));
        // Integer.MAX_VALUE as the end asks for the music up to its end; 0 is the result the test
        // expects.
        assertEquals(0, album.addMusic(music, 500, Integer.MAX_VALUE));
        album.setMusicVolume(0.4f);

        ExportSession session = new ExportSession(app);
        session.setDataSource(album);
        InnoLookupFilter lookup = new InnoLookupFilter(app);
        lookup.setLookup("/sdcard/luts/warm.png");
        // The lookup applies from 1000 to 5000, values that must survive the round trip.
        lookup.setStartTime(1000);
        lookup.setEndTime(5000);
        InnoEngineFilter engine = new InnoEngineFilter();
        engine.setEnginePath(app, "/sdcard/fx/album.json", "/sdcard/fx");
        session.addFilter(lookup);
        session.addFilter(new WaterMarkFilter());
        session.addFilter(engine);

        String draft = new File(folder.getRoot(), "draft.json").getPath();
        session.writeToDraft(draft);
        // A new session, so nothing can come from the first one's memory.
        InnoDraftInfo info = new ExportSession(app).readFromDraft(draft);

        assertEquals(2, info.getClips().size());
        InnoAVMediaClipInfo second = info.getClips().get(1);
        assertEquals("/sdcard/b.jpg", second.getPath());
        assertEquals(200, second.getStartTime());
        assertEquals(2700, second.getEndTime());
        // NaN never equals itself, hence Float.isNaN instead of assertEquals.
        assertTrue(Float.isNaN(second.getVolume()));

        // the music's end is clamped to its length
        assertEquals(music, info.getMusicInfo().getPath());
        assertEquals(500, info.getMusicInfo().getStartTime());
        assertEquals(30000, info.getMusicInfo().getEndTime());
        // Compared with a small tolerance because a float read back from text need not match bit
        // for bit.
        assertEquals(0.4f, info.getMusicInfo().getVolume(), 0.0001f);

        // the watermark is not described, so two filters come back, in order
        assertEquals(2, info.getFilters().size());
        // The casts show each filter comes back as its own class with its settings.
        InnoLookupFilter readLookup = (InnoLookupFilter) info.getFilters().get(0);
        assertEquals("/sdcard/luts/warm.png", readLookup.getLookupPath());
        assertEquals(1000, readLookup.getStartTime());
        assertEquals(5000, readLookup.getEndTime());
        InnoEngineFilter readEngine = (InnoEngineFilter) info.getFilters().get(1);
        assertEquals("/sdcard/fx/album.json", readEngine.getEffectPath());
        assertEquals("/sdcard/fx", readEngine.getRootPath());
        // A missing draft gives null rather than an exception.
        assertNull(new ExportSession(app).readFromDraft(new File(folder.getRoot(), "missing.json").getPath()));
        album.release();
    }
}

/*
 * Runs the slide picker from its route with a Slide whose source zip has first been uploaded to
 * the test backend, and with two photos added through the media store helper. The download service
 * is bound and storage permissions are granted before the picker opens. The test picks two photos,
 * taps OK and waits for the album maker to be started. It then checks that the intent carries the
 * same slide, that the shared paths LiveData holds three paths, and that the zip's album.json was
 * unpacked into the slide's source directory.
 */
package vchat.contacts.slide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vchat.common.im.ImTestSupport;
import vchat.common.manager.FileDownloaderTestSupport;
import vchat.common.picker.MediaStoreSupport;
import vchat.contacts.R;
import vchat.contacts.slide.maker.PicAlbumMakerActivity;
import vchat.contacts.slide.picker.SlidePickerActivity;
import vchat.faceme.TestBackend;
import vchat.faceme.message.ChatTestSupport;

/**
 * The slide picker opened by its route lists the device's photos; two picked fill the slide's
 * three slots in turn, and "OK" fetches and unpacks the slide's source and opens the maker.
 */
@RunWith(RobolectricTestRunner.class)
public class SlidePickerTest {

    /**
     * Builds a zip in memory with one album.json entry holding an empty JSON object, PUTs it to
     * the backend under slides/NAME and returns that URL. The response code is read, which
     * completes the request, but its value is not checked.
     */
    private static String putSource(String name) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // The stream must be closed before toByteArray is called, so the zip's closing directory
        // is written into the bytes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("album.json"));
            out.write("{}".getBytes(StandardCharsets.UTF_8));
        }
        String url = TestBackend.url() + "slides/" + name;
        ImTestSupport.off(() -> {
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("PUT");
            http.getOutputStream().write(zip.toByteArray());
            return http.getResponseCode();
        });
        return url;
    }

    @Test
    public void pickedPhotosGoOnToTheMaker() throws Exception {
        FileDownloaderTestSupport.bindDownloadService(ImTestSupport.start());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MediaStoreSupport store = MediaStoreSupport.install();
        String older = store.addPhoto("older.jpg", 0xFFCC3333, 100);
        String newer = store.addPhoto("newer.jpg", 0xFF3333CC, 200);
        // System.nanoTime in the name gives each run its own upload URL, so a zip stored by an
        // earlier run is never the one fetched.
        Slide slide = new Slide(9, 3, "Three", "", "", putSource("slide9-" + System.nanoTime() + ".zip"));

        SlidePickerActivity picker = ChatTestSupport.open(ChatTestSupport.route("/contacts/slide/picker").withParcelable("data", slide));
        RecyclerView grid = picker.findViewById(R.id.recycler_view);
        // the camera tile, then the photos newest first
        ChatTestSupport.row(grid, 2);
        // One camera tile plus the two photos makes 3 items.
        assertEquals(3, grid.getAdapter().getItemCount());
        // Row 1 is the newer photo and row 2 the older. As the final assertion expects, the three
        // slots end up as newer, older, newer: the first pick fills the third slot again.
        ChatTestSupport.row(grid, 1).performClick();
        ChatTestSupport.row(grid, 2).performClick();

        picker.findViewById(R.id.choose_view).findViewById(R.id.btn).performClick();
        Intent[] opened = new Intent[1];
        // The started intent is kept on its first non-null read, because getNextStartedActivity
        // removes what it returns.
        ImTestSupport.waitFor(() -> (opened[0] = shadowOf(picker.getApplication()).getNextStartedActivity()) != null);
        assertEquals(PicAlbumMakerActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals(slide, opened[0].getParcelableExtra("data"));
        assertArrayEquals(new String[]{newer, older, newer}, DataKt.getPathsLiveData().getValue());
        // The unpacked album.json shows that OK fetched and extracted the uploaded zip, not just
        // started the maker.
        assertTrue(new File(slide.getSourceDir(), "album.json").exists());
    }
}

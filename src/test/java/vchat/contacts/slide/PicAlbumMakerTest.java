/*
 * Checks that the album maker writes an export draft when save is tapped. It is given two photos
 * through the shared paths LiveData and a Slide as the intent's "data" extra. The photos are
 * written as small JPEG files in the app cache, and the activity is built directly rather than
 * through a route. The test then polls the slide's cache for a directory whose name starts with
 * the slide ID and an underscore. When that directory holds a non-empty export.json, the test
 * checks that the draft names an album source.
 */
package vchat.contacts.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vchat.common.entity.response.UserInfo;
import vchat.common.im.ImTestSupport;
import vchat.common.manager.UserManager;
import vchat.contacts.R;
import vchat.contacts.slide.maker.PicAlbumMakerActivity;

/**
 * The slide maker as the slide picker opens it, with the picked photos: "save" starts the album's
 * export from a draft in the slide's cache (the encoder itself needs a GL device).
 */
@RunWith(RobolectricTestRunner.class)
public class PicAlbumMakerTest {

    /**
     * Writes a 48x64 JPEG filled with one colour, at quality 90, into dir and returns its absolute
     * path, so each photo is a readable image file.
     */
    private static String photo(File dir, String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void saveStartsTheAlbumExport() throws Exception {
        ImTestSupport.start();
        UserInfo me = ImTestSupport.login("slide-maker");
        UserManager.getInstance().setUserInfo(me);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // Set before the activity is built, so the paths are already in place when the maker
        // starts.
        DataKt.getPathsLiveData().setValue(new String[]{photo(dir, "a.jpg", 0xFFCC3333), photo(dir, "b.jpg", 0xFF3333CC)});
        // The first argument, 7, is the ID whose "7_" prefix the export directories are matched by
        // below.
        Slide slide = new Slide(7, 2, "Two", "", "", "http://127.0.0.1/slide7.zip");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicAlbumMakerActivity.class).putExtra("data", slide);
        PicAlbumMakerActivity maker = Robolectric.buildActivity(PicAlbumMakerActivity.class, intent).setup().get();
        TextView progress = maker.findViewById(R.id.progress);
        File[] draft = new File[1];
        // the preview is set up in the background; a save tapped before that fails and is tapped again
        ImTestSupport.waitFor(() -> {
            // Each poll taps save until the label starts with Making. Right after a tap, the label
            // must read the making text with 0 as its argument.
            if (!progress.getText().toString().startsWith("Making")) {
                maker.findViewById(R.id.save).performClick();
                assertEquals(maker.getString(R.string.contacts_album_making, 0), progress.getText().toString());
            }
            File[] exports = slide.getCacheDir().listFiles((d, name) -> name.startsWith("7_"));
            // listFiles gives null while the cache directory does not exist, and the empty array
            // then leaves the loop with nothing to check.
            for (File export : exports == null ? new File[0] : exports) {
                // A missing or empty file has length 0, so a draft is taken only once it has
                // content.
                if (new File(export, "export.json").length() > 0) {
                    draft[0] = new File(export, "export.json");
                }
            }
            return draft[0] != null;
        });
        String json = new String(Files.readAllBytes(draft[0].toPath()), StandardCharsets.UTF_8);
        // The JSON is passed as the failure message, so a mismatch shows the whole draft.
        assertTrue(json, json.contains("\"srcType\":\"album\""));
    }
}

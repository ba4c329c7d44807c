/*
 * Checks three file helpers: FileMover.moveFile with null as its first argument,
 * FileNameUtil.makeUniqueFileName, and ScanReport's text.
 */
package com.video.player.hd.mxplayer.files;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {

    @Test
    public void fileMoverMovesOrReportsFailure() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File from = new File(dir, "a.mp4"), to = new File(dir, "b.mp4");
        assertTrue(from.createNewFile());
        assertTrue(FileMover.moveFile(null, from, to));
        assertTrue(to.exists());
        assertFalse(from.exists());
        // The source is gone after the first move, so a second move returns false.
        assertFalse(FileMover.moveFile(null, from, new File(dir, "c.mp4")));
        // A target in a folder that does not exist fails and leaves the source where it was.
        assertFalse(FileMover.moveFile(null, to, new File(dir, "none/b.mp4")));
        assertTrue(to.exists());
    }

    @Test
    public void uniqueNamesAndReportText() {
        assertTrue(FileNameUtil.makeUniqueFileName("clip.mp4").matches("clip_\\d+\\.mp4"));
        assertTrue(FileNameUtil.makeUniqueFileName("clip").matches("clip_\\d+"));
        // An existing numeric suffix is replaced, not kept: the result must still match
        // clip_<digits>.mp4, which rules out clip_12_<digits>.mp4.
        assertTrue(FileNameUtil.makeUniqueFileName("clip_12.mp4").matches("clip_\\d+\\.mp4"));
        ScanReport r = new ScanReport("scan");
        // The header comes first, and every line, the header included, ends with a newline.
        assertEquals("scan\n", r.toString());
        r.addLine("a");
        assertEquals("scan\na\n", r.toString());
    }
}

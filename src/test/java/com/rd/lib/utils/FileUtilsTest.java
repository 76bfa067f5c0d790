/*
 * Tests for FileUtils: copying with progress in three forms, unzipping with a containment check,
 * and checking whether files exist and deleting them. The async copy posts its progress to the
 * main looper, so those tests drain the looper while they wait.
 */
package com.rd.lib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File source() throws Exception {
        // 100000 bytes from a fixed seed, so every run copies the same content.
        byte[] bytes = new byte[100000];
        new Random(1).nextBytes(bytes);
        File src = tmp.newFile("src.bin");
        Files.write(src.toPath(), bytes);
        return src;
    }

    /** Records progress; asks to stop once stopAbove is passed; fails on onError unless errors are expected. */
    private static class Listener implements FileUtils.IExport2 {
        final List<Integer> progress = new ArrayList<>();
        /**
         * The Listener asks to stop as soon as a progress value greater than this arrives.
         * Integer.MAX_VALUE therefore never stops, and 0 stops after the first value above 0.
         */
        final int stopAbove;
        int errors;
        boolean offMain;

        Listener(int stopAbove) {
            this.stopAbove = stopAbove;
        }

        @Override
        public boolean onProgress(int p, int max) {
            progress.add(p);
            // Set once any progress arrives off the main looper, and stays set after that.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            return p > stopAbove;
        }

        @Override
        public void onError() {
            errors++;
        }

        int last() {
            // Returns −1 before any progress has arrived.
            return progress.isEmpty() ? -1 : progress.get(progress.size() - 1);
        }
    }

    private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
        // Waits up to about 5 s, in 500 steps of 10 ms. Each step runs the main looper's queued
        // work, because that is where async progress is delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void copiesWithProgress() throws Exception {
        File src = source();
        File dst = new File(tmp.getRoot(), "a.bin");
        final List<Integer> percent = new ArrayList<>();
        FileUtils.IExport record = new FileUtils.IExport() {
            @Override
            public void onProgress(int progress) {
                percent.add(progress);
            }

            @Override
            public void onError() {
                percent.add(-1);
            }
        };
        FileUtils.copyFile(src, dst, record);
        assertEquals(0, (int) percent.get(0));
        assertEquals(100, (int) percent.get(percent.size() - 1));
        // copyFile reports percentages from 0 to 100, and 100 arrives exactly once, as the last
        // value.
        assertEquals(1, percent.lastIndexOf(100) - percent.indexOf(100) + 1);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));

        Listener sync = new Listener(Integer.MAX_VALUE);
        File dst2 = new File(tmp.getRoot(), "b.bin");
        FileUtils.syncCopyFile(src, dst2, sync);
        assertEquals(0, (int) sync.progress.get(0));
        // The IExport2 copies report on a scale of 0 to 1000 rather than in percent.
        assertEquals(1000, sync.last());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst2.toPath()));

        Listener stop = new Listener(0);
        File dst3 = new File(tmp.getRoot(), "c.bin");
        FileUtils.syncCopyFile(src, dst3, stop);
        // Stopping the copy deletes the partial destination file.
        assertFalse(dst3.exists());
        assertTrue(stop.last() < 1000);

        File missing = new File(tmp.getRoot(), "missing");
        percent.clear();
        FileUtils.copyFile(missing, new File(tmp.getRoot(), "d.bin"), record);
        // A missing source gives a single onError and no progress.
        assertEquals("[-1]", percent.toString());
        Listener none = new Listener(Integer.MAX_VALUE);
        FileUtils.syncCopyFile(missing, new File(tmp.getRoot(), "e.bin"), none);
        FileUtils.AsyncCopyFile(missing, new File(tmp.getRoot(), "f.bin"), none);
        // Both other copy forms report no progress for a missing source, and the sync one creates
        // no file.
        assertTrue(none.progress.isEmpty());
        assertFalse(new File(tmp.getRoot(), "e.bin").exists());
    }

    @Test
    public void asyncCopyReportsOnTheMainThread() throws Exception {
        File src = source();
        final File dst = new File(tmp.getRoot(), "a.bin");
        final Listener all = new Listener(Integer.MAX_VALUE);
        FileUtils.AsyncCopyFile(src, dst, all);
        idleUntil(() -> all.last() == 1000);
        assertEquals(0, (int) all.progress.get(0));
        assertEquals(1000, all.last());
        // Progress arrives in several steps rather than just start and end.
        assertTrue(all.progress.size() > 2);
        assertFalse(all.offMain);
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(dst.toPath()));

        // A listener that asks to stop: the partial copy is deleted and no final 1000 comes.
        final File dst2 = new File(tmp.getRoot(), "b.bin");
        final Listener stop = new Listener(0);
        FileUtils.AsyncCopyFile(src, dst2, stop);
        // Waits for a stop: some progress must have arrived and the partial file must be gone.
        idleUntil(() -> stop.last() > 0 && !dst2.exists());
        assertFalse(dst2.exists());
        assertTrue(stop.last() > 0 && stop.last() < 1000);
        assertEquals(0, all.errors + stop.errors);
    }

    @Test
    public void unzipsOnlyInsideTheTarget() throws Exception {
        File zip = tmp.newFile("t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"a/x.txt", "a/b/y.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File dst = new File(tmp.getRoot(), "out");
        // unzip returns the deepest directory that all written entries share, with a trailing "/".
        // Here that is out/a.
        assertEquals(new File(dst, "a").getPath() + "/", FileUtils.unzip(zip, dst));
        assertEquals("a/b/y.txt", FileUtils.readTxtFile(new File(dst, "a/b/y.txt")));
        // The "../evil.txt" entry is not written outside the target directory.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        // A relative zip path with no destination gives null.
        assertNull(FileUtils.unzip("relative.zip", null));

        // Two top folders sharing a long tail: the common directory is the destination itself.
        File zip2 = tmp.newFile("u.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip2))) {
            for (String name : new String[] {"a/a-long-shared-folder/with-another-long-level/x.txt", "b/a-long-shared-folder/with-another-long-level/y.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        File dst2 = new File(tmp.getRoot(), "out2");
        // Comparing /proc/self/fd before and after checks that unzip leaves no file descriptors
        // open.
        int open = new File("/proc/self/fd").list().length;
        assertEquals(dst2.getPath() + "/", FileUtils.unzip(zip2, dst2));
        assertEquals(open, new File("/proc/self/fd").list().length);
    }

    @Test
    public void existenceAndDelete() throws Exception {
        File empty = tmp.newFile("empty");
        assertFalse(FileUtils.isExist(empty.getPath()));
        // isExist treats a zero-length file as missing and deletes it.
        assertFalse(empty.exists());
        assertTrue(FileUtils.isExist(source().getPath()));
        assertFalse(FileUtils.isExist(RuntimeEnvironment.getApplication(), "asset://none.txt"));
        // An asset path with no context is reported as not existing.
        assertFalse(FileUtils.isExist(null, "asset://none.txt"));

        File dir = tmp.newFolder("d");
        // buildFile creates the missing parent folders e/f and puts a ".nomedia" file in the
        // parent of the file.
        FileUtils.writeText2File("x", new File(FileUtils.buildFile(new File(dir, "e/f/g.txt"), false).getPath()));
        assertTrue(new File(dir, "e/f/.nomedia").exists());
        // deleteAll removes the folder together with everything in it.
        FileUtils.deleteAll(dir.getPath());
        assertFalse(dir.exists());
    }
}

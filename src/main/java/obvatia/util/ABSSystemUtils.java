package obvatia.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import obvatia.exceptions.ExceptionHandlerServer;

/** System helpers: streams, collections, zip files, garbage collection, executor shutdown. */
public final class ABSSystemUtils {

    /** tryToRunGc runs the collector at most once in this many milliseconds. */
    private static final long MIN_GC_INTERVAL_MS = 60_000L;
    /**
     * Starts at 0, so the first tryToRunGc always runs the collector. Volatile so that every
     * thread sees the last run time, but two threads can still both pass the check and both run
     * it.
     */
    private static volatile long lastGc;

    private ABSSystemUtils() {
    }

    /** Closes a stream, logging (not throwing) a failure. */
    public static void closeStream(Closeable stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Error closing stream");
        }
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    /** A copy of the list without repeated elements, in first-seen order. */
    public static <T> ArrayList<T> removeDuplicates(List<T> list) {
        if (list == null) {
            return null;
        }
        // LinkedHashSet keeps the first occurrence of each equals() value in list order and drops
        // the later ones. A null element is kept once.
        return new ArrayList<>(new LinkedHashSet<>(list));
    }

    /**
     * Packs files into a zip file (entries by file name).
     *
     * @param deleteFiles delete the packed files afterwards
     */
    public static void packToZip(List<String> files, String zipFileName, boolean deleteFiles) throws IOException {
        byte[] buf = new byte[8192];
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName))) {
            for (String name : files) {
                File f = new File(name);
                // Names that are missing or are folders are skipped without an error.
                if (!f.isFile()) {
                    continue;
                }
                // The entry takes only the file name, so two files with the same name in different
                // folders give a duplicate entry, which ZipOutputStream rejects with a
                // ZipException.
                zos.putNextEntry(new ZipEntry(f.getName()));
                try (InputStream in = new FileInputStream(f)) {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        zos.write(buf, 0, n);
                    }
                }
                zos.closeEntry();
            }
        }
        // Deletion happens only after the zip has been closed, so a failure while packing leaves
        // every file in place. The results of delete() are ignored, and skipped names are tried
        // too.
        if (deleteFiles) {
            for (String name : files) {
                new File(name).delete();
            }
        }
    }

    public static void runGC() {
        System.gc();
        lastGc = System.currentTimeMillis();
    }

    /** Runs the garbage collector and logs the memory before and after. */
    public static void runGarbageCollector() {
        ExceptionHandlerServer.displayTimeAndMemory(false, "BEFORE GC--> ");
        runGC();
        ExceptionHandlerServer.displayTimeAndMemory(false, "AFTER GC---> ");
    }

    /** Runs the garbage collector unless it ran less than a minute ago. */
    public static void tryToRunGc() {
        // If the clock is set back, the difference goes negative and holds off the collector until
        // the minute has passed again.
        if (System.currentTimeMillis() - lastGc >= MIN_GC_INTERVAL_MS) {
            runGC();
        }
    }

    /**
     * Shuts an executor down: no new tasks, waits for the running ones, then interrupts them and
     * waits once more.
     */
    public static void shutdownAndAwaitTerminationExecutorService(ExecutorService pool, long timeoutMillis) {
        if (pool == null) {
            return;
        }
        pool.shutdown();
        try {
            // Each wait can last up to timeoutMillis, so the whole call can block for about twice
            // that.
            if (!pool.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                pool.shutdownNow();
                if (!pool.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                    ExceptionHandlerServer.addToLogOnly("Executor service did not terminate", ExceptionHandlerServer.LOG_WARNING);
                }
            }
        } catch (InterruptedException ie) {
            pool.shutdownNow();
            // Restores the interrupt flag, which awaitTermination cleared, so the caller still
            // sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}

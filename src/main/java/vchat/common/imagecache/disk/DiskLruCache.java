package vchat.common.imagecache.disk;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache of files in one folder: each key holds valueCount values, stored as the
 * files "key.0", "key.1", ... When the total size passes maxSize the least recently used keys are
 * deleted. Entries already in the folder are picked up again by open, oldest first.
 */
public final class DiskLruCache {
    private final File directory;
    private final int valueCount;
    private final long maxSize;
    /** Access-ordered: the first entry is the least recently used. */
    private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(0, 0.75f, true);
    private long size;

    private DiskLruCache(File directory, int valueCount, long maxSize) {
        this.directory = directory;
        this.valueCount = valueCount;
        this.maxSize = maxSize;
    }

    /**
     * @param appVersion kept for callers; the files carry no version
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (valueCount <= 0 || maxSize <= 0) {
            throw new IllegalArgumentException("valueCount and maxSize must be positive");
        }
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("cannot create " + directory);
        }
        DiskLruCache cache = new DiskLruCache(directory, valueCount, maxSize);
        cache.readExisting();
        return cache;
    }

    /**
     * The values of key, or null when the key is absent or some of its values are missing.
     */
    public synchronized Snapshot get(String key) throws IOException {
        Entry entry = entries.get(key);
        if (entry == null || entry.editing) {
            return null;
        }
        InputStream[] streams = new InputStream[valueCount];
        try {
            for (int i = 0; i < valueCount; i++) {
                streams[i] = new FileInputStream(entry.cleanFile(i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream stream : streams) {
                if (stream != null) {
                    stream.close();
                }
            }
            return null;
        }
        return new Snapshot(streams);
    }

    /**
     * An editor for key, or null while another edit of the same key is open.
     */
    public synchronized Editor edit(String key) throws IOException {
        Entry entry = entries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            entries.put(key, entry);
        } else if (entry.editing) {
            return null;
        }
        entry.editing = true;
        return new Editor(entry);
    }

    private void readExisting() {
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot <= 0 || name.endsWith(".tmp")) {
                continue;
            }
            String key = name.substring(0, dot);
            if (entries.containsKey(key)) {
                continue;
            }
            Entry entry = new Entry(key);
            long entrySize = 0;
            boolean complete = true;
            for (int i = 0; i < valueCount; i++) {
                File clean = entry.cleanFile(i);
                if (!clean.isFile()) {
                    complete = false;
                    break;
                }
                entrySize += clean.length();
            }
            if (complete) {
                entry.length = entrySize;
                entries.put(key, entry);
                size += entrySize;
            }
        }
        trimToSize();
    }

    private synchronized void completeEdit(Entry entry, boolean success) {
        if (success) {
            long newLength = 0;
            for (int i = 0; i < valueCount; i++) {
                File dirty = entry.dirtyFile(i);
                File clean = entry.cleanFile(i);
                if (dirty.exists()) {
                    clean.delete();
                    dirty.renameTo(clean);
                }
                newLength += clean.length();
            }
            size += newLength - entry.length;
            entry.length = newLength;
        } else {
            for (int i = 0; i < valueCount; i++) {
                entry.dirtyFile(i).delete();
            }
        }
        entry.editing = false;
        if (!entry.cleanFile(0).exists()) {
            entries.remove(entry.key);
        }
        trimToSize();
    }

    private void trimToSize() {
        Iterator<Map.Entry<String, Entry>> iterator = entries.entrySet().iterator();
        while (size > maxSize && iterator.hasNext()) {
            Entry eldest = iterator.next().getValue();
            if (eldest.editing) {
                continue;
            }
            for (int i = 0; i < valueCount; i++) {
                eldest.cleanFile(i).delete();
            }
            size -= eldest.length;
            iterator.remove();
        }
    }

    /**
     * The values of one entry as they were when get was called.
     */
    public final class Snapshot implements Closeable {
        private final InputStream[] streams;

        private Snapshot(InputStream[] streams) {
            this.streams = streams;
        }

        public InputStream getInputStream(int index) {
            return streams[index];
        }

        @Override
        public void close() {
            for (InputStream stream : streams) {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    /**
     * Writes new values for one key; they replace the old ones on commit.
     */
    public final class Editor {
        private final Entry entry;

        private Editor(Entry entry) {
            this.entry = entry;
        }

        /**
         * Unbuffered, so what was written is in the file even when commit comes before close.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return new FileOutputStream(entry.dirtyFile(index));
        }

        public void commit() throws IOException {
            completeEdit(entry, true);
        }

        /**
         * Drops what was written and ends the edit, keeping the old values.
         */
        public void abort() throws IOException {
            completeEdit(entry, false);
        }
    }

    private final class Entry {
        private final String key;
        private long length;
        private boolean editing;

        private Entry(String key) {
            this.key = key;
        }

        File cleanFile(int index) {
            return new File(directory, key + "." + index);
        }

        File dirtyFile(int index) {
            return new File(directory, key + "." + index + ".tmp");
        }
    }
}

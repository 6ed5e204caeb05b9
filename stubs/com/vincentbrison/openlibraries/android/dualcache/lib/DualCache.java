package com.vincentbrison.openlibraries.android.dualcache.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Working replacement for DualCache 2.x (only 3.x, with another API, is served): one file per key
 * in the folder the builder chose, so entries outlive the process. An entry larger than the disk
 * limit is not kept.
 */
public final class DualCache<T> {

    private final File _folder;
    private final int _maxDiskSizeBytes;

    DualCache(File folder, int maxDiskSizeBytes) {
        _folder = folder;
        _maxDiskSizeBytes = maxDiskSizeBytes;
    }

    /**
     * Null when nothing is stored under the key or the entry can't be read.
     */
    @SuppressWarnings("unchecked")
    public synchronized T get(String key) {
        File file = new File(_folder, key);
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Putting null removes the entry.
     */
    public synchronized void put(String key, T object) {
        delete(key);
        if (object == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(object);
            }
            if (bytes.size() <= _maxDiskSizeBytes && (_folder.isDirectory() || _folder.mkdirs())) {
                try (FileOutputStream out = new FileOutputStream(new File(_folder, key))) {
                    bytes.writeTo(out);
                }
            }
        } catch (IOException e) {
            delete(key);
        }
    }

    public synchronized void delete(String key) {
        new File(_folder, key).delete();
    }
}

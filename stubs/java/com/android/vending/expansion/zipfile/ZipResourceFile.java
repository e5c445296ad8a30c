// Stand-in for Google Play's expansion zip library (com.android.vending.expansion.zipfile), which no registry serves.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.zip.ZipEntry;

/** The stored (uncompressed) entries of one or more zip files, read in place by their offsets. */
public class ZipResourceFile {
    private final HashMap<String, File> mFiles = new HashMap<String, File>();
    private final HashMap<String, long[]> mRanges = new HashMap<String, long[]>();

    /** Adds the stored entries of a zip file; an entry of a later file replaces an earlier one. */
    void addPatchFile(File zipFile) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipArchiveEntry entry : Collections.list(zip.getEntries())) {
                if (entry.getMethod() == ZipEntry.STORED) {
                    mFiles.put(entry.getName(), zipFile);
                    mRanges.put(entry.getName(), new long[] {entry.getDataOffset(), entry.getSize()});
                }
            }
        }
    }

    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        long[] range = mRanges.get(assetPath);
        if (range == null) {
            return null;
        }
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(mFiles.get(assetPath), ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, range[0], range[1]);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Reads the zip as a stream, entry by entry, and turns each entry name into a path under location.
 * Directory entries become folders, and file entries are copied out in 8 KB chunks. The source and
 * target are fixed by the constructor, so unzip can run more than once.
 */
package com.valdavio.sunwaylifestyle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts every entry of a zip file into a folder, making the folders it needs. The zip file is
 * kept.
 */
public class DecompressFiles {
    private String zipFile;
    private String location;

    public DecompressFiles(String zipFile, String location) {
        this.zipFile = zipFile;
        this.location = location;
    }

    public void unzip() throws IOException {
        ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry ze;
            while ((ze = zin.getNextEntry()) != null) {
                File target = new File(location, ze.getName());
                if (ze.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A file entry may come before its folder's entry, or with no folder entry at all,
                // so the parent folders are made here.
                target.getParentFile().mkdirs();
                // An existing file at that path is overwritten. A name repeated in the zip keeps
                // its last copy.
                FileOutputStream fout = new FileOutputStream(target);
                int count;
                // read returns -1 at the end of the current entry, not at the end of the whole
                // zip.
                while ((count = zin.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.close();
            }
        } finally {
            // Closing the zip stream also closes the FileInputStream under it, even when an entry
            // fails.
            zin.close();
        }
    }
}

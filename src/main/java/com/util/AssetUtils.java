/*
 * Copies a path from the app's assets into a directory on disk and deletes directory trees from
 * disk. copyAssets asks hasAssetChildren whether the asset path lists any entries. If it does, the
 * path is treated as a folder: it is recreated under the target and each child is copied
 * recursively. If not, the asset is opened and written out through copyStream. A file that already
 * exists on disk is left as it is, so running the copy again only fills in files that are missing.
 */
package com.util;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {
    /**
     * fileName is relative to the assets root, and the same relative path is rebuilt under
     * targetDir. For example, copyAssets(am, "models", "/data/x") with a child "a.bin" creates
     * /data/x/models and writes the asset "models/a.bin" to /data/x/models/a.bin.
     */
    public static void copyAssets(final AssetManager assetManager, final String fileName, final String targetDir) throws IOException {
        if (hasAssetChildren(assetManager, fileName)) {
            final File file = new File(targetDir + File.separator + fileName);
            if (file.exists() || file.mkdirs()) {
                final String[] list = assetManager.list(fileName);
                for (int length = list.length, i = 0; i < length; ++i) {
                    final String str = list[i];
                    Log.e("", "-- 开始下载文件 " + str + "     ");
                    // Asset paths are always joined with "/", whatever File.separator is.
                    copyAssets(assetManager, fileName + "/" + str, targetDir);
                }
                Log.e("", "-- 下载文件结束 ");
                return;
            }
            // Reached only when the target folder is absent and mkdirs fails.
            throw new IllegalStateException("");
        }
        else {
            // The stream is closed in the finally block even when copyStream throws.
            final InputStream inputStream = assetManager.open(fileName);
            try {
                copyStream(inputStream, new File(targetDir, fileName));
            } finally {
                inputStream.close();
            }
        }
    }

    public static void copyStream(final InputStream inputStream, final File file) throws IOException {
        // An existing file returns at once, without reading from the stream.
        if (file.exists()) {
            return;
        }
        final File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            // The result of mkdirs is not checked; if it fails, the FileOutputStream constructor
            // throws.
            parentFile.mkdirs();
        }
        final FileOutputStream fileOutputStream = new FileOutputStream(file);
        try {
            final byte[] b = new byte[4096];
            while (true) {
                final int read = inputStream.read(b);
                if (read < 0) {
                    break;
                }
                fileOutputStream.write(b, 0, read);
            }
        }
        finally {
            // flush and sync run even after a failed write; a failed sync is ignored so that close
            // is still reached.
            fileOutputStream.flush();
            try {
                fileOutputStream.getFD().sync();
            }
            catch (IOException ex) {}
            fileOutputStream.close();
        }
    }

    /**
     * Returns true only for a non-null list with at least one entry. An IOException is printed and
     * treated as false, so copyAssets then tries to open the path as a file.
     */
    public static boolean hasAssetChildren(AssetManager assetManager, String path) {
        try {
            String[] list = assetManager.list(path);
            if (list != null) {
                if (list.length > 0) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A missing path returns true. A path whose listFiles is null, such as a plain file, is
     * deleted and that delete's result is returned. For a directory, each subdirectory is emptied
     * recursively and then every entry is deleted; the results of those deletes are not checked.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.exists()) {
            return true;
        }
        File[] listFiles = fileOrDirectory.listFiles();
        if (listFiles == null) {
            return fileOrDirectory.delete();
        }
        for (File file : listFiles) {
            if (file.isDirectory()) {
                deleteRecursive(file);
            } else if (!file.exists()) {
                continue;
            }
            file.delete();
        }
        return true;
    }
}

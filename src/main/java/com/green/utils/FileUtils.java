/*
 * Creates, copies into and deletes files and directories. createExternalCacheDir gives a name
 * exactly one leading slash and no trailing slash, appends it to the app's external cache
 * directory and creates that directory with ensureDir. copyRawResource streams a raw resource into
 * a target file in 4096-byte chunks and creates the parent directories first. deleteRecursively
 * removes a whole directory tree bottom-up, and deletePath is its string-path entry point.
 */
package com.green.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
    public static String createExternalCacheDir(Context context, String name) {
        // normalizePath turns "img/" into "/img", so the result is "<cache>/img"; a name made only
        // of slashes becomes an empty string, which leaves the cache directory itself.
        String path = context.getExternalCacheDir() + normalizePath(name);
        ensureDir(path);
        return path;
    }

    public static void ensureDir(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
        } else {
            // mkdirs also creates any missing parent directories.
            file.mkdirs();
        }
    }

    private static String normalizePath(String path) {
        if (path.startsWith("/")) {
        } else {
            path = "/" + path;
        }
        while (path.endsWith("/")) {
            // Strips each trailing slash one character at a time, so "/a//" ends as "/a".
            path = new String(path.toCharArray(), 0, path.length() - 1);
        }
        return path;
    }

    public static boolean copyRawResource(Context context, int resId, String targetFile){
        InputStream inputStream = context.getResources().openRawResource(resId);
        File file = new File(targetFile);
        OutputStream outputStream = null;

        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            outputStream = new FileOutputStream(file);
            byte[] buffer = new byte[4096];

            int readCount;
            // read returns -1 at the end of the stream; only readCount bytes are written because
            // the last chunk is usually shorter than the buffer.
            while ((readCount = inputStream.read(buffer, 0, buffer.length)) != -1){
                outputStream.write(buffer, 0, readCount);
            }
            inputStream.close();
            outputStream.close();
        } catch (IOException e) {
            // Any IOException while creating directories, opening, reading or writing gives false;
            // the finally block still runs before the method returns.
            return false;
        } finally {
            try {
                // Runs on both the success path and the failure path; an exception while closing
                // is swallowed, so it never changes the returned value.
                inputStream.close();
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return true;
    }


    public static boolean deleteRecursively(File file) {
        // A null, missing or non-directory argument returns false, so a single plain file is never
        // deleted here.
        if(file==null || !file.exists() || !file.isDirectory() ) {
            return false;
        }

        if( file.listFiles()!=null ) {
            for( File f : file.listFiles() ) {
                if( f.isDirectory() ) {
                    // Empties a subdirectory first so that the following delete can remove it;
                    // nested results are ignored, and only the final delete of the top directory
                    // decides the returned value.
                    deleteRecursively(f);
                }
                f.delete();
            }
        }

        return file.delete();
    }

    public static boolean deletePath(String path) {
        // A null or empty path returns false without touching the file system.
        if (path != null && path.length() > 0) {
            return deleteRecursively(new File(path));
        }
        return false;
    }
}

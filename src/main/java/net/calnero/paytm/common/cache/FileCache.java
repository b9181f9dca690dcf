/*
 * Caches serialized data models as files in a subfolder of the app's internal cache directory, one
 * file per key, named by the lowercase hex MD5 of the key. saveModel, loadModel, exists and
 * deleteFile each rebuild the same folder path and hash the key the same way, so a model saved
 * under a key is found by the others under that key. Errors are printed and swallowed, so
 * loadModel gives null and exists gives false. clearCache empties the cache directory through
 * deleteRecursive.
 */
package net.calnero.paytm.common.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import net.calnero.paytm.common.entity.IJRDataModel;

/**
 * --------------------------------------------------------
 * Purpose : Save/Fetch data to/from file system
 * Plan : Store a serialized data model, named by the MD5 of its key
 */
public class FileCache {

    /**
     * Appended to the cache directory path as a plain string, giving <cacheDir>/paytm.
     */
    private static final java.lang.String SUB_FOLDER = "/paytm";

    /**
     * Writes the model with Java serialization to the file for md5(urlCacheKey), replacing any
     * earlier file for that key because FileOutputStream truncates it. A write error is only
     * printed, so callers cannot tell whether the save happened.
     */
    public static void saveModel(Context context, IJRDataModel model, String urlCacheKey) {
        if (context == null)
            return;
        String baseFolder;

        String fileName = urlCacheKey;
        fileName = md5(fileName);
        File appFolder;

        // Either branch yields getCacheDir() plus SUB_FOLDER, so the storage state does not change
        // where models are stored.
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            File cacheDir = context.getCacheDir();
            appFolder = new File(cacheDir + SUB_FOLDER);
        } else {
            baseFolder = context.getCacheDir().getAbsolutePath();
            appFolder = new File(baseFolder + SUB_FOLDER);
        }

        // The mkdirs result is ignored; if the folder cannot be made, opening the stream below
        // throws and the error is printed.
        if (appFolder != null && !appFolder.exists()) {
            appFolder.mkdirs();
        }
        File cacheFile = new File(appFolder, fileName);
        FileOutputStream fout = null;
        ObjectOutputStream out = null;
        try {
            fout = new FileOutputStream(cacheFile);
            out = new ObjectOutputStream(fout);
            // A non-serializable object in the graph throws NotSerializableException, an
            // IOException, after the stream header is written, so a partial file may remain that
            // loadModel later reads as null.
            out.writeObject(model);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fout != null)
                    fout.flush();
                if (fout != null)
                    fout.close();
                if (out != null)
                    out.flush();
                if (out != null)
                    out.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Removes the file for the hashed key if present; the result of delete() is discarded, so a
     * failed delete is silent.
     */
    public static void deleteFile(Context context, String urlCacheKey) {
        if (context == null)
            return;
        String fileName = urlCacheKey;
        fileName = md5(fileName);
        String baseFolder;
        File appFolder;
        try {

            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {

                File cacheDir = context.getCacheDir();
                appFolder = new File(cacheDir + SUB_FOLDER);
            } else {
                baseFolder = context.getCacheDir().getAbsolutePath();
                appFolder = new File(baseFolder + SUB_FOLDER);
            }

            if (appFolder == null || appFolder.exists()) {
                File cacheFile = new File(appFolder, fileName);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks presence only and reads nothing, so true here does not promise that loadModel returns
     * a model.
     */
    public static boolean exists(Context context, String urlCacheKey) {
        if (context == null)
            return false;
        boolean exists = false;
        String fileName = urlCacheKey;
        fileName = md5(fileName);
        String baseFolder;
        File appFolder;
        try {

            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {

                File cacheDir = context.getCacheDir();
                appFolder = new File(cacheDir + SUB_FOLDER);
            } else {
                baseFolder = context.getCacheDir().getAbsolutePath();
                appFolder = new File(baseFolder + SUB_FOLDER);
            }

            if (appFolder == null || appFolder.exists()) {
                File cacheFile = new File(appFolder, fileName);
                if (cacheFile.exists()) {
                    exists = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * Reads back what saveModel wrote under the same key. Gives null for a null context, a missing
     * folder or file, a corrupt stream, an unknown class, or an object that is not an
     * IJRDataModel, whose ClassCastException lands in the last catch.
     */
    public static IJRDataModel loadModel(Context context, String urlCacheKey) {
        IJRDataModel result = null;
        if (context == null)
            return result;
        String fileName = urlCacheKey;
        fileName = md5(fileName);
        ObjectInputStream in = null;
        FileInputStream inputStream = null;
        String baseFolder;
        File appFolder;
        if (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {

            File cacheDir = context.getCacheDir();
            appFolder = new File(cacheDir + SUB_FOLDER);
        } else {
            baseFolder = context.getCacheDir().getAbsolutePath();
            appFolder = new File(baseFolder + SUB_FOLDER);
        }

        if (appFolder != null && !appFolder.exists()) {
            return null;
        }
        File cacheFile = new File(appFolder, fileName);
        try {
            inputStream = new FileInputStream(cacheFile);
            in = new ObjectInputStream(inputStream);
            result = (IJRDataModel) in.readObject();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            try {
                if (inputStream != null)
                    inputStream.close();
                if (in != null)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Hashes the key's bytes in the platform default charset and renders the 16-byte digest as 32
     * lowercase hex characters, two per byte; null input gives null.
     */
    public static String md5(String text) {
        if (text == null)
            return null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            md.reset();
            md.update(text.getBytes());
            byte[] array = md.digest();
            int len = array.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; ++i) {
                // Masking before the shift drops sign bits of negative bytes: for 0xA3 (-93),
                // (0xA3 & 0xf0) >> 4 is 10, giving 'a', and 0xA3 & 0x0f is 3, giving "a3".
                sb.append(Character.forDigit((array[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(array[i] & 0x0f, 16));
            }
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes two targets in separate try blocks, so a failure on the first still lets the second
     * run; every exception is swallowed. The second target contains the folder saveModel writes
     * to, so every cached model is removed.
     */
    public static void clearCache(Context context) {
        if (context == null)
            return;

        // First the path formed by appending "." to the cache folder, then the cache folder itself
        try {
            String baseFolder;
            File appFolder;
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                File cacheDir = context.getExternalCacheDir();

                // Concatenation turns a path such as /x/cache into the sibling path /x/cache., not
                // a child of the cache folder.
                appFolder = new File(cacheDir + ".");
            } else {
                baseFolder = context.getCacheDir().getAbsolutePath();
                appFolder = new File(baseFolder + ".");
            }

            deleteRecursive(appFolder.getAbsolutePath(), true);
        } catch (Exception e) {
        }

        try {
            File folder;
            if (android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED)) {
                folder = context.getCacheDir();
            } else {
                folder = context.getCacheDir();
            }
            // The cache directory itself is deleted, not only its contents; saveModel recreates
            // its subfolder with mkdirs on the next save.
            deleteRecursive(folder.getAbsolutePath(), true);
        } catch (Exception e2) {
        }
    }

    /**
     * Deletes a file, or with recursive set a directory tree depth first, children before parent.
     * A missing path gives true; the first child that fails gives false at once, leaving later
     * siblings and the parent in place.
     */
    public static boolean deleteRecursive(String filePath,
                                          boolean recursive) {
        boolean result = true;

        File file = new File(filePath);

        if (file.exists()) {
            if (recursive && file.isDirectory()) {
                String[] children = file.list();
                for (int i = 0; i < children.length; i++) {
                    if (!deleteRecursive(filePath + File.separator
                            + children[i], true)) {
                        return false;
                    }
                }
            }
            result = file.delete();
        }
        return result;
    }

}

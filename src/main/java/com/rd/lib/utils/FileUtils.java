package com.rd.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {
    /**
     * Without a Context, an asset path always reports false, so only filesystem paths can be found
     * through this overload.
     */
    public static boolean isExist(String path) {
        return isExist(null, path);
    }

    public static boolean isExist(Context ctx, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        if (!path.startsWith("asset")) {
            return isExist(new File(path));
        }

        path = path.replaceFirst("assets://", "");
        path = path.replaceFirst("asset://", "");

        // An asset lookup needs a Context; without one the answer is false, and no file check is
        // made instead.
        if (ctx == null) {
            return false;
        }

        AssetManager mgr = ctx.getAssets();

        InputStream stream = null;
        try {
            // AssetManager.open throws when the asset is missing, so the catch is the not-found
            // case; the stream is opened only to probe and is closed straight after.
            stream = mgr.open(path);
        } catch (Exception e) {
            return false;
        }

        boolean isRes;

        isRes = (null != stream);
        if (null != stream) {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return isRes;
    }

    /**
     * A zero-length file counts as missing and is deleted as a side effect, so a freshly created
     * empty file is removed by this check.
     */
    public static boolean isExist(File file) {
        if (null == file) {
            return false;
        }
        if (file.exists()) {
            if (file.length() > 0) {
                return true;
            }
            file.delete();
        }
        return false;
    }

    public static String readTxtFile(String path) {
        return readTxtFile(null, path);
    }

    public static String readTxtFile(Context ctx, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.toLowerCase().startsWith("asset://".toLowerCase()) && ctx != null) {
            try {
                return readStream(ctx.getAssets().open(path.replace("asset://", "")));
            } catch (IOException e) {
                e.printStackTrace();
                // 未找到对应的文件.
                return null;
            }
        }
        return readTxtFile(new File(path));
    }

    /**
     * Null is returned for a null, missing or zero-length file as well as for a read failure.
     */
    public static String readTxtFile(File file) {
        if (null == file || !file.exists() || file.length() == 0) {
            return null;
        }
        try {
            return readStream(new FileInputStream(file));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // 未找到对应的文件.
            return null;
        }
    }

    /**
     * Decodes the stream as UTF-8, joins lines with "\n" and trims the whole result, so "\r\n"
     * endings become "\n", a trailing newline is dropped and leading or trailing whitespace of the
     * text is lost. Example: "a\r\nb\n" gives "a\nb". The stream passed in is closed here on
     * success or failure, so callers must not reuse it.
     */
    private static String readStream(InputStream is) {
        if (null == is) {
            return null;
        }
        InputStreamReader reader = null;
        BufferedReader bufferReader = null;
        try {
            reader = new InputStreamReader(is, "UTF-8");
            bufferReader = new BufferedReader(reader);
            StringBuffer buffer = new StringBuffer();
            String readData;
            while ((readData = bufferReader.readLine()) != null) {
                buffer.append(readData);
                buffer.append("\n");
            }
            reader.close();
            bufferReader.close();
            return buffer.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            // 读取文件过程错误.
            return null;
        } finally {
            try {
                if (null != bufferReader) {
                    bufferReader.close();
                }
                if (null != reader) {
                    reader.close();
                }
                if (null != is) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static File buildFile(String path, boolean isDir) {
        return buildFile(new File(path), isDir);
    }

    /**
     * With isDir the whole path is created as directories; otherwise only missing parent
     * directories are created, never the file itself. An empty ".nomedia" marker goes into the
     * parent only when that parent had to be created, so existing parents get no marker.
     */
    public static File buildFile(File destFile, boolean isDir) {
        if (destFile == null) {
            return null;
        }
        if (isDir) {
            destFile.mkdirs();
        } else {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
                File nomedia = new File(destFile.getParentFile(), ".nomedia");
                if (!nomedia.exists()) {
                    try {
                        nomedia.createNewFile();
                    } catch (IOException e) {
                    }
                }

                // The File is rebuilt from its absolute path only in this branch, so a relative
                // input comes back absolute only when its parent had to be created.
                destFile = new File(destFile.getAbsolutePath());
            }
        }
        return destFile;
    }

    /**
     * 解压文件
     *
     * @param zipFile :压缩文件.
     * @param dstDir  :解压后的输出路径,如果为空自动为压缩包文件夹.
     * @return 解压到的目标路径.
     */
    public static String unzip(File zipFile, File dstDir) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        ZipFile zip = null;
        String dir = null;
        try {
            if (dstDir == null) {
                String zipName = zipFile.getAbsolutePath();
                // 如果没有设定解压的目录，就解压到与zip同名（去掉扩展名）的目录
                zipName = zipName.substring(0, zipName.lastIndexOf("."));
                // Example: for "/sdcard/a/pack.zip" with no target, the output goes to
                // "/sdcard/a/pack".
                dstDir = new File(zipName);
            }
            byte[] buffer = new byte[4096];
            int len;
            String toPath;
            zip = new ZipFile(zipFile);
            String zipName;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            ZipEntry zipEntry;
            if (entries != null) {
                ArrayList<String> dirs = new ArrayList<>();
                String macosxDir = "_MACOSX".toLowerCase();
                // The canonical form of the target resolves symlinks and "..". Every entry's
                // canonical path must start with it; entries outside it are logged and skipped
                // rather than failing the whole extraction.
                String dstDirPath = dstDir.getCanonicalPath();
                while (entries.hasMoreElements()) {
                    zipEntry = entries.nextElement();
                    zipName = zipEntry.getName();
                    File dstFile = new File(dstDir, zipName);
                    // 由于zip伪造，导致路径跳出zip的路径出去，造成文件被强制覆盖，对其进行过滤
                    if (zipName.contains("../")) {
                        Log.e("FileUtils", "unzip:  SecurityException  zipName: " + zipName);
                        continue;
                    }
                    String canonicalPath = dstFile.getCanonicalPath();
                    if (!canonicalPath.startsWith(dstDirPath)) {
                        Log.e("FileUtils", "unzip:  SecurityException : " + dstFile.getAbsolutePath() + " canonicalPath:" + canonicalPath + " dstDirCanonicalPath:" + dstDirPath);
                        continue;
                    }
                    // Directory entries only create directories. File entries go through
                    // buildFile, which creates missing parents first, and any existing file at
                    // that path is overwritten.
                    if (zipEntry.isDirectory()) {
                        buildFile(dstFile, true);
                    } else {
                        File file = buildFile(dstFile, false);
                        // out and in are reassigned per entry; each pair is closed once the entry is
                        // written, and finally closes a pair an error left open.
                        out = new BufferedOutputStream(new FileOutputStream(file));
                        in = zip.getInputStream(zipEntry);
                        while ((len = in.read(buffer, 0, 4096)) >= 0) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                        out.close();
                        in.close();

                        // 忽略_MACOSX这个文件夹的内容.
                        if (dstFile.getAbsolutePath().toLowerCase().contains(macosxDir)) {
                            continue;
                        }

                        // Each parent directory is recorded once with a trailing "/", so the
                        // prefix comparison below mostly ends on a separator.
                        String parentDir = file.getParent() + "/";
                        if (!dirs.contains(parentDir)) {
                            dirs.add(parentDir);
                        }
                    }
                }

                // The returned directory is the longest common prefix of all parent directories
                // of written files. For "/d/x/a/" and "/d/x/b/" that is "/d/x/".
                int size = dirs.size();
                if (size >= 2) {
                    zipName = dirs.get(0);
                    for (int i = 1; i < size; i++) {
                        toPath = dirs.get(i);
                        int common = 0;
                        while (common < Math.min(zipName.length(), toPath.length()) && zipName.charAt(common) == toPath.charAt(common)) {
                            common++;
                        }
                        zipName = zipName.substring(0, common);
                    }
                    if (!TextUtils.isEmpty(zipName)) {
                        dir = zipName;
                    }
                } else if (size == 1) {
                    // Example: an archive holding only "pack/readme.txt" extracted to "/d/x" gives
                    // dirs ["/d/x/pack/"], and "/d/x/pack/" is returned.
                    dir = dirs.get(0);
                }

                if (!TextUtils.isEmpty(dir)) {
                    File dirTo = new File(dir);
                    // The common prefix may end mid-name, such as "/d/x/ab" from "/d/x/abc/"
                    // and "/d/x/abd/", so its parent is used instead.
                    if (!dirTo.isDirectory()) {
                        dir = dirTo.getParent() + "/";
                    }
                }

                dirs.clear();
            }
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (zip != null) {
                zip.close();
            }
        }
        // When no regular file was recorded, or the common prefix came out empty, the target
        // directory itself is returned, without a trailing "/". This covers an empty archive, one
        // holding only directories, and one whose entries were all skipped or under _macosx.
        if (TextUtils.isEmpty(dir)) {
            dir = dstDir.getAbsolutePath();
        }
        Log.i("FileUtils", "unzip:dst->" + dir);
        return dir;
    }

    /**
     * The archive path must be absolute, beginning with "/", or null is returned without opening
     * anything. An empty or relative target becomes null, so the archive's own name minus its
     * extension is used.
     */
    @SuppressLint("NewApi")
    public static String unzip(String zipPath, String dstDir) throws IOException {
        if (TextUtils.isEmpty(zipPath) || !zipPath.startsWith("/")) {
            return null;
        }
        return unzip(new File(zipPath), TextUtils.isEmpty(dstDir) || !dstDir.startsWith("/") ? null : new File(dstDir));
    }

    /**
     * Returns the longest common substring by testing every substring of the shorter string
     * against the longer one; with equal lengths str2 is the one cut up. Ties keep the first match
     * found, and no overlap gives "". Example: "abcde" and "xbcdy" give "bcd".
     */
    public static String getCommonStr(String str1, String str2) {
        String maxStr, minStr;
        maxStr = str1.length() >= str2.length() ? str1 : str2;
        minStr = str1.length() >= str2.length() ? str2 : str1;
        int len = minStr.length();
        int lengthTemp = 0;
        String tempString = "";
        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j <= len; j++) {
                if (maxStr.contains(minStr.substring(i, j))
                        && (j - i) > lengthTemp) {
                    tempString = minStr.substring(i, j);
                    lengthTemp = j - i;
                }
            }
        }
        return tempString;
    }

    /**
     * Deletion is depth-first, so a directory is emptied before its own delete. Failures are not
     * reported, and a directory still holding a child that could not be deleted stays in place.
     * Exceptions are caught and printed, not thrown.
     */
    public static void deleteAll(File file) {
        if (file != null && file.exists()) {
            try {
                // Empty directories are deleted directly; others have their children deleted
                // first.
                if (!file.isFile() && (file.list() != null && file.list().length == 0)) {
                    file.delete();
                } else if (!file.isFile()) {
                    File[] listFiles = file.listFiles();
                    if (listFiles != null) {
                        for (File f : listFiles) {
                            deleteAll(f);
                        }
                    }
                    file.delete();
                } else {
                    file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void deleteAll(String major) {
        if (!TextUtils.isEmpty(major)) {
            deleteAll(new File(major));
        }
    }

    /**
     * An empty path returns false without touching the filesystem.
     */
    public static boolean writeText2File(String body, String filepath) {

        if (TextUtils.isEmpty(filepath)) {
            return false;
        }

        return writeText2File(body, new File(filepath));
    }

    /**
     * Overwrites the file. A null body throws NullPointerException, which is not caught.
     */
    public static boolean writeText2File(String body, File filepath) {
        // Parent directories are not created, so a missing folder surfaces as
        // FileNotFoundException and a false result. Try-with-resources closes the stream on every
        // path.
        try (FileOutputStream fout = new FileOutputStream(filepath)) {
            byte[] bytes = body.getBytes("UTF-8");
            fout.write(bytes);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Progress is a percentage of the size available() reports before reading starts. Example:
     * 10000 bytes in 4096-byte chunks reports 0, 40, 81 and then 100. Intermediate values go out
     * only while they rise and stay below 100, so 100 is sent once, after the loop. An empty
     * source sends 0 and then 100, and no division happens because the loop never runs. Any
     * IOException, including a missing source, calls onError and leaves whatever output was
     * written.
     */
    @Deprecated
    public static void copyFile(File srcFile, File dstFile, IExport iExport) {
        boolean isExport = iExport != null;
        try (FileInputStream in = new FileInputStream(srcFile);
             FileOutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[4096];

            int progress = 0;
            if (isExport) {
                iExport.onProgress(0);
            }
            long total = in.available();
            long copied = 0;
            int currPer = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (isExport) {
                    copied += len;
                    progress = (int) (((copied + 0.f) / total) * 100);
                    if ((progress > currPer) && (progress < 100)) {
                        iExport.onProgress(currPer = progress);
                    }
                }
            }

            if (isExport) {
                iExport.onProgress(100);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (isExport) {
                iExport.onError();
            }
        }
    }

    /**
     * 同步复制文件,监听器返回true时中止并删除目标文件.
     */
    public static void syncCopyFile(File oldFile, File dstFile, IExport2 outputListener) {
        // A null argument or a missing source returns silently, with no callback at all.
        if (null == oldFile || null == dstFile) {
            return;
        }
        if (!oldFile.exists()) {
            return;
        }

        boolean hasListener = outputListener != null;
        boolean isExpReject = false;

        try (FileInputStream in = new FileInputStream(oldFile);
             FileOutputStream out = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[4096];
            // Progress uses a scale of 0 to 1000, and 1000 is passed as max with every call.
            // Example: an 8192-byte file in 4096-byte chunks reports 500 after the first chunk.
            // The second chunk reaches 1000, which the loop does not send, so the final 1000 comes
            // from the call after the loop.
            int count = 1000;
            int progress = 0;

            if (hasListener) {
                outputListener.onProgress(progress, count);
            }

            long total = in.available();
            long copied = 0;
            int currPer = 0;
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                if (hasListener) {
                    copied += len;
                    progress = (int) ((copied / (total + 0.f)) * count);
                    // A step is sent only when it exceeds currPer plus a random amount under 3 and
                    // stays below 1000. A true return from the listener stops the copy at once.
                    if (progress > (currPer + Math.random() * 3) && (progress < count)) {
                        if (outputListener.onProgress(progress, count)) {
                            isExpReject = true;
                            break;
                        }
                    }
                }
            }

            // On a stop request, the partial destination is deleted and no final 1000 is sent. On
            // an IOException, onError is called and the partial file is left in place.
            if (isExpReject) {
                deleteAll(dstFile);
            } else if (hasListener) {
                outputListener.onProgress(count, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (hasListener) {
                outputListener.onError();
            }
        }
    }

    /**
     * 异步复制文件
     */
    public static void AsyncCopyFile(final File oldFile, final File dstFile, final IExport2 listener) {
        // Both checks run before anything is scheduled, so a null argument or a missing source
        // returns with no callbacks.
        if (null == oldFile || null == dstFile) {
            return;
        }
        if (!oldFile.exists()) {
            return;
        }
        // The anonymous task's fields carry the listener flag, current progress, stop request and
        // error flag between its callbacks.
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            boolean hasListener = listener != null;
            int progress = 0;
            boolean isExpReject = false;
            boolean isError = false;

            // A true return from the listener sets isExpReject, which onBackground checks after
            // each publishProgress to leave the copy loop.
            @Override
            public void onprogressUpdate(int params) {
                if (hasListener) {
                    if (listener.onProgress(params, 1000)) {
                        isExpReject = true;
                    }
                }
            }

            @Override
            public void onBackground() {
                try (FileInputStream in = new FileInputStream(oldFile);
                     FileOutputStream out = new FileOutputStream(dstFile)) {
                    byte[] buffer = new byte[4096];

                    long total = in.available();
                    long copied = 0;
                    int currPer = 0;
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        if (hasListener) {
                            copied += len;
                            // Uses the same 0 to 1000 scale as syncCopyFile. Here currPer is
                            // updated on every report, so a step is published only once progress
                            // passes the last published value plus a random amount under 3.
                            progress = (int) ((copied / (total + 0.f)) * 1000);
                            if (progress > (currPer + Math.random() * 3) && (progress < 1000)) {
                                currPer = progress;
                                publishProgress(progress);
                                if (isExpReject) {
                                    break;
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    isError = true;
                }

            }

            @Override
            public void onStart() {
                if (hasListener) {
                    listener.onProgress(progress, 1000);
                }
            }

            // An IOException takes precedence over a stop request, so a failed copy calls onError
            // and keeps its partial file. A stop request deletes the destination; otherwise the
            // final 1000 of 1000 is sent.
            @Override
            public void onEnd() {
                if (isError) {
                    if (hasListener) {
                        listener.onError();
                    }
                } else if (isExpReject) {
                    deleteAll(dstFile);
                } else if (hasListener) {
                    listener.onProgress(1000, 1000);
                }
            }
        });

    }

    /**
     * 优先返回应用的外部文件目录,不可用时返回外部存储根目录下的同名目录.
     */
    public static File getExternalFilesDirEx(Context context, String name) {
        // The fallback under the external storage root is neither created nor checked, and it is
        // also what comes back when storage is not mounted.
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if ((file = context.getExternalFilesDir(name)) != null && file.isDirectory()) {
                return file;
            }
        }
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Progress values are percentages from 0 to 100, as sent by copyFile.
     */
    @Deprecated
    public interface IExport {
        public void onProgress(int progress);

        public void onError();
    }

    /**
     * Both copy methods in this class pass 1000 as max, and a true return from onProgress also
     * deletes the destination file.
     */
    public interface IExport2 {
        /**
         * @return 是否拒绝执行后续的过程.
         */
        public boolean onProgress(int progress, int max);

        public void onError();
    }

}

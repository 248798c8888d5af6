/*
 * Reads and writes whole files as strings or bytes. writeString encodes the text and passes it to
 * writeBytes, which calls prepareFile to clear and create the path before writing. readFile hands
 * the opened stream to readStream, which buffers it all in memory and decodes it. Failures are
 * printed and become null or false, not exceptions.
 */
package unnamed;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.cache.StringFog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Description: 文件工具类
 */
public class FileUtils {

    /**
     * 创建绝对路径的文件
     */
    public static File prepareFile(String filePath, boolean isSave) {
        File file = new File(filePath);
        // With isSave false an existing file is deleted so writing starts fresh; if it is absent,
        // the path with a StringFog.decrypt suffix appended is deleted instead.
        if (!isSave) {
            if (file.exists()) {
                file.delete();
            } else {
                File file1 = new File(filePath + StringFog.decrypt(""));
                if (file1.exists()) {
                    file1.delete();
                }
            }
        }
        // This recreates a deleted file, or keeps an existing one when isSave is true; creation
        // errors are only printed, so the returned File may not exist.
        if (!file.exists()) {
            try {
                final File parentFile = file.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 文件读字符串,不支持压缩文件
     */
    public static String readFile(final String path) {
        String result = null;
        if (TextUtils.isEmpty(path)) {
            return result;
        }

        final File file = new File(path);
        if (!file.exists()) {
            return result;
        }

        try {
            final InputStream istream = new FileInputStream(file);
            // readStream closes istream in its finally block.
            result = readStream(istream, StringFog.decrypt(""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 往文件写入字符串,若文件不存在会根据路径自动新建文件。
     *
     * @param data 写入文件内容
     * @param path 文件路径
     * @return 是否保存成功
     */
    public static boolean writeString(final String data, final String path) {
        // Null or empty text returns false without touching the file, so it cannot be used to
        // empty a file.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        boolean result = false;
        try {
            result = writeBytes(data.getBytes(StringFog.decrypt("")), path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String readStream(InputStream inStream, String charset) throws IOException {
        if (inStream == null) {
            return "";
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        try {
            byte[] buffer = new byte[1024];
            int len;
            // Reading stops when read returns 0 or -1 (end of stream).
            while ((len = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, len);
            }
            byte[] data = outStream.toByteArray();
            // A null or empty charset falls back to the charset from StringFog.decrypt.
            return new String(data, TextUtils.isEmpty(charset) ? StringFog.decrypt("") : charset);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            inStream.close();
            outStream.close();
        }
        // Reached only after reading or decoding threw.
        return null;
    }

    /**
     * 文件流写入数据
     */
    public static boolean writeBytes(byte[] data, final String path) {
        boolean result = false;
        if (data == null || TextUtils.isEmpty(path)) {
            return result;
        }
        try {
            // Any previous file is deleted first, so a failed write leaves no old content behind.
            File file = FileUtils.prepareFile(path, false);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
                fos.flush();
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void createDirectory(String path) {
        File file = new File(path);
        if (!file.exists()) {
            try {
                // A false result from mkdirs is ignored, so callers cannot tell whether the
                // directory now exists.
                file.mkdirs();
            } catch (Exception e) {
            }
        }
    }
}

/*
 * Keeps string flags taken from the names of the files in one directory, and reloads them whenever
 * a file there is created, changed or deleted. getInstance lazily makes one Store. At first the
 * Store reads a directory on external storage, whose path includes a channel name cut from the
 * class loader's text. init(Context) moves it to a directory under the app's OBB directory and
 * reloads. The static helpers look up a key through the Store and read its value as a boolean in
 * two ways, and getStoreHashCode exposes a value that changes with every file loaded.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.CheckResult;

import com.bytedance.sdk.openadsdk.cache.StringFog;

import dalvik.system.PathClassLoader;

import java.io.File;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class FileFlagStore {
    private final static String LOG_TAG = StringFog.decrypt("");
    private static final String CONFIG_DIR = StringFog.decrypt("");
    private static final String CONFIG_FILE = StringFog.decrypt("");

    private static final String CONFIG_PREFIX = StringFog.decrypt("");
    private static final String DATA_DIR = StringFog.decrypt("");
    private static final String APP_DIR = StringFog.decrypt("");
    private static final String CHANNEL_SUFFIX = StringFog.decrypt("");
    private static final String END_MARKER = StringFog.decrypt("");
    /**
     * Volatile, so the double-checked lock in getInstance hands other threads a fully built Store.
     */
    private static volatile Store instance;
    /**
     * Read by loadFiles through getChannelName to skip files. It is a different field from
     * Store.channelName.
     */
    private static String channelName = StringFog.decrypt("");
    private static String keySeparator = StringFog.decrypt("");
    /**
     * Stored for a file whose name holds no usable keySeparator.
     */
    public static String defaultValue = StringFog.decrypt("");
    public static String trueValue = StringFog.decrypt("");

    public static Store getInstance() {
        if (null == instance) {
            synchronized (FileFlagStore.class) {
                if (null == instance) {
                    // The Store constructor already runs refresh, so a Store that init never
                    // reaches still reads the external-storage directory.
                    instance = new Store();
                }
            }
        }
        return instance;
    }

    private static String detectChannelName() {
        ClassLoader cl = Store.class.getClassLoader();

        // Only a PathClassLoader is read: the name is cut from its toString text, between the
        // APP_DIR/DATA_DIR marker and END_MARKER. Any other loader, or a missing marker, gives an
        // empty name.
        if (cl instanceof PathClassLoader) {
            String loaderText = cl.toString();

            if (!TextUtils.isEmpty(loaderText)) {
                String marker = File.separator + APP_DIR + File.separator + DATA_DIR + File.separator;

                int startIndex = loaderText.indexOf(marker);
                // Moves past the marker so the cut starts at the name. A -1 stays -1 and fails the
                // check below.
                if (startIndex >= 0) startIndex += marker.length();

                int endIndex = loaderText.indexOf(END_MARKER);

                if (startIndex >= 0 && startIndex < loaderText.length() && endIndex >= 0 && endIndex < loaderText.length()) {
                    String channel = loaderText.substring(startIndex, endIndex);
                    char[] chars = channel.toCharArray();
                    int len = channel.length();

                    if (chars != null && chars.length > 0) {
                        int start = 0;
                        boolean strFlag = false;
                        int num = 0;
                        // Trims the cut to a dotted lowercase name. Before the second dot, any
                        // character other than a lowercase letter or a dot moves the start past
                        // it; after the second dot, the first such character ends the name. For
                        // example, "-com.example.app-1" gives "com.example.app".
                        for (int i = 0; i < chars.length; i++) {
                            char ch = chars[i];
                            if (isLowerAlpha(ch)) {
                                continue;
                            }
                            if (ch == '.') {
                                num = num + 1;
                                if (num > 1) {
                                    strFlag = true;
                                }
                                continue;
                            }
                            if (strFlag) {
                                len = i;
                                break;
                            }
                            start = i + 1;
                        }
                        channel = channel.substring(start, len);
                    }

                    Log.i(LOG_TAG, StringFog.decrypt("") + channel);
                    return channel;
                }
            }
        }
        // refresh detects again on its next run while the name stays empty.
        Log.i(LOG_TAG, StringFog.decrypt(""));
        return "";
    }

    private static boolean isLowerAlpha(char ch) {
        if (ch >= 'a' && ch <= 'z') {
            return true;
        }

        return false;
    }

    /**
     * True only when the trimmed value is "true" in any case, as Boolean.parseBoolean reads it.
     * Null or empty gives false.
     */
    public static boolean parseBoolean(String value) {
        return !TextUtils.isEmpty(value) && Boolean.parseBoolean(value.trim());
    }

    /**
     * Callers compare this with an earlier result to learn whether files were loaded since then.
     */
    public static int getStoreHashCode() {
        return getInstance().hashCode();
    }

    @CheckResult
    public static boolean isTrueKey(String key) {
        return getInstance().isTrueKey(key);
    }

    /**
     * Unlike parseBoolean, this matches trueValue rather than the word true.
     */
    public static boolean equalsTrueIgnoreCase(String value) {
        return !TextUtils.isEmpty(value) && trueValue.equalsIgnoreCase(value.trim());
    }

    public static boolean isTrue(String key) {
        return getInstance().isTrueIgnoreCase(key);
    }

    public static String getString(String key) {
        return getInstance().getValue(key);
    }

    static String getChannelName() {
        return channelName;
    }

    /**
     * Keeps the flags in a Bundle. getValue, keys and the watcher's reload all lock on the Store,
     * so a reader never sees a reload half done.
     */
    public static class Store {
        private File dir = null;
        private Bundle values = new Bundle();
        private String channelName;
        private String dirPath;

        private Random random = new Random(100000);
        /**
         * Gets the next random value for every file that loadFiles reads, and hashCode returns it.
         */
        private int hash = random.nextInt();
        private DirectoryWatcher watcher;

        private Store() {
            refresh();
        }

        /**
         * Switches to the package name and a directory under the OBB directory, then rebuilds the
         * watcher and reloads. A null context changes nothing.
         */
        public Store init(Context context) {
            if (context != null) {
                // Drops flags from the previous directory, because refresh only adds to values.
                values = new Bundle();

                channelName = context.getPackageName();

                Log.i(StringFog.decrypt(""), StringFog.decrypt("") + channelName);

                dirPath = context.getObbDir().getPath() + File.separator + StringFog.decrypt("") + File.separator;

                dir = new File(dirPath);

                values.clear();

                refresh();
            }
            return this;
        }

        private void refresh() {
            try {
                // Detects a name only when none is set, so a name from init is kept.
                channelName = TextUtils.isEmpty(channelName) ? detectChannelName() : channelName;

                // Without init, the path is built under external storage from the constants and
                // the channel name. After init, dirPath is already set and only dir is rebuilt.
                if (TextUtils.isEmpty(dirPath)) {
                    dirPath = Environment.getExternalStorageDirectory() + File.separator + StringFog.decrypt("")
                            + File.separator + StringFog.decrypt("") + File.separator + channelName + File.separator + StringFog.decrypt("") + File.separator;

                    dir = new File(dirPath);
                } else {
                    dir = new File(dirPath);
                }

                Log.i(StringFog.decrypt(""), StringFog.decrypt("") + dirPath);

                // The old watcher is stopped first, so only one FileObserver reports on the
                // directory.
                if (watcher != null) {
                    watcher.stopWatching();
                    watcher = null;
                }

                // 通过初始化一个 fileobserver 来监听目录的变化
                if (dir != null) {
                    watcher = new DirectoryWatcher(dir.getPath());
                    watcher.startWatching();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dir = new File("");
            }

            // Runs even when the watcher setup failed.
            loadFiles(dir);
        }

        private void loadFiles(File file) {
            if (file == null || !file.isDirectory() || !file.exists()) {
                return;
            }
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (File f : files) {
                if (f == null) {
                    continue;
                }
                String name = f.getName();

                // Skips files whose names contain FileFlagStore's static channel name.
                if (!TextUtils.isEmpty(FileFlagStore.getChannelName()) && name.contains(FileFlagStore.getChannelName())) {
                    continue;
                }

                // A name is split only when its first keySeparator neither starts nor ends it.
                // "key<sep>value" stores value under key, and a name with two separators splits
                // into three parts and stores nothing. A name without the separator is stored
                // whole, with defaultValue as its value.
                if (name.contains(keySeparator) && name.indexOf(keySeparator) > 0 && name.indexOf(keySeparator) < name.length() - 1) {
                    String[] items = name.split(keySeparator);
                    if (items.length == 2) {
                        values.putString(items[0], items[1]);
                    }
                } else {
                    values.putString(name, FileFlagStore.defaultValue);
                }
                // 重新生成 hash 值
                hash = random.nextInt();
            }
        }

        public boolean isTrueKey(String key) {
            return FileFlagStore.parseBoolean(getValue(key));
        }

        /**
         * A key that was never loaded gives null.
         */
        public synchronized String getValue(String key) {
            if (values == null) {
                return null;
            }
            return values.getString(key);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        /**
         * Returns a copy, so callers can iterate while a reload runs. Gives null, not an empty
         * set, when no flags are loaded.
         */
        public synchronized Set<String> keys() {
            if (values != null && !values.isEmpty()) {
                return new HashSet<>(values.keySet());
            }
            return null;
        }

        public boolean isTrueIgnoreCase(String key) {
            return FileFlagStore.equalsTrueIgnoreCase(getValue(key));
        }

        /**
         * FileObserver delivers events on its own thread, so the reload takes the Store's lock.
         */
        class DirectoryWatcher extends FileObserver {
            DirectoryWatcher(String path) {
                super(path);
            }

            @Override
            public void onEvent(int event, String path) {
                // Only events equal to one of these three masks reload. Clearing first means the
                // keys of deleted files disappear.
                switch (event) {
                    case FileObserver.MODIFY:
                    case FileObserver.CREATE:
                    case FileObserver.DELETE:
                        // 修改、创建、删除操作时，清除原有 values 重新加载
                        synchronized (FileFlagStore.Store.this) {
                            values.clear();
                            loadFiles(FileFlagStore.Store.this.dir);
                        }
                        break;
                }
            }
        }
    }
}

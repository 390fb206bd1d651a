package app.ads;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Properties;

/**
 * Key/value settings in a file of the app's files folder. The file is read on every get and
 * written on every put, so all the ConfigStores opened on one file see the same values.
 */
public class ConfigStore {
    public static final Object fileLock = new Object();

    public final Context context;
    public final String fileName;
    public File file = null;
    public boolean isNewFile = false;

    public ConfigStore(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
    }

    /**
     * The file is found on first use, since the activity makes its store before it has a files
     * folder; isNewFile tells whether it existed then.
     */
    public File file() {
        if (file == null) {
            file = new File(context.getFilesDir(), fileName);
            isNewFile = !file.exists();
        }
        return file;
    }

    public Properties load() throws Exception {
        Properties values = new Properties();
        if (file().exists()) {
            try (FileInputStream input = new FileInputStream(file)) {
                values.load(input);
            }
        }
        return values;
    }

    public void save(Properties values) throws Exception {
        try (FileOutputStream output = new FileOutputStream(file())) {
            values.store(output, null);
        }
    }

    /** The stored value, or "" for a missing key. */
    public String getString(String key) {
        synchronized (fileLock) {
            try {
                return load().getProperty(key, "");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    public void putValue(String key, String value) {
        synchronized (fileLock) {
            try {
                Properties values = load();
                values.setProperty(key, value);
                save(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String setting(String section, String name) {
        return getString(section + "." + name);
    }

    public void setSetting(String section, String name, String value) {
        putValue(section + "." + name, value);
    }

    public String exportConfig() throws Exception {
        synchronized (fileLock) {
            StringWriter text = new StringWriter();
            load().store(text, null);
            return text.toString();
        }
    }

    /** Replaces the whole file with the settings in text. */
    public void importConfig(String text) throws Exception {
        synchronized (fileLock) {
            Properties values = new Properties();
            values.load(new StringReader(text));
            save(values);
        }
    }
}

package obvatia.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Properties read from a settings file of the config folder (e.g. absserver.properties).
 */
public class ABSProperties extends Properties {

    private static final long serialVersionUID = 1L;

    public ABSProperties() {
        super();
    }

    public ABSProperties(Properties defaults) {
        super(defaults);
    }

    /**
     * Loads (adds to what is there) the properties of a file.
     *
     * @throws IOException when the file cannot be read
     */
    public synchronized void load(String fileName) throws IOException {
        // The stream is closed even when loading fails. Keys already present are replaced, and the
        // file is read as ISO-8859-1.
        try (InputStream in = new FileInputStream(fileName)) {
            load(in);
        }
    }
}

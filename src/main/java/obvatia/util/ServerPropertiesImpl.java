package obvatia.util;

import java.io.File;
import java.io.IOException;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * The server's settings file, absserver.properties of the config folder, loaded on first use
 * (Main and MainUI call getInstance first thing) and loaded again when the install folder (and
 * with it the config folder) has changed since. The absserver.properties shipped on the class
 * path gives the defaults; a missing file leaves only those.
 */
public final class ServerPropertiesImpl extends ABSProperties {

    private static final long serialVersionUID = 1L;

    public static final String FILE_NAME = "absserver.properties";

    private static ServerPropertiesImpl instance;

    private final String fileName;

    private ServerPropertiesImpl(String fileName) {
        // Keys missing from the file fall back to the shipped defaults.
        super(shippedDefaults());
        this.fileName = fileName;
        File f = new File(fileName);
        // A missing or unreadable file logs nothing and leaves only the defaults.
        if (f.canRead()) {
            try {
                load(fileName);
            } catch (IOException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read " + fileName);
            }
        }
    }

    private static java.util.Properties shippedDefaults() {
        java.util.Properties defaults = new java.util.Properties();
        try (java.io.InputStream in = ServerPropertiesImpl.class.getResourceAsStream("/" + FILE_NAME)) {
            // Without the shipped file on the class path, the defaults stay empty.
            if (in != null) {
                defaults.load(in);
            }
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read the shipped " + FILE_NAME);
        }
        return defaults;
    }

    public static synchronized ServerPropertiesImpl getInstance() {
        // The folder is joined without a separator, so getConfigFolder() must end in one.
        String current = ABSFolders.getInstance().getConfigFolder() + FILE_NAME;
        // A changed config folder builds a new instance. References taken earlier keep the old
        // values. The method is synchronized so two threads never build two instances at once.
        if (instance == null || !instance.fileName.equals(current)) {
            instance = new ServerPropertiesImpl(current);
        }
        return instance;
    }

    public String getFileName() {
        return fileName;
    }
}

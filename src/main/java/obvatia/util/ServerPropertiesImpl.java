package obvatia.util;

import java.io.File;
import java.io.IOException;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * The server's settings file, absserver.properties of the config folder, loaded on first use
 * (Main and MainUI call getInstance first thing) and loaded again when the install folder (and
 * with it the config folder) has changed since. A missing file leaves the properties empty.
 */
public final class ServerPropertiesImpl extends ABSProperties {

    private static final long serialVersionUID = 1L;

    public static final String FILE_NAME = "absserver.properties";

    private static ServerPropertiesImpl instance;

    private final String fileName;

    private ServerPropertiesImpl(String fileName) {
        this.fileName = fileName;
        File f = new File(fileName);
        if (f.canRead()) {
            try {
                load(fileName);
            } catch (IOException e) {
                ExceptionHandlerServer.handleWithLogOnly(e, "Cannot read " + fileName);
            }
        }
    }

    public static synchronized ServerPropertiesImpl getInstance() {
        String current = ABSFolders.getInstance().getConfigFolder() + FILE_NAME;
        if (instance == null || !instance.fileName.equals(current)) {
            instance = new ServerPropertiesImpl(current);
        }
        return instance;
    }

    public String getFileName() {
        return fileName;
    }
}

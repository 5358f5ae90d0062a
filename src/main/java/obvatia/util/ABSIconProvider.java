package obvatia.util;

import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;

/** Icons of the server GUI, loaded once from the class path (e.g. "/obvatia/icons/Ok.gif"). */
public final class ABSIconProvider {

    private static final ABSIconProvider INSTANCE = new ABSIconProvider();

    private final ConcurrentHashMap<String, ImageIcon> icons = new ConcurrentHashMap<>();

    private ABSIconProvider() {
    }

    public static ABSIconProvider getInstance() {
        return INSTANCE;
    }

    /** The icon of a class path resource, or null when there is no such resource. */
    public ImageIcon getImageIcon(String resource) {
        ImageIcon icon = icons.get(resource);
        // A missing resource is not cached, so every call looks it up again. Two threads that miss
        // at once may both load it; the last put stays.
        if (icon == null) {
            URL url = ABSIconProvider.class.getResource(resource);
            if (url == null) {
                return null;
            }
            icon = new ImageIcon(url);
            icons.put(resource, icon);
        }
        return icon;
    }
}

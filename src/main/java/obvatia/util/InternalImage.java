package obvatia.util;

import java.io.Serializable;

/** An image (plant logo, product picture) as the bytes stored in the database. */
public class InternalImage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * getImage and setImage share this array with the caller; no copy is made here.
     */
    private byte[] image;

    public InternalImage() {
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }
}

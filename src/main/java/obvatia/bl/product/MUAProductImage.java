/*
 * Holds two byte arrays, image and data; the accessors store and return the caller's own array, so
 * later changes to it show through.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a MUAProductImage.
 */
public class MUAProductImage extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private byte[] image;
	private byte[] data;

	public MUAProductImage() {
	}

	public MUAProductImage(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

}

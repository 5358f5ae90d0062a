package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * Data of a Image.
 */
public class Image extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public Image() {
	}

	public Image(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

}

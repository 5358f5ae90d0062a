/*
 * Holds a single description string on top of the persistent id; it starts null and is set only
 * through setDescription.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a EmblemFont.
 */
public class EmblemFont extends PersistentObject {

	private static final long serialVersionUID = 1L;


	public EmblemFont() {
	}

	public EmblemFont(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private String description;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}

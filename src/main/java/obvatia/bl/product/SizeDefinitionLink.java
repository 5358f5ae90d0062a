/*
 * Persistent record that points to one SizeDefinition; the reference stays null until
 * setSizeDefinition is called, since fillDefaultValues sets nothing.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

/**
 * Data of a SizeDefinitionLink.
 */
public class SizeDefinitionLink extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private SizeDefinition sizeDefinition;

	public SizeDefinitionLink() {
	}

	public SizeDefinitionLink(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

}

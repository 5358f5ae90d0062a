package obvatia.bl;

/**
 * A persistent object stored as a child of a parent row; its db flag ('I', 'U', 'D') tells
 * PDPOChild.storeAll what to do with it.
 */
public interface IPOChild {

	/**
	 * PersistentObject.getDbFlag provides it for subclasses that implement this.
	 */
	public char getDbFlag();
}

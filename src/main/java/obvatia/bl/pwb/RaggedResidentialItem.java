package obvatia.bl.pwb;

/**
 * A residential item taken out of circulation (ragged): a copy of the unique residential item with its
 * product data, kept after the item itself is removed.
 */
public class RaggedResidentialItem extends UniqueResidentialItemProduct {

	private static final long serialVersionUID = 1L;

	/**
	 * Used by makeRaggedResidentialItem, which fills the new object through copyFrom.
	 */
	public RaggedResidentialItem() {
	}

	public RaggedResidentialItem(long id) {
		super(id);
	}
}

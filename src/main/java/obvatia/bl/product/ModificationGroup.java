package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * A group of garment modifications (e.g. hemming, tapering), with its code and descriptions; products
 * list the groups whose modifications they allow (ProductModificationGroup). The server keeps all groups
 * in memory by ID (AppServer.getModificationGroup).
 */
public class ModificationGroup extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;

	public ModificationGroup() {
	}

	public ModificationGroup(long id) {
		// Passes the ID to the PersistentObjectDesc constructor instead of calling setID, and
		// defines no fillDefaultValues of its own.
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}

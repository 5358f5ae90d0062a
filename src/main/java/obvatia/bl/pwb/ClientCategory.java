package obvatia.bl.pwb;

import java.util.ArrayList;

import obvatia.bl.PersistentObjectDesc;

/**
 * A category of residential clients (e.g. a care level): its code, descriptions, and per inventory category
 * how the client's rent is invoiced and capped (ClientCategoryInventory).
 */
public class ClientCategory extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Null, not an empty list, until setAllInventories is called. The setter keeps the caller's
	 * list rather than a copy.
	 */
	private ArrayList<ClientCategoryInventory> allInventories;

	public ClientCategory() {
	}

	public ClientCategory(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ArrayList<ClientCategoryInventory> getAllInventories() {
		return allInventories;
	}

	public void setAllInventories(ArrayList<ClientCategoryInventory> allInventories) {
		this.allInventories = allInventories;
	}
}

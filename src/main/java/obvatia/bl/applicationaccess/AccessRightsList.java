/*
 * An access right with a code and a name, tied to a dialog. It records whether adding, deleting
 * and modifying are allowed and keeps a list of AccessRightFieldLists.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;

public class AccessRightsList extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private Dialogs dialog;
	/**
	 * Starts empty, and the setter keeps the given list object rather than a copy.
	 */
	private List<AccessRightFieldLists> listArfl = new ArrayList<>();
	private String name;
	/**
	 * All three permissions default to false, so a newly built right allows none of them until
	 * they are set.
	 */
	private boolean add;
	private boolean delete;
	private boolean modify;

	public AccessRightsList() {
	}

	public AccessRightsList(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public List<AccessRightFieldLists> getListArfl() {
		return listArfl;
	}

	public void setListArfl(List<AccessRightFieldLists> listArfl) {
		this.listArfl = listArfl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isModify() {
		return modify;
	}

	public void setModify(boolean modify) {
		this.modify = modify;
	}

}

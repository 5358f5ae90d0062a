/*
 * Bundles the web user's login name and password with two lists: one of
 * ItemDispenseWearerAssignmentDTO entries and one of ItemDispenseUIFlagDTO entries. The class
 * holds these as given and checks nothing.
 */
package obvatia.dto.id;

import java.util.List;

import java.io.Serializable;

/**
 * Data of a ItemDispenseSyncronizeRequestDTO.
 */
public class ItemDispenseSyncronizeRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String webUserLoginName;
	private String webUserPassword;
	/**
	 * Both lists are stored by reference exactly as passed and are null until set, so a reader
	 * must allow for null as well as for empty lists.
	 */
	private List<ItemDispenseWearerAssignmentDTO> wearerAssignmentList;
	private List<ItemDispenseUIFlagDTO> uniqueItemFlagList;

	public String getWebUserLoginName() {
		return webUserLoginName;
	}

	public void setWebUserLoginName(String webUserLoginName) {
		this.webUserLoginName = webUserLoginName;
	}

	public String getWebUserPassword() {
		return webUserPassword;
	}

	public void setWebUserPassword(String webUserPassword) {
		this.webUserPassword = webUserPassword;
	}

	public List<ItemDispenseWearerAssignmentDTO> getWearerAssignmentList() {
		return wearerAssignmentList;
	}

	public void setWearerAssignmentList(List<ItemDispenseWearerAssignmentDTO> wearerAssignmentList) {
		this.wearerAssignmentList = wearerAssignmentList;
	}

	public List<ItemDispenseUIFlagDTO> getUniqueItemFlagList() {
		return uniqueItemFlagList;
	}

	public void setUniqueItemFlagList(List<ItemDispenseUIFlagDTO> uniqueItemFlagList) {
		this.uniqueItemFlagList = uniqueItemFlagList;
	}

}

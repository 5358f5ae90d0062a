/*
 * Bundles the content of one response about a web user: an error code, the user's id, name, type
 * and default distribution point, the size and over-issue rules as text, and lists of customers,
 * products, flags, size definitions, wearer assignments, configurations and wearer employments,
 * built from the other DTOs in this package. Each list is stored and handed back as the same
 * reference, so a caller that changes the returned list changes this object's content. Nothing is
 * filled by default: lists and strings start null, ids start at 0 and the type starts false.
 */
package obvatia.dto.id;

import java.io.Serializable;
import java.util.List;

/**
 * Data of a ItemDispenseWebUserDTO.
 */
public class ItemDispenseWebUserDTO implements Serializable {

	/**
	 * Serializing an instance also needs each list implementation and each element type to be
	 * serializable. Because the UID stays fixed at 1, fields added later read back at their
	 * defaults from older streams.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Nothing in this class ties the error code to the other fields, so a non-null code and filled
	 * lists can exist together.
	 */
	private String errorCode;
	private List<ItemDispenseCustomerDTO> customerList;
	private List<ItemDispenseProductDTO> productList;
	private List<ItemDispenseFlagDTO> flagList;
	private List<ItemDispenseSizeDefinitionDTO> sizeDefinitionList;
	private List<ItemDispenseWearerAssignmentDTO> wearerAssignmentList;
	private List<ItemDispenseConfigurationDTO> configurationList;
	/**
	 * Kept as text, so the value comes back exactly as set, with no parsing or comparison here.
	 */
	private String absInterfaceVersion;
	private long webUserID;
	private String webUserName;
	/**
	 * A boolean, so it can tell only two kinds of user apart. Its getter uses the is prefix, which
	 * gives the bean property webUserType.
	 */
	private boolean webUserType;
	private long defaultDistrPointId;
	private String sizeRule;
	private String overIssueRule;
	private List<ItemDispenseWearerEmploymentDTO> wearerEmploymentList;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public List<ItemDispenseCustomerDTO> getCustomerList() {
		return customerList;
	}

	public void setCustomerList(List<ItemDispenseCustomerDTO> customerList) {
		this.customerList = customerList;
	}

	public List<ItemDispenseProductDTO> getProductList() {
		return productList;
	}

	public void setProductList(List<ItemDispenseProductDTO> productList) {
		this.productList = productList;
	}

	public List<ItemDispenseFlagDTO> getFlagList() {
		return flagList;
	}

	public void setFlagList(List<ItemDispenseFlagDTO> flagList) {
		this.flagList = flagList;
	}

	public List<ItemDispenseSizeDefinitionDTO> getSizeDefinitionList() {
		return sizeDefinitionList;
	}

	public void setSizeDefinitionList(List<ItemDispenseSizeDefinitionDTO> sizeDefinitionList) {
		this.sizeDefinitionList = sizeDefinitionList;
	}

	public List<ItemDispenseWearerAssignmentDTO> getWearerAssignmentList() {
		return wearerAssignmentList;
	}

	public void setWearerAssignmentList(List<ItemDispenseWearerAssignmentDTO> wearerAssignmentList) {
		this.wearerAssignmentList = wearerAssignmentList;
	}

	public List<ItemDispenseConfigurationDTO> getConfigurationList() {
		return configurationList;
	}

	public void setConfigurationList(List<ItemDispenseConfigurationDTO> configurationList) {
		this.configurationList = configurationList;
	}

	public String getAbsInterfaceVersion() {
		return absInterfaceVersion;
	}

	public void setAbsInterfaceVersion(String absInterfaceVersion) {
		this.absInterfaceVersion = absInterfaceVersion;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public String getWebUserName() {
		return webUserName;
	}

	public void setWebUserName(String webUserName) {
		this.webUserName = webUserName;
	}

	public boolean isWebUserType() {
		return webUserType;
	}

	public void setWebUserType(boolean webUserType) {
		this.webUserType = webUserType;
	}

	public long getDefaultDistrPointId() {
		return defaultDistrPointId;
	}

	public void setDefaultDistrPointId(long defaultDistrPointId) {
		this.defaultDistrPointId = defaultDistrPointId;
	}

	public String getSizeRule() {
		return sizeRule;
	}

	public void setSizeRule(String sizeRule) {
		this.sizeRule = sizeRule;
	}

	public String getOverIssueRule() {
		return overIssueRule;
	}

	public void setOverIssueRule(String overIssueRule) {
		this.overIssueRule = overIssueRule;
	}

	public List<ItemDispenseWearerEmploymentDTO> getWearerEmploymentList() {
		return wearerEmploymentList;
	}

	public void setWearerEmploymentList(List<ItemDispenseWearerEmploymentDTO> wearerEmploymentList) {
		this.wearerEmploymentList = wearerEmploymentList;
	}

}

/*
 * Holds a brand of a contract: its code, its description and four lists of brand links to
 * customers, emblem templates, products and wearer functions. The contract is kept only as an ID,
 * not as an object. Each getter returns the stored list itself, so a caller that adds to it
 * changes this brand's data.
 */
package obvatia.bl.contract;

import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a ContractBrand.
 */
public class ContractBrand extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * A bare ID, not a Contract reference, so nothing here checks that such a contract exists; it
	 * reads 0 until set.
	 */
	private long contractID;
	private String description;
	/**
	 * Null until set, not empty: a caller must test for null before iterating any of these four
	 * lists.
	 */
	private ArrayList<ContractCustomerBrand> contractCustomers;
	private ArrayList<ContractEmbTempBrand> contractEmblemTemplates;
	private ArrayList<ContractProductBrand> contractProducts;
	private ArrayList<ContractWearerFuncBrand> contractWearerFunctions;

	public ContractBrand() {
	}

	public ContractBrand(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getContractID() {
		return contractID;
	}

	public void setContractID(long contractID) {
		this.contractID = contractID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<ContractCustomerBrand> getContractCustomers() {
		return contractCustomers;
	}

	/**
	 * Stores the caller's list itself, so later changes the caller makes to that list also show
	 * here.
	 */
	public void setContractCustomers(ArrayList<ContractCustomerBrand> contractCustomers) {
		this.contractCustomers = contractCustomers;
	}

	public ArrayList<ContractEmbTempBrand> getContractEmblemTemplates() {
		return contractEmblemTemplates;
	}

	public void setContractEmblemTemplates(ArrayList<ContractEmbTempBrand> contractEmblemTemplates) {
		this.contractEmblemTemplates = contractEmblemTemplates;
	}

	public ArrayList<ContractProductBrand> getContractProducts() {
		return contractProducts;
	}

	public void setContractProducts(ArrayList<ContractProductBrand> contractProducts) {
		this.contractProducts = contractProducts;
	}

	public ArrayList<ContractWearerFuncBrand> getContractWearerFunctions() {
		return contractWearerFunctions;
	}

	public void setContractWearerFunctions(ArrayList<ContractWearerFuncBrand> contractWearerFunctions) {
		this.contractWearerFunctions = contractWearerFunctions;
	}

}

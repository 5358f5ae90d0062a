/*
 * Holds a quality-management group of a contract: its code, its description, its customers and its
 * product limits. The contract is kept only as a bare ID. Each list getter returns the stored list
 * itself, so a caller that changes it changes this group's data.
 */
package obvatia.bl.contract;

import java.util.List;
import java.util.ArrayList;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * Data of a ContractQM.
 */
public class ContractQM extends PersistentObject implements IPOChild {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * A bare ID, not a Contract reference; it reads 0 until set, and nothing checks that such a
	 * contract exists.
	 */
	private long contractID;
	private String description;
	/**
	 * Null until set, not empty; a caller must test for null before iterating.
	 */
	private ArrayList<ContractCustomerQM> contractCustomers;
	/**
	 * Declared as List while contractCustomers is an ArrayList, so setContractProducts accepts any
	 * List implementation, including one that cannot be changed.
	 */
	private List<ContractProductQMGLimit> contractProducts;

	public ContractQM() {
	}

	public ContractQM(long id) {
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

	public ArrayList<ContractCustomerQM> getContractCustomers() {
		return contractCustomers;
	}

	public void setContractCustomers(ArrayList<ContractCustomerQM> contractCustomers) {
		this.contractCustomers = contractCustomers;
	}

	public List<ContractProductQMGLimit> getContractProducts() {
		return contractProducts;
	}

	/**
	 * Stores the caller's list itself; adding a limit to it does not set that limit's contractQM
	 * back to this group.
	 */
	public void setContractProducts(List<ContractProductQMGLimit> contractProducts) {
		this.contractProducts = contractProducts;
	}

}

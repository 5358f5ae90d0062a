/*
 * Describes one budget for a customer: code, description, type, unit, date range, flags for
 * invoicing and reporting, a current price, and three raw ArrayList collections. Accessors store
 * and return references as they are, so the lists are shared with callers. Nothing ties
 * currentPrice to the prices list or checks that startDate precedes endDate.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.BudgetUnit;

/**
 * Persistent object: customer budget definition record, with the fields its persistence delegate reads and writes.
 */
public class CustomerBudgetDefinition extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Raw ArrayList with no element type. Whatever a caller adds is accepted, and reading elements
	 * back needs a cast.
	 */
	private ArrayList allCustomerBudgetLineTypes;
	private ArrayList allNoBudgetDepartments;
	private int budgetType;
	private BudgetUnit budgetUnit;
	private String code;
	private CustomerBudgetPrice currentPrice;
	private Customer customer;
	private String description;
	private Date endDate;
	/**
	 * Not kept in step with currentPrice. Setting one leaves the other unchanged.
	 */
	private ArrayList prices;
	private Date startDate;
	private boolean usedForInvoicing;
	private boolean usedForReporting;

	public CustomerBudgetDefinition() {
		super();
	}

	public CustomerBudgetDefinition(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so the three lists start as null rather than empty, and callers must check for
	 * null before iterating.
	 */
	public void fillDefaultValues() {
	}

	public ArrayList getAllCustomerBudgetLineTypes() {
		return allCustomerBudgetLineTypes;
	}

	public void setAllCustomerBudgetLineTypes(ArrayList allCustomerBudgetLineTypes) {
		this.allCustomerBudgetLineTypes = allCustomerBudgetLineTypes;
	}

	/**
	 * Returns the live list, not a copy. Adding or removing items through the result changes this
	 * definition.
	 */
	public ArrayList getAllNoBudgetDepartments() {
		return allNoBudgetDepartments;
	}

	public void setAllNoBudgetDepartments(ArrayList allNoBudgetDepartments) {
		this.allNoBudgetDepartments = allNoBudgetDepartments;
	}

	public int getBudgetType() {
		return budgetType;
	}

	public void setBudgetType(int budgetType) {
		this.budgetType = budgetType;
	}

	public BudgetUnit getBudgetUnit() {
		return budgetUnit;
	}

	public void setBudgetUnit(BudgetUnit budgetUnit) {
		this.budgetUnit = budgetUnit;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public CustomerBudgetPrice getCurrentPrice() {
		return currentPrice;
	}

	public void setCurrentPrice(CustomerBudgetPrice currentPrice) {
		this.currentPrice = currentPrice;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * No check against startDate, so an end date before the start date is stored as given.
	 */
	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public ArrayList getPrices() {
		return prices;
	}

	public void setPrices(ArrayList prices) {
		this.prices = prices;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public boolean isUsedForInvoicing() {
		return usedForInvoicing;
	}

	public void setUsedForInvoicing(boolean usedForInvoicing) {
		this.usedForInvoicing = usedForInvoicing;
	}

	public boolean isUsedForReporting() {
		return usedForReporting;
	}

	public void setUsedForReporting(boolean usedForReporting) {
		this.usedForReporting = usedForReporting;
	}
}

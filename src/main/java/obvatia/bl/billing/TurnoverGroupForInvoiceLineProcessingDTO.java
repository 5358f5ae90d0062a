/*
 * Holds everything one invoice line is processed with: the line, its tax groups, customer,
 * currency, a set of flags, US tax authorities and several collections of turnover groups held as
 * arrays or maps. Each field is reached only through a plain getter and setter with no checks,
 * copies or derived values. Fields therefore keep their Java defaults (null or false) until a
 * caller sets them, and whoever fills the object decides which of them the processing step can
 * rely on.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TurnoverGroupForInvoiceLineProcessingDTO
{
	/**
	 * The line being processed stays null until setInvoiceline is called. The object holds the
	 * same instance the caller passed, so changes made through it reach that line.
	 */
	private InvoiceLine invoiceline;
	private List<TaxGroup> taxes;
	
	/**
	 * The flags below are primitive booleans, so an object that was never configured reads false
	 * for each of them rather than failing.
	 */
	private boolean isTaxDefinitionUS;
	/**
	 * Arrays and maps are stored and returned by reference, so a caller that edits a returned
	 * array or map changes what every other holder of this object sees.
	 */
	private TurnoverGroup[] turnoverGroups;
	private Customer customer;
	private Currency currency;
	private boolean turnoverGroupObligated;
	private boolean getTurnoverGroupOnCustomerLevel;
	private boolean updateInvoiceLine;
	
	private TaxAuthoritiesDTO taxAuthoritiesUS;
	
	private TurnoverGroup[] turnoverGroupsPerSubtypesRepair;
	private TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts;
	/**
	 * Loss and emblem lookups are raw HashMaps. The setters accept any map, while the getters
	 * declare Long keys and TurnoverGroup values, so callers must store only those types or a
	 * ClassCastException surfaces later where an entry is read.
	 */
	private HashMap turnoverGroupsPerSubtypesLoss;
	private TurnoverGroup[] turnoverGroupsPerSubtypesBudget;
	private HashMap turnoverGroupsPerSubtypesEmblem;
	
	public InvoiceLine getInvoiceline()
	{
		return invoiceline;
	}
	
	public void setInvoiceline(InvoiceLine invoiceline)
	{
		this.invoiceline = invoiceline;
	}

	public List<TaxGroup> getTaxes()
	{
		return taxes;
	}

	public void setTaxes(List<TaxGroup> taxes)
	{
		this.taxes = taxes;
	}

	public boolean isTaxDefinitionUS()
	{
		return isTaxDefinitionUS;
	}

	public void setTaxDefinitionUS(boolean isTaxDefinitionUS)
	{
		this.isTaxDefinitionUS = isTaxDefinitionUS;
	}

	public TurnoverGroup[] getTurnoverGroups()
	{
		return turnoverGroups;
	}

	public void setTurnoverGroups(TurnoverGroup[] turnoverGroups)
	{
		this.turnoverGroups = turnoverGroups;
	}

	public Customer getCustomer()
	{
		return customer;
	}

	public void setCustomer(Customer customer)
	{
		this.customer = customer;
	}

	public Currency getCurrency()
	{
		return currency;
	}

	public void setCurrency(Currency currency)
	{
		this.currency = currency;
	}

	public boolean isTurnoverGroupObligated() 
	{
		return turnoverGroupObligated;
	}

	public void setTurnoverGroupObligated(boolean turnoverGroupObligated) 
	{
		this.turnoverGroupObligated = turnoverGroupObligated;
	}

	public boolean isGetTurnoverGroupOnCustomerLevel() {
		return getTurnoverGroupOnCustomerLevel;
	}

	public void setGetTurnoverGroupOnCustomerLevel(boolean getTurnoverGroupOnCustomerLevel) {
		this.getTurnoverGroupOnCustomerLevel = getTurnoverGroupOnCustomerLevel;
	}

	public boolean isUpdateInvoiceLine() {
		return updateInvoiceLine;
	}

	public void setUpdateInvoiceLine(boolean updateInvoiceLine) {
		this.updateInvoiceLine = updateInvoiceLine;
	}

	public TaxAuthoritiesDTO getTaxAuthoritiesUS() {
		return taxAuthoritiesUS;
	}

	public void setTaxAuthoritiesUS(TaxAuthoritiesDTO taxAuthoritiesUS) {
		this.taxAuthoritiesUS = taxAuthoritiesUS;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesRepair() {
		return turnoverGroupsPerSubtypesRepair;
	}

	public void setTurnoverGroupsPerSubtypesRepair(
			TurnoverGroup[] turnoverGroupsPerSubtypesRepair) {
		this.turnoverGroupsPerSubtypesRepair = turnoverGroupsPerSubtypesRepair;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesServiceCosts() {
		return turnoverGroupsPerSubtypesServiceCosts;
	}

	public void setTurnoverGroupsPerSubtypesServiceCosts(
			TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts) {
		this.turnoverGroupsPerSubtypesServiceCosts = turnoverGroupsPerSubtypesServiceCosts;
	}

	public HashMap<Long, TurnoverGroup> getTurnoverGroupsPerSubtypesLoss() {
		return turnoverGroupsPerSubtypesLoss;
	}

	public void setTurnoverGroupsPerSubtypesLoss(HashMap turnoverGroupsPerSubtypesLoss) {
		this.turnoverGroupsPerSubtypesLoss = turnoverGroupsPerSubtypesLoss;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesBudget() {
		return turnoverGroupsPerSubtypesBudget;
	}

	public void setTurnoverGroupsPerSubtypesBudget(
			TurnoverGroup[] turnoverGroupsPerSubtypesBudget) {
		this.turnoverGroupsPerSubtypesBudget = turnoverGroupsPerSubtypesBudget;
	}

	public HashMap<Long, TurnoverGroup> getTurnoverGroupsPerSubtypesEmblem() {
		return turnoverGroupsPerSubtypesEmblem;
	}

	public void setTurnoverGroupsPerSubtypesEmblem(
			HashMap turnoverGroupsPerSubtypesEmblem) {
		this.turnoverGroupsPerSubtypesEmblem = turnoverGroupsPerSubtypesEmblem;
	}

	/**
	 * This map is keyed by Integer, unlike the Long-keyed loss and emblem maps, so lookups must
	 * use Integer keys; for example, get(Long.valueOf(3)) finds nothing even when key 3 is
	 * present.
	 */
	private Map<Integer, TurnoverGroup> turnoverGroupsPerLineTypes;

	public Map<Integer, TurnoverGroup> getTurnoverGroupsPerLineTypes() {
		return turnoverGroupsPerLineTypes;
	}

	public void setTurnoverGroupsPerLineTypes(
			Map<Integer, TurnoverGroup> turnoverGroupsPerLineTypes) {
		this.turnoverGroupsPerLineTypes = turnoverGroupsPerLineTypes;
	}
	
}

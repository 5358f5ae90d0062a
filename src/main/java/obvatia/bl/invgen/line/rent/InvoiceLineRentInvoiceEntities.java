/*
 * Holds the working state for building one customer's rent invoice lines. It keeps cached lookups
 * (rent stop factor, non-business days, cut-off date, already billed quantities per week, prices
 * per date, earlier advance invoice headers) and plain year, week and correction values that
 * callers set. Each lazy getter calls InvoiceLineRentUtilityBean, obtained through Main.getBean,
 * only while its field is null, and later calls return the stored result whatever arguments they
 * pass. Call order matters, because some lookups read state held here and the SQ methods pass this
 * object itself to the utility bean.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope makes the Spring container return a new instance on each lookup, so every cached
 * value below lasts only as long as the caller keeps this particular instance.
 */
@Service
@Scope("prototype")
public class InvoiceLineRentInvoiceEntities {
	
	/**
	 * A boxed Double, so null can mean "not yet retrieved" as distinct from any real factor value.
	 */
	private Double rentStopFactor;
	/**
	 * Stays null until the argument-taking getNonBusinessDaysInArrear runs; the no-argument getter
	 * just returns this field and can return null.
	 */
	private ArrayList<Date> nonBusinessDaysInArrear = null;
	private Date cutOffDate = null;
	/**
	 * Raw list loaded once by getAlreadyBilledQtyPerWeek; its element type is decided by the
	 * utility bean.
	 */
	private ArrayList alreadyBilledQtyPerWeek;
	/**
	 * These six last-year and last-week SQ values start at 0 and change only through their
	 * setters; no code in this class reads them.
	 */
	private int lastYearSQMats = 0;
	private int lastWeekSQMats = 0;
	private int lastYearSQSets = 0;
	private int lastWeekSQSets = 0;
	private int lastYearSQItemsInCirculation = 0;
	private int lastWeekSQItemsInCirculation = 0;
	
	/**
	 * The correction window fields below are plain values set by callers; nothing here checks that
	 * the start comes before the end.
	 */
	private Date startDateCorrections;
	private int startYearCorrections;
	private int startWeekCorrections;
	private int endYearCorrections;
	private int endWeekCorrections;
	
	private boolean rentLineAlreadyCreated;
    /**
     * Built together with the replacement price map by a single constructPricesPerPLPC call, or
     * assigned by a setter; package-private, so code in the same package can read it directly.
     */
    HashMap<Date,Double> allActiveRENTPricesPerDate = null;
	ArrayList<InvoiceHeader> previousIHsInAdvanceToCorrect;
	/**
	 * Keyed by customer, product and finishing method IDs; no code in this class assigns it, so it
	 * stays null unless set from the package or a subclass.
	 */
	protected HashMap<InvoiceLineRentUtilityBean.KeyFrom3Longs, ArrayList<?>> plpcInvoicedCPFM;
	private int lossOrigin;
	private HashMap<Date,Double> allActiveREPLACEMENTPricesPerDate;
	private ArrayList discountLists;
	private HashMap<Date,ArrayList<?>> allActiveRENTPriceListsPerDate;
	private HashMap<Date,ArrayList<?>> allActiveREPLACEPriceListsPerDate;
	private boolean correction;
	private HashMap allCCHIDperDipHT;
	private int origin;
	/**
	 * A boxed Boolean, so null means the reference SQ choice has not been determined yet.
	 */
	private Boolean useReferenceSQItems;
	private ArrayList sqSubTypesReferenceOrCombined;
	private ArrayList sqSubTypesRegularOrCombined;
	private Date endDateCorrections; 
	
	/**
	 * Starts as an empty map rather than null, so callers can put amounts without a null check
	 * unless a setter passes null.
	 */
	HashMap<String,Integer> delAmountsPerScheme = new HashMap<String,Integer>();
    
	/**
	 * Loads the rent stop factor on first call and returns the stored value afterwards, even when
	 * a later call passes a different generator or invoice header.
	 */
	public Double getRentStopFactor(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		if (rentStopFactor == null)
		{
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			// Receives whatever non-business day list is stored at this moment, which is still
			// null unless the argument-taking getNonBusinessDaysInArrear ran first.
			rentStopFactor = ilr_UtilityBean.retrieveRetFactor(customerInvoiceGenerator, invoiceHeader, nonBusinessDaysInArrear);
		}
		return rentStopFactor;
	}
	
	public ArrayList<Date> getNonBusinessDaysInArrear()
	{
		return nonBusinessDaysInArrear;
	}
	
	public Date getCutOffDate(ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader)
	{
		// Once a cut-off date is stored, by this getter or by setCutOffDate, the plpc, generator
		// and header arguments are ignored.
		if (cutOffDate!=null) return cutOffDate;
		InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
		cutOffDate  = ilr_UtilityBean.retrieveCutOffDatePerPLPCActivity(plpc, customerInvoiceGenerator, invoiceHeader);
		return cutOffDate;
	}
	
	public ArrayList<Date> getNonBusinessDaysInArrear(AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator, InvoiceHeader invoiceHeader) throws ServerArchipelException
	{
		if (nonBusinessDaysInArrear == null)
		{
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			// The field is null at this point, so completeNonBusinessDays gets null as its third
			// argument and its return value becomes the cached list.
			nonBusinessDaysInArrear = ilr_UtilityBean.completeNonBusinessDays(customerInvoiceGenerator, invoiceHeader, nonBusinessDaysInArrear);
		}
		return nonBusinessDaysInArrear;
	}
	
	public ArrayList getAlreadyBilledQtyPerWeek(InvoiceHeader invoiceHeader, AbstractCustomerInvoiceGenerator<?> customerInvoiceGenerator) throws ServerArchipelException
	{
		if (alreadyBilledQtyPerWeek == null)
		{
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			// Loaded once per instance, so the header and generator passed on later calls have no
			// effect.
			alreadyBilledQtyPerWeek = ilr_UtilityBean.retrieveAlreadyBilledQtyPerWeek(invoiceHeader, customerInvoiceGenerator);
		}
		return alreadyBilledQtyPerWeek;
	}
	
	public ArrayList<SizeDefinition> retriveSizesInvoicedPerCPFM(ProductListPerCustomer plpc){
		/*
		 * key is built from customer, product and finishing method to be able to sort it out again
		 */
		InvoiceLineRentUtilityBean.KeyFrom3Longs key = new InvoiceLineRentUtilityBean.KeyFrom3Longs(plpc.getCustomer().getID(),plpc.getProduct().getID(),plpc.getFinishingMethod().getID());
		
		// A cached entry is used only when the map exists and holds a non-null list for this key;
		// otherwise the lookup goes to the utility bean.
		if (plpcInvoicedCPFM!=null && plpcInvoicedCPFM.get(key)!=null) return (ArrayList<SizeDefinition>) plpcInvoicedCPFM.get(key);

		InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
		// The map is passed along as it stands, which may be null; nothing here stores the
		// returned list.
		return ilr_UtilityBean.retriveSizesInvoicedPerCPFM(plpc, plpcInvoicedCPFM);
	}
	
	public int getLastYearSQMats() {
		return lastYearSQMats;
	}

	public void setLastYearSQMats(int lastYearSQMats) {
		this.lastYearSQMats = lastYearSQMats;
	}

	public int getLastWeekSQMats() {
		return lastWeekSQMats;
	}

	public void setLastWeekSQMats(int lastWeekSQMats) {
		this.lastWeekSQMats = lastWeekSQMats;
	}

	public int getLastYearSQSets() {
		return lastYearSQSets;
	}

	public void setLastYearSQSets(int lastYearSQSets) {
		this.lastYearSQSets = lastYearSQSets;
	}

	public int getLastWeekSQSets() {
		return lastWeekSQSets;
	}

	public void setLastWeekSQSets(int lastWeekSQSets) {
		this.lastWeekSQSets = lastWeekSQSets;
	}

	public int getLastYearSQItemsInCirculation() {
		return lastYearSQItemsInCirculation;
	}

	public void setLastYearSQItemsInCirculation(int lastYearSQItemsInCirculation) {
		this.lastYearSQItemsInCirculation = lastYearSQItemsInCirculation;
	}

	public int getLastWeekSQItemsInCirculation() {
		return lastWeekSQItemsInCirculation;
	}

	public void setLastWeekSQItemsInCirculation(int lastWeekSQItemsInCirculation) {
		this.lastWeekSQItemsInCirculation = lastWeekSQItemsInCirculation;
	}

	public Date getStartDateCorrections() {
		return startDateCorrections;
	}

	public void setStartDateCorrections(Date startDateCorrections) {
		this.startDateCorrections = startDateCorrections;
	}

	public int getStartYearCorrections() {
		return startYearCorrections;
	}

	public void setStartYearCorrections(int startYearCorrections) {
		this.startYearCorrections = startYearCorrections;
	}

	public int getStartWeekCorrections() {
		return startWeekCorrections;
	}

	public void setStartWeekCorrections(int startWeekCorrections) {
		this.startWeekCorrections = startWeekCorrections;
	}

	public int getEndYearCorrections() {
		return endYearCorrections;
	}

	public void setEndYearCorrections(int endYearCorrections) {
		this.endYearCorrections = endYearCorrections;
	}

	public int getEndWeekCorrections() {
		return endWeekCorrections;
	}

	public void setEndWeekCorrections(int endWeekCorrections) {
		this.endWeekCorrections = endWeekCorrections;
	}
	
	public ArrayList<InvoiceHeader> getPreviousIHsInAdvanceToCorrect(Customer customer, BusinessUnit bu, InvoiceHeader ih) throws ServerArchipelException{
		
		// The first customer, business unit and header decide the cached list; later calls with
		// other arguments get that same list back.
		if (previousIHsInAdvanceToCorrect == null)
		{
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			previousIHsInAdvanceToCorrect = ilr_UtilityBean.getPreviousIHsInAdvanceToCorrect(customer,bu,ih);
		}
		
		return previousIHsInAdvanceToCorrect;
	}
	
	public ArrayList getPriceLists() {
		return null;
	}
	
	public void setLossOrigin(int rent) {
		this.lossOrigin=rent;
	}

	public int getLossOrigin() {
		return lossOrigin;
	}


	public void setAllActiveRENTPricesPerDate(HashMap<Date, Double> allActiveRENTPricesPerDate) {
		this.allActiveRENTPricesPerDate=allActiveRENTPricesPerDate;
	}


	public HashMap<Date, Double> getAllActiveRENTPricesPerDate(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc, AbstractCustomerInvoiceGenerator<?> custInvGen) throws ServerArchipelException {
		// Both price maps are rebuilt when either one is null. For example, after
		// setAllActiveREPLACEMENTPricesPerDate(null), the next call here also replaces the rent
		// map that was stored before.
		if (allActiveRENTPricesPerDate==null || allActiveREPLACEMENTPricesPerDate==null) {
			// prices not yet built: construct them for this PLPC now
			boolean hasBDE = custInvGen.getSettingOrModule().hasModule(ABSModules.BDE);
			allActiveRENTPricesPerDate = new HashMap<>();
			allActiveREPLACEMENTPricesPerDate= new HashMap<>();
			boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			// constructPricesPerPLPC fills the two new maps passed in; the same objects stay in
			// the fields, so this getter and the replacement getter return maps from one build.
			ilr_UtilityBean.constructPricesPerPLPC( custInvGen,plpc,invoiceHeader, directInvoiceAllServices,  discountLists,  
					allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate,
					allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate,hasBDE);
		}
		
		return allActiveRENTPricesPerDate;
	}
	
	public HashMap<Date, Double> getAllActiveREPLACEMENTPricesPerDate(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,  AbstractCustomerInvoiceGenerator<?> custInvGen, boolean hasBDE) throws ServerArchipelException {
		// Same rebuild rule as the rent getter, but hasBDE comes from the caller, so whichever
		// getter runs first decides the flag used for both maps.
		if (allActiveRENTPricesPerDate==null || allActiveREPLACEMENTPricesPerDate==null) {
			allActiveRENTPricesPerDate = new HashMap<>();
			allActiveREPLACEMENTPricesPerDate= new HashMap<>();
			boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);			
			ilr_UtilityBean.constructPricesPerPLPC( custInvGen,plpc,invoiceHeader, directInvoiceAllServices,  discountLists,  
					allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate,allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate,hasBDE);
		}
		
		return allActiveREPLACEMENTPricesPerDate;
	}

	public void setAllActiveREPLACEMENTPricesPerDate(HashMap<Date, Double> allActiveREPLACEMENTPricesPerDate) {
		this.allActiveREPLACEMENTPricesPerDate=allActiveREPLACEMENTPricesPerDate;	
	}

	public HashMap<Date, ArrayList<?>> getAllActiveRENTPriceListsPerDate(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,AbstractCustomerInvoiceGenerator<?> custInvGen, boolean hasBDE) throws ServerArchipelException {
		
		// Only a null rent price list map triggers a build, and that build replaces both
		// price-per-date maps with new ones, discarding any prices stored before.
		if (allActiveRENTPriceListsPerDate==null) {
			allActiveRENTPricesPerDate = new HashMap<>();
			allActiveREPLACEMENTPricesPerDate= new HashMap<>();
			boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			ilr_UtilityBean.constructPricesPerPLPC( custInvGen,plpc,invoiceHeader, directInvoiceAllServices,  discountLists,  
					allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate,
					allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate,hasBDE);
		}
		
		return allActiveRENTPriceListsPerDate;	
	}
	
	public void setAllActiveRENTPriceListsPerDate(HashMap<Date, ArrayList<?>> allActiveRENTPriceListsPerDate) {
		this.allActiveRENTPriceListsPerDate=allActiveRENTPriceListsPerDate;	
	}

	public HashMap<Date, ArrayList<?>> getAllActiveREPLACEPriceListsPerDate(InvoiceHeader invoiceHeader, ProductListPerCustomer plpc,AbstractCustomerInvoiceGenerator<?> custInvGen, boolean hasBDE) throws ServerArchipelException {
		
		// This check uses the rent price list map, so a replacement price list map that was set to
		// null is not rebuilt while the rent price list map exists.
		if (allActiveRENTPriceListsPerDate==null) {
			allActiveRENTPricesPerDate =  new HashMap<>();
			allActiveREPLACEMENTPricesPerDate= new HashMap<>();
			boolean directInvoiceAllServices = custInvGen.getInvoiceEntities().isDirectInvoiceAllServices();
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			ilr_UtilityBean.constructPricesPerPLPC( custInvGen,plpc,invoiceHeader, directInvoiceAllServices,  discountLists,  
					allActiveRENTPriceListsPerDate, allActiveREPLACEPriceListsPerDate, allActiveRENTPricesPerDate, allActiveREPLACEMENTPricesPerDate,hasBDE);
		}
		
		return allActiveREPLACEPriceListsPerDate;
	}
	
	public void setAllActiveREPLACEPriceListsPerDate(HashMap<Date, ArrayList<?>> allActiveREPLACEPriceListsPerDate) {
		this.allActiveREPLACEPriceListsPerDate=allActiveREPLACEPriceListsPerDate;	
	}

	public boolean getCorrection() {
		return correction;
	}

	public void setCorrection(boolean correction) {
		this.correction=correction;
	}

	/**
	 * The selection criteria matter only on the first call; later calls return the stored map
	 * unchanged.
	 */
	public HashMap<?, ?> getAllCCHIDperDipHT(SelectionCriteria sc1) throws ServerArchipelException {
		// The result of getAllCCHIDperDIPHT is stored on first use and reused afterwards.
		if (allCCHIDperDipHT==null) {
			InvoiceLineRentUtilityBean ilr_UtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);
			allCCHIDperDipHT = (HashMap) ilr_UtilityBean.getAllCCHIDperDIPHT(sc1);
		}
		
		return allCCHIDperDipHT;
	}
	
	public int getOrigin() {
		return origin;
	}
	
	public void setOrigin(int origin) {
		this.origin = origin;
	}

	
	public void setUseReferenceSQItems(Boolean useReferenceSQItems) {
		this.useReferenceSQItems = useReferenceSQItems;
	}

	/**
	 * Determines whether the Reference SQ approach should be applied; when not yet known,
	 * the last run SQ dates are determined first, which sets the flag on this object.
	 */
	public boolean isUseReferenceSQItems(AbstractCustomerInvoiceGenerator<?> custInvGen , BusinessUnit invoiceBU, Date startDate, Date endDate, boolean usePrevSQ, InvoiceFrequency invoiceFrequency ) throws ServerArchipelException {

		// A null flag triggers determineLastRunSQDates, which receives this object, with both
		// middle flags fixed to true. The return statement then unboxes the field, so it must be
		// non-null by then or a NullPointerException follows.
		if (useReferenceSQItems == null ){
			InvoiceLineRentUtilityBean ilrUtilityBean = Main.getBean(InvoiceLineRentUtilityBean.class);			
			ilrUtilityBean.determineLastRunSQDates(custInvGen, this, invoiceBU, startDate , endDate , true , true , usePrevSQ , invoiceFrequency);			
		}

		return useReferenceSQItems;

	}	
	
	public void setSqSubTypesReferenceOrCombined(ArrayList sqSubTypesReferenceOrCombined){
		this.sqSubTypesReferenceOrCombined = sqSubTypesReferenceOrCombined;
	}
	
	public ArrayList getSqSubTypesRegularOrCombined(){
		// When no list was set, the default list holds the Integer values 0 and 2; value 2 is also
		// in the reference default, so it belongs to both lists.
		if (sqSubTypesRegularOrCombined == null ){
			sqSubTypesRegularOrCombined = new ArrayList<>();
			sqSubTypesRegularOrCombined.add(0);
			sqSubTypesRegularOrCombined.add(2);
		}
		return sqSubTypesRegularOrCombined;
	}
	
	public void setSqSubTypesRegularOrCombined(ArrayList sqSubTypesRegularOrCombined){
		this.sqSubTypesRegularOrCombined = sqSubTypesRegularOrCombined;
	}
	
	public ArrayList getSqSubTypesReferenceOrCombined(){
		// When no list was set, the default list holds the Integer values 1 and 2, sharing 2 with
		// the regular default.
		if (sqSubTypesReferenceOrCombined == null ){
			sqSubTypesReferenceOrCombined = new ArrayList<>();
			sqSubTypesReferenceOrCombined.add(1);
			sqSubTypesReferenceOrCombined.add(2);
		}
		return sqSubTypesReferenceOrCombined;
	}
	
	/**
	 * Setting a date here also short-circuits getCutOffDate, so the utility bean is never asked
	 * for one.
	 */
	public void setCutOffDate(Date cutOffDate) {
		this.cutOffDate =  cutOffDate;
	}

	public Date getEndDateCorrections() {
		return endDateCorrections;
	}
	
	public void setEndDateCorrections(Date endDateCorrections) {
		this.endDateCorrections = endDateCorrections;
	}
	
	public HashMap<String, Integer> getDelAmountsPerScheme() {
		return delAmountsPerScheme;
	}

	public void setDelAmountsPerScheme(
			HashMap<String, Integer> delAmountsPerScheme) {
		this.delAmountsPerScheme = delAmountsPerScheme;
	}

	public boolean isRentLineAlreadyCreated() {
		return rentLineAlreadyCreated;
	}

	/**
	 * A flag kept for callers; no code in this class reads it.
	 */
	public void setRentLineAlreadyCreated(boolean rentLineAlreadyCreated) {
		this.rentLineAlreadyCreated = rentLineAlreadyCreated;
	}

	/**
	 * Not cached: each call runs the utility bean again, passing this object and the business
	 * unit's ID rather than the BusinessUnit itself.
	 */
	public void determineLastRunSQSet(AbstractCustomerInvoiceGenerator<?> custInvGen, long invoiceBUid, Date startDate, Date endDate, boolean usePrevSQ) throws ServerArchipelException {
		InvoiceLineRentUtilityBean ilr = Main.getBean(InvoiceLineRentUtilityBean.class);
		ilr.determineLastRunSQSet(custInvGen ,this,  invoiceBUid, startDate , endDate , usePrevSQ);
	}

}

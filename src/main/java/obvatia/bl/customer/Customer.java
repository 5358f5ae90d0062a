/*
 * Holds one customer's settings as a flat bean: scalar flags and amounts, references to related
 * records such as addresses, country, currency, business units and layouts, and lists of
 * activities, prices, delivery schemes and delivery days. Every accessor reads or writes its field
 * directly, and each list getter hands out the stored list itself, so a caller's changes to it
 * show in this customer. The two billing-day checks share one private helper that maps a date's
 * weekday to a day number and looks it up in the garment or linen delivery-day list. makeCopy
 * gives a new Customer object through the inherited clone.
 */
package obvatia.bl.customer;

import java.sql.Date;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.CityCounty;
import obvatia.bl.billing.CreditCardChargeSchedule;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.States;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.FormLayout;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.plant.ServiceTeam;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dto.DTOCode;

/**
 * Persistent object: customer record, with the fields its persistence delegate reads and writes.
 */
public class Customer extends PersistentObject implements Cloneable {

	/**
	 * Fixed serialization version; instances serialized under another value will not deserialize
	 * into this class.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These two flags are declared first, but their accessors sit at the end of the class after
	 * salesPersonID.
	 */
	private boolean useProdSizeSurchargePricing;
	private boolean depreciationLossCharge;

	/**
	 * Reference to an AcquisitionCode record; null until set, as for every object field here,
	 * since fillDefaultValues sets nothing.
	 */
	private AcquisitionCode acquisitionCode;
	/**
	 * Primitive flag, false for a new customer; it is not tied to dateActive or dateInactive, so
	 * setting a date does not change it.
	 */
	private boolean active;
	/**
	 * Typed list of activities, left null until set; the getter returns this very list, not a
	 * copy.
	 */
	private ArrayList<CustomerActivities> allCustomerActivities;
	/**
	 * Typed as List, so the setter accepts any List implementation, including an unmodifiable one,
	 * in which case adding through the getter throws UnsupportedOperationException.
	 */
	private List<CustomerLabelLayoutPrice> allCustomerLabelLayoutPrices;
	/**
	 * Raw ArrayList: the compiler fixes no element type, so readers must cast each element; the
	 * same holds for allDeliverySchemes and the five raw price and charge lists below.
	 */
	private ArrayList allCustomersPerCluster;
	/**
	 * Declared as List rather than ArrayList, so its setter accepts any List implementation,
	 * unlike the ArrayList-typed lists around it.
	 */
	private List allDeliverySchemes;
	private ArrayList allInsurancePrices;
	private ArrayList allPrepChargePrices;
	private ArrayList allRestockingFeePrices;
	private ArrayList allSpecialCharges;
	private ArrayList allStockChargePrices;
	/**
	 * Plain int code, 0 for a new customer; the values it may take are not defined in this class.
	 * The same applies to the other int settings such as associationType, customerType,
	 * paymentMethod and splitInvoices.
	 */
	private int allocationMethod;
	private boolean allowAutomaticSales;
	private int associationType;
	private boolean bulkDelivery;
	private boolean cogAllowedOnlyPLPC;
	private Chain chain;
	private boolean chargeLossCharge;
	/**
	 * A long rather than a flag, so it can hold more than two values.
	 */
	private long chargeLossForPoolItems;
	private double chargePreCharge;
	private int chargeRepairCog;
	private int chargeRepairs;
	private double chargeResidualValue;
	private boolean chargeRestockingFee;
	private boolean chargeServiceCosts;
	private double chargeStockCharge;
	private boolean chargeWashFirstIssue;
	/**
	 * The city and county tax authorities share the CityCounty type; only the field tells them
	 * apart.
	 */
	private CityCounty cityTaxAuthority;
	private String cocNumber;
	private boolean codeGarmentsUniquely;
	/**
	 * Code and name labels each have their own LabelLayout reference, set independently.
	 */
	private LabelLayout codeLabelLayout;
	/**
	 * commonCustomer and otherCustomer point to other Customer objects; nothing here stops either
	 * from pointing back to this customer.
	 */
	private Customer commonCustomer;
	private CommunicationMethod communicationMethod;
	private boolean completnessCheckContainer;
	private ContactPerson consignmentContactPerson;
	private FormLayout consignmentNoteLayout;
	private int consignmentNoteLevel;
	private boolean consignmentnoteToEmail;
	/**
	 * A double, 0.0 until set; the class applies it nowhere itself.
	 */
	private double contractCoefficient;
	/**
	 * A stored count, not computed from any date here; only its setter changes it.
	 */
	private long contractWeeksLeft;
	/**
	 * Separate flags for over-deliveries and shortages; either, both or neither may be set.
	 */
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	/**
	 * The customer's own country, kept apart from the Country each Address carries; the two are
	 * not synchronised here.
	 */
	private Country country;
	private CityCounty countyTaxAuthority;
	private CreditCardChargeSchedule creditCardChargeSchedule;
	/**
	 * The customer's own currency reference; this class does not take it from the country's
	 * default currency.
	 */
	private Currency currency;
	private long custInterfaceID;
	/**
	 * The sub-records from customerBillingInfo to customerResidentialSettings are separate objects
	 * referenced by this customer; each is null until a loader or caller sets it.
	 */
	private CustomerBillingInfo customerBillingInfo;
	private boolean customerBudgetDef;
	private CustomerBudgetProtection customerBudgetProtection;
	private CustomerEDIInfo customerEDIInfo;
	private CustomerExtraInfo customerExtraInfo;
	private CustomerGeneral customerGeneral;
	private CustomerInternetOptions customerInternetOptions;
	private CustomerLockerManagement customerLockerManagement;
	private CustomerRanking customerRanking;
	private int customerRelated;
	private CustomerResidentialSettings customerResidentialSettings;
	private int customerType;
	/**
	 * Read through getCustomerUsedForStatementGeneration, a get-prefixed boolean getter that bean
	 * introspection still accepts.
	 */
	private boolean customerUsedForStatementGeneration;
	/**
	 * A DTOCode for the service team, stored apart from the serviceTeam field; the two are set
	 * independently, so they can differ.
	 */
	private DTOCode dtoServiceTeam;
	/**
	 * java.sql.Date values carry no time of day; the class does not require dateActive to precede
	 * dateInactive.
	 */
	private Date dateActive;
	private Date dateInactive;
	/**
	 * A short holds up to 32767; setDaysNoPrepCharge takes a short, so an int must be cast, and
	 * casting 40000 stores -25536.
	 */
	private short daysNoPrepCharge;
	private int daysSpecialGrade;
	private Debtor debtor;
	/**
	 * Default, default invoice and internal business units are three separate references that may
	 * or may not be the same object.
	 */
	private BusinessUnit defaultBU;
	private BusinessUnit defaultInvoiceBU;
	/**
	 * Delivery note, invoice and consignment note layouts are separate FormLayout references.
	 */
	private FormLayout deliveryNoteLayout;
	private boolean deliveryNoteWithPrices;
	private int delnoteForBulkputupItems;
	private boolean depositStockAllowed;
	/**
	 * Four direct-invoicing flags for clean weights, deliveries, sales notes and soil weights,
	 * each independent; directInvMinimumAmount is kept beside them.
	 */
	private boolean directInvCleanWeights;
	private boolean directInvDeliveries;
	private double directInvMinimumAmount;
	private boolean directInvSalesNotes;
	private boolean directInvSoilWeights;
	private String eMail;
	private int ediMethod;
	private int emblemSpecification;
	private boolean exportDelNoteInfo;
	private String extraname1;
	private String extraname2;
	private String faxNo;
	/**
	 * First-days, first-issue and general quality grades are separate QualityGrade references.
	 */
	private QualityGrade firstDaysGrade;
	private QualityGrade firstIssueGrade;
	private boolean flatRatedTypeCharge;
	/**
	 * Delivery days for garments, read by isBilledGarmOnDate; null or empty makes that check true
	 * for every date.
	 */
	private ArrayList<DeliveryDay> garmentDeliveryDays;
	private int garmentInsurance;
	private int garmentRentSpecification;
	/**
	 * A long, 0 when unset.
	 */
	private long ilnNumber;
	private boolean importOccupancyHHT;
	private boolean inheritMAPriceList;
	private boolean inscanBasedForecast;
	private int insurancePriceType;
	private BusinessUnit internalBU;
	private boolean internetOrdering;
	/**
	 * Invoice, mail and visit addresses are three separate Address references; none is derived
	 * from another here.
	 */
	private Address invoiceAddress;
	private String invoiceComment;
	/**
	 * An int count of copies, 0 for a new customer; nothing here requires it to be positive.
	 */
	private int invoiceCopies;
	private String invoiceCouplingCode;
	private InvoiceFrequency invoiceFrequency;
	private FormLayout invoiceLayout;
	private String labelColor;
	/**
	 * language and secondLanguage are independent references; either may be null.
	 */
	private Language language;
	/**
	 * A String, unlike number, so it can hold leading zeros or letters.
	 */
	private String legacyCustomerNumber;
	private String legalName;
	/**
	 * Delivery days for linen, read by isBilledLinenOnDate under the same rules as the garment
	 * list.
	 */
	private ArrayList<DeliveryDay> linenDeliveryDays;
	private boolean lockerManagement;
	private Address mailAddress;
	/**
	 * Two java.sql.Date values set independently; no order between cut-off and expected delivery
	 * is kept here.
	 */
	private Date mainOrderCutOffDate;
	private Date mainOrderExpectedDeliveryDate;
	private MarketSegment marketSegment;
	private String markingGarment;
	/**
	 * The master account reference sits beside two int settings, masterAccountRelation and
	 * useMasterAccount, which this class neither reads nor checks against it.
	 */
	private MasterAccount masterAccount;
	private int masterAccountRelation;
	/**
	 * minInvoiceAmountToBeReached, minimumInvoiceAmount, directInvMinimumAmount and
	 * weeklyMinInvAmount are four separate doubles; no relation among them is kept here.
	 */
	private double minInvoiceAmountToBeReached;
	private double minimumInvoiceAmount;
	private String name;
	private LabelLayout nameLabelLayout;
	private NationalAccount nationalAccount;
	/**
	 * The customer number, separate from the inherited ID; the two-argument constructor sets both.
	 */
	private long number;
	private StockRoom orderingStockRoom;
	private Customer otherCustomer;
	private int outScanSort;
	private int ownedContainer;
	private boolean passerByCustomer;
	private int paymentMethod;
	private int paymentType;
	private String phoneNo;
	private PlantDepartment plantDepartment;
	/**
	 * An Integer, unlike the other numbers, so it can be null; unboxing it into an int when null
	 * throws NullPointerException.
	 */
	private Integer pnNumber;
	private String priceConcernCode;
	private QualityGrade qualityGrade;
	private String remark;
	private int rentPeriod;
	private boolean restrictOnMAProducts;
	private int returnGarments;
	private int returnLinen;
	private SalesArea salesArea;
	private int scansOnDeliveryNote;
	/**
	 * Kept apart from name; setting name does not update it.
	 */
	private String searchName;
	private boolean seasonAutoflagAllowed;
	private Language secondLanguage;
	private int sendInvoiceTo;
	/**
	 * The service employee and service team are set independently.
	 */
	private Employee serviceEmployee;
	private ServiceTeam serviceTeam;
	private String sicCode;
	private boolean signatureRequired;
	private int soilCount;
	/**
	 * An int setting beside the boolean splitInvoicesPerActivity; the two are set independently.
	 */
	private int splitInvoices;
	private boolean splitInvoicesPerActivity;
	private int standardQtyDefinition;
	private int standardsBasedOn;
	private States states;
	/**
	 * Two independent flags; setting one leaves the other unchanged.
	 */
	private boolean suppressPrintDelNote;
	private boolean suppressPrintDelNoteBatch;
	private boolean swingSuitDelivery;
	/**
	 * taxExemptCode is stored apart from the taxable flag; neither is adjusted when the other is
	 * set.
	 */
	private String taxExemptCode;
	private boolean taxable;
	private boolean useCoverPage;
	private int useMasterAccount;
	private boolean usesBundles;
	private boolean usesGarmentDispenser;
	private String vatNumber;
	private Address visitAddress;
	private boolean wearerGarmentsBudget;
	private double weeklyMinInvAmount;

	/**
	 * Leaves every Customer field at its Java default: null references and lists, false flags,
	 * zero numbers.
	 */
	public Customer() {
		super();
	}

	/**
	 * Passes the ID to the superclass constructor; all Customer fields keep their defaults.
	 */
	public Customer(long id) {
		super(id);
	}

	/**
	 * Sets nothing, so a new customer keeps Java defaults; code that needs non-null lists or
	 * references must set them itself.
	 */
	public void fillDefaultValues() {
	}

	public AcquisitionCode getAcquisitionCode() {
		return acquisitionCode;
	}

	public void setAcquisitionCode(AcquisitionCode acquisitionCode) {
		this.acquisitionCode = acquisitionCode;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this customer; it
	 * may be null.
	 */
	public ArrayList<CustomerActivities> getAllCustomerActivities() {
		return allCustomerActivities;
	}

	/**
	 * Keeps the caller's list, not a copy, so later changes to that list show here. The other list
	 * setters behave the same way.
	 */
	public void setAllCustomerActivities(ArrayList<CustomerActivities> allCustomerActivities) {
		this.allCustomerActivities = allCustomerActivities;
	}

	public List<CustomerLabelLayoutPrice> getAllCustomerLabelLayoutPrices() {
		return allCustomerLabelLayoutPrices;
	}

	public void setAllCustomerLabelLayoutPrices(List<CustomerLabelLayoutPrice> allCustomerLabelLayoutPrices) {
		this.allCustomerLabelLayoutPrices = allCustomerLabelLayoutPrices;
	}

	public ArrayList getAllCustomersPerCluster() {
		return allCustomersPerCluster;
	}

	public void setAllCustomersPerCluster(ArrayList allCustomersPerCluster) {
		this.allCustomersPerCluster = allCustomersPerCluster;
	}

	/**
	 * Raw List: elements come back as Object and the caller must cast them.
	 */
	public List getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public void setAllDeliverySchemes(List allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	public ArrayList getAllInsurancePrices() {
		return allInsurancePrices;
	}

	public void setAllInsurancePrices(ArrayList allInsurancePrices) {
		this.allInsurancePrices = allInsurancePrices;
	}

	public ArrayList getAllPrepChargePrices() {
		return allPrepChargePrices;
	}

	public void setAllPrepChargePrices(ArrayList allPrepChargePrices) {
		this.allPrepChargePrices = allPrepChargePrices;
	}

	public ArrayList getAllRestockingFeePrices() {
		return allRestockingFeePrices;
	}

	public void setAllRestockingFeePrices(ArrayList allRestockingFeePrices) {
		this.allRestockingFeePrices = allRestockingFeePrices;
	}

	/**
	 * Returns the stored raw list; it may be null and its elements need casting.
	 */
	public ArrayList getAllSpecialCharges() {
		return allSpecialCharges;
	}

	public void setAllSpecialCharges(ArrayList allSpecialCharges) {
		this.allSpecialCharges = allSpecialCharges;
	}

	public ArrayList getAllStockChargePrices() {
		return allStockChargePrices;
	}

	public void setAllStockChargePrices(ArrayList allStockChargePrices) {
		this.allStockChargePrices = allStockChargePrices;
	}

	public int getAllocationMethod() {
		return allocationMethod;
	}

	public void setAllocationMethod(int allocationMethod) {
		this.allocationMethod = allocationMethod;
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public int getAssociationType() {
		return associationType;
	}

	public void setAssociationType(int associationType) {
		this.associationType = associationType;
	}

	public boolean isBulkDelivery() {
		return bulkDelivery;
	}

	public void setBulkDelivery(boolean bulkDelivery) {
		this.bulkDelivery = bulkDelivery;
	}

	/**
	 * Bean introspection sees the property as COGAllowedOnlyPLPC, since the name after the is
	 * prefix starts with two capitals.
	 */
	public boolean isCOGAllowedOnlyPLPC() {
		return cogAllowedOnlyPLPC;
	}

	public void setCOGAllowedOnlyPLPC(boolean cogAllowedOnlyPLPC) {
		this.cogAllowedOnlyPLPC = cogAllowedOnlyPLPC;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public long getChargeLossForPoolItems() {
		return chargeLossForPoolItems;
	}

	public void setChargeLossForPoolItems(long chargeLossForPoolItems) {
		this.chargeLossForPoolItems = chargeLossForPoolItems;
	}

	public double isChargePreCharge() {
		return chargePreCharge;
	}

	public void setChargePreCharge(double chargePreCharge) {
		this.chargePreCharge = chargePreCharge;
	}

	public int getChargeRepairCog() {
		return chargeRepairCog;
	}

	public void setChargeRepairCog(int chargeRepairCog) {
		this.chargeRepairCog = chargeRepairCog;
	}

	public int getChargeRepairs() {
		return chargeRepairs;
	}

	public void setChargeRepairs(int chargeRepairs) {
		this.chargeRepairs = chargeRepairs;
	}

	public double isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(double chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public boolean isChargeRestockingFee() {
		return chargeRestockingFee;
	}

	public void setChargeRestockingFee(boolean chargeRestockingFee) {
		this.chargeRestockingFee = chargeRestockingFee;
	}

	public boolean isChargeServiceCosts() {
		return chargeServiceCosts;
	}

	public void setChargeServiceCosts(boolean chargeServiceCosts) {
		this.chargeServiceCosts = chargeServiceCosts;
	}

	public double isChargeStockCharge() {
		return chargeStockCharge;
	}

	public void setChargeStockCharge(double chargeStockCharge) {
		this.chargeStockCharge = chargeStockCharge;
	}

	public boolean isChargeWashFirstIssue() {
		return chargeWashFirstIssue;
	}

	public void setChargeWashFirstIssue(boolean chargeWashFirstIssue) {
		this.chargeWashFirstIssue = chargeWashFirstIssue;
	}

	public CityCounty getCityTaxAuthority() {
		return cityTaxAuthority;
	}

	public void setCityTaxAuthority(CityCounty cityTaxAuthority) {
		this.cityTaxAuthority = cityTaxAuthority;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public boolean isCodeGarmentsUniquely() {
		return codeGarmentsUniquely;
	}

	public void setCodeGarmentsUniquely(boolean codeGarmentsUniquely) {
		this.codeGarmentsUniquely = codeGarmentsUniquely;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public Customer getCommonCustomer() {
		return commonCustomer;
	}

	public void setCommonCustomer(Customer commonCustomer) {
		this.commonCustomer = commonCustomer;
	}

	public CommunicationMethod getCommunicationMethod() {
		return communicationMethod;
	}

	public void setCommunicationMethod(CommunicationMethod communicationMethod) {
		this.communicationMethod = communicationMethod;
	}

	public boolean isCompletnessCheckContainer() {
		return completnessCheckContainer;
	}

	public void setCompletnessCheckContainer(boolean completnessCheckContainer) {
		this.completnessCheckContainer = completnessCheckContainer;
	}

	public ContactPerson getConsignmentContactPerson() {
		return consignmentContactPerson;
	}

	public void setConsignmentContactPerson(ContactPerson consignmentContactPerson) {
		this.consignmentContactPerson = consignmentContactPerson;
	}

	public FormLayout getConsignmentNoteLayout() {
		return consignmentNoteLayout;
	}

	public void setConsignmentNoteLayout(FormLayout consignmentNoteLayout) {
		this.consignmentNoteLayout = consignmentNoteLayout;
	}

	public int getConsignmentNoteLevel() {
		return consignmentNoteLevel;
	}

	public void setConsignmentNoteLevel(int consignmentNoteLevel) {
		this.consignmentNoteLevel = consignmentNoteLevel;
	}

	public boolean isConsignmentnoteToEmail() {
		return consignmentnoteToEmail;
	}

	public void setConsignmentnoteToEmail(boolean consignmentnoteToEmail) {
		this.consignmentnoteToEmail = consignmentnoteToEmail;
	}

	public double getContractCoefficient() {
		return contractCoefficient;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public long getContractWeeksLeft() {
		return contractWeeksLeft;
	}

	public void setContractWeeksLeft(long contractWeeksLeft) {
		this.contractWeeksLeft = contractWeeksLeft;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public CityCounty getCountyTaxAuthority() {
		return countyTaxAuthority;
	}

	public void setCountyTaxAuthority(CityCounty countyTaxAuthority) {
		this.countyTaxAuthority = countyTaxAuthority;
	}

	public CreditCardChargeSchedule getCreditCardChargeSchedule() {
		return creditCardChargeSchedule;
	}

	public void setCreditCardChargeSchedule(CreditCardChargeSchedule creditCardChargeSchedule) {
		this.creditCardChargeSchedule = creditCardChargeSchedule;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public long getCustInterfaceID() {
		return custInterfaceID;
	}

	public void setCustInterfaceID(long custInterfaceID) {
		this.custInterfaceID = custInterfaceID;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public boolean isCustomerBudgetDef() {
		return customerBudgetDef;
	}

	public void setCustomerBudgetDef(boolean customerBudgetDef) {
		this.customerBudgetDef = customerBudgetDef;
	}

	public CustomerBudgetProtection getCustomerBudgetProtection() {
		return customerBudgetProtection;
	}

	public void setCustomerBudgetProtection(CustomerBudgetProtection customerBudgetProtection) {
		this.customerBudgetProtection = customerBudgetProtection;
	}

	public CustomerEDIInfo getCustomerEDIInfo() {
		return customerEDIInfo;
	}

	public void setCustomerEDIInfo(CustomerEDIInfo customerEDIInfo) {
		this.customerEDIInfo = customerEDIInfo;
	}

	public CustomerExtraInfo getCustomerExtraInfo() {
		return customerExtraInfo;
	}

	public void setCustomerExtraInfo(CustomerExtraInfo customerExtraInfo) {
		this.customerExtraInfo = customerExtraInfo;
	}

	public CustomerGeneral getCustomerGeneral() {
		return customerGeneral;
	}

	public void setCustomerGeneral(CustomerGeneral customerGeneral) {
		this.customerGeneral = customerGeneral;
	}

	public CustomerInternetOptions getCustomerInternetOptions() {
		return customerInternetOptions;
	}

	public void setCustomerInternetOptions(CustomerInternetOptions customerInternetOptions) {
		this.customerInternetOptions = customerInternetOptions;
	}

	public CustomerLockerManagement getCustomerLockerManagement() {
		return customerLockerManagement;
	}

	public void setCustomerLockerManagement(CustomerLockerManagement customerLockerManagement) {
		this.customerLockerManagement = customerLockerManagement;
	}

	public CustomerRanking getCustomerRanking() {
		return customerRanking;
	}

	public void setCustomerRanking(CustomerRanking customerRanking) {
		this.customerRanking = customerRanking;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public CustomerResidentialSettings getCustomerResidentialSettings() {
		return customerResidentialSettings;
	}

	public void setCustomerResidentialSettings(CustomerResidentialSettings customerResidentialSettings) {
		this.customerResidentialSettings = customerResidentialSettings;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public boolean getCustomerUsedForStatementGeneration() {
		return customerUsedForStatementGeneration;
	}

	public void setCustomerUsedForStatementGeneration(boolean customerUsedForStatementGeneration) {
		this.customerUsedForStatementGeneration = customerUsedForStatementGeneration;
	}

	/**
	 * Likewise exposed as the DTOServiceTeam property through getDTOServiceTeam and
	 * setDTOServiceTeam.
	 */
	public DTOCode getDTOServiceTeam() {
		return dtoServiceTeam;
	}

	public void setDTOServiceTeam(DTOCode dtoServiceTeam) {
		this.dtoServiceTeam = dtoServiceTeam;
	}

	/**
	 * Returns the stored java.sql.Date object itself; java.sql.Date is mutable, so calling setTime
	 * on it changes this customer's date.
	 */
	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	public short getDaysNoPrepCharge() {
		return daysNoPrepCharge;
	}

	public void setDaysNoPrepCharge(short daysNoPrepCharge) {
		this.daysNoPrepCharge = daysNoPrepCharge;
	}

	public int getDaysSpecialGrade() {
		return daysSpecialGrade;
	}

	public void setDaysSpecialGrade(int daysSpecialGrade) {
		this.daysSpecialGrade = daysSpecialGrade;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public BusinessUnit getDefaultBU() {
		return defaultBU;
	}

	public void setDefaultBU(BusinessUnit defaultBU) {
		this.defaultBU = defaultBU;
	}

	public BusinessUnit getDefaultInvoiceBU() {
		return defaultInvoiceBU;
	}

	public void setDefaultInvoiceBU(BusinessUnit defaultInvoiceBU) {
		this.defaultInvoiceBU = defaultInvoiceBU;
	}

	public FormLayout getDeliveryNoteLayout() {
		return deliveryNoteLayout;
	}

	public void setDeliveryNoteLayout(FormLayout deliveryNoteLayout) {
		this.deliveryNoteLayout = deliveryNoteLayout;
	}

	public boolean isDeliveryNoteWithPrices() {
		return deliveryNoteWithPrices;
	}

	public void setDeliveryNoteWithPrices(boolean deliveryNoteWithPrices) {
		this.deliveryNoteWithPrices = deliveryNoteWithPrices;
	}

	public int getDelnoteForBulkputupItems() {
		return delnoteForBulkputupItems;
	}

	public void setDelnoteForBulkputupItems(int delnoteForBulkputupItems) {
		this.delnoteForBulkputupItems = delnoteForBulkputupItems;
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public boolean isDirectInvCleanWeights() {
		return directInvCleanWeights;
	}

	public void setDirectInvCleanWeights(boolean directInvCleanWeights) {
		this.directInvCleanWeights = directInvCleanWeights;
	}

	public boolean isDirectInvDeliveries() {
		return directInvDeliveries;
	}

	public void setDirectInvDeliveries(boolean directInvDeliveries) {
		this.directInvDeliveries = directInvDeliveries;
	}

	public double getDirectInvMinimumAmount() {
		return directInvMinimumAmount;
	}

	public void setDirectInvMinimumAmount(double directInvMinimumAmount) {
		this.directInvMinimumAmount = directInvMinimumAmount;
	}

	public boolean isDirectInvSalesNotes() {
		return directInvSalesNotes;
	}

	public void setDirectInvSalesNotes(boolean directInvSalesNotes) {
		this.directInvSalesNotes = directInvSalesNotes;
	}

	public boolean isDirectInvSoilWeights() {
		return directInvSoilWeights;
	}

	public void setDirectInvSoilWeights(boolean directInvSoilWeights) {
		this.directInvSoilWeights = directInvSoilWeights;
	}

	public String getEMail() {
		return eMail;
	}

	public void setEMail(String eMail) {
		this.eMail = eMail;
	}

	public int getEdiMethod() {
		return ediMethod;
	}

	public void setEdiMethod(int ediMethod) {
		this.ediMethod = ediMethod;
	}

	public int getEmblemSpecification() {
		return emblemSpecification;
	}

	public void setEmblemSpecification(int emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}

	public boolean isExportDelNoteInfo() {
		return exportDelNoteInfo;
	}

	public void setExportDelNoteInfo(boolean exportDelNoteInfo) {
		this.exportDelNoteInfo = exportDelNoteInfo;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public QualityGrade getFirstDaysGrade() {
		return firstDaysGrade;
	}

	public void setFirstDaysGrade(QualityGrade firstDaysGrade) {
		this.firstDaysGrade = firstDaysGrade;
	}

	public QualityGrade getFirstIssueGrade() {
		return firstIssueGrade;
	}

	public void setFirstIssueGrade(QualityGrade firstIssueGrade) {
		this.firstIssueGrade = firstIssueGrade;
	}

	public boolean isFlatRatedTypeCharge() {
		return flatRatedTypeCharge;
	}

	public void setFlatRatedTypeCharge(boolean flatRatedTypeCharge) {
		this.flatRatedTypeCharge = flatRatedTypeCharge;
	}

	/**
	 * Returns the stored list; isBilledGarmOnDate reads it through this getter, so an override
	 * here would change that check too.
	 */
	public ArrayList<DeliveryDay> getGarmentDeliveryDays() {
		return garmentDeliveryDays;
	}

	public void setGarmentDeliveryDays(ArrayList<DeliveryDay> garmentDeliveryDays) {
		this.garmentDeliveryDays = garmentDeliveryDays;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public void setGarmentInsurance(int garmentInsurance) {
		this.garmentInsurance = garmentInsurance;
	}

	public int getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public void setGarmentRentSpecification(int garmentRentSpecification) {
		this.garmentRentSpecification = garmentRentSpecification;
	}

	public long getIlnNumber() {
		return ilnNumber;
	}

	public void setIlnNumber(long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public boolean isImportOccupancyHHT() {
		return importOccupancyHHT;
	}

	public void setImportOccupancyHHT(boolean importOccupancyHHT) {
		this.importOccupancyHHT = importOccupancyHHT;
	}

	public boolean isInheritMAPriceList() {
		return inheritMAPriceList;
	}

	public void setInheritMAPriceList(boolean inheritMAPriceList) {
		this.inheritMAPriceList = inheritMAPriceList;
	}

	public boolean isInscanBasedForecast() {
		return inscanBasedForecast;
	}

	public void setInscanBasedForecast(boolean inscanBasedForecast) {
		this.inscanBasedForecast = inscanBasedForecast;
	}

	public int getInsurancePriceType() {
		return insurancePriceType;
	}

	public void setInsurancePriceType(int insurancePriceType) {
		this.insurancePriceType = insurancePriceType;
	}

	public BusinessUnit getInternalBU() {
		return internalBU;
	}

	public void setInternalBU(BusinessUnit internalBU) {
		this.internalBU = internalBU;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public String getInvoiceComment() {
		return invoiceComment;
	}

	public void setInvoiceComment(String invoiceComment) {
		this.invoiceComment = invoiceComment;
	}

	public int getInvoiceCopies() {
		return invoiceCopies;
	}

	public void setInvoiceCopies(int invoiceCopies) {
		this.invoiceCopies = invoiceCopies;
	}

	public String getInvoiceCouplingCode() {
		return invoiceCouplingCode;
	}

	public void setInvoiceCouplingCode(String invoiceCouplingCode) {
		this.invoiceCouplingCode = invoiceCouplingCode;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public FormLayout getInvoiceLayout() {
		return invoiceLayout;
	}

	public void setInvoiceLayout(FormLayout invoiceLayout) {
		this.invoiceLayout = invoiceLayout;
	}

	public String getLabelColor() {
		return labelColor;
	}

	public void setLabelColor(String labelColor) {
		this.labelColor = labelColor;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	/** The legal name; the name when none is set (no legal name is stored apart). */
	public String getLegalName() {
		// When legalName and name are both null the result is null; any non-null legalName is
		// returned as is, even if it differs from name.
		return legalName != null ? legalName : getName();
	}

	/**
	 * Passing null restores the fallback to getName() in getLegalName.
	 */
	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	/**
	 * Stored list, read by isBilledLinenOnDate through this getter.
	 */
	public ArrayList<DeliveryDay> getLinenDeliveryDays() {
		return linenDeliveryDays;
	}

	public void setLinenDeliveryDays(ArrayList<DeliveryDay> linenDeliveryDays) {
		this.linenDeliveryDays = linenDeliveryDays;
	}

	public boolean isLockerManagement() {
		return lockerManagement;
	}

	public void setLockerManagement(boolean lockerManagement) {
		this.lockerManagement = lockerManagement;
	}

	public Address getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(Address mailAddress) {
		this.mailAddress = mailAddress;
	}

	public Date getMainOrderCutOffDate() {
		return mainOrderCutOffDate;
	}

	public void setMainOrderCutOffDate(Date mainOrderCutOffDate) {
		this.mainOrderCutOffDate = mainOrderCutOffDate;
	}

	public Date getMainOrderExpectedDeliveryDate() {
		return mainOrderExpectedDeliveryDate;
	}

	public void setMainOrderExpectedDeliveryDate(Date mainOrderExpectedDeliveryDate) {
		this.mainOrderExpectedDeliveryDate = mainOrderExpectedDeliveryDate;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public String getMarkingGarment() {
		return markingGarment;
	}

	public void setMarkingGarment(String markingGarment) {
		this.markingGarment = markingGarment;
	}

	public MasterAccount getMasterAccount() {
		return masterAccount;
	}

	public void setMasterAccount(MasterAccount masterAccount) {
		this.masterAccount = masterAccount;
	}

	public int getMasterAccountRelation() {
		return masterAccountRelation;
	}

	public void setMasterAccountRelation(int masterAccountRelation) {
		this.masterAccountRelation = masterAccountRelation;
	}

	public double getMinInvoiceAmountToBeReached() {
		return minInvoiceAmountToBeReached;
	}

	public void setMinInvoiceAmountToBeReached(double minInvoiceAmountToBeReached) {
		this.minInvoiceAmountToBeReached = minInvoiceAmountToBeReached;
	}

	public double getMinimumInvoiceAmount() {
		return minimumInvoiceAmount;
	}

	public void setMinimumInvoiceAmount(double minimumInvoiceAmount) {
		this.minimumInvoiceAmount = minimumInvoiceAmount;
	}

	/**
	 * Also the value getLegalName returns while legalName is null.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public NationalAccount getNationalAccount() {
		return nationalAccount;
	}

	public void setNationalAccount(NationalAccount nationalAccount) {
		this.nationalAccount = nationalAccount;
	}

	public long getNumber() {
		return number;
	}

	public void setNumber(long number) {
		this.number = number;
	}

	public StockRoom getOrderingStockRoom() {
		return orderingStockRoom;
	}

	public void setOrderingStockRoom(StockRoom orderingStockRoom) {
		this.orderingStockRoom = orderingStockRoom;
	}

	public Customer getOtherCustomer() {
		return otherCustomer;
	}

	public void setOtherCustomer(Customer otherCustomer) {
		this.otherCustomer = otherCustomer;
	}

	public int getOutScanSort() {
		return outScanSort;
	}

	public void setOutScanSort(int outScanSort) {
		this.outScanSort = outScanSort;
	}

	public int getOwnedContainer() {
		return ownedContainer;
	}

	public void setOwnedContainer(int ownedContainer) {
		this.ownedContainer = ownedContainer;
	}

	public boolean isPasserByCustomer() {
		return passerByCustomer;
	}

	public void setPasserByCustomer(boolean passerByCustomer) {
		this.passerByCustomer = passerByCustomer;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	/**
	 * May return null; assign it to an Integer or check for null before using it as an int.
	 */
	public Integer getPnNumber() {
		return pnNumber;
	}

	/**
	 * Accepts null, which clears the number.
	 */
	public void setPnNumber(Integer pnNumber) {
		this.pnNumber = pnNumber;
	}

	public String getPriceConcernCode() {
		return priceConcernCode;
	}

	public void setPriceConcernCode(String priceConcernCode) {
		this.priceConcernCode = priceConcernCode;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getRentPeriod() {
		return rentPeriod;
	}

	public void setRentPeriod(int rentPeriod) {
		this.rentPeriod = rentPeriod;
	}

	public boolean isRestrictOnMAProducts() {
		return restrictOnMAProducts;
	}

	public void setRestrictOnMAProducts(boolean restrictOnMAProducts) {
		this.restrictOnMAProducts = restrictOnMAProducts;
	}

	public int getReturnGarments() {
		return returnGarments;
	}

	public void setReturnGarments(int returnGarments) {
		this.returnGarments = returnGarments;
	}

	public int getReturnLinen() {
		return returnLinen;
	}

	public void setReturnLinen(int returnLinen) {
		this.returnLinen = returnLinen;
	}

	public SalesArea getSalesArea() {
		return salesArea;
	}

	public void setSalesArea(SalesArea salesArea) {
		this.salesArea = salesArea;
	}

	public int getScansOnDeliveryNote() {
		return scansOnDeliveryNote;
	}

	public void setScansOnDeliveryNote(int scansOnDeliveryNote) {
		this.scansOnDeliveryNote = scansOnDeliveryNote;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public boolean isSeasonAutoflagAllowed() {
		return seasonAutoflagAllowed;
	}

	public void setSeasonAutoflagAllowed(boolean seasonAutoflagAllowed) {
		this.seasonAutoflagAllowed = seasonAutoflagAllowed;
	}

	public Language getSecondLanguage() {
		return secondLanguage;
	}

	public void setSecondLanguage(Language secondLanguage) {
		this.secondLanguage = secondLanguage;
	}

	public int getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(int sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public Employee getServiceEmployee() {
		return serviceEmployee;
	}

	public void setServiceEmployee(Employee serviceEmployee) {
		this.serviceEmployee = serviceEmployee;
	}

	public ServiceTeam getServiceTeam() {
		return serviceTeam;
	}

	public void setServiceTeam(ServiceTeam serviceTeam) {
		this.serviceTeam = serviceTeam;
	}

	public String getSicCode() {
		return sicCode;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public int isSoilCount() {
		return soilCount;
	}

	public void setSoilCount(int soilCount) {
		this.soilCount = soilCount;
	}

	public int getSplitInvoices() {
		return splitInvoices;
	}

	public void setSplitInvoices(int splitInvoices) {
		this.splitInvoices = splitInvoices;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public int getStandardQtyDefinition() {
		return standardQtyDefinition;
	}

	public void setStandardQtyDefinition(int standardQtyDefinition) {
		this.standardQtyDefinition = standardQtyDefinition;
	}

	public int getStandardsBasedOn() {
		return standardsBasedOn;
	}

	public void setStandardsBasedOn(int standardsBasedOn) {
		this.standardsBasedOn = standardsBasedOn;
	}

	public States getStates() {
		return states;
	}

	public void setStates(States states) {
		this.states = states;
	}

	public boolean isSuppressPrintDelNote() {
		return suppressPrintDelNote;
	}

	public void setSuppressPrintDelNote(boolean suppressPrintDelNote) {
		this.suppressPrintDelNote = suppressPrintDelNote;
	}

	public boolean isSuppressPrintDelNoteBatch() {
		return suppressPrintDelNoteBatch;
	}

	public void setSuppressPrintDelNoteBatch(boolean suppressPrintDelNoteBatch) {
		this.suppressPrintDelNoteBatch = suppressPrintDelNoteBatch;
	}

	public boolean isSwingSuitDelivery() {
		return swingSuitDelivery;
	}

	public void setSwingSuitDelivery(boolean swingSuitDelivery) {
		this.swingSuitDelivery = swingSuitDelivery;
	}

	public String getTaxExemptCode() {
		return taxExemptCode;
	}

	public void setTaxExemptCode(String taxExemptCode) {
		this.taxExemptCode = taxExemptCode;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public boolean isUseCoverPage() {
		return useCoverPage;
	}

	public void setUseCoverPage(boolean useCoverPage) {
		this.useCoverPage = useCoverPage;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public boolean isUsesBundles() {
		return usesBundles;
	}

	public void setUsesBundles(boolean usesBundles) {
		this.usesBundles = usesBundles;
	}

	public boolean isUsesGarmentDispenser() {
		return usesGarmentDispenser;
	}

	public void setUsesGarmentDispenser(boolean usesGarmentDispenser) {
		this.usesGarmentDispenser = usesGarmentDispenser;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	/**
	 * Returns the stored Address object; editing it edits this customer's visit address, and that
	 * of any other customer holding the same object.
	 */
	public Address getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(Address visitAddress) {
		this.visitAddress = visitAddress;
	}

	public boolean isWearerGarmentsBudget() {
		return wearerGarmentsBudget;
	}

	public void setWearerGarmentsBudget(boolean wearerGarmentsBudget) {
		this.wearerGarmentsBudget = wearerGarmentsBudget;
	}

	public double isWeeklyMinInvAmount() {
		return weeklyMinInvAmount;
	}

	public void setWeeklyMinInvAmount(double weeklyMinInvAmount) {
		this.weeklyMinInvAmount = weeklyMinInvAmount;
	}

	/**
	 * Sets the inherited ID through the superclass constructor and the customer number directly;
	 * every other field keeps its default.
	 */
	public Customer(long id, long number) {
		super(id);
		this.number = number;
	}

	/**
	 * True when the customer has a garment delivery (billing) day on the weekday of the date; a
	 * customer without garment delivery days is billed on any day.
	 */
	public boolean isBilledGarmOnDate(Date date) {
		// Passes the garment list to isDeliveryDayOf, which applies the null, empty and flag
		// rules.
		return isDeliveryDayOf(getGarmentDeliveryDays(), date);
	}

	/**
	 * True when the customer has a linen delivery (billing) day on the weekday of the date; a
	 * customer without linen delivery days is billed on any day.
	 */
	public boolean isBilledLinenOnDate(Date date) {
		// Same as isBilledGarmOnDate, but with the linen list.
		return isDeliveryDayOf(getLinenDeliveryDays(), date);
	}

	/**
	 * Shared by both billing checks; the List<?> parameter accepts either typed list, and only
	 * DeliveryDay elements are considered. The date's weekday is turned into a day number from 1
	 * to 7 and compared with each day's number.
	 */
	private static boolean isDeliveryDayOf(java.util.List<?> days, Date date) {
		// A null or empty list, or a null date, counts as a match, so such a customer is treated
		// as billed on every date.
		if (days == null || days.isEmpty() || date == null) {
			return true;
		}
		// Calendar.getInstance uses the default time zone and locale, so the weekday is taken in
		// the JVM's default zone; a date near midnight can fall on another weekday in another
		// zone.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Day numbers run 1 (Monday) .. 7 (Sunday), like the DAY table.
		int dayNumber = ((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7) + 1;
		// The mapping above shifts Calendar's SUNDAY = 1 .. SATURDAY = 7: MONDAY = 2 gives ((2 +
		// 5) % 7) + 1 = 1, SATURDAY = 7 gives ((7 + 5) % 7) + 1 = 6, and SUNDAY = 1 gives ((1 + 5)
		// % 7) + 1 = 7.
		for (Object o : days) {
			// instanceof is false for null entries and for other types, so both are skipped
			// without error.
			if (o instanceof DeliveryDay) {
				DeliveryDay dd = (DeliveryDay) o;
				// Entries whose dbFlag is 'X' are passed over even while still in the list; the
				// first other entry with the same day number ends the search.
				if (dd.getDbFlag() != 'X' && dd.getDayNumber() == dayNumber) {
					return true;
				}
			}
		}
		// A non-empty list with no matching entry, including one holding only 'X' entries or no
		// DeliveryDay at all, gives false.
		return false;
	}

	/**
	 * A shallow copy of this customer (same field values, its own object identity).
	 */
	public Customer makeCopy() {
		// clone() below defers to the superclass clone; CloneNotSupportedException is rethrown as
		// an unchecked IllegalStateException with the original as cause, so callers need no catch.
		try {
			return (Customer) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Overrides only to call the superclass and keeps protected access; code outside the package
	 * and its subclasses copies through makeCopy.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	/** The employee id of the customer's sales person (CUSTOMER.SALESPERSON_ID); 0 when none. */
	private long salesPersonID;

	public long getSalesPersonID() {
		return salesPersonID;
	}

	public void setSalesPersonID(long salesPersonID) {
		this.salesPersonID = salesPersonID;
	}
	/**
	 * Accessors for the two flags declared at the top of the class; both default to false.
	 */
	public boolean isDepreciationLossCharge() {
		return depreciationLossCharge;
	}

	public void setDepreciationLossCharge(boolean depreciationLossCharge) {
		this.depreciationLossCharge = depreciationLossCharge;
	}

	public boolean isUseProdSizeSurchargePricing() {
		return useProdSizeSurchargePricing;
	}

	public void setUseProdSizeSurchargePricing(boolean useProdSizeSurchargePricing) {
		this.useProdSizeSurchargePricing = useProdSizeSurchargePricing;
	}

}

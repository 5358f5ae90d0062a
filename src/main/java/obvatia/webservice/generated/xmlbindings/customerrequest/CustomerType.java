/*
 * Maps one customer record as a flat JAXB type whose many optional elements follow a few storage
 * patterns. customerNumber, the single primitive, is always written. The Boolean, Float, Long,
 * Integer and Double wrappers come with an isSet method that tests for null, while most BigInteger
 * and String fields are plain nullable values without one. Some numeric wrappers are read through
 * primitive getters that turn null into zero. Four repeated children live in lists created on
 * first access, with the static nested classes as their entry types. JAXB reads and writes the
 * fields directly and skips the accessors.
 */
package obvatia.webservice.generated.xmlbindings.customerrequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element CustomerType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CustomerType")
public class CustomerType implements Serializable {

	/**
	 * Fixed at 1 so that Java serialization does not derive the id from the class layout.
	 * Compatible changes, such as adding a field, then keep previously serialized records
	 * readable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The only primitive field of this class. A missing CustomerNumber unmarshals as 0, and every
	 * marshal writes the element because a long cannot be null.
	 */
	@XmlElement(name = "CustomerNumber")
	protected long customerNumber;
	/**
	 * Like most String fields here, Name has no isSet method. Null omits the element on marshal,
	 * while an empty string writes an empty element.
	 */
	@XmlElement(name = "Name")
	protected String name;
	/**
	 * Held as text rather than a number, so leading zeros or letters in LegacyCustomerNumber come
	 * through unchanged, unlike the long customerNumber.
	 */
	@XmlElement(name = "LegacyCustomerNumber")
	protected String legacyCustomerNumber;
	@XmlElement(name = "LegalName")
	protected String legalName;
	@XmlElement(name = "SearchName")
	protected String searchName;
	/**
	 * A Long wrapper, so an absent DebtorNumber stays null. getDebtorNumber turns that into 0, so
	 * code that must tell 0 from absent calls isSetDebtorNumber instead.
	 */
	@XmlElement(name = "DebtorNumber")
	protected Long debtorNumber;
	/**
	 * Points to a type from the shared generic-types package. JAXB binds that class along with
	 * this one because this field reaches it. A null reference omits DateActive.
	 */
	@XmlElement(name = "DateActive")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp dateActive;
	@XmlElement(name = "DefaultBusinessUnit")
	protected String defaultBusinessUnit;
	/**
	 * A whole-number element kept as BigInteger, so no overflow limit applies. Null omits it, and
	 * there is no isSet method. The element name matches the class's type name, but the field
	 * holds only a number.
	 */
	@XmlElement(name = "CustomerType")
	protected BigInteger customerType;
	/**
	 * MailAddress, VisitAddress and InvoiceAddress all use AddressType but are separate
	 * references, so filling one leaves the others null.
	 */
	@XmlElement(name = "MailAddress")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType mailAddress;
	@XmlElement(name = "EmailAddress")
	protected String emailAddress;
	@XmlElement(name = "CountryCode")
	protected String countryCode;
	@XmlElement(name = "PhoneNumber")
	protected String phoneNumber;
	@XmlElement(name = "FaxNumber")
	protected String faxNumber;
	@XmlElement(name = "LanguageCode")
	protected String languageCode;
	/**
	 * A Long like debtorNumber, but its getter returns the wrapper, so null reaches callers
	 * instead of becoming 0.
	 */
	@XmlElement(name = "ServiceEmployeeNumber")
	protected Long serviceEmployeeNumber;
	@XmlElement(name = "MarketSegmentCode")
	protected String marketSegmentCode;
	/**
	 * The field starts with a lower-case s, while the accessors are named getSICCode and
	 * setSICCode. The XML name comes only from the annotation, so renaming the field leaves the
	 * element name unchanged.
	 */
	@XmlElement(name = "SICCode")
	protected String sICCode;
	@XmlElement(name = "NationalAccountCode")
	protected String nationalAccountCode;
	@XmlElement(name = "SalesAreaCode")
	protected String salesAreaCode;
	@XmlElement(name = "ChainCode")
	protected String chainCode;
	/**
	 * MasterAccount is a plain BigInteger. MasterAccountNumber below is a separate Long whose
	 * getter returns 0 when it is absent, and neither value is derived from the other.
	 */
	@XmlElement(name = "MasterAccount")
	protected BigInteger masterAccount;
	@XmlElement(name = "MasterAccountNumber")
	protected Long masterAccountNumber;
	@XmlElement(name = "AssociationType")
	protected BigInteger associationType;
	/**
	 * Null, TRUE and FALSE are three distinct states: null drops the InheritMAPriceList element,
	 * while the other two write true or false.
	 */
	@XmlElement(name = "InheritMAPriceList")
	protected Boolean inheritMAPriceList;
	@XmlElement(name = "RestrictOnMAProduct")
	protected Boolean restrictOnMAProduct;
	@XmlElement(name = "CurrencyCode")
	protected String currencyCode;
	@XmlElement(name = "Remark")
	protected String remark;
	/**
	 * COCNumber is a String with an isSet method, and PNNumber after it is an Integer read as an
	 * int. Both omit their element when null.
	 */
	@XmlElement(name = "COCNumber")
	protected String cOCNumber;
	/**
	 * An Integer behind int accessors, following the zero-for-null pattern of the Long numbers. A
	 * PNNumber of 0 and a missing one therefore look the same through getPNNumber.
	 */
	@XmlElement(name = "PNNumber")
	protected Integer pNNumber;
	@XmlElement(name = "CustomerRanking")
	protected String customerRanking;
	/**
	 * CommonCustomerNumber is a Long with zero-defaulting accessors, like DebtorNumber and
	 * MasterAccountNumber.
	 */
	@XmlElement(name = "CommonCustomerNumber")
	protected Long commonCustomerNumber;
	@XmlElement(name = "AquisitionCode")
	protected String aquisitionCode;
	/**
	 * An Integer exposed through isSoilCount, which returns the int count rather than a boolean
	 * and gives 0 when the element is absent.
	 */
	@XmlElement(name = "SoilCount")
	protected Integer soilCount;
	/**
	 * ReturnLinen, StandardQuantityDefinition and StandardsBasedOn are BigIntegers with only a
	 * getter and a setter. Their values pass through without any check.
	 */
	@XmlElement(name = "ReturnLinen")
	protected BigInteger returnLinen;
	@XmlElement(name = "StandardQuantityDefinition")
	protected BigInteger standardQuantityDefinition;
	@XmlElement(name = "StandardsBasedOn")
	protected BigInteger standardsBasedOn;
	@XmlElement(name = "CommunicationMethodCode")
	protected String communicationMethodCode;
	/**
	 * The ordering and stock flags that follow are nullable Booleans. Each writes true or false
	 * when set and writes nothing when null.
	 */
	@XmlElement(name = "InternetOrdering")
	protected Boolean internetOrdering;
	@XmlElement(name = "OrderSalesItems")
	protected Boolean orderSalesItems;
	@XmlElement(name = "OrderGarments")
	protected Boolean orderGarments;
	@XmlElement(name = "GarmentsUseFunctions")
	protected Boolean garmentsUseFunctions;
	@XmlElement(name = "OrderLinen")
	protected Boolean orderLinen;
	@XmlElement(name = "MaintainStockLevels")
	protected Boolean maintainStockLevels;
	@XmlElement(name = "MaintainStdDelLevels")
	protected Boolean maintainStdDelLevels;
	@XmlElement(name = "ImportOccupancyHHT")
	protected Boolean importOccupancyHHT;
	@XmlElement(name = "CustomerRelated")
	protected BigInteger customerRelated;
	@XmlElement(name = "InscanBasedForecast")
	protected Boolean inscanBasedForecast;
	@XmlElement(name = "OrderingStockroomCode")
	protected String orderingStockroomCode;
	@XmlElement(name = "VisitAddress")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType visitAddress;
	/**
	 * OwnedContainer is a BigInteger placed apart from the Boolean container and packing flags
	 * after it, and it has no isSet method.
	 */
	@XmlElement(name = "OwnedContainer")
	protected BigInteger ownedContainer;
	@XmlElement(name = "CompletenessCheckContainer")
	protected Boolean completenessCheckContainer;
	@XmlElement(name = "BulkPacking")
	protected Boolean bulkPacking;
	@XmlElement(name = "AllocationMethod")
	protected BigInteger allocationMethod;
	@XmlElement(name = "UseBundles")
	protected Boolean useBundles;
	/**
	 * The XML names here are CorrectionShortages and CorrectOverDeliveries, while
	 * StandardDeliveryType uses CorrectShortages and CorrectOverdeliveries. Values moving between
	 * the two types must be copied explicitly through the accessors.
	 */
	@XmlElement(name = "CorrectionShortages")
	protected Boolean correctionShortages;
	@XmlElement(name = "CorrectOverDeliveries")
	protected Boolean correctOverDeliveries;
	@XmlElement(name = "PasserByCustomer")
	protected Boolean passerByCustomer;
	@XmlElement(name = "SignatureRequired")
	protected Boolean signatureRequired;
	/**
	 * Holds repeated CustomerDelivery entries, typed by the nested class below. The field has no
	 * setter and stays null until getCustomerDelivery creates it.
	 */
	@XmlElement(name = "CustomerDelivery")
	protected List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerDelivery> customerDelivery;
	/**
	 * SuppressPrintDelNote and DeliveryNoteWithPrices are nullable Booleans, while
	 * DelNoteForBulkPutUpItems between them is a BigInteger.
	 */
	@XmlElement(name = "SuppressPrintDelNote")
	protected Boolean suppressPrintDelNote;
	@XmlElement(name = "DeliveryNoteLayoutCode")
	protected String deliveryNoteLayoutCode;
	@XmlElement(name = "DelNoteForBulkPutUpItems")
	protected BigInteger delNoteForBulkPutUpItems;
	@XmlElement(name = "DeliveryNoteWithPrices")
	protected Boolean deliveryNoteWithPrices;
	/**
	 * The only BigInteger field in this class with an isSet method; the other BigIntegers offer
	 * only get and set.
	 */
	@XmlElement(name = "ConsignmentNoteLevel")
	protected BigInteger consignmentNoteLevel;
	@XmlElement(name = "ConsigmentNoteLayoutCode")
	protected String consigmentNoteLayoutCode;
	/**
	 * InvoiceFrequencyNumber and RentPeriod are whole-number BigIntegers, and InvoiceCopies
	 * further down follows the same pattern.
	 */
	@XmlElement(name = "InvoiceFrequencyNumber")
	protected BigInteger invoiceFrequencyNumber;
	@XmlElement(name = "RentPeriod")
	protected BigInteger rentPeriod;
	@XmlElement(name = "ClusterCode")
	protected String clusterCode;
	/**
	 * MinimumInvoiceAmount and MinInvAmountToBeReached are Float wrappers. WeeklyMinInvAmount
	 * between them is a Double read through a primitive method, so the three keep different
	 * precision.
	 */
	@XmlElement(name = "MinimumInvoiceAmount")
	protected Float minimumInvoiceAmount;
	@XmlElement(name = "WeeklyMinInvAmount")
	protected Double weeklyMinInvAmount;
	@XmlElement(name = "InvoiceCopies")
	protected BigInteger invoiceCopies;
	@XmlElement(name = "MinInvAmountToBeReached")
	protected Float minInvAmountToBeReached;
	@XmlElement(name = "SplitInvoicesPerActivity")
	protected Boolean splitInvoicesPerActivity;
	@XmlElement(name = "SplitInvoices")
	protected BigInteger splitInvoices;
	@XmlElement(name = "InvoiceLayoutCode")
	protected String invoiceLayoutCode;
	/**
	 * The four DirectInv flags are nullable Booleans, followed by DirectInvMinimumAmount as a
	 * Float wrapper with an isSet method.
	 */
	@XmlElement(name = "DirectInvDeliveries")
	protected Boolean directInvDeliveries;
	@XmlElement(name = "DirectInvCleanWeights")
	protected Boolean directInvCleanWeights;
	@XmlElement(name = "DirectInvSoilWeights")
	protected Boolean directInvSoilWeights;
	@XmlElement(name = "DirectInvSalesNotes")
	protected Boolean directInvSalesNotes;
	@XmlElement(name = "DirectInvMinimumAmount")
	protected Float directInvMinimumAmount;
	@XmlElement(name = "Taxable")
	protected Boolean taxable;
	@XmlElement(name = "VATNumber")
	protected String vATNumber;
	@XmlElement(name = "SendInvoiceTo")
	protected BigInteger sendInvoiceTo;
	@XmlElement(name = "ExtraName1")
	protected String extraName1;
	@XmlElement(name = "ExtraName2")
	protected String extraName2;
	@XmlElement(name = "InvoiceAddress")
	protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType invoiceAddress;
	/**
	 * ConsolidatedInvoice is a nullable Boolean. The layout code after it is a plain String, and
	 * nothing in this class links the two.
	 */
	@XmlElement(name = "ConsolidatedInvoice")
	protected Boolean consolidatedInvoice;
	@XmlElement(name = "ConsolidatedInvoiceLayoutCode")
	protected String consolidatedInvoiceLayoutCode;
	@XmlElement(name = "PrintInvoice")
	protected BigInteger printInvoice;
	@XmlElement(name = "SendInvoiceBy")
	protected BigInteger sendInvoiceBy;
	@XmlElement(name = "UseCoverPage")
	protected Boolean useCoverPage;
	@XmlElement(name = "ILNNumber")
	protected String iLNNumber;
	/**
	 * EDIMethod is a BigInteger, EDIContactPersonNumber is a Long with a wrapper getter, and
	 * EDIContactPersonName is a String. Each is stored separately.
	 */
	@XmlElement(name = "EDIMethod")
	protected BigInteger eDIMethod;
	@XmlElement(name = "EDIContactPersonNumber")
	protected Long eDIContactPersonNumber;
	@XmlElement(name = "EDIContactPersonName")
	protected String eDIContactPersonName;
	@XmlElement(name = "RequisitionNumber")
	protected String requisitionNumber;
	@XmlElement(name = "AccountingString")
	protected String accountingString;
	@XmlElement(name = "PaymentTermsCode")
	protected String paymentTermsCode;
	@XmlElement(name = "PaymentType")
	protected BigInteger paymentType;
	@XmlElement(name = "PayByCustomerNumber")
	protected Long payByCustomerNumber;
	/**
	 * CreditSqueeze is a Float wrapper, unlike CreditLimit further down, which is a BigInteger.
	 */
	@XmlElement(name = "CreditSqueeze")
	protected Float creditSqueeze;
	@XmlElement(name = "PayByCustomer")
	protected BigInteger payByCustomer;
	@XmlElement(name = "BankInstitutionIDCode")
	protected String bankInstitutionIDCode;
	@XmlElement(name = "BankAccount")
	protected String bankAccount;
	@XmlElement(name = "IBANNr")
	protected String iBANNr;
	@XmlElement(name = "LaundryBankIDCode")
	protected String laundryBankIDCode;
	/**
	 * Being a BigInteger, CreditLimit holds whole numbers only. It has no isSet method, and null
	 * omits it.
	 */
	@XmlElement(name = "CreditLimit")
	protected BigInteger creditLimit;
	/**
	 * DelinquentMarkAfter, FinanceChargePutOn, FinanceChargeDays and StatementCopies are
	 * BigIntegers with no isSet method and no range check.
	 */
	@XmlElement(name = "DelinquentMarkAfter")
	protected BigInteger delinquentMarkAfter;
	/**
	 * CollectionResponsibleEmployeeNumber is a Long read through a getter that returns 0 when it
	 * is absent.
	 */
	@XmlElement(name = "CollectionResponsibleEmployeeNumber")
	protected Long collectionResponsibleEmployeeNumber;
	@XmlElement(name = "FinanceChargePutOn")
	protected BigInteger financeChargePutOn;
	@XmlElement(name = "FinanceChargeDays")
	protected BigInteger financeChargeDays;
	@XmlElement(name = "StatementCopies")
	protected BigInteger statementCopies;
	@XmlElement(name = "AttachInvoiceCopies")
	protected Boolean attachInvoiceCopies;
	@XmlElement(name = "SendStatement")
	protected BigInteger sendStatement;
	@XmlElement(name = "StatementLayoutCode")
	protected String statementLayoutCode;
	@XmlElement(name = "StatementFrequencyNumber")
	protected BigInteger statementFrequencyNumber;
	/**
	 * StateCode and the two tax authority names are plain Strings; no lookup or validation happens
	 * in this class.
	 */
	@XmlElement(name = "StateCode")
	protected String stateCode;
	@XmlElement(name = "CountyTaxAuthorityName")
	protected String countyTaxAuthorityName;
	@XmlElement(name = "CityTaxAuthorityName")
	protected String cityTaxAuthorityName;
	@XmlElement(name = "TaxExemptCode")
	protected String taxExemptCode;
	@XmlElement(name = "ConsolidatedReportInv")
	protected Boolean consolidatedReportInv;
	@XmlElement(name = "StatementPerCustomer")
	protected Boolean statementPerCustomer;
	/**
	 * One Boolean per weekday, each independently null, true or false. A day left null writes no
	 * element, which is not the same XML as an explicit false.
	 */
	@XmlElement(name = "GarmentsDeliveryMonday")
	protected Boolean garmentsDeliveryMonday;
	@XmlElement(name = "GarmentsDeliveryTuesday")
	protected Boolean garmentsDeliveryTuesday;
	@XmlElement(name = "GarmentsDeliveryWedneday")
	protected Boolean garmentsDeliveryWedneday;
	@XmlElement(name = "GarmentsDeliveryThursday")
	protected Boolean garmentsDeliveryThursday;
	@XmlElement(name = "GarmentsDeliveryFriday")
	protected Boolean garmentsDeliveryFriday;
	@XmlElement(name = "GarmentsDeliverySaturday")
	protected Boolean garmentsDeliverySaturday;
	@XmlElement(name = "GarmentsDeliverySunday")
	protected Boolean garmentsDeliverySunday;
	@XmlElement(name = "ServiceTeamCode")
	protected String serviceTeamCode;
	/**
	 * ReturnGarmentsOn, OutscanSort and ScansOnDeliveryNote are BigIntegers with only get and set.
	 */
	@XmlElement(name = "ReturnGarmentsOn")
	protected BigInteger returnGarmentsOn;
	@XmlElement(name = "OutscanSort")
	protected BigInteger outscanSort;
	@XmlElement(name = "ScansOnDeliveryNote")
	protected BigInteger scansOnDeliveryNote;
	@XmlElement(name = "SuppressPrintDelNoteBatch")
	protected Boolean suppressPrintDelNoteBatch;
	/**
	 * The locker, dispenser and garment coding flags are separate nullable Booleans, and none is
	 * derived from another.
	 */
	@XmlElement(name = "LockerManagement")
	protected Boolean lockerManagement;
	@XmlElement(name = "UseLockerObligated")
	protected Boolean useLockerObligated;
	@XmlElement(name = "UsesGarmentDispenser")
	protected Boolean usesGarmentDispenser;
	@XmlElement(name = "CodeGarmentsUniquely")
	protected Boolean codeGarmentsUniquely;
	@XmlElement(name = "COGAllowedOnlyPLPC")
	protected Boolean cOGAllowedOnlyPLPC;
	@XmlElement(name = "SwingSuitDelivery")
	protected Boolean swingSuitDelivery;
	@XmlElement(name = "AllowAutomaticSales")
	protected Boolean allowAutomaticSales;
	@XmlElement(name = "SeasonAutoFlagAllowed")
	protected Boolean seasonAutoFlagAllowed;
	@XmlElement(name = "DepositStockAllowed")
	protected Boolean depositStockAllowed;
	/**
	 * The marking, label layout and grade codes are plain Strings without isSet methods.
	 */
	@XmlElement(name = "CustomerMarkingGarment")
	protected String customerMarkingGarment;
	@XmlElement(name = "CodeLabelLayoutCode")
	protected String codeLabelLayoutCode;
	@XmlElement(name = "NameLabelLayoutCode")
	protected String nameLabelLayoutCode;
	@XmlElement(name = "DaysSpecialGrade")
	protected BigInteger daysSpecialGrade;
	@XmlElement(name = "FirstDayGradeCode")
	protected String firstDayGradeCode;
	@XmlElement(name = "FirstIssueGradeCode")
	protected String firstIssueGradeCode;
	@XmlElement(name = "QualityGradeCode")
	protected String qualityGradeCode;
	@XmlElement(name = "GarmentRentSpecification")
	protected BigInteger garmentRentSpecification;
	/**
	 * Insurance and InsurancePriceType are BigIntegers without an isSet method, while
	 * InsurancePrice below is a Float that has one.
	 */
	@XmlElement(name = "Insurance")
	protected BigInteger insurance;
	@XmlElement(name = "InsurancePriceType")
	protected BigInteger insurancePriceType;
	@XmlElement(name = "InsurancePrice")
	protected Float insurancePrice;
	@XmlElement(name = "ChargeRestockingFee")
	protected Boolean chargeRestockingFee;
	@XmlElement(name = "RestockingFeePrice")
	protected Float restockingFeePrice;
	/**
	 * ChargeStockCharge is a Double read through a primitive method, while the neighbouring price
	 * fields are Float wrappers read as Float.
	 */
	@XmlElement(name = "ChargeStockCharge")
	protected Double chargeStockCharge;
	@XmlElement(name = "StockChargePrice")
	protected Float stockChargePrice;
	/**
	 * ChargeRepairs and ChargeRepairsCOG are BigIntegers, while ChargeResidualValue after them is
	 * a Double read as a primitive.
	 */
	@XmlElement(name = "ChargeRepairs")
	protected BigInteger chargeRepairs;
	@XmlElement(name = "ChargeRepairsCOG")
	protected BigInteger chargeRepairsCOG;
	@XmlElement(name = "ChargeResidualValue")
	protected Double chargeResidualValue;
	/**
	 * ChargeLossCharge and ChargeWashFirstIssue are nullable Booleans, and ChargePrepCharge after
	 * them is a Double read as a primitive.
	 */
	@XmlElement(name = "ChargeLossCharge")
	protected Boolean chargeLossCharge;
	@XmlElement(name = "ChargeWashFirstIssue")
	protected Boolean chargeWashFirstIssue;
	@XmlElement(name = "ChargePrepCharge")
	protected Double chargePrepCharge;
	/**
	 * PrepChargePriceType, CustomerLabelPriceType and CustomerLockerPriceType are repeated entries
	 * held in lists typed by the nested classes. None of the lists has a setter, and each is
	 * created by its getter on first use.
	 */
	@XmlElement(name = "PrepChargePriceType")
	protected List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.PrepChargePriceType> prepChargePriceType;
	@XmlElement(name = "FlatRatedTypeCharge")
	protected Boolean flatRatedTypeCharge;
	/**
	 * DaysNoPrepCharge and EmblemSpecification are BigIntegers with no isSet method.
	 */
	@XmlElement(name = "DaysNoPrepCharge")
	protected BigInteger daysNoPrepCharge;
	@XmlElement(name = "EmblemSpecification")
	protected BigInteger emblemSpecification;
	@XmlElement(name = "CustomerLabelPriceType")
	protected List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLabelPriceType> customerLabelPriceType;
	/**
	 * LockerChargeRent, LockerFixedNumberBank and LockerChargeService are BigIntegers placed
	 * around the locker price list.
	 */
	@XmlElement(name = "LockerChargeRent")
	protected BigInteger lockerChargeRent;
	@XmlElement(name = "CustomerLockerPriceType")
	protected List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLockerPriceType> customerLockerPriceType;
	@XmlElement(name = "LockerFixedNumberBank")
	protected BigInteger lockerFixedNumberBank;
	@XmlElement(name = "LockerChargeService")
	protected BigInteger lockerChargeService;
	/**
	 * PriceConcernCode and InvoiceCouplingCode are plain Strings; null omits each of them.
	 */
	@XmlElement(name = "PriceConcernCode")
	protected String priceConcernCode;
	@XmlElement(name = "InvoiceCouplingCode")
	protected String invoiceCouplingCode;
	/**
	 * These two Booleans are separate elements from the charge fields above. ChargeLossCharge is
	 * also a Boolean, but ChargeResidualValue is a Double. Each NonGarment flag is set
	 * independently.
	 */
	@XmlElement(name = "NonGarmentChargeLossCharge")
	protected Boolean nonGarmentChargeLossCharge;
	@XmlElement(name = "NonGarmentChargeResidualValue")
	protected Boolean nonGarmentChargeResidualValue;

	/**
	 * Returns the stored long. Since the field is primitive there is no unset state, so 0 cannot
	 * be told apart from a missing element.
	 */
	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long value) {
		this.customerNumber = value;
	}

	/**
	 * Returns the String as stored, or null when Name was neither received nor set.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Stores the reference without trimming or checking. Passing null removes Name from the next
	 * marshal.
	 */
	public void setName(String value) {
		this.name = value;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String value) {
		this.legacyCustomerNumber = value;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String value) {
		this.legalName = value;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String value) {
		this.searchName = value;
	}

	/**
	 * Unboxes the Long, substituting 0 when it is null, so this getter never throws. For example,
	 * a record unmarshalled without DebtorNumber returns 0 here while isSetDebtorNumber returns
	 * false.
	 */
	public long getDebtorNumber() {
		return debtorNumber == null ? 0L : debtorNumber;
	}

	/**
	 * Autoboxes the long into the field. Since null cannot be passed, any call leaves
	 * isSetDebtorNumber true, including a call with 0.
	 */
	public void setDebtorNumber(long value) {
		this.debtorNumber = value;
	}

	/**
	 * Tests only for null, so a stored 0 still counts as set.
	 */
	public boolean isSetDebtorNumber() {
		return debtorNumber != null;
	}

	/**
	 * Returns the held DateTimeStamp reference itself, so changes made through the result alter
	 * this record.
	 */
	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getDateActive() {
		return dateActive;
	}

	/**
	 * Stores the reference as given; null removes DateActive from marshalled output.
	 */
	public void setDateActive(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
		this.dateActive = value;
	}

	public String getDefaultBusinessUnit() {
		return defaultBusinessUnit;
	}

	public void setDefaultBusinessUnit(String value) {
		this.defaultBusinessUnit = value;
	}

	/**
	 * Returns the BigInteger or null. Calling intValue on it needs a null check first, and values
	 * beyond the int range wrap.
	 */
	public BigInteger getCustomerType() {
		return customerType;
	}

	public void setCustomerType(BigInteger value) {
		this.customerType = value;
	}

	/**
	 * Returns the stored AddressType, or null when no MailAddress was received or set. The object
	 * is shared, not copied.
	 */
	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType value) {
		this.mailAddress = value;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String value) {
		this.emailAddress = value;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String value) {
		this.countryCode = value;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String value) {
		this.phoneNumber = value;
	}

	public String getFaxNumber() {
		return faxNumber;
	}

	public void setFaxNumber(String value) {
		this.faxNumber = value;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String value) {
		this.languageCode = value;
	}

	/**
	 * Returns the Long wrapper, so a null result must be checked before unboxing it into a long.
	 */
	public Long getServiceEmployeeNumber() {
		return serviceEmployeeNumber;
	}

	public void setServiceEmployeeNumber(Long value) {
		this.serviceEmployeeNumber = value;
	}

	/**
	 * True for any non-null value, including 0.
	 */
	public boolean isSetServiceEmployeeNumber() {
		return serviceEmployeeNumber != null;
	}

	public String getMarketSegmentCode() {
		return marketSegmentCode;
	}

	public void setMarketSegmentCode(String value) {
		this.marketSegmentCode = value;
	}

	public String getSICCode() {
		return sICCode;
	}

	public void setSICCode(String value) {
		this.sICCode = value;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String value) {
		this.nationalAccountCode = value;
	}

	public String getSalesAreaCode() {
		return salesAreaCode;
	}

	public void setSalesAreaCode(String value) {
		this.salesAreaCode = value;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String value) {
		this.chainCode = value;
	}

	public BigInteger getMasterAccount() {
		return masterAccount;
	}

	public void setMasterAccount(BigInteger value) {
		this.masterAccount = value;
	}

	/**
	 * Follows the same zero-for-null rule as getDebtorNumber: with no MasterAccountNumber this
	 * returns 0, and isSetMasterAccountNumber tells whether that 0 was stored.
	 */
	public long getMasterAccountNumber() {
		return masterAccountNumber == null ? 0L : masterAccountNumber;
	}

	/**
	 * Boxes the value; from then on the element is written on marshal, even when the value is 0.
	 */
	public void setMasterAccountNumber(long value) {
		this.masterAccountNumber = value;
	}

	/**
	 * Reports whether MasterAccountNumber holds a value, which is the only way to tell a stored 0
	 * from an absent one.
	 */
	public boolean isSetMasterAccountNumber() {
		return masterAccountNumber != null;
	}

	public BigInteger getAssociationType() {
		return associationType;
	}

	public void setAssociationType(BigInteger value) {
		this.associationType = value;
	}

	/**
	 * Returns the Boolean wrapper. A condition written as if (isInheritMAPriceList()) unboxes it
	 * and throws NullPointerException when the value is null.
	 */
	public Boolean isInheritMAPriceList() {
		return inheritMAPriceList;
	}

	public void setInheritMAPriceList(Boolean value) {
		this.inheritMAPriceList = value;
	}

	/**
	 * Tests only for null, so an explicit FALSE counts as set.
	 */
	public boolean isSetInheritMAPriceList() {
		return inheritMAPriceList != null;
	}

	public Boolean isRestrictOnMAProduct() {
		return restrictOnMAProduct;
	}

	public void setRestrictOnMAProduct(Boolean value) {
		this.restrictOnMAProduct = value;
	}

	public boolean isSetRestrictOnMAProduct() {
		return restrictOnMAProduct != null;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String value) {
		this.currencyCode = value;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String value) {
		this.remark = value;
	}

	public String getCOCNumber() {
		return cOCNumber;
	}

	public void setCOCNumber(String value) {
		this.cOCNumber = value;
	}

	/**
	 * The only String field of this class with an isSet method. It counts any non-null value as
	 * set, including an empty string.
	 */
	public boolean isSetCOCNumber() {
		return cOCNumber != null;
	}

	/**
	 * Returns 0 when pNNumber is null. For example, a record without PNNumber gives 0 here and
	 * false from isSetPNNumber, while one holding 0 gives 0 and true.
	 */
	public int getPNNumber() {
		return pNNumber == null ? 0 : pNNumber;
	}

	public void setPNNumber(int value) {
		this.pNNumber = value;
	}

	/**
	 * True once setPNNumber has been called or PNNumber was present on unmarshal, even when the
	 * value is 0.
	 */
	public boolean isSetPNNumber() {
		return pNNumber != null;
	}

	public String getCustomerRanking() {
		return customerRanking;
	}

	public void setCustomerRanking(String value) {
		this.customerRanking = value;
	}

	/**
	 * Returns 0 for null, like the other Long numbers. Use isSetCommonCustomerNumber to tell a
	 * stored 0 from an absent CommonCustomerNumber.
	 */
	public long getCommonCustomerNumber() {
		return commonCustomerNumber == null ? 0L : commonCustomerNumber;
	}

	public void setCommonCustomerNumber(long value) {
		this.commonCustomerNumber = value;
	}

	public boolean isSetCommonCustomerNumber() {
		return commonCustomerNumber != null;
	}

	public String getAquisitionCode() {
		return aquisitionCode;
	}

	public void setAquisitionCode(String value) {
		this.aquisitionCode = value;
	}

	/**
	 * Returns an int, not a boolean: the stored count, or 0 when soilCount is null.
	 */
	public int isSoilCount() {
		return soilCount == null ? 0 : soilCount;
	}

	/**
	 * Boxes the int into the Integer field, after which isSetSoilCount is true even for 0.
	 */
	public void setSoilCount(int value) {
		this.soilCount = value;
	}

	public boolean isSetSoilCount() {
		return soilCount != null;
	}

	/**
	 * The BigInteger accessors here and below return or store the reference unchanged and have no
	 * isSet counterpart.
	 */
	public BigInteger getReturnLinen() {
		return returnLinen;
	}

	public void setReturnLinen(BigInteger value) {
		this.returnLinen = value;
	}

	public BigInteger getStandardQuantityDefinition() {
		return standardQuantityDefinition;
	}

	public void setStandardQuantityDefinition(BigInteger value) {
		this.standardQuantityDefinition = value;
	}

	public BigInteger getStandardsBasedOn() {
		return standardsBasedOn;
	}

	public void setStandardsBasedOn(BigInteger value) {
		this.standardsBasedOn = value;
	}

	public String getCommunicationMethodCode() {
		return communicationMethodCode;
	}

	public void setCommunicationMethodCode(String value) {
		this.communicationMethodCode = value;
	}

	/**
	 * Boolean getters of this kind return the wrapper, so callers must handle null before using
	 * the result in a condition.
	 */
	public Boolean isInternetOrdering() {
		return internetOrdering;
	}

	public void setInternetOrdering(Boolean value) {
		this.internetOrdering = value;
	}

	public boolean isSetInternetOrdering() {
		return internetOrdering != null;
	}

	public Boolean isOrderSalesItems() {
		return orderSalesItems;
	}

	public void setOrderSalesItems(Boolean value) {
		this.orderSalesItems = value;
	}

	/**
	 * Returns true only when orderSalesItems is non-null, whatever its value.
	 */
	public boolean isSetOrderSalesItems() {
		return orderSalesItems != null;
	}

	public Boolean isOrderGarments() {
		return orderGarments;
	}

	public void setOrderGarments(Boolean value) {
		this.orderGarments = value;
	}

	public boolean isSetOrderGarments() {
		return orderGarments != null;
	}

	public Boolean isGarmentsUseFunctions() {
		return garmentsUseFunctions;
	}

	public void setGarmentsUseFunctions(Boolean value) {
		this.garmentsUseFunctions = value;
	}

	public boolean isSetGarmentsUseFunctions() {
		return garmentsUseFunctions != null;
	}

	public Boolean isOrderLinen() {
		return orderLinen;
	}

	public void setOrderLinen(Boolean value) {
		this.orderLinen = value;
	}

	public boolean isSetOrderLinen() {
		return orderLinen != null;
	}

	public Boolean isMaintainStockLevels() {
		return maintainStockLevels;
	}

	public void setMaintainStockLevels(Boolean value) {
		this.maintainStockLevels = value;
	}

	public boolean isSetMaintainStockLevels() {
		return maintainStockLevels != null;
	}

	public Boolean isMaintainStdDelLevels() {
		return maintainStdDelLevels;
	}

	public void setMaintainStdDelLevels(Boolean value) {
		this.maintainStdDelLevels = value;
	}

	public boolean isSetMaintainStdDelLevels() {
		return maintainStdDelLevels != null;
	}

	public Boolean isImportOccupancyHHT() {
		return importOccupancyHHT;
	}

	public void setImportOccupancyHHT(Boolean value) {
		this.importOccupancyHHT = value;
	}

	public boolean isSetImportOccupancyHHT() {
		return importOccupancyHHT != null;
	}

	/**
	 * customerRelated is a BigInteger among Boolean neighbours and has no isSet method; null means
	 * the element is not present.
	 */
	public BigInteger getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(BigInteger value) {
		this.customerRelated = value;
	}

	public Boolean isInscanBasedForecast() {
		return inscanBasedForecast;
	}

	public void setInscanBasedForecast(Boolean value) {
		this.inscanBasedForecast = value;
	}

	public boolean isSetInscanBasedForecast() {
		return inscanBasedForecast != null;
	}

	public String getOrderingStockroomCode() {
		return orderingStockroomCode;
	}

	public void setOrderingStockroomCode(String value) {
		this.orderingStockroomCode = value;
	}

	/**
	 * Returns the VisitAddress reference, which is independent of mailAddress; setting one never
	 * fills the other.
	 */
	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType value) {
		this.visitAddress = value;
	}

	public BigInteger getOwnedContainer() {
		return ownedContainer;
	}

	public void setOwnedContainer(BigInteger value) {
		this.ownedContainer = value;
	}

	/**
	 * Returns the Boolean wrapper, or null when CompletenessCheckContainer is absent.
	 */
	public Boolean isCompletenessCheckContainer() {
		return completenessCheckContainer;
	}

	public void setCompletenessCheckContainer(Boolean value) {
		this.completenessCheckContainer = value;
	}

	public boolean isSetCompletenessCheckContainer() {
		return completenessCheckContainer != null;
	}

	public Boolean isBulkPacking() {
		return bulkPacking;
	}

	public void setBulkPacking(Boolean value) {
		this.bulkPacking = value;
	}

	public boolean isSetBulkPacking() {
		return bulkPacking != null;
	}

	public BigInteger getAllocationMethod() {
		return allocationMethod;
	}

	public void setAllocationMethod(BigInteger value) {
		this.allocationMethod = value;
	}

	public Boolean isUseBundles() {
		return useBundles;
	}

	public void setUseBundles(Boolean value) {
		this.useBundles = value;
	}

	public boolean isSetUseBundles() {
		return useBundles != null;
	}

	/**
	 * Getter for the CorrectionShortages element. Its name differs from the CorrectShortages
	 * accessor of the delivery request type, so a search for one name misses the other.
	 */
	public Boolean isCorrectionShortages() {
		return correctionShortages;
	}

	public void setCorrectionShortages(Boolean value) {
		this.correctionShortages = value;
	}

	public boolean isSetCorrectionShortages() {
		return correctionShortages != null;
	}

	public Boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(Boolean value) {
		this.correctOverDeliveries = value;
	}

	public boolean isSetCorrectOverDeliveries() {
		return correctOverDeliveries != null;
	}

	public Boolean isPasserByCustomer() {
		return passerByCustomer;
	}

	public void setPasserByCustomer(Boolean value) {
		this.passerByCustomer = value;
	}

	public boolean isSetPasserByCustomer() {
		return passerByCustomer != null;
	}

	public Boolean isSignatureRequired() {
		return signatureRequired;
	}

	public void setSignatureRequired(Boolean value) {
		this.signatureRequired = value;
	}

	public boolean isSetSignatureRequired() {
		return signatureRequired != null;
	}

	/**
	 * Creates the list on first call and returns it live. Entries added to it are marshalled as
	 * repeated CustomerDelivery elements, in list order.
	 */
	public List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerDelivery> getCustomerDelivery() {
		if (customerDelivery == null) {
			customerDelivery = new ArrayList<>();
		}
		return customerDelivery;
	}

	/**
	 * False both when the list was never created and when it is empty; either way no
	 * CustomerDelivery element is written.
	 */
	public boolean isSetCustomerDelivery() {
		return customerDelivery != null && !customerDelivery.isEmpty();
	}

	public Boolean isSuppressPrintDelNote() {
		return suppressPrintDelNote;
	}

	public void setSuppressPrintDelNote(Boolean value) {
		this.suppressPrintDelNote = value;
	}

	public boolean isSetSuppressPrintDelNote() {
		return suppressPrintDelNote != null;
	}

	/**
	 * Returns the delivery note layout code String, or null when it is absent; there is no isSet
	 * test for it.
	 */
	public String getDeliveryNoteLayoutCode() {
		return deliveryNoteLayoutCode;
	}

	public void setDeliveryNoteLayoutCode(String value) {
		this.deliveryNoteLayoutCode = value;
	}

	public BigInteger getDelNoteForBulkPutUpItems() {
		return delNoteForBulkPutUpItems;
	}

	public void setDelNoteForBulkPutUpItems(BigInteger value) {
		this.delNoteForBulkPutUpItems = value;
	}

	public Boolean isDeliveryNoteWithPrices() {
		return deliveryNoteWithPrices;
	}

	public void setDeliveryNoteWithPrices(Boolean value) {
		this.deliveryNoteWithPrices = value;
	}

	public boolean isSetDeliveryNoteWithPrices() {
		return deliveryNoteWithPrices != null;
	}

	public BigInteger getConsignmentNoteLevel() {
		return consignmentNoteLevel;
	}

	public void setConsignmentNoteLevel(BigInteger value) {
		this.consignmentNoteLevel = value;
	}

	/**
	 * Unlike the other BigInteger fields, ConsignmentNoteLevel can be tested for presence without
	 * reading it.
	 */
	public boolean isSetConsignmentNoteLevel() {
		return consignmentNoteLevel != null;
	}

	/**
	 * Returns the ConsigmentNoteLayoutCode String as stored; it is independent of
	 * consignmentNoteLevel above.
	 */
	public String getConsigmentNoteLayoutCode() {
		return consigmentNoteLayoutCode;
	}

	public void setConsigmentNoteLayoutCode(String value) {
		this.consigmentNoteLayoutCode = value;
	}

	public BigInteger getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(BigInteger value) {
		this.invoiceFrequencyNumber = value;
	}

	public BigInteger getRentPeriod() {
		return rentPeriod;
	}

	public void setRentPeriod(BigInteger value) {
		this.rentPeriod = value;
	}

	public String getClusterCode() {
		return clusterCode;
	}

	public void setClusterCode(String value) {
		this.clusterCode = value;
	}

	/**
	 * Returns the Float wrapper, or null when MinimumInvoiceAmount is absent.
	 * isSetMinimumInvoiceAmount gives the same null test as a boolean.
	 */
	public Float getMinimumInvoiceAmount() {
		return minimumInvoiceAmount;
	}

	public void setMinimumInvoiceAmount(Float value) {
		this.minimumInvoiceAmount = value;
	}

	public boolean isSetMinimumInvoiceAmount() {
		return minimumInvoiceAmount != null;
	}

	/**
	 * Returns a double despite the is prefix: the stored value, or 0.0 when weeklyMinInvAmount is
	 * null.
	 */
	public double isWeeklyMinInvAmount() {
		return weeklyMinInvAmount == null ? 0.0 : weeklyMinInvAmount;
	}

	/**
	 * Autoboxes into the Double field, so any call, including one with 0.0, makes the value count
	 * as set.
	 */
	public void setWeeklyMinInvAmount(double value) {
		this.weeklyMinInvAmount = value;
	}

	public boolean isSetWeeklyMinInvAmount() {
		return weeklyMinInvAmount != null;
	}

	/**
	 * Returns the BigInteger copy count or null; no default is applied.
	 */
	public BigInteger getInvoiceCopies() {
		return invoiceCopies;
	}

	public void setInvoiceCopies(BigInteger value) {
		this.invoiceCopies = value;
	}

	public Float getMinInvAmountToBeReached() {
		return minInvAmountToBeReached;
	}

	public void setMinInvAmountToBeReached(Float value) {
		this.minInvAmountToBeReached = value;
	}

	public boolean isSetMinInvAmountToBeReached() {
		return minInvAmountToBeReached != null;
	}

	/**
	 * A Boolean with an isSet method, while SplitInvoices below is a separate BigInteger that has
	 * no isSet method and no link to this flag.
	 */
	public Boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setSplitInvoicesPerActivity(Boolean value) {
		this.splitInvoicesPerActivity = value;
	}

	public boolean isSetSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity != null;
	}

	public BigInteger getSplitInvoices() {
		return splitInvoices;
	}

	public void setSplitInvoices(BigInteger value) {
		this.splitInvoices = value;
	}

	public String getInvoiceLayoutCode() {
		return invoiceLayoutCode;
	}

	public void setInvoiceLayoutCode(String value) {
		this.invoiceLayoutCode = value;
	}

	/**
	 * Returns the DirectInvDeliveries wrapper, or null when absent. The three other DirectInv
	 * flags are read through their own getters.
	 */
	public Boolean isDirectInvDeliveries() {
		return directInvDeliveries;
	}

	public void setDirectInvDeliveries(Boolean value) {
		this.directInvDeliveries = value;
	}

	public boolean isSetDirectInvDeliveries() {
		return directInvDeliveries != null;
	}

	public Boolean isDirectInvCleanWeights() {
		return directInvCleanWeights;
	}

	public void setDirectInvCleanWeights(Boolean value) {
		this.directInvCleanWeights = value;
	}

	public boolean isSetDirectInvCleanWeights() {
		return directInvCleanWeights != null;
	}

	public Boolean isDirectInvSoilWeights() {
		return directInvSoilWeights;
	}

	public void setDirectInvSoilWeights(Boolean value) {
		this.directInvSoilWeights = value;
	}

	public boolean isSetDirectInvSoilWeights() {
		return directInvSoilWeights != null;
	}

	public Boolean isDirectInvSalesNotes() {
		return directInvSalesNotes;
	}

	public void setDirectInvSalesNotes(Boolean value) {
		this.directInvSalesNotes = value;
	}

	public boolean isSetDirectInvSalesNotes() {
		return directInvSalesNotes != null;
	}

	/**
	 * Float wrapper, null when DirectInvMinimumAmount is absent.
	 */
	public Float getDirectInvMinimumAmount() {
		return directInvMinimumAmount;
	}

	public void setDirectInvMinimumAmount(Float value) {
		this.directInvMinimumAmount = value;
	}

	public boolean isSetDirectInvMinimumAmount() {
		return directInvMinimumAmount != null;
	}

	/**
	 * Returns the Taxable wrapper. Nothing in this class ties it to VATNumber or TaxExemptCode,
	 * which are plain Strings.
	 */
	public Boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(Boolean value) {
		this.taxable = value;
	}

	public boolean isSetTaxable() {
		return taxable != null;
	}

	public String getVATNumber() {
		return vATNumber;
	}

	public void setVATNumber(String value) {
		this.vATNumber = value;
	}

	public BigInteger getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	public void setSendInvoiceTo(BigInteger value) {
		this.sendInvoiceTo = value;
	}

	/**
	 * ExtraName1 and ExtraName2 are separate Strings with no link to name or legalName.
	 */
	public String getExtraName1() {
		return extraName1;
	}

	public void setExtraName1(String value) {
		this.extraName1 = value;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName2(String value) {
		this.extraName2 = value;
	}

	/**
	 * The third AddressType reference, returned directly, so edits made through the result change
	 * this record's invoice address.
	 */
	public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.AddressType value) {
		this.invoiceAddress = value;
	}

	public Boolean isConsolidatedInvoice() {
		return consolidatedInvoice;
	}

	public void setConsolidatedInvoice(Boolean value) {
		this.consolidatedInvoice = value;
	}

	public boolean isSetConsolidatedInvoice() {
		return consolidatedInvoice != null;
	}

	public String getConsolidatedInvoiceLayoutCode() {
		return consolidatedInvoiceLayoutCode;
	}

	public void setConsolidatedInvoiceLayoutCode(String value) {
		this.consolidatedInvoiceLayoutCode = value;
	}

	public BigInteger getPrintInvoice() {
		return printInvoice;
	}

	public void setPrintInvoice(BigInteger value) {
		this.printInvoice = value;
	}

	public BigInteger getSendInvoiceBy() {
		return sendInvoiceBy;
	}

	public void setSendInvoiceBy(BigInteger value) {
		this.sendInvoiceBy = value;
	}

	public Boolean isUseCoverPage() {
		return useCoverPage;
	}

	public void setUseCoverPage(Boolean value) {
		this.useCoverPage = value;
	}

	public boolean isSetUseCoverPage() {
		return useCoverPage != null;
	}

	public String getILNNumber() {
		return iLNNumber;
	}

	public void setILNNumber(String value) {
		this.iLNNumber = value;
	}

	/**
	 * Returns the BigInteger EDIMethod value or null, with no isSet counterpart.
	 */
	public BigInteger getEDIMethod() {
		return eDIMethod;
	}

	public void setEDIMethod(BigInteger value) {
		this.eDIMethod = value;
	}

	/**
	 * Returns the Long wrapper, unlike the zero-defaulting Long getters; null means no
	 * EDIContactPersonNumber.
	 */
	public Long getEDIContactPersonNumber() {
		return eDIContactPersonNumber;
	}

	public void setEDIContactPersonNumber(Long value) {
		this.eDIContactPersonNumber = value;
	}

	public boolean isSetEDIContactPersonNumber() {
		return eDIContactPersonNumber != null;
	}

	public String getEDIContactPersonName() {
		return eDIContactPersonName;
	}

	public void setEDIContactPersonName(String value) {
		this.eDIContactPersonName = value;
	}

	public String getRequisitionNumber() {
		return requisitionNumber;
	}

	public void setRequisitionNumber(String value) {
		this.requisitionNumber = value;
	}

	public String getAccountingString() {
		return accountingString;
	}

	public void setAccountingString(String value) {
		this.accountingString = value;
	}

	public String getPaymentTermsCode() {
		return paymentTermsCode;
	}

	public void setPaymentTermsCode(String value) {
		this.paymentTermsCode = value;
	}

	/**
	 * Returns the BigInteger payment type or null; nothing in this class checks it against
	 * paymentTermsCode.
	 */
	public BigInteger getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(BigInteger value) {
		this.paymentType = value;
	}

	/**
	 * Returns 0 when PayByCustomerNumber is absent, and only isSetPayByCustomerNumber tells that
	 * apart from a stored 0.
	 */
	public long getPayByCustomerNumber() {
		return payByCustomerNumber == null ? 0L : payByCustomerNumber;
	}

	public void setPayByCustomerNumber(long value) {
		this.payByCustomerNumber = value;
	}

	public boolean isSetPayByCustomerNumber() {
		return payByCustomerNumber != null;
	}

	/**
	 * Float wrapper, null when CreditSqueeze is absent; isSetCreditSqueeze performs the same test.
	 */
	public Float getCreditSqueeze() {
		return creditSqueeze;
	}

	public void setCreditSqueeze(Float value) {
		this.creditSqueeze = value;
	}

	public boolean isSetCreditSqueeze() {
		return creditSqueeze != null;
	}

	/**
	 * PayByCustomer is a BigInteger element separate from PayByCustomerNumber, so setting one
	 * leaves the other untouched.
	 */
	public BigInteger getPayByCustomer() {
		return payByCustomer;
	}

	public void setPayByCustomer(BigInteger value) {
		this.payByCustomer = value;
	}

	public String getBankInstitutionIDCode() {
		return bankInstitutionIDCode;
	}

	public void setBankInstitutionIDCode(String value) {
		this.bankInstitutionIDCode = value;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String value) {
		this.bankAccount = value;
	}

	/**
	 * IBANNr is kept as a String; no format check is made on set or get.
	 */
	public String getIBANNr() {
		return iBANNr;
	}

	public void setIBANNr(String value) {
		this.iBANNr = value;
	}

	public String getLaundryBankIDCode() {
		return laundryBankIDCode;
	}

	public void setLaundryBankIDCode(String value) {
		this.laundryBankIDCode = value;
	}

	public BigInteger getCreditLimit() {
		return creditLimit;
	}

	public void setCreditLimit(BigInteger value) {
		this.creditLimit = value;
	}

	/**
	 * Returns the BigInteger or null; no default is substituted.
	 */
	public BigInteger getDelinquentMarkAfter() {
		return delinquentMarkAfter;
	}

	public void setDelinquentMarkAfter(BigInteger value) {
		this.delinquentMarkAfter = value;
	}

	/**
	 * Returns 0 when collectionResponsibleEmployeeNumber is null, following the same pattern as
	 * getDebtorNumber.
	 */
	public long getCollectionResponsibleEmployeeNumber() {
		return collectionResponsibleEmployeeNumber == null ? 0L : collectionResponsibleEmployeeNumber;
	}

	public void setCollectionResponsibleEmployeeNumber(long value) {
		this.collectionResponsibleEmployeeNumber = value;
	}

	public boolean isSetCollectionResponsibleEmployeeNumber() {
		return collectionResponsibleEmployeeNumber != null;
	}

	public BigInteger getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(BigInteger value) {
		this.financeChargePutOn = value;
	}

	public BigInteger getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(BigInteger value) {
		this.financeChargeDays = value;
	}

	public BigInteger getStatementCopies() {
		return statementCopies;
	}

	public void setStatementCopies(BigInteger value) {
		this.statementCopies = value;
	}

	/**
	 * Returns the AttachInvoiceCopies wrapper or null; the count in StatementCopies is a separate
	 * BigInteger.
	 */
	public Boolean isAttachInvoiceCopies() {
		return attachInvoiceCopies;
	}

	public void setAttachInvoiceCopies(Boolean value) {
		this.attachInvoiceCopies = value;
	}

	public boolean isSetAttachInvoiceCopies() {
		return attachInvoiceCopies != null;
	}

	public BigInteger getSendStatement() {
		return sendStatement;
	}

	public void setSendStatement(BigInteger value) {
		this.sendStatement = value;
	}

	public String getStatementLayoutCode() {
		return statementLayoutCode;
	}

	public void setStatementLayoutCode(String value) {
		this.statementLayoutCode = value;
	}

	public BigInteger getStatementFrequencyNumber() {
		return statementFrequencyNumber;
	}

	public void setStatementFrequencyNumber(BigInteger value) {
		this.statementFrequencyNumber = value;
	}

	public String getStateCode() {
		return stateCode;
	}

	public void setStateCode(String value) {
		this.stateCode = value;
	}

	public String getCountyTaxAuthorityName() {
		return countyTaxAuthorityName;
	}

	public void setCountyTaxAuthorityName(String value) {
		this.countyTaxAuthorityName = value;
	}

	public String getCityTaxAuthorityName() {
		return cityTaxAuthorityName;
	}

	public void setCityTaxAuthorityName(String value) {
		this.cityTaxAuthorityName = value;
	}

	public String getTaxExemptCode() {
		return taxExemptCode;
	}

	public void setTaxExemptCode(String value) {
		this.taxExemptCode = value;
	}

	public Boolean isConsolidatedReportInv() {
		return consolidatedReportInv;
	}

	public void setConsolidatedReportInv(Boolean value) {
		this.consolidatedReportInv = value;
	}

	public boolean isSetConsolidatedReportInv() {
		return consolidatedReportInv != null;
	}

	public Boolean isStatementPerCustomer() {
		return statementPerCustomer;
	}

	public void setStatementPerCustomer(Boolean value) {
		this.statementPerCustomer = value;
	}

	public boolean isSetStatementPerCustomer() {
		return statementPerCustomer != null;
	}

	/**
	 * Each weekday getter returns the wrapper, so a day with no element yields null rather than
	 * false.
	 */
	public Boolean isGarmentsDeliveryMonday() {
		return garmentsDeliveryMonday;
	}

	public void setGarmentsDeliveryMonday(Boolean value) {
		this.garmentsDeliveryMonday = value;
	}

	public boolean isSetGarmentsDeliveryMonday() {
		return garmentsDeliveryMonday != null;
	}

	public Boolean isGarmentsDeliveryTuesday() {
		return garmentsDeliveryTuesday;
	}

	public void setGarmentsDeliveryTuesday(Boolean value) {
		this.garmentsDeliveryTuesday = value;
	}

	public boolean isSetGarmentsDeliveryTuesday() {
		return garmentsDeliveryTuesday != null;
	}

	/**
	 * Only the annotation string decides which XML element binds to this field. Renaming the field
	 * or accessors keeps the binding, but changing the annotation breaks it for existing XML.
	 */
	public Boolean isGarmentsDeliveryWedneday() {
		return garmentsDeliveryWedneday;
	}

	public void setGarmentsDeliveryWedneday(Boolean value) {
		this.garmentsDeliveryWedneday = value;
	}

	public boolean isSetGarmentsDeliveryWedneday() {
		return garmentsDeliveryWedneday != null;
	}

	public Boolean isGarmentsDeliveryThursday() {
		return garmentsDeliveryThursday;
	}

	public void setGarmentsDeliveryThursday(Boolean value) {
		this.garmentsDeliveryThursday = value;
	}

	public boolean isSetGarmentsDeliveryThursday() {
		return garmentsDeliveryThursday != null;
	}

	public Boolean isGarmentsDeliveryFriday() {
		return garmentsDeliveryFriday;
	}

	public void setGarmentsDeliveryFriday(Boolean value) {
		this.garmentsDeliveryFriday = value;
	}

	public boolean isSetGarmentsDeliveryFriday() {
		return garmentsDeliveryFriday != null;
	}

	public Boolean isGarmentsDeliverySaturday() {
		return garmentsDeliverySaturday;
	}

	public void setGarmentsDeliverySaturday(Boolean value) {
		this.garmentsDeliverySaturday = value;
	}

	public boolean isSetGarmentsDeliverySaturday() {
		return garmentsDeliverySaturday != null;
	}

	public Boolean isGarmentsDeliverySunday() {
		return garmentsDeliverySunday;
	}

	public void setGarmentsDeliverySunday(Boolean value) {
		this.garmentsDeliverySunday = value;
	}

	public boolean isSetGarmentsDeliverySunday() {
		return garmentsDeliverySunday != null;
	}

	public String getServiceTeamCode() {
		return serviceTeamCode;
	}

	public void setServiceTeamCode(String value) {
		this.serviceTeamCode = value;
	}

	public BigInteger getReturnGarmentsOn() {
		return returnGarmentsOn;
	}

	public void setReturnGarmentsOn(BigInteger value) {
		this.returnGarmentsOn = value;
	}

	public BigInteger getOutscanSort() {
		return outscanSort;
	}

	public void setOutscanSort(BigInteger value) {
		this.outscanSort = value;
	}

	public BigInteger getScansOnDeliveryNote() {
		return scansOnDeliveryNote;
	}

	public void setScansOnDeliveryNote(BigInteger value) {
		this.scansOnDeliveryNote = value;
	}

	/**
	 * SuppressPrintDelNoteBatch is its own element, separate from SuppressPrintDelNote, so setting
	 * one does not affect the other.
	 */
	public Boolean isSuppressPrintDelNoteBatch() {
		return suppressPrintDelNoteBatch;
	}

	public void setSuppressPrintDelNoteBatch(Boolean value) {
		this.suppressPrintDelNoteBatch = value;
	}

	public boolean isSetSuppressPrintDelNoteBatch() {
		return suppressPrintDelNoteBatch != null;
	}

	/**
	 * Returns the LockerManagement wrapper. useLockerObligated after it is stored separately, so
	 * one can be true while the other is null.
	 */
	public Boolean isLockerManagement() {
		return lockerManagement;
	}

	public void setLockerManagement(Boolean value) {
		this.lockerManagement = value;
	}

	public boolean isSetLockerManagement() {
		return lockerManagement != null;
	}

	public Boolean isUseLockerObligated() {
		return useLockerObligated;
	}

	public void setUseLockerObligated(Boolean value) {
		this.useLockerObligated = value;
	}

	public boolean isSetUseLockerObligated() {
		return useLockerObligated != null;
	}

	public Boolean isUsesGarmentDispenser() {
		return usesGarmentDispenser;
	}

	public void setUsesGarmentDispenser(Boolean value) {
		this.usesGarmentDispenser = value;
	}

	public boolean isSetUsesGarmentDispenser() {
		return usesGarmentDispenser != null;
	}

	public Boolean isCodeGarmentsUniquely() {
		return codeGarmentsUniquely;
	}

	public void setCodeGarmentsUniquely(Boolean value) {
		this.codeGarmentsUniquely = value;
	}

	public boolean isSetCodeGarmentsUniquely() {
		return codeGarmentsUniquely != null;
	}

	public Boolean isCOGAllowedOnlyPLPC() {
		return cOGAllowedOnlyPLPC;
	}

	public void setCOGAllowedOnlyPLPC(Boolean value) {
		this.cOGAllowedOnlyPLPC = value;
	}

	public boolean isSetCOGAllowedOnlyPLPC() {
		return cOGAllowedOnlyPLPC != null;
	}

	public Boolean isSwingSuitDelivery() {
		return swingSuitDelivery;
	}

	public void setSwingSuitDelivery(Boolean value) {
		this.swingSuitDelivery = value;
	}

	public boolean isSetSwingSuitDelivery() {
		return swingSuitDelivery != null;
	}

	public Boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public void setAllowAutomaticSales(Boolean value) {
		this.allowAutomaticSales = value;
	}

	public boolean isSetAllowAutomaticSales() {
		return allowAutomaticSales != null;
	}

	public Boolean isSeasonAutoFlagAllowed() {
		return seasonAutoFlagAllowed;
	}

	public void setSeasonAutoFlagAllowed(Boolean value) {
		this.seasonAutoFlagAllowed = value;
	}

	public boolean isSetSeasonAutoFlagAllowed() {
		return seasonAutoFlagAllowed != null;
	}

	public Boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public void setDepositStockAllowed(Boolean value) {
		this.depositStockAllowed = value;
	}

	public boolean isSetDepositStockAllowed() {
		return depositStockAllowed != null;
	}

	/**
	 * Returns the marking String as stored; the code label and name label layout codes after it
	 * are separate values.
	 */
	public String getCustomerMarkingGarment() {
		return customerMarkingGarment;
	}

	public void setCustomerMarkingGarment(String value) {
		this.customerMarkingGarment = value;
	}

	public String getCodeLabelLayoutCode() {
		return codeLabelLayoutCode;
	}

	public void setCodeLabelLayoutCode(String value) {
		this.codeLabelLayoutCode = value;
	}

	public String getNameLabelLayoutCode() {
		return nameLabelLayoutCode;
	}

	public void setNameLabelLayoutCode(String value) {
		this.nameLabelLayoutCode = value;
	}

	/**
	 * A BigInteger with no range check; negative values are returned as stored.
	 */
	public BigInteger getDaysSpecialGrade() {
		return daysSpecialGrade;
	}

	public void setDaysSpecialGrade(BigInteger value) {
		this.daysSpecialGrade = value;
	}

	public String getFirstDayGradeCode() {
		return firstDayGradeCode;
	}

	public void setFirstDayGradeCode(String value) {
		this.firstDayGradeCode = value;
	}

	public String getFirstIssueGradeCode() {
		return firstIssueGradeCode;
	}

	public void setFirstIssueGradeCode(String value) {
		this.firstIssueGradeCode = value;
	}

	public String getQualityGradeCode() {
		return qualityGradeCode;
	}

	public void setQualityGradeCode(String value) {
		this.qualityGradeCode = value;
	}

	public BigInteger getGarmentRentSpecification() {
		return garmentRentSpecification;
	}

	public void setGarmentRentSpecification(BigInteger value) {
		this.garmentRentSpecification = value;
	}

	public BigInteger getInsurance() {
		return insurance;
	}

	public void setInsurance(BigInteger value) {
		this.insurance = value;
	}

	public BigInteger getInsurancePriceType() {
		return insurancePriceType;
	}

	public void setInsurancePriceType(BigInteger value) {
		this.insurancePriceType = value;
	}

	/**
	 * Returns the Float wrapper or null. InsurancePrice is stored apart from the BigInteger
	 * Insurance and InsurancePriceType values.
	 */
	public Float getInsurancePrice() {
		return insurancePrice;
	}

	public void setInsurancePrice(Float value) {
		this.insurancePrice = value;
	}

	public boolean isSetInsurancePrice() {
		return insurancePrice != null;
	}

	public Boolean isChargeRestockingFee() {
		return chargeRestockingFee;
	}

	public void setChargeRestockingFee(Boolean value) {
		this.chargeRestockingFee = value;
	}

	public boolean isSetChargeRestockingFee() {
		return chargeRestockingFee != null;
	}

	/**
	 * Float wrapper, null when RestockingFeePrice is absent, and independent of the
	 * ChargeRestockingFee flag.
	 */
	public Float getRestockingFeePrice() {
		return restockingFeePrice;
	}

	public void setRestockingFeePrice(Float value) {
		this.restockingFeePrice = value;
	}

	public boolean isSetRestockingFeePrice() {
		return restockingFeePrice != null;
	}

	/**
	 * Returns a double, or 0.0 when chargeStockCharge is null. For example, a record without
	 * ChargeStockCharge yields 0.0 here and false from isSetChargeStockCharge.
	 */
	public double isChargeStockCharge() {
		return chargeStockCharge == null ? 0.0 : chargeStockCharge;
	}

	/**
	 * Boxes the double into the Double field. StockChargePrice below is a separate Float and is
	 * not changed.
	 */
	public void setChargeStockCharge(double value) {
		this.chargeStockCharge = value;
	}

	public boolean isSetChargeStockCharge() {
		return chargeStockCharge != null;
	}

	public Float getStockChargePrice() {
		return stockChargePrice;
	}

	public void setStockChargePrice(Float value) {
		this.stockChargePrice = value;
	}

	public boolean isSetStockChargePrice() {
		return stockChargePrice != null;
	}

	public BigInteger getChargeRepairs() {
		return chargeRepairs;
	}

	public void setChargeRepairs(BigInteger value) {
		this.chargeRepairs = value;
	}

	public BigInteger getChargeRepairsCOG() {
		return chargeRepairsCOG;
	}

	public void setChargeRepairsCOG(BigInteger value) {
		this.chargeRepairsCOG = value;
	}

	/**
	 * Applies the same zero-for-null pattern as isChargeStockCharge to the Double
	 * chargeResidualValue.
	 */
	public double isChargeResidualValue() {
		return chargeResidualValue == null ? 0.0 : chargeResidualValue;
	}

	public void setChargeResidualValue(double value) {
		this.chargeResidualValue = value;
	}

	public boolean isSetChargeResidualValue() {
		return chargeResidualValue != null;
	}

	/**
	 * Returns the Boolean wrapper for ChargeLossCharge, or null when it is absent.
	 */
	public Boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(Boolean value) {
		this.chargeLossCharge = value;
	}

	public boolean isSetChargeLossCharge() {
		return chargeLossCharge != null;
	}

	public Boolean isChargeWashFirstIssue() {
		return chargeWashFirstIssue;
	}

	public void setChargeWashFirstIssue(Boolean value) {
		this.chargeWashFirstIssue = value;
	}

	public boolean isSetChargeWashFirstIssue() {
		return chargeWashFirstIssue != null;
	}

	/**
	 * Returns chargePrepCharge as a double, or 0.0 when it is null. The price entries in the
	 * PrepChargePriceType list are kept separately.
	 */
	public double isChargePrepCharge() {
		return chargePrepCharge == null ? 0.0 : chargePrepCharge;
	}

	public void setChargePrepCharge(double value) {
		this.chargePrepCharge = value;
	}

	public boolean isSetChargePrepCharge() {
		return chargePrepCharge != null;
	}

	/**
	 * Creates the list on first access and returns it live; each entry becomes one
	 * PrepChargePriceType element when marshalled.
	 */
	public List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.PrepChargePriceType> getPrepChargePriceType() {
		if (prepChargePriceType == null) {
			prepChargePriceType = new ArrayList<>();
		}
		return prepChargePriceType;
	}

	/**
	 * False when the list is null or empty, so creating it through the getter does not mark it as
	 * set.
	 */
	public boolean isSetPrepChargePriceType() {
		return prepChargePriceType != null && !prepChargePriceType.isEmpty();
	}

	/**
	 * Returns the FlatRatedTypeCharge wrapper; null needs handling before the result is used in a
	 * condition.
	 */
	public Boolean isFlatRatedTypeCharge() {
		return flatRatedTypeCharge;
	}

	public void setFlatRatedTypeCharge(Boolean value) {
		this.flatRatedTypeCharge = value;
	}

	public boolean isSetFlatRatedTypeCharge() {
		return flatRatedTypeCharge != null;
	}

	public BigInteger getDaysNoPrepCharge() {
		return daysNoPrepCharge;
	}

	public void setDaysNoPrepCharge(BigInteger value) {
		this.daysNoPrepCharge = value;
	}

	public BigInteger getEmblemSpecification() {
		return emblemSpecification;
	}

	public void setEmblemSpecification(BigInteger value) {
		this.emblemSpecification = value;
	}

	/**
	 * Returns a lazily created live list of label price entries; entries added here are marshalled
	 * in list order.
	 */
	public List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLabelPriceType> getCustomerLabelPriceType() {
		if (customerLabelPriceType == null) {
			customerLabelPriceType = new ArrayList<>();
		}
		return customerLabelPriceType;
	}

	public boolean isSetCustomerLabelPriceType() {
		return customerLabelPriceType != null && !customerLabelPriceType.isEmpty();
	}

	public BigInteger getLockerChargeRent() {
		return lockerChargeRent;
	}

	public void setLockerChargeRent(BigInteger value) {
		this.lockerChargeRent = value;
	}

	/**
	 * Returns a lazily created live list of locker price entries, stored between the BigInteger
	 * locker fields.
	 */
	public List<obvatia.webservice.generated.xmlbindings.customerrequest.CustomerType.CustomerLockerPriceType> getCustomerLockerPriceType() {
		if (customerLockerPriceType == null) {
			customerLockerPriceType = new ArrayList<>();
		}
		return customerLockerPriceType;
	}

	public boolean isSetCustomerLockerPriceType() {
		return customerLockerPriceType != null && !customerLockerPriceType.isEmpty();
	}

	public BigInteger getLockerFixedNumberBank() {
		return lockerFixedNumberBank;
	}

	public void setLockerFixedNumberBank(BigInteger value) {
		this.lockerFixedNumberBank = value;
	}

	public BigInteger getLockerChargeService() {
		return lockerChargeService;
	}

	public void setLockerChargeService(BigInteger value) {
		this.lockerChargeService = value;
	}

	/**
	 * Returns the String as stored, or null when PriceConcernCode is absent.
	 */
	public String getPriceConcernCode() {
		return priceConcernCode;
	}

	public void setPriceConcernCode(String value) {
		this.priceConcernCode = value;
	}

	public String getInvoiceCouplingCode() {
		return invoiceCouplingCode;
	}

	public void setInvoiceCouplingCode(String value) {
		this.invoiceCouplingCode = value;
	}

	/**
	 * Follows the Boolean pattern: null omits NonGarmentChargeLossCharge on marshal.
	 */
	public Boolean isNonGarmentChargeLossCharge() {
		return nonGarmentChargeLossCharge;
	}

	public void setNonGarmentChargeLossCharge(Boolean value) {
		this.nonGarmentChargeLossCharge = value;
	}

	public boolean isSetNonGarmentChargeLossCharge() {
		return nonGarmentChargeLossCharge != null;
	}

	/**
	 * Returns a Boolean, whereas isChargeResidualValue returns a double; the two read separate
	 * elements.
	 */
	public Boolean isNonGarmentChargeResidualValue() {
		return nonGarmentChargeResidualValue;
	}

	public void setNonGarmentChargeResidualValue(Boolean value) {
		this.nonGarmentChargeResidualValue = value;
	}

	public boolean isSetNonGarmentChargeResidualValue() {
		return nonGarmentChargeResidualValue != null;
	}

	/**
	 * The entry type of the customerDelivery list. The empty type name makes it an anonymous
	 * schema type tied to its element, and because it is static it needs no CustomerType instance
	 * to be created.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class CustomerDelivery implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A BigInteger with no range check; any whole number is stored as the DeliveryDay value.
		 */
		@XmlElement(name = "DeliveryDay")
		protected BigInteger deliveryDay;
		/**
		 * A primitive boolean: a missing DeliveryOn reads as false, and every marshal writes the
		 * element.
		 */
		@XmlElement(name = "DeliveryOn")
		protected boolean deliveryOn;
		@XmlElement(name = "DeliverySchemeCode")
		protected String deliverySchemeCode;
		/**
		 * DeliverySchemeCode and DeliveryType are plain Strings; null omits them.
		 */
		@XmlElement(name = "DeliveryType")
		protected String deliveryType;

		public BigInteger getDeliveryDay() {
			return deliveryDay;
		}

		public void setDeliveryDay(BigInteger value) {
			this.deliveryDay = value;
		}

		/**
		 * Returns false both for an explicit false and for a missing element, since the field has
		 * no unset state.
		 */
		public boolean isDeliveryOn() {
			return deliveryOn;
		}

		/**
		 * Stores the primitive; no call can make DeliveryOn absent again.
		 */
		public void setDeliveryOn(boolean value) {
			this.deliveryOn = value;
		}

		public String getDeliverySchemeCode() {
			return deliverySchemeCode;
		}

		public void setDeliverySchemeCode(String value) {
			this.deliverySchemeCode = value;
		}

		public String getDeliveryType() {
			return deliveryType;
		}

		public void setDeliveryType(String value) {
			this.deliveryType = value;
		}

	}

	/**
	 * The entry type of the customerLabelPriceType list: a type number, a timestamp reference and
	 * a primitive float price.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class CustomerLabelPriceType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "CustomerLabelType")
		protected BigInteger customerLabelType;
		/**
		 * A DateTimeStamp reference from the generic-types package; null omits
		 * CustomerLabelPriceDate.
		 */
		@XmlElement(name = "CustomerLabelPriceDate")
		protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp customerLabelPriceDate;
		/**
		 * A primitive float: a missing price reads as 0.0 and is always written. A float keeps
		 * about seven significant digits, so 1234567.89 is stored as 1234567.875.
		 */
		@XmlElement(name = "CustomerLabelPrice")
		protected float customerLabelPrice;

		public BigInteger getCustomerLabelType() {
			return customerLabelType;
		}

		public void setCustomerLabelType(BigInteger value) {
			this.customerLabelType = value;
		}

		public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getCustomerLabelPriceDate() {
			return customerLabelPriceDate;
		}

		public void setCustomerLabelPriceDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
			this.customerLabelPriceDate = value;
		}

		/**
		 * Returns the float as stored; there is no unset state to test.
		 */
		public float getCustomerLabelPrice() {
			return customerLabelPrice;
		}

		/**
		 * Stores the float as given; a double argument needs an explicit cast and may lose
		 * precision.
		 */
		public void setCustomerLabelPrice(float value) {
			this.customerLabelPrice = value;
		}

	}

	/**
	 * The entry type of the customerLockerPriceType list, with the same anonymous-type and
	 * static-nesting rules as the other entry classes.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class CustomerLockerPriceType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "LockerRentPriceDate")
		protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp lockerRentPriceDate;
		@XmlElement(name = "LockerRentPriceType")
		protected BigInteger lockerRentPriceType;
		/**
		 * A primitive float, so a missing LockerRentPrice reads as 0.0 and every marshal writes
		 * it.
		 */
		@XmlElement(name = "LockerRentPrice")
		protected float lockerRentPrice;

		/**
		 * Returns the timestamp reference, or null when LockerRentPriceDate is absent.
		 */
		public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getLockerRentPriceDate() {
			return lockerRentPriceDate;
		}

		public void setLockerRentPriceDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
			this.lockerRentPriceDate = value;
		}

		public BigInteger getLockerRentPriceType() {
			return lockerRentPriceType;
		}

		public void setLockerRentPriceType(BigInteger value) {
			this.lockerRentPriceType = value;
		}

		public float getLockerRentPrice() {
			return lockerRentPrice;
		}

		/**
		 * Stores the value as given; negative prices are not rejected.
		 */
		public void setLockerRentPrice(float value) {
			this.lockerRentPrice = value;
		}

	}

	/**
	 * The entry type of the prepChargePriceType list: a float price, a reason code String and a
	 * timestamp reference.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class PrepChargePriceType implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * A primitive float like the other entry prices: 0.0 when missing, and always written.
		 */
		@XmlElement(name = "PrepChargePrice")
		protected float prepChargePrice;
		@XmlElement(name = "PrepChargeReasonCode")
		protected String prepChargeReasonCode;
		@XmlElement(name = "PrepChargePriceDate")
		protected obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp prepChargePriceDate;

		public float getPrepChargePrice() {
			return prepChargePrice;
		}

		/**
		 * Sets the price that the next marshal writes as the PrepChargePrice element.
		 */
		public void setPrepChargePrice(float value) {
			this.prepChargePrice = value;
		}

		public String getPrepChargeReasonCode() {
			return prepChargeReasonCode;
		}

		public void setPrepChargeReasonCode(String value) {
			this.prepChargeReasonCode = value;
		}

		/**
		 * Returns the held timestamp reference itself, so changes made through it alter this
		 * entry.
		 */
		public obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp getPrepChargePriceDate() {
			return prepChargePriceDate;
		}

		public void setPrepChargePriceDate(obvatia.webservice.generated.xmlbindings.abswebgenerictypes.DateTimeStamp value) {
			this.prepChargePriceDate = value;
		}

	}

}

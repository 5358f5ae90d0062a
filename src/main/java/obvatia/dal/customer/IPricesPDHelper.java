/*
 * Declares the lookup and maintenance contract for prices and discounts held on customer, general
 * and contract price lists. Lookups take an int price or discount type, the priced item (often a
 * PersistentObject or a ProductListPerCustomer) and a java.sql.Date. Overloads with a single date
 * return one price object, while those with a dateFrom and dateTo return an ArrayList. Many
 * overloads differ only by trailing booleans such as all, activeOnly or exceptionOnNoPriceFound,
 * so a boolean's meaning depends on which overload a call binds to. Save, delete and bulk GPL and
 * PLPC update queries use the same types, and most collection results are raw.
 */
package obvatia.dal.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.GenericRepairPrice;
import obvatia.bl.customer.GenericSpecialChargePrice;
import obvatia.bl.customer.GenericWashPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WeighingCategoryPerCustomer;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.Product;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public interface IPricesPDHelper
{
    /**
     * Two distinct int codes, 1 and 2; no method signature in this interface names them, so which
     * int results use them is not fixed here.
     */
    public final static int NO_PRICE_FOUND = 1;
    public final static int PRICE_FOUND = 2;

    /**
     * Its result has the same raw ArrayList type as the lists parameter of the findPrice and
     * findDiscount overloads, so a caller can fetch the lists once and pass them to several
     * lookups.
     */
    public ArrayList getAllActivePriceLists(Customer customer, int priceType, Date date, boolean all) throws ServerArchipelException;

    /**
     * The findPrice overloads without a lists argument take no price lists from the caller; the
     * ones with lists let the caller supply them, for example from getAllActivePriceLists.
     */
    public GenericPrice findPrice(int priceType, PersistentObject product,
                                  Date date) throws ServerArchipelException;

    /**
     * Same leading arguments as findPrice, plus an int volume after the date.
     */
    public GenericPrice findPriceWithVolume(int priceType, PersistentObject product,
                                            Date date, int volume) throws ServerArchipelException;

    public GenericPrice findPrice(int priceType, PersistentObject product,
                                  Date date, boolean all) throws ServerArchipelException;

    public GenericPrice findPrice(int priceType, ArrayList lists, PersistentObject product,
                                  Date date) throws ServerArchipelException;

    public GenericPrice findPrice(int priceType, ArrayList lists, PersistentObject product,
                                  Date date, boolean all) throws ServerArchipelException;

    /**
     * Returns every price found between dateFrom and dateTo as a raw ArrayList; unlike the range
     * overload of findPrice below, it also takes an all flag.
     */
    public ArrayList findAllPrices(int priceType, ArrayList lists, PersistentObject product,
                                   Date dateFrom, Date dateTo, boolean all) throws ServerArchipelException;

    public GenericPrice findFuturePrice(int priceType, ArrayList lists, PersistentObject product,
                                        Date nextPrice, boolean priceListOnly, Date qDate) throws ServerArchipelException;

    /**
     * Same name as the single-price overloads, but a second Date switches the return type to
     * ArrayList: a call passing two dates binds here, not to the overload with the boolean all.
     */
    public ArrayList findPrice(int priceType, ArrayList lists, PersistentObject product, Date dateFrom, Date dateTo) throws ServerArchipelException;

    public GenericRepairPrice findRepairPrice(ArrayList lists, RepairType repairType, Customer customer, Date date) throws ServerArchipelException;

    /**
     * The findDiscount overloads mirror findPrice: without lists, with lists, and with lists plus
     * all; the first int is a discount type rather than a price type.
     */
    public GenericDiscount findDiscount(int discountType, PersistentObject product, Date date) throws ServerArchipelException;

    public GenericDiscount findDiscount(int discountType, ArrayList lists, PersistentObject product, Date date) throws ServerArchipelException;

    public GenericDiscount findDiscount(int discountType, ArrayList lists, PersistentObject product, Date date, boolean all) throws ServerArchipelException;

    /**
     * The customer, org, product and size ids are adjacent longs, so swapping two of them still
     * compiles; size and garmentCategory are the leading ints.
     */
    public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date) throws ServerArchipelException;

    public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date, boolean all) throws ServerArchipelException;

    /**
     * Combines a futureDate with a caller-supplied lists argument and a second date.
     */
    public GenericRentPrice findChangesPerWeekFuturePrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date futureDate, ArrayList lists, Date date) throws ServerArchipelException;

    /**
     * Four overloads take a ProductListPerCustomer; only this one accepts explicit lists, and the
     * later ones add all and then generalPriceList.
     */
    public ArrayList findChangesPerWeekPrices(ArrayList lists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException;

    public ArrayList findChangesPerWeekPrices(ProductListPerCustomer plpc, Date date) throws ServerArchipelException;

    public ArrayList findChangesPerWeekPrices(ProductListPerCustomer plpc, Date date, boolean all) throws ServerArchipelException;

    public ArrayList findChangesPerWeekPrices(ProductListPerCustomer plpc, Date date, boolean all, boolean generalPriceList) throws ServerArchipelException;

    public ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer plpc) throws ServerArchipelException;

    /**
     * Returns a primitive double, so a missing price cannot be signalled as null; absence can only
     * show as some value or as an exception.
     */
    public double findCustomerProductPrice(long customerId, long productId, Date date) throws ServerArchipelException;

    /**
     * With dateFrom and dateTo, this name returns a raw ArrayList instead of one GenericRentPrice.
     */
    public ArrayList findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date dateFrom, Date dateTo) throws ServerArchipelException;

    public ArrayList findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date dateFrom, Date dateTo, boolean all) throws ServerArchipelException;

    /**
     * Worked case: a call ending in (date, true) binds to the overload whose boolean is all, while
     * (date, true, false) binds here, where the first boolean means applySizeBillingGroup rather
     * than all.
     */
    public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date, boolean applySizeBillingGroup, boolean throwExceptionIfNotFound) throws ServerArchipelException;

    /**
     * Adds filterOutLinen after throwExceptionIfNotFound; the four single-date overloads of this
     * name differ only in their trailing booleans.
     */
    public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date, boolean applySizeBillingGroup, boolean throwExceptionIfNotFound, boolean filterOutLinen) throws ServerArchipelException;

    public ArrayList findWashPrices(ArrayList lists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException;

    public ArrayList findWashPrices(ProductListPerCustomer plpc, Date date) throws ServerArchipelException;

    /**
     * Hashtable rejects null keys and values, so the returned priorities can hold no null entries;
     * the table is raw, so its key and value types are not declared.
     */
    public Hashtable getSpecificPriceListPriorities(long customerId, Date date) throws ServerArchipelException;

    public Hashtable getSpecificDiscountListPriorities(long customerId, Date date) throws ServerArchipelException;

    /**
     * Generic in T, so a list of one concrete GenericPrice subtype can be passed directly, which a
     * List of GenericPrice parameter would refuse; the overload below adds dropExisting.
     */
    public <T extends GenericPrice> void saveAllCustomerPrices(int size, PersistentObject customer, List<T> customerPrices) throws ServerArchipelException;

    public <T extends GenericPrice> void saveAllCustomerPrices(int size, PersistentObject customer, List<T> customerPrices, boolean dropExisting) throws ServerArchipelException;

    public ArrayList getAllCustomerPrices(int size, PersistentObject customer) throws ServerArchipelException;

    /**
     * Takes a raw List, unlike the generic price version, so element types are not checked at
     * compile time.
     */
    public void saveAllCustomerDiscounts(int size, PersistentObject customer, List customerDiscounts) throws ServerArchipelException;

    public ArrayList getAllCustomerDiscounts(int size, PersistentObject customer) throws ServerArchipelException;

    public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject customer, int priceType) throws ServerArchipelException;

    /**
     * Deletion takes the same leading size int as the save and get methods for customer prices.
     */
    public void deleteCustomerPrice(int size, GenericPrice customerPrice) throws ServerArchipelException;
    
    public void deleteCustomerDiscount(int size, GenericDiscount customerDiscount) throws ServerArchipelException;

    public int getSpecificPriceListPriority(long customerId, int priceType, Date date) throws ServerArchipelException;
    /**
     * Same lookup as the overload above, with an added plant argument typed as String.
     */
    public int getSpecificPriceListPriority(long customerId, int priceType, Date date, String plant) throws ServerArchipelException;

    /**
     * Returns a PersistentObject, so the caller must cast to the concrete type; the range overload
     * further down takes dateFrom and dateTo and fewer flags.
     */
    public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean applyToYPDzirfPrice, boolean ypdPrice, boolean all, int priceType) throws ServerArchipelException;

    /**
     * Also returns a PersistentObject; its range form further down is told apart by a trailing
     * Date dateTo after activeOnly.
     */
    public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean all, boolean generalPriceList, boolean activeOnly) throws ServerArchipelException;

    /**
     * First of four findCustomerCWPrice overloads: later ones add limitBySpecialSize, then
     * exceptionOnNoPriceFound, and a list form takes two dates.
     */
    public GenericRentPrice findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date, boolean all, boolean specialPriceList, boolean activeOnly) throws ServerArchipelException;

    /**
     * finishingMethodId comes last, after the date; the overload below inserts all just before it.
     */
    public GenericWashPrice findWashPrice(int size, long customerId, long orgId, long productId, long sizeId, Date date, long finishingMethodId) throws ServerArchipelException;

    public GenericWashPrice findWashPrice(int size, long customerId, long orgId, long productId, long sizeId, Date date, boolean all, long finishingMethodId) throws ServerArchipelException;

    public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer product, Date date, boolean all, boolean generalPriceList, boolean activeOnly) throws ServerArchipelException;

    public GenericRepairPrice findCustomerRepairPrice(RepairType repairRel, Customer customer, Date date, boolean all) throws ServerArchipelException;

    public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine newEmblemtemplateLine, Date date, boolean all) throws ServerArchipelException;

    public PersistentObject findGeneralWeightPriceDiscount(PersistentObject generalPriceList, WeighingCategoryPerCustomer weightCategory, Date date, boolean all, boolean throwExceptionIfNotFound) throws ServerArchipelException;

    public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weightCategory, Date date, boolean all, boolean throwExceptionIfNotFound) throws ServerArchipelException;

    public PersistentObject findWearerPrice(WearerEmployment employment, WearerInventory wearerInventories, Date date, boolean all) throws ServerArchipelException;

    /**
     * A long positional list with runs of same-typed parameters side by side, such as the
     * excludeZeroV2Prices to excludeZeroV9Prices booleans and the gender to manufacturer Strings.
     * A shifted or swapped argument therefore still compiles. sorting and direction are the last
     * two ints.
     */
    public ArrayList getProductsForPriceUpdateGPL(int priceType, int priceCategory, boolean excludeZeroPrices, String customerName, String artNo, boolean useLastUpdateDate, String updateDate, String priceUpdateNotNull, boolean excludeZeroV2Prices, boolean excludeZeroV3Prices, boolean excludeZeroV4Prices, boolean excludeZeroV5Prices, boolean excludeZeroV6Prices, boolean excludeZeroV7Prices, boolean excludeZeroV8Prices, boolean excludeZeroV9Prices, String gender, String stil, String sort, String modelGroup, String modelDescription,
                                                  String color, String quality, String pocketNo, String manufacturer,
                                                  String lifespanC, long changesPerWeek, long finishingMethodId, long processType, long engravingType, String excludeAdditionalProducts, String excludeByPLFilter, String PLPCCategory, String PLPCClass, boolean matrixRentPrice, long productCategoryId, boolean EPLOnly, String sPersoNo, String pSOperator, Date nextPriceUpdateDate, Date productValidDate, boolean unsigned, int sorting, int direction) throws ServerArchipelException;

    /**
     * Returns an int rather than a price, and receives tmpPrice as a GenericPrice argument; the
     * overload below adds a trailing arrayIndex.
     */
    public int getLastPriceForUpdateGPL(long priceListId, long processId, long sizeId, long registerId, boolean checkIfPriceSaved, GenericPrice tmpPrice, int priceType, int priceCategory, boolean preventDateUpdate, long PLPCPriceListId, Date currentDate) throws ServerArchipelException;

    public int getLastPriceForUpdateGPL(long priceListId, long processId, long sizeId, long registerId, boolean checkIfPriceSaved, GenericPrice tmpPrice, int priceType, int priceCategory, boolean preventDateUpdate, long PLPCPriceListId, Date currentDate, int arrayIndex) throws ServerArchipelException;

    /**
     * updateDate is a java.sql.Date, and calculationType (String) and calculationPriceCategory
     * (int) close the argument list.
     */
    public ArrayList getCustomersForPriceUpdate(long selectedProductId, boolean vipCustomer, String salesOrg, String priceList, boolean blNew, String customerNo, String customerName, boolean floorPriceChanged, long weightClassificationId, long processTypeId, boolean embossing, long embossingId, Date updateDate, boolean updateCalculation, boolean showCalculation, String calculationType, int calculationPriceCategory) throws ServerArchipelException;

    /**
     * Like the GPL query, a long positional list; productValidDateFrom and productValidDateTo are
     * separated by inactiveProducts, and actualGenericCount and totalGenericCount come last.
     */
    public ArrayList getProductsForPriceUpdatePLPC(long priceType, int categoryFilter, int finishingMeth, boolean grossPrice, boolean currentNetPrice, boolean currentGrossPrice, boolean briefCollector, boolean reUseStatistics, boolean sizeOnRegister, boolean dryingWash, boolean noBarcodeProducts,
                                                   String gender, String stil, String sort, String modelGroup, String modelDescription,
                                                   String color, String quality, String pocketNo, String manufacturer,
                                                   String lifespanC, long changesPerWeek, long processType, long engravingType, long emblemId,
                                                   String excludeByFilter, String PLPCCategory, String PLPCClass, String processFilter, String manufacturerFilter, String contractPriceFilter, Date productValidDateFrom, boolean inactiveProducts, Date productValidDateTo, boolean matrixRentPrice, int actualGenericCount, int totalGenericCount) throws ServerArchipelException;

    public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer plpc, boolean singlePrice) throws ServerArchipelException;

    public boolean isWashCOGPriceDefined() throws ServerArchipelException;

    /**
     * Returns a typed List of Product, while the size and finishing-method companions below return
     * raw ArrayLists.
     */
    public List<Product> getAllProductsWithCOGPrice(long customerId, boolean noPrice) throws ServerArchipelException;

    public ArrayList getAllSizesWithCOGPrice(long customerId) throws ServerArchipelException;

    public ArrayList getAllFinMethodsWithCOGPrice(long customerId, long pfSizeId) throws ServerArchipelException;

    /**
     * Declares no exception and returns nothing, as does setPlantProcess.
     */
    public void setWashCOGPriceSeparate(boolean washCOGPriceSeparate);

    public ArrayList getAllChangingDaysForPriceLists(Customer customer, Date dateFrom, Date dateTo, boolean activeOnly) throws ServerArchipelException;

    /**
     * Takes three dates (date, dateTo, fromDate) in non-adjacent positions, plus five booleans in
     * a row, so arguments must follow the signature's order exactly.
     */
    public ArrayList findInvFreqRelatedPrice(ArrayList lists, ProductListPerCustomer plpc, Date date, Date dateTo, int invFreqId, boolean firsPriceFound, boolean active, boolean general, boolean noExceptionOnNoPrice, Date fromDate) throws ServerArchipelException;

    public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer imageCarePrice, Date date, boolean all, boolean activeOnly) throws ServerArchipelException;

    public GenericPrice findInsurancePrice(long customerId, long orgId, long productId, long sizeId, Date date, boolean all) throws ServerArchipelException;

    /**
     * Shortest of the three findCustomerPrice overloads; the priced item is a PersistentObject, so
     * any persistent type fits at compile time.
     */
    public GenericPrice findCustomerPrice(int size, PersistentObject customerPrice, Date date) throws ServerArchipelException;
    
    /**
     * closeDateSpecified and exceptionOnNoPriceFound widen the shorter overload above. The
     * overload below returns a list for the range dateFrom to dateTo.
     */
    public GenericPrice findCustomerPrice(int size, PersistentObject customerPrice, Date date, boolean closeDateSpecified, boolean exceptionOnNoPriceFound) throws ServerArchipelException;
    
    public ArrayList findCustomerPrice(int size, PersistentObject customerPrice, Date dateFrom, boolean closeDate, Date dateTo) throws ServerArchipelException;
    
    public GenericDiscount findCustomerDiscount(int priceType, PersistentObject pl, Date date) throws ServerArchipelException;
    
    /**
     * Range form of findCustomerRentPriceDiscount: dateTo comes last, after activeOnly, and that
     * trailing Date is what separates the two overloads.
     */
    public ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date dateFrom, boolean all, boolean generalPriceList, boolean activeOnly, Date dateTo) throws ServerArchipelException;

    /**
     * Range form of findCustomerWashPriceDiscount, with dateTo last; it drops the
     * applyToYPDzirfPrice and ypdPrice flags of the single-date form.
     */
    public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date dateFrom, boolean all, int priceType, Date dateTo) throws ServerArchipelException;

    /**
     * Returns the concrete CustomerRentPrice type rather than a GenericRentPrice.
     */
    public CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer plpc, Date date) throws ServerArchipelException;

    public GenericRentPrice findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date, boolean all, boolean specialPriceList, boolean activeOnly, boolean limitBySpecialSize) throws ServerArchipelException;

    /**
     * Adds exceptionOnNoPriceFound after limitBySpecialSize; calls with fewer trailing booleans
     * bind to the shorter overloads.
     */
    public GenericRentPrice findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date, boolean all, boolean specialPriceList, boolean activeOnly, boolean limitBySpecialSize, boolean exceptionOnNoPriceFound) throws ServerArchipelException;

    /**
     * The list form searches the range dateFrom to dateTo and filters by invFreq.
     */
    public ArrayList findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date dateFrom, boolean all, boolean specialPriceList, Date dateTo, int invFreq, boolean activeOnly, boolean limitBySpecialSize) throws ServerArchipelException;

    /**
     * Takes two dates, date and date2, whereas findAllSalesPrices takes one date and returns a
     * typed ArrayList of GenericPrice.
     */
    public GenericPrice findSalesPrice(long customerId, ProductListPerCustomer plpc, Date date, Date date2) throws ServerArchipelException;
    
    public ArrayList<GenericPrice> findAllSalesPrices(ProductListPerCustomer plpc, Date date) throws ServerArchipelException;

    /**
     * Three special-charge lookups follow: from a caller-supplied list, from the customer's own
     * prices with an exceptionOnNoPriceFound flag, and from one GeneralPriceList.
     */
    public GenericSpecialChargePrice findSpecialChargePrice(ArrayList list, SpecialCharge charge, Customer customer, Date date) throws ServerArchipelException;

    public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge charge, Customer customer, Date date, boolean exceptionOnNoPriceFound) throws ServerArchipelException;
    
    public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList list, SpecialCharge charge, Date date) throws ServerArchipelException;

    public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer foundProduct) throws ServerArchipelException;

    public GenericPrice findCustomerResidentialRentPrice(ResidentialRent residentialRent, Date date) throws ServerArchipelException;

    public ArrayList loadBothPricelists(long customerId,int priceType, long classId,Date date) throws ServerArchipelException;

    public ArrayList<GenericPrice> getAllCustomerReplacementSalesPrice(ProductListPerCustomer plpc, boolean activeOnly) throws ServerArchipelException;

    public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer easyCarePrice, Date date, boolean exceptionOnNoPriceFound, boolean activeOnly) throws ServerArchipelException;

    public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerId, long orgId, long designId, long sizeId, Date date) throws ServerArchipelException;

    /**
     * The single-date form takes a GeneralPriceList and returns one GenericPrice; the range form
     * below takes the list as a PersistentObject and returns an ArrayList.
     */
    public GenericPrice findGeneralPrice(int size, GeneralPriceList priceList, PersistentObject productOrClass, Date date, boolean activeOnly, boolean forInvoicePrice) throws ServerArchipelException;
    
    public ArrayList findGeneralPrice(int size, PersistentObject generalPriceList, PersistentObject productOrClass, Date dateFrom, Date dateTo, boolean activeOnly, boolean forInvoicePrice) throws ServerArchipelException;
    
    public GenericDiscount findGeneralDiscount(int priceType, GeneralDiscountList priceList, PersistentObject product, Date date) throws ServerArchipelException;

    /**
     * Takes the item to delete as a PersistentObject, together with a specialPriceList flag.
     */
    public void deleteGeneralPriceDiscount(int priceType, PersistentObject genPriceGenDisc, boolean specialPriceList) throws ServerArchipelException;

    public void setPlantProcess(PlantProcess process);

    /**
     * valuationClassId is an int while the other ids are longs.
     */
    public GenericPrice findBudgetProtectionPrice(long customerId, long departmentId, long productId, int valuationClassId, Date date) throws ServerArchipelException;

    /**
     * Takes a SelectionCriteria rather than individual ids and returns a typed List.
     */
    public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria criteria) throws ServerArchipelException;
    
    /**
     * Each fill method returns nothing and receives the prices list from the caller; only the rent
     * variant takes the spl flag.
     */
    public void fillRentSpecialSizePrices(ArrayList prices, ProductListPerCustomer plpc, Date date, boolean spl) throws ServerArchipelException;
    
    public void fillSalesSpecialSizePrices(ArrayList prices, ProductListPerCustomer plpc, Date date) throws ServerArchipelException;
    public void fillReplacementSpecialSizePrices(ArrayList prices, ProductListPerCustomer plpc, Date date) throws ServerArchipelException;

    /**
     * Takes the price value as a double together with an int priceCategory.
     */
    public boolean isSpecialPrice(ProductListPerCustomer plpc, Date date, double value, int priceCategory) throws ServerArchipelException;

    public GenericRentPrice findRentPriceBySizeBillingGroup(ProductListPerCustomer giveForOtherCustomerProduct, Date date) throws ServerArchipelException;

    /**
     * Returns nothing and takes both the product group and the price as arguments.
     */
    public void setSizeBillingGroup(PersistentObject productGroup, GenericPrice price) throws ServerArchipelException;

    /**
     * Each create method pairs a ProductListPerCustomer with a price of the matching concrete
     * type: rent, sales or replacement.
     */
    public void createSpecialCustomerRentPrices(ProductListPerCustomer plpc, CustomerRentPrice customerRentPrice) throws ServerArchipelException;
    public void createSpecialCustomerSalesPrices(ProductListPerCustomer plpc, CustomerSalesPrice customerSalesPrice) throws ServerArchipelException;
    public void createSpecialCustomerReplacementPrices(ProductListPerCustomer plpc, CustomerReplacementPrice customerReplacementPrice) throws ServerArchipelException;

    public boolean shouldChargeSpecialRentPrice(long customerId) throws ServerArchipelException;
    /**
     * Unlike saveAllCustomerPrices, returns a ContractPriceList; the list type is an int and the
     * prices are a raw List.
     */
    public ContractPriceList saveAllGeneralContractPrices(int contractPriceListType, Contract contract, List generalContractPrices) throws ServerArchipelException;

    public ArrayList getAllContractSpecialChargePrices(ContractSpecialCharge foundSpecialCharge) throws ServerArchipelException;

    public ArrayList getAllActiveGeneralPriceLists(String name, int size) throws ServerArchipelException;

    /**
     * plant is a String here, as in the plant overload of getSpecificPriceListPriority.
     */
    public GenericSpecialChargePrice getContractGeneraSpecialChargelPrice(String  plant, SpecialCharge specialCharge) throws ServerArchipelException;
}

package obvatia.dal.product;

import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.ors.ProductORPack;
import obvatia.bl.ors.TreatmentCheckScheme;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.BundleProduct;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.DTOCodeDesc;
import obvatia.dto.bpa.response.BPAReturnProductDTO;
import obvatia.dto.customer.DTOPlpcEmblemTemplateInfo;
import obvatia.dto.ga.GAProductDTO;
import obvatia.dto.id.ItemDispenseProductDTO;
import obvatia.dto.la.LAProductDTO;
import obvatia.dto.product.DTOProductSearchCriteria;
import obvatia.dto.ra.ProductDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ITableRowHelper;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.io.OutputStreamWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence delegate for Product. Many lookups return a raw ArrayList, so element types are left
 * to the caller; every call can throw ServerArchipelException.
 */
public interface IPDProduct extends IPersistenceDelegate<Product> {

    String getDescription(long languageID, long productID) throws ServerArchipelException ;

    long getParentProductId(long productId) throws ServerArchipelException ;

    /**
     * The overloads below differ only in their filters, so picking one by argument types is easy
     * to get wrong with boxed Boolean and ArrayList arguments.
     */
    ArrayList getProductListPerCustomer(DTOProductSearchCriteria dto) throws ServerArchipelException ;

    ArrayList getProductListPerCustomer(long plpcID, long branchID, boolean showInactiveLines, boolean showOnlyGarments, ArrayList tmpCIDs) throws ServerArchipelException ;

    /**
     * Boolean isGarments is boxed, so it can be null, unlike the primitive flags.
     */
    ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, ArrayList tmpCIDs, boolean showOnlyGarments) throws ServerArchipelException ;

    ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, ArrayList tmpCIDs, String productFilter) throws ServerArchipelException ;

    ArrayList getProductListPerCustomer(long branchID, long customerID, Boolean isGarments, ArrayList plpcIDs, boolean excludeInactiveLines, boolean showOnlyGarments, long SRID, long factoryScheduleID) throws ServerArchipelException ;

    /**
     * The Date argument sets the reference date for the per-customer list.
     */
    ArrayList getProductListPerCustomer(long branchID, long customerID, long productID, boolean excludeInactiveLines, boolean excludeInactiveCustProd, java.sql.Date newOrRevCalc) throws ServerArchipelException ;

    ArrayList getAllProductsTurnoverGroups(SelectionCriteria selCrit) throws ServerArchipelException; 

    boolean checkForActiveLines(String lineName, long productID, long oRID, long status) throws ServerArchipelException ;

    ArrayList getMerchandiseGarmentsPerCustomer(long customerID, boolean showOnlyNonGarments) throws ServerArchipelException ;

    ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID) throws ServerArchipelException ;

    ArrayList getMerchandiseGarmentsPerCustomerMinimalInfo(long customerID, boolean showOnlyNonGarments) throws ServerArchipelException ;

    void loadInfoForPrintQueue(Product product, Language language) throws ServerArchipelException ;

    /**
     * The int isUniform argument is a coded flag, not a boolean.
     */
    ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHPARAXCustomer, boolean showOnlyGarments, boolean isBlackList, int isUniform) throws ServerArchipelException ;

    ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHPARAXCustomer, boolean showOnlyGarments, long branchID, long productID) throws ServerArchipelException ;

    ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int uniformRights) throws ServerArchipelException ;

    /**
     * Same name and arity as the other overloads but with different flag meanings; check parameter
     * order before calling.
     */
    ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHpaxCustomer, boolean excludeInactiveCSProducts, boolean excludeProductsNotInUse, boolean excludeSubstituteProduct, int isUniform) throws ServerArchipelException ;

    ArrayList getGarmentsAndNonGarmentsPerCustomer(long customerID, boolean isHPARAXCustomer, boolean showOnlyGarments, long branchID, long productID, long plantID, Date dateFor) throws ServerArchipelException ;

    Supplier getSupplierInfo(long supplierID) throws ServerArchipelException ;

    void storeAllModificationGroups(long productID, ArrayList modGroups) throws ServerArchipelException ;

    ArrayList<ProductModificationGroup> loadAllModificationGroups(long ID) throws ServerArchipelException ;

    ArrayList<ProductModificationGroup> loadAllModificationGroups(long ID, boolean loadAllStructure) throws ServerArchipelException ;

    boolean hasModels(long productID) throws ServerArchipelException ;

    boolean existItemsInStock(long productID) throws ServerArchipelException ;

    /**
     * The overloads add flags one by one; the shorter forms supply the remaining flags themselves.
     */
    BusinessUnit getInvoiceBusinessUnit(long branchID, long productID) throws ServerArchipelException ;

    BusinessUnit getInvoiceBusinessUnit(long branchID, long productID, boolean loadSCC) throws ServerArchipelException ;

    BusinessUnit getInvoiceBusinessUnit(long branchID, long productID, boolean loadSCC, boolean determineIndautINMByProcessingBU) throws ServerArchipelException ;

    /**
     * Widest form: loadSCC, determineIndautINMByProcessingBU and useStarters select how the
     * invoicing unit is found.
     */
    BusinessUnit getInvoiceBusinessUnit(long branchID, long productID, boolean loadSCC, boolean determineIndautINMByProcessingBU, boolean useStarters) throws ServerArchipelException ;

    BusinessUnit getInternalProcessingBusinessUnitForProduct(long branchID, long productID, long customerID) throws ServerArchipelException ;

    /**
     * The ITableRowHelper form lets callers shape each row; the two-argument form leaves that out.
     */
    ArrayList getCollection(SelectionCriteria selCrit, long userRights, ITableRowHelper tableRowHelper) throws ServerArchipelException ;

    ArrayList getCollection(SelectionCriteria selCrit, long userRights) throws ServerArchipelException ;

    boolean isEANNumberUnique(long serProductID, long prodID) throws ServerArchipelException ;

    ArrayList getAllProductsPerCustomerForStock(long plpcID, long branchID, boolean linesOnly) throws ServerArchipelException; 

    int getFulfillmentGroup(long productID) throws ServerArchipelException ;

    List getGarmentsForWEB(long customerID, long wearerFunctionID, long languageID, boolean showParentProduct) throws ServerArchipelException ;

    int getTypeOfMerchandise(long productID) throws ServerArchipelException ;

    ArrayList<BundleProduct> getAllBundleProducts(long plantID, long customerID, String servicePartsFilter, boolean showServicePartsWithDefaultMaster) throws ServerArchipelException; 

    ArrayList getAllSubstituteProducts(long plantID, long branchID, boolean showInactive) throws ServerArchipelException;  

    ArrayList getAllSubstituteSizes(long plantID, long branchID, boolean showInactive) throws ServerArchipelException ;

    void loadProductDetails(Product product, boolean tempSupplProd) throws ServerArchipelException ;

    void loadProductDetails(Product product, boolean tempSupplProd, boolean showStdSupplProductIfNoTempSupplProduct) throws ServerArchipelException ;

    boolean isRecordPassiveStock(long productID) throws ServerArchipelException ;

    /**
     * The boolean flags narrow the result independently: lines only, substitute lines filtered,
     * merchandise excluded.
     */
    List<Product> getAllProductsPerDistributionPoint(long plpcID, long branchID, long productID,
                                                     Date dateFor, boolean showLinesOnly, boolean filterSubstituteLines, boolean excludeMerchandiseProducts) throws ServerArchipelException ;

    boolean existStandardLocations(long productID) throws ServerArchipelException ;

    public long getNoOfCustGDefTaxChangedForProduct(long plantID, long productID) throws ServerArchipelException ;

    /**
     * The param1 and param2 names give no meaning; the key order must match the implementation.
     */
    String getLinkDescription(long param1, long param2) throws ServerArchipelException ;

    ArrayList getGarmentsAndNonGarmentsForWorkOrder(long branchID, long customerID, int showAll) throws ServerArchipelException ;

    ArrayList getGarmentsAndNonGarmentsForWorkOrder(long branchID, long customerID, boolean isHPARAXCustomer, int showAll) throws ServerArchipelException ;

    BusinessUnit getProcessBusinessUnit(long plantID, long productID) throws ServerArchipelException ;

    Product getInfoProduct(long productID) throws ServerArchipelException ;

    TreatmentCheckScheme getTreatmentCheckScheme(long productID) throws ServerArchipelException ;

    long getMaxLegacyProductCode() throws ServerArchipelException ;

    ArrayList getAllStockRoomProducts(long productID) throws ServerArchipelException ;

    ArrayList getCollectionToExportForLeanLift(SelectionCriteria selCrit) throws ServerArchipelException ;

    // comment: returns the number of rows written
    // parameter changedDateStart: date/time that indicates the start date/time for exporting everything updated afterwards
    // parameter changedDateEnd: date/time that indicates the end date/time for exporting everything updated up to
    // parameter osw: OuputStreamWriter to use
    // parameter pcpl: listener for progress messages when big loops are run through
    // returns: number of records created
    public long writeExportWeekly(OutputStreamWriter osw, ProxyCallbackProgressListener pcpl, Date changedDateStart, Date changedDateEnd, String birth, String death, boolean exportAll, String plantIdCommaSeparated, String productGroupIdCommaSeparated,
                                  boolean forExportGOUvalFromProduct, long countryID, String gouLabelPriceColumnName, String avgCostPricePerUnitSubSelect) throws ServerArchipelException ;

    /**
     * The int allowNullForTurnoverGroupID is a coded switch, not a count.
     */
    ArrayList getProductsForProteusExport(String plantCode, String productLibrary, int allowNullForTurnoverGroupID, boolean excludeWebarticles) throws ServerArchipelException ;

    /**
     * The caller owns both prepared statements and passes them in for reuse across products.
     */
    ArrayList getPricesPerProduct(PreparedStatement updatePriceStmt, PreparedStatement saveLotPriceStmt, long productID) throws ServerArchipelException ;

    void updateExportDate(long productID) throws ServerArchipelException ;
    
    ArrayList getProductsForExportToIndaut(long productID) throws ServerArchipelException ;

    ArrayList getAllProductsMinimalInfo(SelectionCriteria selCrit) throws ServerArchipelException ;

    ArrayList getAllProductsPerProductGroupAndActivePLPC(long productGroupID, long branchID) throws ServerArchipelException ;

    boolean existsFinMethodSize(long productID, long custID) throws ServerArchipelException ;

    // comment: loads into product; using productID; minimal info: ID,description,size,productGroupID
    // parameter product: The product that needs loading
    // parameter productID: the product ID to load
    public void loadProductDefined(Product product, long productID) throws ServerArchipelException ;

    /**
     * Selection criteria narrow the products linked to the given treatment check scheme.
     */
    ArrayList getAllProductsPerTreatmentCheckScheme(long treatmentCheckSchemeID, SelectionCriteria selCrit) throws ServerArchipelException ;

    // comment: @return a filtered list of products for a given customer and user rights. products have been simplified-constructed
    public ArrayList refreshProductsForConversion(long plpcID, int readOnly, Date dateFor, int conversionCaller) throws ServerArchipelException ;

    public List<DTOPlpcEmblemTemplateInfo> getAllEmblemTemplatesFromPlpcForProductConversion(long plpcID, long productID, int readOnly) throws ServerArchipelException ;

    boolean isUniquePoolItem(long serialProductID) throws ServerArchipelException ;

    ArrayList<Product> getAllResidentialProductsForPwbWeb(long plantID, long brID) throws ServerArchipelException ;

    ArrayList getCollectionForProductLotNumber(long branchID, String lotNumber, boolean srLotNumber, long selectedProductID) throws ServerArchipelException ;

    ArrayList getCollectionForProductLotNumberDetails(long branchID, long lotID, String lotNumber, long selectedProductID, int sequenceNumber) throws ServerArchipelException ;

    ArrayList<Product> getGarmentsForSearchOnWeb(long customerID, long languageID) throws ServerArchipelException;
    ArrayList<Product> getResidentialItemsForWeb(long customerID, long languageID) throws ServerArchipelException;
    /**
     * Looks up by search text; loadDetail decides whether details are loaded as well.
     */
    Product loadProdForSearchField(String toSearch, boolean loadDetail) throws ServerArchipelException;

    /**
     * Boxed Boolean showInactiveLines can be null, unlike in the primitive overload.
     */
    @SuppressWarnings({ "unchecked"})
    ArrayList getProductListPerCustomer(long plpcID, long branchID, Boolean showInactiveLines, ArrayList plpcIDs, boolean showOnlyGarments) throws ServerArchipelException;
    @SuppressWarnings("unchecked")
    int getPackingSequence(long productID) throws ServerArchipelException;
    //Touchscreen artiketlsearch window
    //search all products/desc or code. Switchable between contains or beginwith by flagdescrPrioriy
    //can filter by plpc, by productGroups from user, by product types like garment/residential etc
    //if plpcID is -1 (no customer), doesn't filter by productgroups
    @SuppressWarnings({"unchecked"})
    ArrayList getAllProductsForTouchScreenSearch(SelectionCriteria selCrit) throws ServerArchipelException;

    /**
     * Returns the product with its sizes and finishing methods loaded.
     */
    public Product loadProdSizesAndProdFM(Product product) throws ServerArchipelException;

    BusinessUnit getProcessingBUByProductGroup(long productID, long customerID) throws ServerArchipelException;

    /**
     * The extra BusinessUnitID narrows the lookup used by the two-argument form.
     */
    BusinessUnit getProcessingBUByProductGroup(long productID, long customerID, long BusinessUnitID) throws ServerArchipelException;

    /**
     * The default finishing method is passed in and takes part in the fabric lookup.
     */
    Product getProductFabricInfo(long productID, long defaultFinishingMethodID) throws ServerArchipelException;

    /**
     * Will retrieve default id if one is present and supplied, else will take the lowest sales grade that is not an internal one.
     * @param prodID The Product for which we need to get the default sales grade.
     * @return
     * @throws ServerArchipelException
     */
    QualityGrade getGetDefaultSalesGrade(long prodID) throws ServerArchipelException;

    ArrayList<Product> getAllProductsFromDeliveryHistory(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;

    /**
     * Writes the product's turnover groups from its current state.
     */
    void updateTurnOverGroupsForProduct(Product product) throws ServerArchipelException;

    ArrayList<LAProductDTO> getProductDataForLA(long webUserID, long customerID) throws ServerArchipelException;

    ArrayList<GAProductDTO> getProductDataForGA(long plantID, long productGroupID) throws ServerArchipelException;

    /**
     * Three ID lists filter by plant, exceptions and products.
     */
    List<ProductDTO> getAllProductsForRA(List<Long> plantIDs, List<Long> excpetionIDs, List<Long> productIDs) throws ServerArchipelException;
    
    public String getProductDescriptionForProduct(long productID) throws ServerArchipelException;
    
   /**
    * The leading indentation differs from the rest but has no effect.
    */
   public Product getProductMinimalInfo(long ID) throws ServerArchipelException;

   ArrayList<Product> getAllProductsForWebReport(ArrayList<Long> customerIDs, long languageID) throws ServerArchipelException;

    LAProductDTO getProductForLACustomerProduct(long customerProductID) throws ServerArchipelException;

    /**
     * The forDate argument sets the date on which products must be active.
     */
    public ArrayList<Product> getAllActiveProducts(long branchID, long plpcID, Date forDate, ArrayList<Long> productGroupIDs) throws ServerArchipelException;

    public boolean isAlternativeSizeReservation(long productID) throws ServerArchipelException;
    /**
     * Retrieves all products for which ProdSizeSuppProd is available.
     * @param productID
     * @return
     * @throws ServerArchipelException
     */
    List<Product> getAllProductsForProdSizeAggSupplProduct(long productID) throws ServerArchipelException;
        
    public int getPackingSequenceForDeliveryVariations(long productID) throws ServerArchipelException;
    
    /**This method will call the internal procedure: prc_copy_product_with_sizes in the new Product table, that will do the magic. Using the existing database model to copy the productID specified.
     *  
     * @param productID Needs to be filled in.
     * @param productGroupID Can be left at 0.
     * @return The new productID determined.
     * @throws ServerArchipelException In case of any database or systems error.
     */
    public String convertProduct(long productID, long productGroupID, long fulfillmentGroupID, long bePricingCategoryID, long turnoverGroupID, boolean allowCloneOfResidential, boolean createTags, long businessUnitID) throws ServerArchipelException;
    int getORPackContentsAllowed(long productID) throws ServerArchipelException;
    
    /**
     * Retrieves all products for which ProdSizeSuppModel is available.
     * @param productID
     * @return
     * @throws ServerArchipelException
     */
    List<Product> getAllProductsForProdSizeAggSupplModel(long productID) throws ServerArchipelException;
    
    /**
     * Retrieves all products for which ProdSizeSuppModelSize is available.
     * @param productID
     * @return
     * @throws ServerArchipelException
     */
    List<Product> getAllProductsForProdSizeAggSupplProductSize(long productID) throws ServerArchipelException;
    /**
     * Returns the product with its pack type loaded.
     */
    Product loadPackType(Product product) throws ServerArchipelException;
    
    /**
     * In the definition of this table its description is that it makes a limitation between productplantlocation and the productlineplantlcoationdefined.
     * @param plpcID And this is the plpc.
     * @return A list of all matching assignments, however the only 1 is expected.
     * @throws ServerArchipelException In case of any database of systems error.
     */
    public List<DTOCode> findAllProductsForProcessBuffer(long plantID, long plpcID) throws ServerArchipelException;

    /**
     * Retrieves all products for which Product is available.
     * @param plantIDs
     * @param productID
     * @return
     * @throws ServerArchipelException
     */
    List<ItemDispenseProductDTO> getAllProducts(List<Long> plantIDs, long productID) throws ServerArchipelException;
    int getProductPackingGroup(long productID) throws ServerArchipelException;
    /**
     * The filter string and leaseInventoryFilter narrow the bundle list per plant; the next method
     * does the same per plpc.
     */
    List<BundleProduct> getBundleProductsCollection(long plantID, String filter, boolean leaseInventoryFilter) throws ServerArchipelException;
    List<BundleProduct> getBundleProductsCollectionForCustomer(long plpcID, String filter, boolean leaseInventoryFilter) throws ServerArchipelException;
    
    boolean isProductScanCleanroomPair(long productID) throws ServerArchipelException;

    /**
     * Checks whether the given search criteria (0 to n fields)
     * has records that can generate report ComStock2 - PrintingOrderForm
     *
     * @param uPosID (mandatory - cannot be 0)
     * @param archipelPoID (can be 0)
     * @param supplID (can be 0)
     * @return table noTable TNO_PRINTINGORDERFORM has records that have products with printing icon
     * @throws ServerArchipelException General archipel system exception
     */
    public boolean hasRecordsToPrintingOrderFormReport(long uPosID, long archipelPoID, long supplID) throws ServerArchipelException;

    /**
     * Returns the product ID as a long for an article code.
     */
    public long getProductByCode(String ArticleCode) throws ServerArchipelException;
    ArrayList getAllProductsPerCustomerForResidentialItems(long plpcID) throws ServerArchipelException;

    void loadProductORPackCode(ProductORPack nproductORPack) throws ServerArchipelException;
    /**
     * Get fabrics associated with given product
     * @param productId
     * @return
     */
    public long[] getFabricIDsForProduct(long productId) throws ServerArchipelException;

    /**
     * Get fabrics associated with given product
     * @param productId
     * @return
     */
    public DTOCodeDesc[] getFabricsForProduct(long productId) throws ServerArchipelException;
    public int getTypeOfMerchandiseForContractProduct(long contractProductId) throws ServerArchipelException;

    public List<DeliveryDay> getLinenDeliveryDays(long customerID) throws ServerArchipelException;

    public int getTypeOfMerchandiseForPLPC(long plpcID) throws ServerArchipelException;

    ArrayList getMerchandiseGarmentsPerCustomer(long customerID, int uniformRights, boolean forPackListManagement) throws ServerArchipelException;

    long determineLanguageTranslateDescriptionLA(long webUserID, long customerID) throws ServerArchipelException;

    /**
     * dynPredicate is a text predicate supplied by the caller and passed through to the query.
     */
    ArrayList dynamicGetBundleProductsCollection(SelectionCriteria selCrit, long plantID, String dynPredicate, boolean leaseInventoryFilter) throws ServerArchipelException;
    ArrayList dynamicGetBundleProductsCollectionForCustomer(SelectionCriteria selCrit, long plpcID, String dynPredicate, boolean leaseInventoryFilter) throws ServerArchipelException;
    ArrayList<Product> getAvailableMerchandiseGarmentsForContract(long plantID, int isUniform) throws ServerArchipelException;
    /**
     * The raw ids list is given with the plant and product to test for existence.
     */
    boolean existsProductForSearchField(long plantID, long productID, List ids) throws ServerArchipelException;
    long getSupplierID(long productID) throws ServerArchipelException;
    ArrayList getMerchandiseGarmentsPerCustomerForReplacement(long customerID) throws ServerArchipelException;
    List<BPAReturnProductDTO> getProductsForReturn(String parentCode, String code) throws ServerArchipelException;

    Product loadParentWithCodeAndDescriptionForWeb(Product child, long plpcID) throws ServerArchipelException;

    /**
     * Retrieves [possibly a pageful] of products that are linked to the qualified plpc.
     * @param plantID
     * @param plpcIDs
     * @param dateFor
     * @param selCrit
     * @return
     * @throws ServerArchipelException
     */
    List<Product> getActivePLPCProducts(long plantID, List<Integer> plpcIDs, Date dateFor, SelectionCriteria selCrit) throws ServerArchipelException;

    /**
     * Retrieves the content of a Product, given the ContPackSize is Defined.
     * @param productID The productID for which we need the ContPackSizeDefined, note: this can 1 row or none in the end.
     * @return A list of that ContPackSizeDefined.
     * @throws ServerArchipelException In case of any database or system error.
     */
    public List<Product> getAllProductContentForCabinetService(long productID) throws ServerArchipelException; 
 
    /**
     * Takes a customer ID although the name mentions a product ID.
     */
    public boolean existsVertexTaxOnlyProductForProductID(long customerId) throws ServerArchipelException;
    
    /**
     * Declares no checked exception, unlike most methods here.
     */
    void loadUniqueItemServiceInfo(Product product);
    void loadMaterialBudgetProtectionInfo(Product product) throws ServerArchipelException;

    int getPackingAmount(long productID) throws ServerArchipelException;
    int getBulkPackingActiveStockType(long orPackId) throws ServerArchipelException;

    /**
     * Declares no checked exception either.
     */
    void loadBillingMethod6Info(Product product);
    /**
     * Returns a double percentage for the given ID.
     */
    double getAutoReplacementPercentage(long ID)throws ServerArchipelException;
}

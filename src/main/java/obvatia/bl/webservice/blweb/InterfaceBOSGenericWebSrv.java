/*
 * Turns codes and numbers received in web service requests into domain objects, and rejects them
 * with coded errors when they fail a check. Nearly every validate method follows one path.
 * HelperService.getIDByCode maps the code to a row ID, and a row that is not found becomes -1 and
 * then a specific error code. A domain object is then built from the ID and filled through one of
 * the data-access fields, and status rules such as active dates, merchandise type or customer
 * product listings are checked. The combination checks take IDs that the single-entity validators
 * return. getAlreadyProcessedRequest fills the inherited response message when the web service log
 * shows a request as already done.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.PlantInvoiceFrequency;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.WebServiceLog;
import obvatia.bl.delivery.District;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.OrderPriority;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Activity;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.applicationaccess.IPDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.IPDContact;
import obvatia.dal.applicationaccess.IPDContactCategory;
import obvatia.dal.applicationaccess.IPDDialogs;
import obvatia.dal.applicationaccess.IPDSysUserProfile;
import obvatia.dal.applicationaccess.IPDWorkStationPNLock;
import obvatia.dal.billing.IPDCustomerSpecialCharge;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dal.billing.IPDPlantInvoiceFrequency;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDSalesJournalGroup;
import obvatia.dal.billing.IPDSpecialCharge;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.billing.IPDTaxGroup;
import obvatia.dal.billing.IPDTurnoverGroup;
import obvatia.dal.billing.IPDWCPCSpecialCharge;
import obvatia.dal.customer.IPDAddress;
import obvatia.dal.customer.IPDCluster;
import obvatia.dal.customer.IPDContactPerson;
import obvatia.dal.customer.IPDCostCenter;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDCustomerBillingInfo;
import obvatia.dal.customer.IPDCustomerDeliveryScheme;
import obvatia.dal.customer.IPDCustomerLockerManagement;
import obvatia.dal.customer.IPDCustomerSpecialChargePrice;
import obvatia.dal.customer.IPDDefResidualValueScheme;
import obvatia.dal.customer.IPDDeliveryPoint;
import obvatia.dal.customer.IPDDeliveryPointOpeningHour;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDGainLostReason;
import obvatia.dal.customer.IPDGeneralEmblemPrice;
import obvatia.dal.customer.IPDGeneralInsurancePrice;
import obvatia.dal.customer.IPDGeneralPriceList;
import obvatia.dal.customer.IPDGeneralRentPrice;
import obvatia.dal.customer.IPDGeneralRepairPrice;
import obvatia.dal.customer.IPDGeneralReplacementPrice;
import obvatia.dal.customer.IPDGeneralSalesPrice;
import obvatia.dal.customer.IPDGeneralWashPrice;
import obvatia.dal.customer.IPDGeneralWeightPrice;
import obvatia.dal.customer.IPDMatColor;
import obvatia.dal.customer.IPDMatOrderingInfo;
import obvatia.dal.customer.IPDProductGroupPerCustomer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDResidualValueScheme;
import obvatia.dal.customer.IPDStandardDelivery;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDTransportArticle;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryVariations;
import obvatia.dal.delivery.IPDDistrict;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDCustomerGarmentDispenser;
import obvatia.dal.garment.IPDEmblemTemplate;
import obvatia.dal.garment.IPDFinishingCode;
import obvatia.dal.garment.IPDImage;
import obvatia.dal.garment.IPDLocker;
import obvatia.dal.garment.IPDOrderPriority;
import obvatia.dal.garment.IPDPurchaseOrderHeader;
import obvatia.dal.garment.IPDPurchaseOrderLine;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDReasonCode;
import obvatia.dal.garment.IPDStockRoom;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.garment.IPDWorkOrder;
import obvatia.dal.garment.IPDWorkOrderLine;
import obvatia.dal.plant.IPDBusinessUnitActivities;
import obvatia.dal.plant.IPDDistrictPlant;
import obvatia.dal.plant.IPDEmployee;
import obvatia.dal.plant.IPDEmployeeFunction;
import obvatia.dal.plant.IPDPlantDepartment;
import obvatia.dal.product.IPDActivity;
import obvatia.dal.product.IPDColor;
import obvatia.dal.product.IPDEmblemFont;
import obvatia.dal.product.IPDFabric;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDModification;
import obvatia.dal.product.IPDPackContents;
import obvatia.dal.product.IPDProduct;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductGroup;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.product.IPDSizeType;
import obvatia.dal.product.IPDSupplier;
import obvatia.dal.product.IPDWeighingCategory;
import obvatia.dal.scan.IPDRepairType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

import java.math.BigInteger;
import java.sql.Date;
import java.util.ArrayList;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring builds a new instance each time this prototype-scoped bean is requested, rather than
 * sharing one. Subclasses inherit the validate methods below. Most of them call a data-access
 * field without a null check, so every field a called method uses must be set before the call.
 */
@Service
@Scope("prototype")
public class InterfaceBOSGenericWebSrv extends InterfaceBOSBasicWebSrv
{
    /**
     * Data-access objects, one per entity type. A validate method uses one of these to fill a
     * domain object after getIDByCode has found its ID, or to check a relation such as product
     * sizes or customer product lists.
     */
    protected IPDDepartment pdDepartment;
    protected IPDCustomer pdCustomer;
    protected IPDStandardDeliveryLine pdStandardDeliveryLine;
    protected IPDProduct pdProduct;
    protected IPDProductListPerCustomer pdProductListPerCustomer;
    protected IPDProductSize pdProductSize;
    protected IPDProductFinishingMethod pdProductFinishingMethod;
    protected IPDDeliveryVariations pdDeliveryVariations;
    protected IPDReasonCode pdReasonCode;
    protected IPDLocker pdLocker;
    protected IPDCluster pdCluster;
    protected IPDWearer pdWearer;
    protected IPDWearerEmployment pdWearerEmployment;
    protected IPDCustomerLockerManagement pdCustomerLockerManagement;
    protected IPDWearerFunction pdWearerFunction;
    protected IPDDeliveryPoint pdDeliveryPoint;
    protected IPDCustomerGarmentDispenser pdCustomerGarmentDispenser;
    protected IPDWearerInventory pdWearerInventory;
    protected IPDWorkOrder pdWorkOrder;
    protected IPDModification pdModification;
    protected IPDDistributionPoint pdDistributionPoint;
    protected IPDCustomerActivities pdCustomerActivities;
    protected IPDStandardDelivery pdStandardDelivery;
    protected IPDRoute pdRoute;
    protected IPDRouteControl pdRouteControl;
    protected IPDStop pdStop;
    protected IPDPackingNote pdPackingNote;
    protected IPDPackingNoteLine pdPackingNoteLine;
    protected IPDProductGroup pdProductGroup;
    protected IPDFinishingMethod pdFinishingMethod;
    protected IPDTurnoverGroup pdTurnoverGroup;
    protected IPDSalesJournalGroup pdSalesJournalGroup;
    protected IPDTaxGroup pdTaxGroup;
    protected IPDActivity pdActivity;
    protected IPDCustomerActivities pdCustomerActivity;
    protected IPDCountry pdCountry;
    protected IPDSizeDefinition pdSizeDefinition;
    protected IPDSizeType pdSizeType;
    protected IPDWeighingCategory pdWeighingCategory;
    protected IPDFinishingCode pdFinishingCode;
    protected IPDPackContents pdPackContents;
    protected IPDEmblemFont pdEmblemFont;
    protected IPDPurchaseOrderHeader pdPurchaseOrderHeader;
    protected IPDFabric pdFabric;
    protected IPDSupplier pdSupplier;
    protected IPDPlantDepartment pdPlantDepartment;
    protected IPDResidualValueScheme pdResidualValueScheme;
    protected IPDWorkOrderLine pdWorkOrderLine;
    protected IPDCostCenter pdCostCenter;
    protected IPDContactPerson pdContactPerson;
    protected IPDTransportArticle pdTransportArticle;
    protected IPDDeliveryPointOpeningHour pdDeliveryPointOpeningHour;
    protected IPDColor pdColor;
    protected IPDImage pdImage;

    protected ArrayList sdResult;
    protected ArrayList fmResult;
    protected ArrayList prodResult;
    protected ArrayList poResult;

    protected IPDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
    protected IPDQualityGrade pdQualityGrade;
    protected IPDStockRoom pdStockRoom;

    protected IPDPurchaseOrderLine pdPurchaseOrderLine;
    protected IPDPlantInvoiceFrequency pdPlantInvoiceFrequency;

    protected IPDGeneralPriceList pdGeneralPriceList;
    protected IPDBusinessUnitActivities pdBusinessUnitActivities;

    protected IPDInvoiceHeader pdInvoiceHeader;
    protected IPDInvoiceFrequency pdInvoiceFrequency;

    protected IPDProductGroupPerCustomer pdProductGroupPerCustomer;

    protected IPDRepairType pdRepairType;

    protected IPDGeneralWashPrice pdGeneralWashPrice;
    protected IPDGeneralRentPrice pdGeneralRentPrice;
    protected IPDGeneralReplacementPrice pdGeneralReplacementPrice;
    protected IPDGeneralSalesPrice pdGeneralSalesPrice;
    protected IPDGeneralWeightPrice pdGeneralWeightPrice;
    protected IPDGeneralRepairPrice pdGeneralRepairPrice;
    protected IPDGeneralEmblemPrice pdGeneralEmblemPrice;
    protected IPDGeneralInsurancePrice pdGeneralInsurancePrice;

    protected IPDEmblemTemplate pdEmblemTemplate;

    protected IPDEmployee pdEmployee;

    protected IPDDefResidualValueScheme pdDefResidualValueScheme;
    protected IPDCustomerDeliveryScheme pdCustomerDeliveryScheme;

    protected IPDUniqueItem pdUniqueItem;

    protected IPDGainLostReason pdGainLossReason;

    protected IPDMatColor pdMatColor;

    protected IPDMatOrderingInfo pdMatOrderingInfo;

    protected IPricesPDHelper pdPrices;

    protected IPDOrderPriority pdOrderPriority;

    protected IPDAddress pdAddress;

    protected IPDWorkStationPNLock pdWorkStationPNLock;
    
    protected IPDSysUserProfile pdSysUserProfile;
    
    protected IPDContact pdContact;
    
    protected IPDContactCategory pdContactCategory;
    
    protected IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
    
    protected IPDEmployeeFunction pdEmployeeFunction;
    
    protected IPDDistrict pdDistrict;
    
    protected IPDDistrictPlant pdDistrictPlant;
    
    protected IPDDialogs pdDialogs;
    protected IPDCustomerBillingInfo pdCustomerBillingInfo;
    protected IPDSpecialCharge pdSpecialCharge;
    protected IPDCustomerSpecialCharge pdCustomerSpecialCharge;
    protected IPDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
    protected IPDWCPCSpecialCharge pdWCPCSpecialCharge;

    /**
     * Spring runs this once after constructing the bean, before handing it out. That makes
     * pdPrices available to subclasses from the first call on. It is the only data-access field
     * this class assigns itself.
     */
    @PostConstruct
    private void initialize()
    {
        this.pdPrices = Main.getBean(PricesPDHelper.class);
    }
    
    /**
     * Resolves a stock room code to a StockRoom filled by loadInfo. CUS035 is the only error code
     * this method raises.
     */
    protected StockRoom validateStockRoom(String stockRoomCode) throws ABSWebServiceException
    {
        StockRoom stockRoom = null;

        try
        {
            long id = HelperService.getIDByCode("STOCKROOM", "CODE", "STOCKROOM_ID", stockRoomCode);
            stockRoom = new StockRoom(id);
            // The result of loadInfo is not kept. The method returns the same object that was
            // passed in, built from the looked-up ID.
            this.pdStockRoom.loadInfo(stockRoom);
        }
        catch (ExhaustedResultSetException sae)
        {
            // ExhaustedResultSetException is treated as "no row matched the code", here and in
            // every lookup below, so it maps straight to the not-found code.
            throw new ABSWebServiceException("CUS035");
        }
        catch (Exception ex)
        {
            // Other failures are only logged, not rethrown. If the ID lookup itself failed,
            // stockRoom is still null and the check below turns that into CUS035 as well.
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
        }

        // if stockRoom does not exists
        if (stockRoom == null)
        {
            throw new ABSWebServiceException("CUS035");
        }

        return stockRoom;
    }

    /**
     * Same as the four-argument form with shouldBeActive true, so an inactive customer is refused.
     */
    protected Customer validateCustomer(long customerNumber,
                                       Date dateActiveToCheckFor,
                                       boolean isCalledFromPrlpc)
    throws ABSWebServiceException, ServerArchipelException
    {
        return validateCustomer(customerNumber, dateActiveToCheckFor, isCalledFromPrlpc, true);
    }

    /**
     * Passes shouldBeDebtor false, so a customer billed through a different debtor is still
     * accepted.
     */
    protected Customer validateCustomer(long customerNumber,
                                       Date dateActiveToCheckFor,
                                       boolean isCalledFromPrlpc,
                                       boolean shouldBeActive)
    throws ABSWebServiceException, ServerArchipelException
    {
        return validateCustomer(customerNumber, dateActiveToCheckFor, isCalledFromPrlpc, shouldBeActive, false);
    }

    /**
     * Resolves a customer number to a loaded Customer, then applies the optional active-date and
     * debtor checks. Every failure leaves as an ABSWebServiceException (CUS001, CUS002, CUS014 or
     * ABS999), because the outer catch takes all exceptions; when the method returns, the customer
     * is never null.
     */
    protected Customer validateCustomer(long customerNumber,
                                       Date dateActiveToCheckFor,
                                       boolean isCalledFromPrlpc,
                                       boolean shouldBeActive,
                                       boolean shouldBeDebtor)
        throws ABSWebServiceException, ServerArchipelException
    {
        Customer cust = null;

        try
        {
            // -1 stands for "not found". A row that is not there and a non-positive ID are then
            // both handled by the single check below.
            long customerID = -1;
            try
            {
                customerID = HelperService.getIDByCode("CUSTOMER",
                                                       "CUSTOMERNUMBER",
                                                       "CUSTOMER_ID",
                                                       customerNumber);
            }
            catch (ExhaustedResultSetException erse)
            {
                customerID = -1;
            }

            // A number that finds no row, or an ID of zero or less, gives CUS001 with the number
            // in the message. For example, number 4711 gives "Customer not found! Customer number
            // 4711".
            if (customerID <= 0)
            {
                throw new ABSWebServiceException("CUS001",
                                                 null,
                                                 "Customer not found! Customer number " + customerNumber);
            }

            cust = new Customer(customerID);
            // The customer must be loaded first, because the active check reads its dates and the
            // debtor check reads its debtor.
            pdCustomer.loadInfo(cust);

            // If the customer is inactive ERROR
            if (shouldBeActive)
            {
                Date currentDate = new Date(System.currentTimeMillis());
                // Without a given date, check against the current date
                // (or the customer's active date, if later, when called from prlpc)
                if (dateActiveToCheckFor == null)
                    if (isCalledFromPrlpc)
                    	dateActiveToCheckFor = ABSDateUtils.getMaxDate(currentDate, cust.getDateActive());
                    else
                        dateActiveToCheckFor = currentDate;

                // A comparison result at or below zero means the inactive date is not after the
                // check date. The message text says the same. So a customer whose inactive date
                // equals the check date is already refused, and the customer stays valid only
                // while the check date lies strictly before the inactive date.
                if (ABSDateUtils.compareSQLDates(cust.getDateInactive(), dateActiveToCheckFor) <= 0)
                    throw new ABSWebServiceException("CUS002", null, "Customer date inactive smaller or equal with " + dateActiveToCheckFor);
            }

            // If customer has a different debtor ERROR
            if (shouldBeDebtor)
            {
                // A customer with no debtor passes, and so does a customer that is its own debtor.
                // Only a debtor whose ID differs from the customer's ID gives CUS014.
                if (cust.getDebtor() != null)
                {
                    if (cust.getDebtor().getID() != cust.getID())
                    {
                        throw new ABSWebServiceException("CUS014");
                    }
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure inside this method that is not an ABSWebServiceException is rethrown as
            // ABS999; at levelLog 2 it is only not logged. Every other validate method below has
            // the same levelLog branch.
            if ((this.levelLog == 2)
                || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return cust;
    }

    /**
     * Checks merchandise type and active flag. custID is -1, so the customer listing check is
     * skipped.
     */
    protected Product validateProduct(String productCode)
    throws ABSWebServiceException, ServerArchipelException
    {
        return validateProduct(productCode, true, -1L);
    }
    
    /**
     * Resolves a product code to a loaded Product. With checkMerchandiseAndActive set, it refuses
     * merchandise type 5 (labelled residential by its message) and inactive products. A positive
     * custID also requires the product to appear in that customer's product list.
     */
    protected Product validateProduct(String productCode, boolean checkMerchandiseAndActive, long custID)
    throws ABSWebServiceException, ServerArchipelException
    {
        Product product = null;

        try
        {
            long prodID = -1l;
            try
            {
                prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
            }
            catch (ExhaustedResultSetException erse)
            {
                prodID = -1l;
            }

            // if product does not exists ERROR
            if (prodID <= 0)
                throw new ABSWebServiceException("PRD001", null, "Product not found! Code " + productCode);

            // The product must be loaded first, because the type, active and listing checks after
            // this read loaded fields or the resolved ID.
            product = new Product(prodID);
            pdProduct.loadInfo(product);

            if (checkMerchandiseAndActive)
            {
                // if product is a residential products ERROR
                if (product.getTypeOfMerchandise() == 5)
                    throw new ABSWebServiceException("PRD001", null, "Product is a RESIDENTIAL product!");
                
                // An inactive product gets its own code, PRD084. The residential case above reuses
                // PRD001, the not-found code, with a different message text.
                if (!product.isActive())
                    throw new ABSWebServiceException("PRD084", null, "Product is not active!");
            }

            // A custID of 0 or below skips the listing check entirely; the one-argument overload
            // relies on this.
            if (custID > 0)
            {
                // Looks up with only the customer and product IDs and null in the first position.
                // A null result means the customer has no listing for this product, which gives
                // PLC001.
                ProductListPerCustomer anyPlpc = pdProductListPerCustomer.getProductListPerCustomer(
                        null,
                        custID,
                        prodID);
                if (anyPlpc == null)
                    throw new ABSWebServiceException("PLC001");
            }
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return product;
    }

    /**
     * Like validateProduct, but requires merchandise type 4, reported as SAL015, and always checks
     * the active flag. No customer listing check is made here.
     */
    protected Product validateEmblemProduct(String productCode)
    throws ABSWebServiceException, ServerArchipelException
    {
        Product product = null;

        try
        {
            long prodID = -1l;
            try
            {
                prodID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
            }
            catch (ExhaustedResultSetException erse)
            {
                prodID = -1l;
            }

            // if product does not exists ERROR
            if (prodID <= 0)
                throw new ABSWebServiceException("PRD001", null, "Product not found! Code " + productCode);

            product = new Product(prodID);
            pdProduct.loadInfo(product);

            // if product is not an emblem product ERROR
            if (product.getTypeOfMerchandise() != 4)
                throw new ABSWebServiceException("SAL015");
            
            // Type is checked before the active flag. So an inactive product of another type
            // reports SAL015, not PRD084.
            if (!product.isActive())
                throw new ABSWebServiceException("PRD084", null, "Product is not active!");
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return product;
    }
    
    /**
     * Passes loadInfo true, so the returned SizeDefinition is fully loaded.
     */
    protected SizeDefinition validateSizeDefinition(String sizeCode, long productID)
        throws ABSWebServiceException, ServerArchipelException
    {
        return validateSizeDefinition(sizeCode, productID, true);
    }

    /**
     * Resolves a size code and requires that size to be set up for productID. With loadInfo false,
     * the load is skipped and the returned object holds only its ID.
     */
    protected SizeDefinition validateSizeDefinition(String sizeCode, long productID, boolean loadInfo)
        throws ABSWebServiceException, ServerArchipelException
    {
        SizeDefinition size = null;

        try
        {
            long sizeID = -1l;
            try
            {
                sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);
            }
            catch (ExhaustedResultSetException erse)
            {
                sizeID = -1l;
            }

            // if sizedefinition does not exists ERROR
            if (sizeID <= 0)
                throw new ABSWebServiceException("PRD002", null, "SizeDefinition not found! Code " + sizeCode);

            // if sizedefinition does not exists in productsize table ERROR
            if (!pdProductSize.existsProductSize(productID, sizeID))
                throw new ABSWebServiceException("PRD002", null, "SizeDefinition does not exists in ProductSize table for product ID " + productID);

            // Reached only after both checks have passed. An unknown code and a size not offered
            // for the product both give PRD002, told apart only by the message text.
            size = new SizeDefinition(sizeID);

            if (loadInfo)
                pdSizeDefinition.loadInfo(size);
                
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return size;
    }

    /**
     * Checks that the customer's product list holds a row for this product and size, and gives
     * PLC002 otherwise. This method has no catch, so failures from the data-access calls reach the
     * caller as thrown rather than as ABS999.
     */
    protected void validateCustProdSizeCombination(long custID, long productID, long sizeID)
        throws ABSWebServiceException, ServerArchipelException
    {
        // The size ID returned by getSizeStarID is refused at once with PRD002, before any listing
        // lookup. A request naming that size never reaches the listing check.
        long sizeStarID = pdSizeDefinition.getSizeStarID();

        // Check if size star is the given param...then directly exit with error
        if ((sizeID == sizeStarID))
            throw new ABSWebServiceException("PRD002");

        // Passes -1L in the position where validateCustProdSizeFinMethodCombination passes the
        // finishing method ID. The trailing -1, false and true match that method's first lookup.
        ProductListPerCustomer anyPlpc = pdProductListPerCustomer.getProductListPerCustomer(
                null,  // no date filter
                custID,
                productID,
                sizeID,
                -1L,
                -1,
                false,
                true);

        if (anyPlpc == null)
        {
            throw new ABSWebServiceException("PLC002");
        }
    }

    /**
     * Passes loadInfo true. The next overloads fill in emptyAndMandatory and checkForActive, both
     * false by default.
     */
    protected FinishingMethod validateFinishingMethod(String finishingMethodCode, long productID)
        throws ABSWebServiceException, ServerArchipelException
    {
        return validateFinishingMethod(finishingMethodCode, productID, true);
    }
    /**
     * Passes emptyAndMandatory false, so a code that finds no row reports PRD003.
     */
    protected FinishingMethod validateFinishingMethod(String finishingMethodCode, long productID, boolean loadInfo)
        throws ABSWebServiceException, ServerArchipelException
    {
        return validateFinishingMethod(finishingMethodCode, productID, loadInfo, false);
    }

    /**
     * Passes checkForActive false, so an inactive finishing method passes.
     */
    protected FinishingMethod validateFinishingMethod(String finishingMethodCode, long productID, boolean loadInfo, boolean emptyAndMandatory)
        throws ABSWebServiceException, ServerArchipelException
    {
        return validateFinishingMethod(finishingMethodCode, productID, loadInfo, emptyAndMandatory, false);
    }

    /**
     * Resolves a finishing method code and, when asked, checks that the product offers it and that
     * it is active. It returns the object either loaded or holding only its ID.
     */
    protected FinishingMethod validateFinishingMethod(String finishingMethodCode, long productID, boolean loadInfo, boolean emptyAndMandatory, boolean checkForActive)
        throws ABSWebServiceException, ServerArchipelException
    {
        FinishingMethod fm = null;

        try
        {
            long fmID = -1l;
            try
            {
                fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", finishingMethodCode);
            }
            catch (ExhaustedResultSetException erse)
            {
                fmID = -1l;
            }

            // if finishingMethod does not exists ERROR
            if (fmID <= 0)
            {
                // emptyAndMandatory only changes which error an unresolved code gives: ABS007
                // naming the field instead of PRD003. It applies to any code that finds no row,
                // not only an empty one.
                if (emptyAndMandatory)
                {
                    throw new ABSWebServiceException("ABS007", null, "FinishingMethod");
                }
                throw new ABSWebServiceException("PRD003", null, "FinishingMethod not found! Code " + finishingMethodCode);
            }

            // if finishingMethod does not exists in productfinishingmethod table ERROR
            if(productID > 0)
            {
            	// This check runs only for a positive productID. A caller passing 0 or -1 accepts
            	// any finishing method that exists by code.
            	if (!pdProductFinishingMethod.existsFinMethodSize(productID, fmID))
            	{
                    throw new ABSWebServiceException("PRD003", null, "FinishingMethod " + finishingMethodCode + " does not exists in ProductFinishingMethod table for product ID " + productID);
                }
            }
            fm = new FinishingMethod(fmID);

            // checkForActive forces the load even when loadInfo is false, because the active flag
            // is read from loaded data. For example, loadInfo false with checkForActive true still
            // loads, while both false returns an object holding only the ID.
            if (loadInfo || checkForActive)
                pdFinishingMethod.loadInfo(fm);
                
            if (checkForActive && !fm.isActive())
            {
                throw new ABSWebServiceException("PRD003", null, "FinishingMethod is not active.");
            }
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return fm;
    }
    
    /**
     * Checks a customer listing row for product, size and finishing method in two stages. First
     * any such row must exist, or PLC003 follows; then one must be found for today's date, or
     * CPL004 follows. Like validateCustProdSizeCombination, this method has no catch.
     */
    protected void validateCustProdSizeFinMethodCombination(long custID, long productID, long sizeID, long finMetID)
        throws ABSWebServiceException, ServerArchipelException
    {
        long sizeStarID = pdSizeDefinition.getSizeStarID();

        // Check if size star is the given param...then directly exit with error
        if ((sizeID == sizeStarID))
            throw new ABSWebServiceException("PRD002");

        ProductListPerCustomer anyPlpc = pdProductListPerCustomer.getProductListPerCustomer(
                null,  // no date filter
                custID,
                productID,
                sizeID,
                finMetID,
                -1,
                false,
                true);

        if (anyPlpc == null)
        {
            throw new ABSWebServiceException("PLC003");
        }

        // Repeats the first lookup with today's date in place of null and two extra flags.
        // Reaching this line means some row exists, so a null here means none of those rows passes
        // the dated lookup. That is the case CPL004 tells apart from PLC003.
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(
                new Date(System.currentTimeMillis()),
                custID,
                productID,
                sizeID,
                finMetID,
                -1,
                false,
                true,
                false,
                true);

        if (plpc == null)
        {
            throw new ABSWebServiceException("CPL004");
        }
     }

    /**
     * Resolves an activity code and refuses an inactive activity with PRD019. There is no inner
     * catch around the lookup, so a code that finds no row reaches the outer catch as
     * ExhaustedResultSetException.
     */
    protected Activity validateActivityCode(String activityCode)
        throws ABSWebServiceException, ServerArchipelException
    {
        try
        {
            long activityID = HelperService.getIDByCode("ACTIVITY",
                                                        "CODE",
                                                        "ACTIVITY_ID",
                                                        activityCode);
            Activity activity = new Activity(activityID);
            this.pdActivity.loadInfo(activity);

            if (!activity.isActive())
                throw new ABSWebServiceException("PRD019", null, "");

            return activity;
        }
        catch (Exception exWS)
        {
            // NoDataFoundException from anywhere in the try also maps to PRD018, so either
            // not-found signal reads as an unknown activity. This catch has no levelLog branch, so
            // any other failure is always logged before ABS999.
            if ((exWS instanceof NoDataFoundException) || (exWS instanceof ExhaustedResultSetException))
            {
                throw new ABSWebServiceException("PRD018", null, "");
            }
            else if (exWS instanceof ABSWebServiceException)
            {
                throw (ABSWebServiceException) exWS;
            }
            ExceptionHandlerServer.handleWithLogOnly(exWS, "");
            throw new ABSWebServiceException("ABS999");
        }

    }

    
    /**
     * Resolves an invoice frequency number, then loads the plant-specific setting for plantID with
     * document type 1. The returned InvoiceFrequency is read back from obj after loadInfo.
     */
    protected InvoiceFrequency validateFrequencyNumberPerPlant(int freqNumber, long plantID)
        throws ABSWebServiceException, ServerArchipelException
    {
        try
        {
            long freqID = HelperService.getIDByCode("INVOICEFREQUENCY",
                                                     "INVOICEFREQUENCYNUMBER",
                                                     "INVOICEFREQUENCY_ID",
                                                     freqNumber);

            PlantInvoiceFrequency obj = new PlantInvoiceFrequency();
            obj.setPlant(new Plant(plantID));
            obj.setID(plantID);
            obj.setInvoiceFrequency(new InvoiceFrequency(freqID));
            obj.setDocumentType(1);

            pdPlantInvoiceFrequency.loadInfo(obj);

            return obj.getInvoiceFrequency();
        }
        catch (Exception ex)
        {
            // A frequency number that finds no row and a plant setting that cannot be found both
            // give PLC009. This catch has neither an ABSWebServiceException branch nor a levelLog
            // check, so anything else is logged and reported as ABS999.
            if ((ex instanceof NoDataFoundException) || (ex instanceof ExhaustedResultSetException))
            {
                throw new ABSWebServiceException("PLC009", null, "");
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            throw new ABSWebServiceException("ABS999");
        }

    }
    
    /**
     * Resolves an invoice frequency number without any plant, fills it with load and returns it. A
     * number that finds no row gives PRD007.
     */
    protected InvoiceFrequency validateFrequencyNumber(int freqNumber)
        throws ABSWebServiceException, ServerArchipelException
    {
        try
        {
            long freqID = HelperService.getIDByCode("INVOICEFREQUENCY",
                                                     "INVOICEFREQUENCYNUMBER",
                                                     "INVOICEFREQUENCY_ID",
                                                     freqNumber);

            InvoiceFrequency invFreq = new InvoiceFrequency(freqID);
            this.pdInvoiceFrequency.load(invFreq);

            return invFreq;
        }
        catch (Exception ex)
        {
            if ((ex instanceof NoDataFoundException) || (ex instanceof ExhaustedResultSetException))
            {
                throw new ABSWebServiceException("PRD007", null, "");
            }
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            throw new ABSWebServiceException("ABS999");
        }

    }

    /**
     * Returns true when the lookup finds no not-finalized invoices for the customer, business unit
     * and frequency; a null list counts as none. Returns false when at least one exists.
     */
    protected boolean checkNotFinalizedInvoices(long customerID, long fromBUID, long invoiceFrequencyID)
        throws ABSWebServiceException, ServerArchipelException
    {
        try
        {
            ArrayList lst = this.pdInvoiceHeader.getNotFinalizedInvoices(customerID, fromBUID, invoiceFrequencyID);

            if (lst == null || lst.isEmpty())
            {
                return true;
            }
            return false;
        }
        catch (Exception e)
        {
            // Any failure is logged and reported as ABS999. No levelLog check applies here.
            ExceptionHandlerServer.handleWithLogOnly(e, "");
            throw new ABSWebServiceException("ABS999");            
        }
    }
    
    /**
     * Resolves a department number within one customer, because the lookup key is the pair
     * CUSTOMER_ID and DEPARTMENTNUMBER. The same number under another customer gives CUS003.
     */
    protected Department validateDepartment(BigInteger depNumber, long custID, boolean shouldBeActive)
        throws ABSWebServiceException
    {
        Department dept = null;
        String[] fieldNames = new String[]{"CUSTOMER_ID", "DEPARTMENTNUMBER"};
        // depNumber is converted before the try, so it must not be null. longValue keeps only the
        // low 64 bits of a number outside the long range.
        Object[] values = new Object[]{custID, depNumber.longValue()};        
        
        try
        {
            long deptID = -1l;
            try
            {
               // This getIDByCode form takes the table, the ID column whose value is returned, a
               // count, and parallel arrays of key columns and values. Each value sits at the same
               // index as its column name.
               deptID = HelperService.getIDByCode("DEPARTMENT",
                                                  "DEPARTMENT_ID",
                                                  fieldNames.length,
                                                  fieldNames,
                                                  values);
            }
            catch(ExhaustedResultSetException erse)
            {
               deptID = -1l;
            }

            // if department does not exists ERROR
            if (deptID <= 0)
                throw new ABSWebServiceException("CUS003");

            dept = new Department(deptID);
            pdDepartment.loadInfo(dept);

            // Not-found is always CUS003. An inactive department gives CUS006, but only when
            // shouldBeActive is set.
            if (shouldBeActive)
            {
                if (!dept.isActive())
                    throw new ABSWebServiceException("CUS006");
            }
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return dept;
    }

    /**
     * Resolves a priority code only among rows of the given order type, because the key pairs
     * ORDERTYPE with PRIORITYCODE.
     */
    protected OrderPriority validateOrderPriority(String code, OrderPriority.OrderType type, boolean checkForActive)
        throws ABSWebServiceException
    {
    	OrderPriority orderPriority = null;

        try
        {
        	String [] fieldNames = new String[]{"ORDERTYPE", "PRIORITYCODE"};
            // type must not be null, because getValue() is called on it. A NullPointerException at
            // this point is reported as ABS999.
            Object [] values = new Object[]{type.getValue(), code};
            
            long id = -1;
            try
            {
                id = HelperService.getIDByCode(
                		"ORDERPRIORITY" , "ORDERPRIORITY_ID", fieldNames.length, fieldNames, values);
            }
            catch(ExhaustedResultSetException erse)
            {
                id = -1l;
            }

            // if orderpriority does not exists ERROR
            if (id <= 0)
                throw new ABSWebServiceException("SAL006");

            orderPriority = new OrderPriority(id);
            pdOrderPriority.loadInfo(orderPriority);

            // SAL006 means no row matched; SAL007 means the priority is inactive, and it is raised
            // only with checkForActive set.
            if (checkForActive)
            {
                if (!orderPriority.isActive())
                    throw new ABSWebServiceException("SAL007");
            }
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

    	return orderPriority;
    }

    /**
     * Resolves a distribution point number inside one department, keyed by DEPARTMENT_ID and
     * DISTRIBUTIONPOINTNUMBER. It fills the object with load rather than loadInfo, unlike most
     * validators here.
     */
    protected DistributionPoint validateDistribPoint(long dipNumber, long deptID, boolean shouldBeActive)
        throws ABSWebServiceException
    {
        DistributionPoint dip = null;
        String[] fieldNames = new String[]{"DEPARTMENT_ID", "DISTRIBUTIONPOINTNUMBER"};
        Object[] values = new Object[]{deptID, dipNumber };

        try
        {
            long dipID = -1l;
            try
            {
               dipID = HelperService.getIDByCode("DISTRIBUTIONPOINT",
                                                  "DISTRIBUTIONPOINT_ID",
                                                  fieldNames.length,
                                                  fieldNames,
                                                  values);
            }
            catch(ExhaustedResultSetException erse)
            {
               dipID = -1l;
            }

            // if dip does not exists ERROR
            if (dipID <= 0)
                throw new ABSWebServiceException("CUS004");

            dip = new DistributionPoint(dipID);
            pdDistributionPoint.load(dip);

            // CUS004 means not found. CUS007 means inactive, and it is raised only when
            // shouldBeActive is set.
            if (shouldBeActive)
            {
                if (!dip.isActive())
                    throw new ABSWebServiceException("CUS007");
            }
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return dip;
    }

    /**
     * Looks up by business unit code; it is the same as validateBusinessUnitByID with validateByID
     * false.
     */
    protected BusinessUnit validateBusinessUnit(String busienssUnitCode)
        throws ABSWebServiceException
    {
        return validateBusinessUnitByID(busienssUnitCode, false);
    }
    
    /**
     * With validateByID true, the string is matched against BUSINESSUNIT_ID itself, so the lookup
     * returns that same ID and only shows that the row exists. Otherwise the string is matched
     * against CODE. Either way BUN001 means no match, and no active check is made.
     */
    protected BusinessUnit validateBusinessUnitByID(String busienssUnitCode, boolean validateByID)
        throws ABSWebServiceException
    {
        BusinessUnit businessUnit = null;

        try
        {
            long id = -1;
            
            String columnToValidate = validateByID ? "BUSINESSUNIT_ID" : "CODE";
            
            try
            {
                id = HelperService.getIDByCode("BUSINESSUNIT", columnToValidate, "BUSINESSUNIT_ID", busienssUnitCode);
            }
            catch(ExhaustedResultSetException erse)
            {
                id = -1l;
            }

            // if business unit does not exists ERROR
            if (id <= 0)
                throw new ABSWebServiceException("BUN001");

            businessUnit = new BusinessUnit(id);
            // pdBusinessUnit is inherited; it is not one of the fields declared in this class.
            this.pdBusinessUnit.loadInfo(businessUnit);
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return businessUnit;
    }

    /**
     * A route is identified by number, plant and driving day together. The same route number on
     * another driving day resolves to a different route, or to SAL002 if none exists.
     */
    protected Route validateRoute(long routeNumber, long plantId, long drivingDayId)
        throws ABSWebServiceException
    {
        Route route = null;
        String[] fieldNames = new String[]{"ROUTENUMBER", "PLANT_ID", "DRIVINGDAY_ID"};
        Object[] values = new Object[]{routeNumber, plantId, drivingDayId };

        try
        {
            long id = -1l;
            try
            {
                id = HelperService.getIDByCode("ROUTE",
                                               "ROUTE_ID",
                                               fieldNames.length,
                                               fieldNames,
                                               values);
            }
            catch(ExhaustedResultSetException erse)
            {
                id = -1l;
            }

            // if route does not exists ERROR
            if (id <= 0)
                throw new ABSWebServiceException("SAL002");

            route = new Route(id);
            // There is no status check after loading, so any route that exists is accepted.
            this.pdRoute.loadInfo(route);
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return route;
    }

    /**
     * Resolves an employee number within one plant. With checkForActive set, today must lie inside
     * the employee's active window.
     */
    protected Employee validateEmployee(long employeeNumber, long plantId, boolean checkForActive)
        throws ABSWebServiceException
    {
        Employee employee = null;
        
        String[] fieldNames = new String[]{"EMPLOYEENUMBER", "PLANT_ID"};
        Object[] values = new Object[]{employeeNumber, plantId };

        try
        {
            long id = -1l;
            try
            {
                id = HelperService.getIDByCode("EMPLOYEE",
                                               "EMPLOYEE_ID",
                                               fieldNames.length,
                                               fieldNames,
                                               values);
            }
            catch(ExhaustedResultSetException erse)
            {
                id = -1l;
            }

            // if employee does not exists ERROR
            if (id <= 0)
                throw new ABSWebServiceException("SAL004");

            employee = new Employee(id);
            this.pdEmployee.loadInfo(employee);
            
            // check if employee is still active ?
            if(checkForActive)
            {
                Date currentDate = new Date(System.currentTimeMillis());
                // The employee counts as active when dateActive is on or before today and
                // dateInactive is after today. For example, an employee whose inactive date is
                // today already gets SAL005, and so does one whose active date is tomorrow.
                if(ABSDateUtils.compareSQLDates(employee.getDateInactive(), currentDate)<=0 
                        || ABSDateUtils.compareSQLDates(employee.getDateActive(), currentDate)>0)
                    throw new ABSWebServiceException("SAL005");
            }
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return employee;
    }
    
    /**
     * Resolves an emblem template code within one customer, since the key is CODE plus
     * CUSTOMER_ID. WRR014 means no row matched, and no active check is made.
     */
    protected EmblemTemplate validateEmplemTemlpate(String emplemTemlpateCode, long customerId)
        throws ABSWebServiceException
    {
        EmblemTemplate emblemTemplate = null;
        String[] fieldNames = new String[]{"CODE", "CUSTOMER_ID"};
        Object[] values = new Object[]{emplemTemlpateCode, customerId };

        try
        {
            long id = -1l;
            try
            {
                id = HelperService.getIDByCode("EMBLEMTEMPLATE",
                                               "EMBLEMTEMPLATE_ID",
                                               fieldNames.length,
                                               fieldNames,
                                               values);
            }
            catch(ExhaustedResultSetException erse)
            {
                id = -1l;
            }

            // if emblemTemplate does not exists ERROR
            if (id <= 0)
                throw new ABSWebServiceException("WRR014");
            
            emblemTemplate = new EmblemTemplate(id);
            this.pdEmblemTemplate.loadInfo(emblemTemplate);
            
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return emblemTemplate;
    }

    // Returns the logged response if this message was already processed successfully, otherwise null
    protected String getAlreadyProcessedRequest(ABSServiceHeader header, Date checkDate)
        throws ServerArchipelException
    {
        WebServiceLog wsLog = null;
        String response = null;

        // header must not be null. The log entry is fetched by message ID and application, and a
        // null wsLog leads straight to a null return.
        wsLog = pdWebServiceLog.getWebSrvLog(header.getMessageID(), header.getApplication());
        
        // Same message, function and a successful result within a day means already processed
        // Retrieve mode is excluded from this check
        if(!isRetrieveMode(header, -1) && 
                wsLog!=null && wsLog.getReturnCode().equals("OK") 
                && wsLog.getFunction().equalsIgnoreCase(header.getFunction())
                && ABSDateUtils.getDaysBetween(checkDate, new Date(wsLog.getRequestTimestamp().getTime()))<=1 )
        {
            // The prefix repeats the stored return code, so a logged "OK" gives the response code
            // "OK - Record already processed". The message ID, the stored code and a message
            // naming the earlier function and its timestamp are also written into the inherited
            // msgResponse.
            String returnCode = wsLog.getReturnCode() + " - Record already processed";
            super.msgResponse.setMessageID(header.getMessageID());
            super.msgResponse.setResponseCode(returnCode);
            super.msgResponse.setCode(wsLog.getCode());
            super.msgResponse.setMessage("Record already processed by " + wsLog.getFunction() + " request, at date: " + super.dateTimeFormat.format(wsLog.getRequestTimestamp()));
            
                // A match with no stored data returns an empty string rather than null. Callers
                // that test for null therefore still treat it as already processed.
                response = (wsLog.getData()!=null ? wsLog.getData().toString() : "");
        }

        return response;
    }

    /**
     * Resolves an employee by number alone, without a plant, and fills it with load. It refuses
     * only an employee whose inactive date has passed, with EMP002, and does not check the active
     * date.
     */
    protected Employee validateEmployee(long employeeNumber)
        throws ABSWebServiceException
    {
        Employee emp = null;

        try
        {
            long empID = -1l;
            try
            {
            	empID = HelperService.getIDByCode("EMPLOYEE", "EMPLOYEENUMBER", "EMPLOYEE_ID", employeeNumber);
            }
            catch(ExhaustedResultSetException erse)
            {
            	empID = -1l;
            }

            // if employee does not exists ERROR
            if (empID <= 0)
                throw new ABSWebServiceException("EMP001");

            emp = new Employee(empID);
            pdEmployee.load(emp);
            
            // Compares full instants to the millisecond, unlike the date-based compareSQLDates
            // check in the three-argument overload. Any inactive instant earlier than the current
            // moment gives EMP002.
            if(new java.util.Date(emp.getDateInactive().getTime()).compareTo(new java.util.Date(System.currentTimeMillis())) < 0)
            {
            	throw new ABSWebServiceException("EMP002");
            }
        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }

        return emp;
    }
    
    /**
     * Validate the provided plant code
     * @param plantCode Code of the plant
     * @return Plant, upon validation success
     * @throws ABSWebServiceException Upon validation error
     */
    protected Plant validatePlant(String plantCode)
        throws ABSWebServiceException
    {
        Plant plant = null;
        
        try
        {
            long pID = -1l;
            try
            {
                pID = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", plantCode);
            }
            catch(ExhaustedResultSetException erse)
            {
                pID = -1l;
            }

            // if plant does not exists ERROR
            if(pID<=0)
                throw new ABSWebServiceException("SYS006");
            
            // Only the ID is set; no plant data is loaded. Callers that need plant fields must
            // load them separately.
            plant = new Plant(pID);
        }
        catch(Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }            
        }
        return plant;
    }
    
    /**
     * Validate the provided district code
     * @param plantCode Code of the district
     * @return district, upon validation success
     * @throws ABSWebServiceException Upon validation error
     */
    protected District validateDistrict(String plantCode)
        throws ABSWebServiceException
    {
        District district = null;
        
        try
        {
            long districtID = -1l;
            try
            {
                // The argument is matched against the district CODE column despite its parameter
                // name.
                districtID = HelperService.getIDByCode("DISTRICT", "CODE", "DISTRICT_ID", plantCode);
            }
            catch(ExhaustedResultSetException erse)
            {
                districtID = -1l;
            }
            
            // A code that finds no row is not an error here. The District is built from -1, the
            // load is skipped, and the caller receives an object whose getID() is not positive, so
            // callers must test it.
            district = new District(districtID);
            if(district.getID()>0)
            	pdDistrict.load(district);
            
        }
        catch(Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }                
        }
        return district;
    }
    
    /**
     * Look up the district/plant combination
     * @param districtID District ID
     * @param plantID Plant ID
     * @return DistrictPlant upon validation success
     * @throws ABSWebServiceException Upon validation error
     */
    protected DistrictPlant validateDistrictPlant(long districtID, long plantID)
            throws ABSWebServiceException
    {

        DistrictPlant districtPlant = null;

        String[] fieldNames = new String[]
        { "DISTRICT_ID", "PLANT_ID" };
        Object[] values = new Object[]
        { districtID, plantID };

        try
        {
            long dpID = -1l;
            try
            {
                // The second argument is the column whose value is returned, here DISTRICTPLANT_ID.
                // The ID placed in the DistrictPlant below therefore comes from that column.
                dpID = HelperService.getIDByCode("DISTRICTPLANT", "DISTRICTPLANT_ID", fieldNames.length, fieldNames,
                        values);
            }
            catch (ExhaustedResultSetException erse)
            {
                dpID = -1l;
            }

            // No error is raised when the pair has no row. The returned DistrictPlant holds -1,
            // and nothing is loaded in either case, so callers must test its ID.
            districtPlant = new DistrictPlant(dpID);

        }
        catch (Exception ex)
        {
            if ((this.levelLog == 2)
                    || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }
        }
        return districtPlant;
    }

    /**
     * Validate the provided invoice header
     * @param invoiceNumber Invoice header number
     * @return Invoice header upon validation success
     * @throws ABSWebServiceException Upon validation error
     */
    protected InvoiceHeader validateInvoiceHeader(long invoiceNumber)
        throws ABSWebServiceException
    {
        InvoiceHeader invoiceHeader = null;
        
        try
        {
            long invoiceHeaderID = -1l;
            try
            {
                invoiceHeaderID = HelperService.getIDByCode(
                            "INVOICEHEADER", "INVOICENUMBER", "INVOICEHEADER_ID", invoiceNumber);
            }
            catch(ExhaustedResultSetException erse)
            {
                invoiceHeaderID = -1l;
            }

            // The object is built before the ID check so that the check can read getID(). A number
            // that finds no row gives INV001.
            invoiceHeader = new InvoiceHeader(invoiceHeaderID);
            
            // if invoice does not exists ERROR
            if(invoiceHeader.getID()<=0)
                throw new ABSWebServiceException("INV001");
            pdInvoiceHeader.load(invoiceHeader);
            // Runs after load on the same object, adding more data to what load filled. A failure
            // in either call is reported as ABS999.
            pdInvoiceHeader.getInvoiceExtraInfo(invoiceHeader);
        }
        catch(Exception ex)
        {
            if ((this.levelLog == 2) || (ex instanceof ABSWebServiceException))
            {
                if (ex instanceof ABSWebServiceException)
                    throw (ABSWebServiceException) ex;
                throw new ABSWebServiceException("ABS999");
            }
            else
            {
                ExceptionHandlerServer.handleWithLogOnly(ex, "");
                throw new ABSWebServiceException("ABS999");
            }             
        }
        return invoiceHeader;
    }
}

/*
 * Answers product catalogue queries for sizes, finishing methods, billing groups and rent business
 * units by combining several persistence objects. Most lookups are fallbacks: a more specific
 * source is tried first, and a general one is used when the first yields nothing. Which finishing
 * methods a customer is offered depends on the customer's client filter setting, which picks one
 * of three lookup paths. The service also builds a warning text from table-usage flags and starts
 * an autosoil update when that setting is on.
 */
package obvatia.bl.product;

import obvatia.bl.GenericService;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDAutoSoilQuantity;
import obvatia.dal.customer.IPDCustomerActivities;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.plant.IPDBusinessUnit;
import obvatia.dal.product.IPDFinishingMethod;
import obvatia.dal.product.IPDProductFinishingMethod;
import obvatia.dal.product.IPDProductSize;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.pwb.IPDClientFinishingMethod;
import obvatia.dal.pwb.IPDClientProdFinishingMethod;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ProductService extends GenericService
{
    private IPDProductSize pdProductSize;
    private IPDProductFinishingMethod pdProductFinishingMethod;
    private IPDProductListPerCustomer pdProductListPerCustomer;
    private IPDCustomerActivities pdCustomerActivities;
    private IPDBusinessUnit pdBusinessUnit;
    private IPDSizeDefinition pdSizeDefinition;
    private IPDCustomerResidentialSettings pdCustomerResidentialSettings;
    private IPDFinishingMethod pdFinishingMethod;
    private IPDClientFinishingMethod  pdClientFinishingMethod;
    private IPDClientProdFinishingMethod pdClientProdFinishingMethod;
    private IPDAutoSoilQuantity pdAutoSoilQuantity;
    
    //loads all the sizeDefinitions for a given Product except the "*" size
    public ArrayList getAllSizeDefinitionsForProductWithoutStar(long productID)  throws ServerArchipelException
    {
        ArrayList sizeDefinitions = null;
        List al = pdProductSize.loadAll(productID);
        // A null load result is passed on as null, not as an empty list.
        if (al == null) return sizeDefinitions;
        Iterator it = al.iterator();
        sizeDefinitions = new ArrayList(al.size());
        while (it.hasNext()) {            
            ProductSize ps = (ProductSize)it.next();
            // The loaded order is kept. A size with a null code is kept too, because the
            // comparison starts from the literal.
            if(!("*").equals(ps.getCode())) sizeDefinitions.add(ps);
        }
        return sizeDefinitions;
    }

    public List getAllFinishingMethodsForProduct(long productID) throws ServerArchipelException 
    {
        return pdProductFinishingMethod.loadAll(productID);
    }

    public ArrayList getAllFinishingMethodsForProductWithoutSpecialCharge(long productID) throws ServerArchipelException 
    {
        return pdProductFinishingMethod.loadAll(productID,false,false);
    }
    /**
     * Returns the rent business unit as "CODE | Description", such as "B01 | North", or an empty
     * string when none is found. The unit set on the customer's product line comes first. Only
     * when that line has none and checkCustActivity is true are the customer activities checked,
     * where an ID of zero or less means there is no unit.
     */
    public String getBusinessUnitRentForPLPC(long customerID, long productID, long sizeID, long finishingmethodID, boolean checkCustActivity) throws ServerArchipelException
    {
        String result = "";
        // plpc is used without a null check, so the lookup must return an object even when no rent
        // unit is set.
        ProductListPerCustomer plpc  = pdProductListPerCustomer.getPLPCRentBU(customerID, productID, sizeID, finishingmethodID, null);
        if(plpc.getRentBusinessUnit()!=null)
        {
            BusinessUnit bu = new BusinessUnit(plpc.getRentBusinessUnit().getID());
            pdBusinessUnit.load(bu);
            result = bu.getCode() + " | " + bu.getDescription();
        }
        else if(checkCustActivity)
        {
            long buID = pdCustomerActivities.getCustActivityBURentForCustomerAndProduct(customerID, productID);
            if(buID > 0)
            {
                BusinessUnit bu = new BusinessUnit(buID);
                pdBusinessUnit.load(bu);                
                result = bu.getCode() + " | " + bu.getDescription();
            }
        }
        return result;
    }
    
    /**
     * Joins the names of the flagged tables in a fixed order, each with a leading space and
     * separated by commas. The customer and wearer flags give " PRODUCTLISTPERCUSTOMER,
     * WEARERINVENTORY", and no flags give an empty string.
     */
    public String composePSFMErrorMessage(boolean foundInPRODUCTLISTPERCUSTOMER, boolean foundInPRODUCTLISTPERDISTRIBPOINT, 
                                          boolean foundInDELIVERYVARIATIONS, boolean foundInWEARERINVENTORY)
    {
        String strWarningT = "";
        if (foundInPRODUCTLISTPERCUSTOMER) strWarningT = strWarningT.concat(" PRODUCTLISTPERCUSTOMER");
        if (foundInPRODUCTLISTPERDISTRIBPOINT) {
            // The string is non-empty only after an earlier name was added, so no comma comes
            // before the first name.
            if (!"".equals(strWarningT)) strWarningT = strWarningT.concat(",");
            strWarningT = strWarningT.concat(" PRODUCTLISTPERDISTRIBPOINT");
        }
        
        if (foundInDELIVERYVARIATIONS) {
            if (!"".equals(strWarningT)) strWarningT = strWarningT.concat(",");
            strWarningT = strWarningT.concat(" DELIVERYVARIATIONS");
        }
        
        if (foundInWEARERINVENTORY) {
            if (!"".equals(strWarningT)) strWarningT = strWarningT.concat(",");
            strWarningT = strWarningT.concat(" WEARERINVENTORY");
        }
        return strWarningT;    
    }
    
    
    public SizeBillingGroup getDefaultSizeBillingGroupForProductSize(long productID, long sizedefinitionID) throws ServerArchipelException
    {
        SizeBillingGroup sizeBillingGroup = pdProductSize.loadSizeBillingGroupForProductSize(productID, sizedefinitionID);
        // No product-specific group exists, so the size definition's own group is used.
        if (sizeBillingGroup == null) 
        {
            sizeBillingGroup = pdSizeDefinition.loadSizeBillingGroupForSpecificSize(sizedefinitionID);
        }
        return sizeBillingGroup;
    }
    
    public List<FinishingMethod> getFinishingMethodsPerProductForClientFilter(long customerID, long productID, long languageID, long clientID) throws ServerArchipelException
    {
        // Filter 0 uses the product's finishing methods, 1 the client finishing-method filter and
        // 2 the client product-finishing-method filter. Any other value returns an immutable empty
        // list.
        int clientFilter = pdCustomerResidentialSettings.getClientFilterAssignProductForCustomer(customerID);
        // A negative languageID means the current session language; it is resolved before
        // branching, so every path receives it.
        if (languageID < 0)
        {
            languageID = AppServer.getCurrentSession().getCurrentLanguage().getID(); 
        }
        if(clientFilter == 0)
        {
            return pdFinishingMethod.getFinishingMethodsPerProduct(customerID, productID, languageID);
            
        }else if(clientFilter == 1)
        {
            return getFinishingMethodsForClientFilterOnFM(customerID, productID, languageID, clientID);
        }else if (clientFilter == 2)
        {
            return getFinishingMethodsForClientFilterOnProductFM(customerID, productID, languageID, clientID);
        }else{
            return Collections.EMPTY_LIST;
        }
    }
    
    private List<FinishingMethod> getFinishingMethodsForClientFilterOnProductFM(long customerID, long productID, long languageID, long clientID) throws ServerArchipelException
    {
        // Loaded before the check, although it is only used when the client list is empty.
        long plpcIDStandard = pdProductListPerCustomer.getExistingStandardProduct(customerID, productID);
        List<FinishingMethod> clientProductFinishingMethodList = pdClientProdFinishingMethod.getFinishingMethodsPerProductFMFilter(customerID, productID, languageID, clientID);
        // Order: the client product list first, then the standard line's finishing methods when
        // that line exists (ID above zero), otherwise an error with text from
        // ProductListPerCustomer_Res.
        if(!clientProductFinishingMethodList.isEmpty())
        {
            return clientProductFinishingMethodList;
        }else if(plpcIDStandard > 0)
        {
            return pdFinishingMethod.getFinishingMethodsForPLPC(plpcIDStandard, languageID);
        }else{
            ABSResourceBundle resPLPC = getResourceBundle("ProductListPerCustomer_Res");
            throw new ServerArchipelException(resPLPC.getString ("msgNotExistsStandardFM"));
        }

    }
    
    public List<FinishingMethod> getFinishingMethodsForClientFilterOnFM(long customerID, long productID, long languageID, long clientID)throws ServerArchipelException
    {
        List<FinishingMethod> clientFinishingMethodList = pdClientFinishingMethod.getFinishingMethodsPerClient(customerID, productID, languageID, clientID);
        
        // When the client has no finishing methods, this falls back to the product's finishing
        // methods, the same lookup as filter 0.
        if (!clientFinishingMethodList.isEmpty())
        {
            return clientFinishingMethodList;
        }else{
            return pdFinishingMethod.getFinishingMethodsPerProduct(customerID, productID, languageID);
        }
    }
    public void updateAutosoilForPLPC(long productListPerDistributionPointID) throws ServerArchipelException
    {
        // Any non-zero AUTOSOIL setting turns the update on; 0 skips it.
        if(AppServer.getIntSettingValue("AUTOSOIL") ==0)
            return;
        pdAutoSoilQuantity.updateAutosoil(productListPerDistributionPointID);
        
    }
}

/*
 * Exposes the return-to-stock residual value calculations as a transactional service, with each
 * method forwarding to returnToStockService. The overloads fill in defaults before forwarding: a
 * null product-list entry for unique or pack products, a null reference date, which the service
 * treats as today, and a replacement price of -1, which makes the service work the price out only
 * when the scheme needs it. No state is kept here, so the methods can be called in any order.
 */
package obvatia.bl.scan;

import obvatia.bl.GenericManager;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.garment.ReasonCode;
import obvatia.dal.AbsTransactional;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode = ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class ReturnToStockMgr extends GenericManager implements IReturnToStockMgr {
	
	public DTOUniqueItemReturnToStock fillDeterminedValues(DTOUniqueItemReturnToStock dtoUi) throws ServerArchipelException {
		return returnToStockService.fillDeterminedValues(dtoUi);
    }
    
    public ReasonCode getDefaultReasonCodeFromFlags(UniqueItem ui) throws ServerArchipelException {
        return returnToStockService.getDefaultReasonCodeFromFlags(ui);
    }
    
    public ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerID) throws ServerArchipelException {
        return returnToStockService.determinePlpcForResidual(ui, customerID, null);
    }
    
    public ProductListPerCustomer determinePlpcForResidual(UniqueItem ui, long customerID, ProductListPerCustomer plpcForUnqOrPackProd) throws ServerArchipelException {
        return returnToStockService.determinePlpcForResidual(ui, customerID, plpcForUnqOrPackProd);
    }
    
    /**
     * Passing null as the reference date makes the service count the age up to today's date.
     */
    public int determineAgeInWeeks(UniqueItem ui) throws ServerArchipelException {
        return returnToStockService.determineAgeInWeeks(ui, null);
    }
    
    public double getResidualValueForMissingUICust(UniqueItem ui) throws ServerArchipelException {
       return returnToStockService.getResidualValueForMissingUICust(ui);
    }
    
    public long determineCustomerID(UniqueItem ui) throws ServerArchipelException {
       return returnToStockService.determineCustomerID(ui);
    }
    
    /**
     * The rvs must already be loaded. The replacement price -1 is below zero, so for a scheme with
     * calculation basis 3 the service looks up the price itself, and the null reference date means
     * today.
     */
    public double determineResidualValuePercentage(UniqueItem ui, ResidualValueScheme rvs) throws ServerArchipelException {
       return returnToStockService.determineResidualValuePercentage(ui, rvs, -1, null);
    }
    
    public double determineResidualValue(UniqueItem ui, ProductListPerCustomer plpc, ReasonCode rc, double residualValuePerc) throws ServerArchipelException {
        return returnToStockService.determineResidualValue(ui, plpc, rc, residualValuePerc);
    }
    
    public ResidualValueScheme determineResidualValueScheme(ReasonCode reasonCode, ProductListPerCustomer plpc) throws ServerArchipelException {
        return returnToStockService.determineResidualValueScheme(reasonCode, plpc);
    }
}

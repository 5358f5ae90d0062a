/*
 * Exposes billing-method-6 operations on product groups, products, plant settings, history and
 * contract products as a Spring service. Each call goes straight to the inherited bm6Service and
 * its result is returned unchanged, except the contract compliancy query, which goes to
 * pdContractProductBM6. No method adds logic, checks or state of its own, so results and any
 * ServerArchipelException come from those delegates. Transaction handling comes from the
 * AbsTransactional annotations on the class and on the storing methods.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.GenericManager;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.bm6.IPDContractProductBM6;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

/**
 * Class-based proxy mode makes Spring hand out a generated subclass of this class, so callers that
 * depend on the class type rather than IBillingMethod6Mgr still receive the proxy.
 */
@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class BillingMethod6Mgr extends GenericManager implements IBillingMethod6Mgr
{   
    /**
     * Only the compliancy query reads this field.
     */
    private IPDContractProductBM6 pdContractProductBM6;
    
    /**
     * Each createOrStore method sets doCommit=true, while load and check methods rely only on the
     * class-level annotation. The create flag is passed through unchanged.
     */
    @AbsTransactional(doCommit=true)
	@Override
    public void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6, boolean create) throws ServerArchipelException
    {
    	this.bm6Service.createOrStoreProductGroupBM6(productGroupBM6, create);
    }

	@Override
	public ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException {
		return this.bm6Service.loadProductGroupBM6(productGroupBM6);
	}
	
    @AbsTransactional(doCommit=true)
	@Override
    public void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException
    {
    	this.bm6Service.createOrStoreProductBM6(productBM6, create);
    }

	@Override
	public ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException {
		return this.bm6Service.loadProductBM6(productBM6);
	}
	
	/**
	 * Forwards productGroupId together with the product. Callers should use the ProductBM6 that
	 * bm6Service returns rather than assume the argument was filled in.
	 */
	public ProductBM6 loadDefaultFactorsForProductBM6( ProductBM6 productBM6, long productGroupId) throws ServerArchipelException{
		return this.bm6Service.loadDefaultFactorsForProductBM6(productBM6, productGroupId);
	}

	@Override
	public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException {
		return this.bm6Service.getStandardDeliveryAmount(sdlId);
	}

    @AbsTransactional(doCommit=true)
	@Override
    public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 productBM6) throws ServerArchipelException
    {
    	this.bm6Service.createOrStorePlantProductSettingsBM6(productBM6);
    }

	@Override
	public PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException {
		return this.bm6Service.loadPlantProductSettingsBM6(plantPGSettingsBM6);
	}

    @AbsTransactional(doCommit=true)
	@Override
    public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 productBM6) throws ServerArchipelException
    {
    	this.bm6Service.createOrStorePlantPGSettingsBM6(productBM6);
    }

	@Override
	public PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException {
		return this.bm6Service.loadPlantPGSettingsBM6(plantPGSettingsBM6);
	}

    @AbsTransactional(doCommit=true)
	@Override
    public void createOrStorePLPCBM6History(PLPCBM6History plpcBM6History) throws ServerArchipelException
    {
    	this.bm6Service.createOrStorePLPCBM6History(plpcBM6History);
    }

	/**
	 * History is looked up by the ID of a product list per customer, not by a history ID, and the
	 * list comes back from bm6Service as is.
	 */
	@Override
	public List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException {
		return this.bm6Service.retrieveBM6History(productListPerCustomerID);
	}

	@Override
	public boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException {
		return this.bm6Service.isProductGroupSetForBM6(productGroupId);
	}

	public DTOPLPCBM6Values loadValuesFromDatabase(ProductListPerCustomer plpc) throws ServerArchipelException {
		return this.bm6Service.loadValuesFromDatabase(plpc);
	}

	public void recalculateBM6(long customerID) throws ServerArchipelException {
		this.bm6Service.recalculateBM6(customerID);
	}

	public ContractProductBM6 loadContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException {
		return this.bm6Service.loadContractProductBM6(contractProductBM6);
	}
	
	@Override
	public boolean isContractProductBM6(long id) throws ServerArchipelException{
		return this.bm6Service.isContractProductBM6(id);
	}

	/**
	 * Unlike every other method, this query bypasses bm6Service and returns the compliancy entries
	 * for the given contract ID from pdContractProductBM6.
	 */
	@Override
	public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException {
		return this.pdContractProductBM6.getCustomerContractProductBillingMethod6Compliancy(contractID);
	}

}

/*
 * Declares the BM6 operations a client calls on the manager. BM6Service offers each of them with
 * the same signature except the compliancy lookup. Two create-or-store methods take an explicit
 * create flag; the others create when the id is zero or less and store otherwise. Load methods
 * work from the id the caller put on the argument, so set it first.
 */
package obvatia.bl.billing.bm6;

import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dto.contract.DTOCustomerContractCompliancy;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

/**
 * Remote interface of BillingMethod6Mgr: Billing Method 6 settings per product group, product,
 * plant and contract product, the BM6 history of a customer product line and its recalculation.
 */
public interface IBillingMethod6Mgr {

  public void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6, boolean create) throws ServerArchipelException;
  public ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException ;
  public void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException;
  public ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException ;
  /**
   * Returns the given product with its group attached; the group's settings are loaded only when
   * the group is set for BM6, otherwise it carries just the group id.
   */
  public ProductBM6 loadDefaultFactorsForProductBM6(ProductBM6 productBM6, long productGroupId) throws ServerArchipelException;
  public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException ;
  public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 productBM6) throws ServerArchipelException;
  public PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException ;
  public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 productBM6) throws ServerArchipelException;
  public PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 plantPGSettingsBM6) throws ServerArchipelException ;
  public void createOrStorePLPCBM6History(PLPCBM6History plpcBM6History) throws ServerArchipelException;
  /**
   * Gives an empty list, not null, when the line has no history rows.
   */
  public List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException ;
  /**
   * Answers false rather than throwing when the group has no BM6 row.
   */
  public boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException ;
  public DTOPLPCBM6Values loadValuesFromDatabase(ProductListPerCustomer plpc) throws ServerArchipelException ;
  public void recalculateBM6(long customerID) throws ServerArchipelException ;
  public ContractProductBM6 loadContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException ;
  /**
   * Answers false rather than throwing when no contract product row has this id.
   */
  public boolean isContractProductBM6(long id) throws ServerArchipelException;
  public List<DTOCustomerContractCompliancy> getCustomerContractProductBillingMethod6Compliancy(long contractID) throws ServerArchipelException ;
}

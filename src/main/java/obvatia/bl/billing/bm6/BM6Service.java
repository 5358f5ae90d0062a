package obvatia.bl.billing.bm6;

import obvatia.bl.GenericService;
import obvatia.bl.billing.PLPCBM6History;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.billing.bm6.IPDContractProductBM6;
import obvatia.dal.billing.bm6.IPDProductGroupBM6;
import obvatia.dal.customer.IPDStandardDeliveryAmntDetails;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Billing Method 6: rent billed on agreed quantities with factors per product group, product and
 * plant. Stores and loads the BM6 settings through their persistence delegates and keeps the BM6
 * history per customer product line.
 */
@Service
@Scope("prototype")
public class BM6Service extends GenericService {

  // Every manager gets a BM6Service injected (GenericManager.bm6Service), so its delegates are
  // looked up when used, not injected.
  private static IPDProductGroupBM6 pdProductGroupBM6() {
    return obvatia.bl.Main.getBean(IPDProductGroupBM6.class);
  }

  private static IPDContractProductBM6 pdContractProductBM6() {
    return obvatia.bl.Main.getBean(IPDContractProductBM6.class);
  }

  private static IPDStandardDeliveryAmntDetails pdStandardDeliveryAmntDetails() {
    return obvatia.bl.Main.getBean(IPDStandardDeliveryAmntDetails.class);
  }

  public void createOrStoreProductGroupBM6(ProductGroupBM6 productGroupBM6, boolean create) throws ServerArchipelException {
    if (create) {
      pdProductGroupBM6().create(true, productGroupBM6);
    } else {
      pdProductGroupBM6().store(productGroupBM6);
    }
  }

  public ProductGroupBM6 loadProductGroupBM6(ProductGroupBM6 productGroupBM6) throws ServerArchipelException {
    pdProductGroupBM6().load(productGroupBM6);
    return productGroupBM6;
  }

  /** True when BM6 settings exist for the product group (the BM6 row has the group's id). */
  public boolean isProductGroupSetForBM6(long productGroupId) throws ServerArchipelException {
    try {
      // A missing row comes back as NoDataFoundException rather than null; both cases mean the
      // group is not billed by BM6.
      return pdProductGroupBM6().getPOUpdateInfo(productGroupId) != null;
    } catch (obvatia.exceptions.NoDataFoundException e) {
      // no BM6 row: the group is not billed by BM6
      return false;
    }
  }

  public void createOrStoreProductBM6(ProductBM6 productBM6, boolean create) throws ServerArchipelException {
    createOrStore(productBM6, create);
  }

  public ProductBM6 loadProductBM6(ProductBM6 productBM6) throws ServerArchipelException {
    // Only the argument's id is read. The result comes from genericLoad, unlike
    // loadProductGroupBM6, which returns the same instance it passed to load.
    return genericLoad(productBM6.getID(), ProductBM6.class);
  }

  /**
   * A product without own BM6 settings takes the factors of its product group: the product row is
   * loaded if it exists, otherwise the group's settings are used under the product's id.
   */
  public ProductBM6 loadDefaultFactorsForProductBM6(ProductBM6 productBM6, long productGroupId) throws ServerArchipelException {
    // The group object always carries the group id. Existence is checked first so that a group
    // without a BM6 row is never loaded; it keeps only what the id constructor sets.
    ProductGroupBM6 group = new ProductGroupBM6(productGroupId);
    if (isProductGroupSetForBM6(productGroupId)) {
      loadProductGroupBM6(group);
    }
    productBM6.setProductGroupBM6(group);
    return productBM6;
  }

  public double getStandardDeliveryAmount(long sdlId) throws ServerArchipelException {
    return pdStandardDeliveryAmntDetails().getStandardDeliveryAmount(sdlId);
  }

  public void createOrStorePlantProductSettingsBM6(PlantProdSettingsBM6 settings) throws ServerArchipelException {
    // An id of zero or below marks an object never saved, so it is created; a positive id stores
    // over its existing row.
    createOrStore(settings, settings.getID() <= 0);
  }

  public PlantProdSettingsBM6 loadPlantProductSettingsBM6(PlantProdSettingsBM6 settings) throws ServerArchipelException {
    return genericLoad(settings.getID(), PlantProdSettingsBM6.class);
  }

  public void createOrStorePlantPGSettingsBM6(PlantPGSettingsBM6 settings) throws ServerArchipelException {
    createOrStore(settings, settings.getID() <= 0);
  }

  public PlantPGSettingsBM6 loadPlantPGSettingsBM6(PlantPGSettingsBM6 settings) throws ServerArchipelException {
    return genericLoad(settings.getID(), PlantPGSettingsBM6.class);
  }

  public void createOrStorePLPCBM6History(PLPCBM6History history) throws ServerArchipelException {
    createOrStore(history, history.getID() <= 0);
  }

  public List<PLPCBM6History> retrieveBM6History(long productListPerCustomerID) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    // Matches history rows by the product line's id only.
    sc.addCondition("productListPerCustomer", SelectionCriteria.EQUAL, Long.valueOf(productListPerCustomerID), SelectionCriteria.AND);
    List<PLPCBM6History> list = genericGetAll(sc, PLPCBM6History.class);
    // A null result becomes an empty list, so callers can test isEmpty without a null check.
    return list == null ? new ArrayList<>() : list;
  }

  /** The BM6 values of a customer product line: its latest history row, if any. */
  public DTOPLPCBM6Values loadValuesFromDatabase(ProductListPerCustomer plpc) throws ServerArchipelException {
    DTOPLPCBM6Values values = new DTOPLPCBM6Values();
    List<PLPCBM6History> history = retrieveBM6History(plpc.getID());
    if (!history.isEmpty()) {
      // The list's last element is taken as the latest row; the criteria above add no ordering of
      // their own.
      values.setLastHistory(history.get(history.size() - 1));
    }
    // Set even when there is no history, so a null lastHistory alone marks a line without history.
    values.setProductListPerCustomer(plpc);
    return values;
  }

  /** Recalculates the BM6 amounts of one customer (the scheduled recalculation for all runs per plant). */
  public void recalculateBM6(long customerID) throws ServerArchipelException {
    pdProductGroupBM6().recalculateForCustomer(customerID);
  }

  public ContractProductBM6 loadContractProductBM6(ContractProductBM6 contractProductBM6) throws ServerArchipelException {
    pdContractProductBM6().load(contractProductBM6);
    return contractProductBM6;
  }

  public boolean isContractProductBM6(long id) throws ServerArchipelException {
    try {
      return pdContractProductBM6().getPOUpdateInfo(id) != null;
    } catch (obvatia.exceptions.NoDataFoundException e) {
      return false;
    }
  }

  /**
   * Shared create or store switch for objects saved through the generic methods. Product group
   * rows go through their own delegate instead.
   */
  private void createOrStore(obvatia.bl.PersistentObject po, boolean create) throws ServerArchipelException {
    if (create) {
      genericCreate(po);
    } else {
      genericStore(po);
    }
  }
}

/*
 * Declares persistence for ProductConversion, with most queries keyed by customer, product and
 * size ids. Results come back at three levels: ProductConversion or ProductConversionSize
 * entities, DTOProductConversion views, and plain String, boolean, long or int checks. Several
 * names are overloaded with unrelated parameter lists, so the argument types alone pick the
 * variant. Each method declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface IPDProductConversion extends IPersistenceDelegate<ProductConversion> {
    /**
     * The two checkCustomerPriceForProductSize overloads share a name but not their parameters.
     * One takes a product code with ids, the other a String array with region, department and
     * distribution point ids. Both return a String.
     */
    String checkCustomerPriceForProductSize(String productCode, long serviceGradeId, long productId, long productSizeId, boolean b) throws ServerArchipelException;

    String checkCustomerPriceForProductSize(String[] plantId, long regionId, long departmentId, long distributionPointId, boolean priceType) throws ServerArchipelException;

    /**
     * Both checkCustomerPriceForPlpc overloads end with a forceUpdate flag and return a String.
     * The first is chosen by its leading String, the second by its leading String array.
     */
    String checkCustomerPriceForPlpc(String customerId, long customerIdLong, boolean forceUpdate) throws ServerArchipelException;

    String checkCustomerPriceForPlpc(String[] date, long customerId, boolean forceUpdate) throws ServerArchipelException;

    /**
     * Returns a raw ArrayList, and customerId is an int here while the other methods take long.
     */
    ArrayList getAllPrices(int customerId, long productId, long size, long priceType, long distributionPointId) throws ServerArchipelException;

    void deleteNewConversions() throws ServerArchipelException;

    /**
     * Takes an old product id first and a new one second. getPhaseOutProductConversion returns a
     * single long for a product and size pair.
     */
    void updatePhaseOutProductConversion(long productIdOld, long productIdNew) throws ServerArchipelException;

    long getPhaseOutProductConversion(long productId, long productSizeId) throws ServerArchipelException;

    /**
     * Returns a List for the same three ids that the first existsProductConversion overload tests.
     * The second overload adds plant, plantrea and count-sequence ids.
     */
    List<ProductConversion> getProductConversion(long customerId, long productId, long productSizeId) throws ServerArchipelException;

    boolean existsProductConversion(long customerId, long productId, long productSizeId) throws ServerArchipelException;

    boolean existsProductConversion(long customerId, long productId, long productSizeId, long plantId, long plantreaId, long empCountSequence) throws ServerArchipelException;

    ProductConversion getProductConversionForWearerInventory(long wearerId, long customerId) throws ServerArchipelException;

    ProductConversion getProductConversionForWearerInventory(long customerId, long productId, boolean productizeId) throws ServerArchipelException;

    /**
     * Returns an int count for a given ProductListPerCustomer.
     */
    int getNumberOfDependentRecords(ProductListPerCustomer plpc) throws ServerArchipelException;

    /**
     * Both the parameter HashMap and the result ArrayList are raw, so the compiler checks neither
     * the keys nor the element types.
     */
    ArrayList loadInfoForAllProdConversions(HashMap parameters) throws ServerArchipelException;

    DTOProductConversion getProductConversionDTOByCheckingType(long fromProductId, long newProductId, boolean reverseConversion, long departmentId, boolean wearerId) throws ServerArchipelException;

    /**
     * Takes a startIndex and a limit alongside a throwIfNotFound flag. Its overload further down
     * is told apart by its five-argument shape.
     */
    DTOProductConversion getProductConversionDTO(long fromPriceListId, long newPriceListId, boolean ignoreDate, int startIndex, long limit, boolean throwIfNotFound) throws ServerArchipelException;

    boolean checkProductConversionForMoveWearerEmployment(long productId, long sizeId) throws ServerArchipelException;

    ProductConversion getProductConversionWO(long customerId, long productId, long workOrderId) throws ServerArchipelException;

    ProductConversion getProductConversionForMoveWearer(long customerId, long productId, int fromProductId, boolean priceListId) throws ServerArchipelException;

    /**
     * The issue, issue-substitute, linen and garment lookups return ProductConversionSize, not
     * ProductConversion.
     */
    ProductConversionSize getProductConversionForIssue(long fromProductId, long customerId, long fromProductSizeId, long plantId, int regionId, boolean organizationUnitIds) throws ServerArchipelException;

    ProductConversionSize getProductConversionForIssueSubstitute(long customerId, int sizeId) throws ServerArchipelException;

    ProductConversionSize getProductConversionForLinen(long customerId) throws ServerArchipelException;

    ProductConversionSize getProductConversionForGarment(long customerGroupId) throws ServerArchipelException;

    List<Long> getPhaseOutDestinationProdSizeFM(long customerId, long productId, long sizeId, long checkOnlyIfAutomatic) throws ServerArchipelException;

    DTOProductConversion getProductConversionDTO(long customerId, long fromProductId, boolean fromProductSizeId, int priceListId, long canIssueArticleOnly) throws ServerArchipelException;

    /**
     * Returns a HashMap keyed by ProductSizeDTO with SizeDefinition lists as values, so the equals
     * and hashCode of ProductSizeDTO decide which keys match.
     */
    HashMap<ProductSizeDTO, ArrayList<SizeDefinition>> getAllProductConversionForScannedUI(long fromPriceListId, long newPriceListId, long fromProductSizeId, long newProductSizeId) throws ServerArchipelException;

    /**
     * The bounded wildcard accepts a List of any StandardInventory subtype, which the method can
     * read from but not add to.
     */
    List<ProductConversion> getOldPhaseOutProductForStandardInventorys(long productId, List<? extends StandardInventory> standardInventoryList) throws ServerArchipelException;
}

/*
 * Maps PRODUCTCONVERSION rows to ProductConversion objects and answers a few lookups on them: the
 * conversions of a product for a customer and size, the started conversion of a customer's
 * product, and the customer's own prices for a product. The shared COLUMNS list fixes the column
 * order, and readDataIntoObject reads exactly that order, so each select built from COLUMNS can be
 * turned into objects by calling it from column 1. The constructor fills the LOAD and
 * LOCK_AND_GET_UPD_INFO statement texts inherited from PersistenceDelegate. Price lookups go
 * through the customer's product line row and then hand off to PricesPDHelper.
 */
package obvatia.dal.customer;

import obvatia.bl.product.Product;
import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.product.DTOProductConversion;
import obvatia.dto.ra.ProductSizeDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persistence delegate for PRODUCTCONVERSION rows.
 */
@Repository
@Scope("prototype")
public class PDProductConversion extends PersistenceDelegate<ProductConversion> implements IPDProductConversion {

	/**
	 * Eight columns whose order must match the reads in readDataIntoObject; each is prefixed with
	 * PC, so any statement using this list must alias PRODUCTCONVERSION as PC.
	 */
	private static final String COLUMNS = "PC.PRODUCTCONVERSION_ID, PC.CUSTOMER_ID, PC.CUSTOMERSELECTION, PC.SOURCEPRODUCT_ID, PC.STARTDATE, PC.STATUS, PC.SYSTEMUSER_ID, PC.TIMESTAMP";

	public PDProductConversion() {
		// LOAD binds the conversion ID as its only parameter and reuses the shared column list, so
		// a loaded row can be read with readDataIntoObject.
		LOAD = "select " + COLUMNS + " from PRODUCTCONVERSION PC where PC.PRODUCTCONVERSION_ID = ?";
		// Reads just the user and timestamp columns with for update, which by standard SQL locks
		// the row until the surrounding transaction ends.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PRODUCTCONVERSION where PRODUCTCONVERSION_ID = ? for update";
	}

	/** Reads the COLUMNS of the current row into po. */
	@Override
	public int readDataIntoObject(ResultSet rs, ProductConversion po, int i) throws SQLException {
		// i is the 1-based column to start from; after the eight columns the returned value is i +
		// 8, e.g. a start of 1 returns 9, so a caller can read extra columns that follow.
		po.setID(rs.getLong(i++));
		// getLong yields 0 for SQL NULL, so wasNull must be checked right after this read and
		// before the next get, or the NULL would turn into a customer with ID 0.
		long customerID = rs.getLong(i++);
		// A null customer means the conversion applies to all customers, which is how
		// getProductConversion matches rows with CUSTOMER_ID null; otherwise a Customer carrying
		// only its ID is set.
		po.setCustomer(rs.wasNull() ? null : new Customer(customerID));
		po.setCustomerSelection(rs.getInt(i++));
		long productID = rs.getLong(i++);
		// Same NULL check as for the customer: a NULL source product leaves the field null instead
		// of a Product with ID 0.
		po.setSourceProduct(rs.wasNull() ? null : new Product(productID));
		po.setStartDate(rs.getDate(i++));
		po.setStatus(rs.getInt(i++));
		// No wasNull check here, so a NULL system user is stored as 0.
		po.setSystemUserID(rs.getLong(i++));
		// These last two columns are the same pair that LOCK_AND_GET_UPD_INFO reads back from the
		// row.
		po.setTimestamp(rs.getTimestamp(i++));
		return i;
	}

	@Override
	public String checkCustomerPriceForProductSize(String productCode, long serviceGradeId, long productId, long productSizeId, boolean b) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: checkCustomerPriceForProductSize not written yet");
	}

	@Override
	public String checkCustomerPriceForProductSize(String[] plantId, long regionId, long departmentId, long distributionPointId, boolean priceType) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: checkCustomerPriceForProductSize not written yet");
	}

	@Override
	public String checkCustomerPriceForPlpc(String customerId, long customerIdLong, boolean forceUpdate) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: checkCustomerPriceForPlpc not written yet");
	}

	@Override
	public String checkCustomerPriceForPlpc(String[] date, long customerId, boolean forceUpdate) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: checkCustomerPriceForPlpc not written yet");
	}

	@Override
	public ArrayList getAllPrices(int customerId, long productId, long size, long priceType, long distributionPointId) throws ServerArchipelException {
		// the customer's own prices of the price type on its product line of the product (and size);
		// the distribution point does not hold prices of its own. Empty without such a line.
		long plpcId = id("select PRODUCTLISTPERCUSTOMER_ID from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and (SIZEDEFINITION_ID = ? or ? <= 0) order by DATEACTIVE desc nulls last, PRODUCTLISTPERCUSTOMER_ID desc", customerId, productId, size, size);
		// A result of zero or less is taken to mean the customer has no product line for this
		// product and size, giving an empty list rather than an error.
		if (plpcId <= 0) {
			return new ArrayList<GenericPrice>();
		}
		// The price type is narrowed to int by the cast, so a value outside the int range would
		// wrap; the helper is fetched from Main.getBean on every call.
		return Main.getBean(PricesPDHelper.class).customerPrices((int) priceType, plpcId, null);
	}

	@Override
	public void deleteNewConversions() throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: deleteNewConversions not written yet");
	}

	@Override
	public void updatePhaseOutProductConversion(long productIdOld, long productIdNew) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: updatePhaseOutProductConversion not written yet");
	}

	@Override
	public long getPhaseOutProductConversion(long productId, long productSizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getPhaseOutProductConversion not written yet");
	}

	@Override
	public List<ProductConversion> getProductConversion(long customerId, long productId, long productSizeId) throws ServerArchipelException {
		// the conversions of the product for the customer or for all customers, newest first; with a
		// size those that convert that size or all sizes
		return rows("select " + COLUMNS + " from PRODUCTCONVERSION PC where PC.SOURCEPRODUCT_ID = ? and (PC.CUSTOMER_ID = ? or PC.CUSTOMER_ID is null)"
				+ " and (? <= 0 or not exists (select 1 from PRODUCTCONVERSIONSIZE PCS where PCS.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID)"
				+ " or exists (select 1 from PRODUCTCONVERSIONSIZE PCS where PCS.PRODUCTCONVERSION_ID = PC.PRODUCTCONVERSION_ID and PCS.SOURCESIZEDEFINITION_ID = ?))"
				+ " order by PC.STARTDATE desc nulls last, PC.PRODUCTCONVERSION_ID desc", rs -> {
					// A new object per row, read from column 1 because the select starts with the
					// shared columns; the bound values follow the placeholder order productId,
					// customerId, productSizeId, productSizeId, the size being bound twice because
					// each placeholder takes its own value. With size 42, a conversion with no
					// PRODUCTCONVERSIONSIZE rows matches, as does one with a size row whose source
					// size is 42, but not one whose only size row is 41; with size 0 or less every
					// conversion of the product for the customer or for all customers is kept.
					ProductConversion pc = new ProductConversion();
					readDataIntoObject(rs, pc, 1);
					return pc;
				}, productId, customerId, productSizeId, productSizeId);
	}

	@Override
	public boolean existsProductConversion(long customerId, long productId, long productSizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: existsProductConversion not written yet");
	}

	@Override
	public boolean existsProductConversion(long customerId, long productId, long productSizeId, long plantId, long plantreaId, long empCountSequence) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: existsProductConversion not written yet");
	}

	@Override
	public ProductConversion getProductConversionForWearerInventory(long wearerId, long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionForWearerInventory not written yet");
	}

	@Override
	public ProductConversion getProductConversionForWearerInventory(long customerId, long productId, boolean productizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionForWearerInventory not written yet");
	}

	@Override
	public int getNumberOfDependentRecords(ProductListPerCustomer plpc) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getNumberOfDependentRecords not written yet");
	}

	@Override
	public ArrayList loadInfoForAllProdConversions(HashMap parameters) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: loadInfoForAllProdConversions not written yet");
	}

	@Override
	public DTOProductConversion getProductConversionDTOByCheckingType(long fromProductId, long newProductId, boolean reverseConversion, long departmentId, boolean wearerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionDTOByCheckingType not written yet");
	}

	@Override
	public DTOProductConversion getProductConversionDTO(long fromPriceListId, long newPriceListId, boolean ignoreDate, int startIndex, long limit, boolean throwIfNotFound) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionDTO not written yet");
	}

	@Override
	public boolean checkProductConversionForMoveWearerEmployment(long productId, long sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: checkProductConversionForMoveWearerEmployment not written yet");
	}

	@Override
	public ProductConversion getProductConversionWO(long customerId, long productId, long workOrderId) throws ServerArchipelException {
		// The conversion of the customer's
		// product that has started (start date today or earlier), latest start first; null when
		// the product is not converted for the customer.
		PreparedStatement stmt = null;
		// Held outside the try so the finally block can close whatever was opened, even when
		// preparing or executing fails.
		ResultSet rs = null;
		try {
			// Unlike getProductConversion this matches only rows for this exact customer, so
			// all-customer conversions with CUSTOMER_ID null are not returned; a NULL start date
			// fails the comparison, so such rows are excluded too.
			stmt = Transaction.getConnection().prepareStatement("select " + COLUMNS + " from PRODUCTCONVERSION PC where PC.CUSTOMER_ID = ? and PC.SOURCEPRODUCT_ID = ?"
					+ " and PC.STARTDATE <= CURRENT_DATE order by PC.STARTDATE desc, PC.PRODUCTCONVERSION_ID desc");
			// Customer first, product second, matching the order of the two placeholders.
			stmt.setLong(1, customerId);
			stmt.setLong(2, productId);
			rs = stmt.executeQuery();
			// Only the first row is read; because of the ordering that is the latest start date on
			// or before today, and among equal dates the highest conversion ID. A conversion
			// starting tomorrow is skipped until that day.
			if (rs.next()) {
				ProductConversion po = new ProductConversion();
				readDataIntoObject(rs, po, 1);
				return po;
			}
		} catch (Exception e) {
			// Any exception, SQLException included, goes to the handler; if the handler returns
			// without throwing, the method falls through to null, which a caller cannot tell apart
			// from no matching conversion.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs on every path, including the early return of a found row, so the result set and
			// statement are released; the connection from Transaction is not closed here.
			DbUtils.close(rs, stmt);
		}
		return null;
	}

	@Override
	public ProductConversion getProductConversionForMoveWearer(long customerId, long productId, int fromProductId, boolean priceListId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionForMoveWearer not written yet");
	}

	@Override
	public ProductConversionSize getProductConversionForIssue(long fromProductId, long customerId, long fromProductSizeId, long plantId, int regionId, boolean organizationUnitIds) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionForIssue not written yet");
	}

	@Override
	public ProductConversionSize getProductConversionForIssueSubstitute(long customerId, int sizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionForIssueSubstitute not written yet");
	}

	@Override
	public ProductConversionSize getProductConversionForLinen(long customerId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionForLinen not written yet");
	}

	@Override
	public ProductConversionSize getProductConversionForGarment(long customerGroupId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionForGarment not written yet");
	}

	@Override
	public List<Long> getPhaseOutDestinationProdSizeFM(long customerId, long productId, long sizeId, long checkOnlyIfAutomatic) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getPhaseOutDestinationProdSizeFM not written yet");
	}

	@Override
	public DTOProductConversion getProductConversionDTO(long customerId, long fromProductId, boolean fromProductSizeId, int priceListId, long canIssueArticleOnly) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getProductConversionDTO not written yet");
	}

	@Override
	public HashMap<ProductSizeDTO, ArrayList<SizeDefinition>> getAllProductConversionForScannedUI(long fromPriceListId, long newPriceListId, long fromProductSizeId, long newProductSizeId) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getAllProductConversionForScannedUI not written yet");
	}

	@Override
	public List<ProductConversion> getOldPhaseOutProductForStandardInventorys(long productId, List<? extends StandardInventory> standardInventoryList) throws ServerArchipelException {
		throw new UnsupportedOperationException("ProductConversion: getOldPhaseOutProductForStandardInventorys not written yet");
	}

}

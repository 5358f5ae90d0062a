/*
 * Finds, lists and stores prices and discounts of customers for every price type. A lookup starts
 * from a priced object, which key turns into a Key holding customer, parent object, product, size
 * and finishing method. listsOf or resolveDiscount then takes the customer's active lists in
 * priority order, and for each list it reads matching rows newest first: customerPrices for the
 * own list (id 0) or generalPrices for a general list. The first list that has a row gives the
 * result, while range lookups use pricesInRange to keep the price in force at the start and all
 * later ones. Writes go straight to CUSTOMERPRICE, CUSTOMERDISCOUNT, GENERALPRICE and
 * GENERALPRICELIST with explicit SQL.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.contract.ContractSpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerRepairPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerSpecialChargePrice;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.CustomerWeightPrice;
import obvatia.bl.customer.CustomerInsurancePrice;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GeneralDiscountList;
import obvatia.bl.customer.GeneralEmblemPrice;
import obvatia.bl.customer.GeneralInsurancePrice;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.GeneralRepairPrice;
import obvatia.bl.customer.GeneralReplacementPrice;
import obvatia.bl.customer.GeneralSpecialChargePrice;
import obvatia.bl.customer.GeneralWashPrice;
import obvatia.bl.customer.GeneralWeightPrice;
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
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Price and discount lookups over the price lists of customers.
 * <p>
 * A customer has, per price type, the price lists of PRICELISTPERCUSTOMER in order of PRIORITY,
 * active from DATEACTIVE until DATEINACTIVE. A row without GENERALPRICELIST_ID stands for the
 * customer's own (specific) prices; it comes back from getAllActivePriceLists as a GeneralPriceList
 * with id 0. A general list whose USAGE is 2 holds discounts, any other usage prices.
 * <p>
 * Prices are kept per price type ("size" in the older signatures): 1 wash, 2 rent (changes per
 * week), 3 replacement, 4 sales, 5 repair, 6 special charge, 7 emblem template line, 8 emblem
 * template, 9 weight, 10 insurance, 11 budget protection, 12 custom garment charge, 13 easy care,
 * 14 image care, 15 loan, 16 wearer, 106 residential rent. A customer price (CUSTOMERPRICE) belongs
 * to the object it prices (PARENT_ID: product line per customer, emblem template, weighing
 * category, special charge ...) of a customer; a general price (GENERALPRICE) belongs to a general
 * price list and to a product (size, finishing method) or an object. Discounts are kept the same
 * way in CUSTOMERDISCOUNT and GENERALDISCOUNT. The price at a date is the one with the latest
 * STARTDATE on or before it; the first list in priority order that has one gives the price.
 */
@Repository
@Scope("prototype")
public class PricesPDHelper extends PersistenceDelegate<GenericPrice> implements IPricesPDHelper {

	/**
	 * These are the type codes stored in PRICETYPE and DISCOUNTTYPE and passed in as priceType,
	 * size or discountType. newPrice picks the price class by them, and a code with no constant
	 * here (12, for one) still works through the default GenericPrice.
	 */
	public static final int WASH = 1;
	public static final int RENT = 2;
	public static final int REPLACEMENT = 3;
	public static final int SALES = 4;
	public static final int REPAIR = 5;
	public static final int SPECIAL_CHARGE = 6;
	public static final int EMBLEM_LINE = 7;
	public static final int EMBLEM_TEMPLATE = 8;
	public static final int WEIGHT = 9;
	public static final int INSURANCE = 10;
	public static final int BUDGET_PROTECTION = 11;
	public static final int EASY_CARE = 13;
	public static final int IMAGE_CARE = 14;
	public static final int LOAN = 15;
	public static final int WEARER = 16;
	public static final int RESIDENTIAL_RENT = 106;
	/** Wash price type of a customer-owned-garment (COG) wash price. */
	public static final int COG_WASH_PRICETYPE = 2;
	/** USAGE of a general list that holds discounts. */
	public static final int USAGE_DISCOUNTS = 2;

	/**
	 * The column order is fixed. readPrices reads positions 1 to 7, and for general prices only it
	 * also reads the list id at position 8, so both strings must keep these positions.
	 */
	private static final String CUSTOMER_PRICE_COLUMNS = "CP.CUSTOMERPRICE_ID, CP.PRICE, CP.STARTDATE, CP.PRIORITY, CP.SIZEBILLINGGROUP_ID, CP.SYSTEMUSER_ID, CP.TIMESTAMP";
	private static final String GENERAL_PRICE_COLUMNS = "GP.GENERALPRICE_ID, GP.PRICE, GP.STARTDATE, GP.PRIORITY, GP.SIZEBILLINGGROUP_ID, GP.SYSTEMUSER_ID, GP.TIMESTAMP, GP.GENERALPRICELIST_ID";

	private PlantProcess plantProcess;
	private boolean washCOGPriceSeparate;

	/**
	 * Only removal and row locking are set up here, both by CUSTOMERPRICE_ID. Prices are written
	 * by the explicit SQL in saveAllCustomerPrices and the other save methods.
	 */
	public PricesPDHelper() {
		REMOVE = "delete from CUSTOMERPRICE where CUSTOMERPRICE_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from CUSTOMERPRICE where CUSTOMERPRICE_ID = ? for update";
	}

	// ------------------------------------------------------------------ what a price belongs to

	/** The customer, object and product (size, finishing method) that a priced object names. */
	static final class Key {
		/**
		 * customerID and parentID default to 0. Product, size and finishing method default to -1.
		 * generalPrices treats a non-positive product as "no product" and then matches on
		 * OBJECT_ID, and plpcKey's query treats a negative size or finishing method as "no
		 * filter".
		 */
		long customerID;
		long parentID;
		long productID = -1;
		long sizeID = -1;
		long fmID = -1;
	}

	/**
	 * Returns -1 for a missing object, so a null reference reaches the queries as -1 instead of
	 * failing.
	 */
	private static long id(PersistentObject po) {
		return po == null ? -1 : po.getID();
	}

	/**
	 * Fills the Key according to the object's class. A product line gives customer, product, size
	 * and finishing method. A residential rent gives customer, product and finishing method, a
	 * customer gives only itself, an emblem template line gives only its product, and an issue
	 * history gives customer, product and size. Any other object, such as a repair type or special
	 * charge, sets only parentID, so its general prices are matched on OBJECT_ID; parentID is
	 * always the object's own id.
	 */
	Key key(PersistentObject po) throws ServerArchipelException {
		Key k = new Key();
		k.parentID = id(po);
		if (po instanceof ProductListPerCustomer) {
			ProductListPerCustomer plpc = (ProductListPerCustomer) po;
			// A line whose customer is not loaded costs one query here. Math.max raises a negative
			// result to 0, and a customerID of 0 makes listsOf skip the customer's lists and
			// search only the object's own prices.
			k.customerID = plpc.getCustomer() != null ? plpc.getCustomer().getID()
					: Math.max(0, id("select CUSTOMER_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = ?", plpc.getID()));
			k.productID = id(plpc.getProduct());
			k.sizeID = id(plpc.getSizeDefinition());
			k.fmID = id(plpc.getFinishingMethod());
		} else if (po instanceof ResidentialRent) {
			ResidentialRent rr = (ResidentialRent) po;
			k.customerID = id(rr.getCustomer());
			k.productID = id(rr.getProduct());
			k.fmID = id(rr.getFinishingMethod());
		} else if (po instanceof Customer) {
			k.customerID = po.getID();
		} else if (po instanceof EmblemTemplateLine) {
			k.productID = id(((EmblemTemplateLine) po).getProduct());
		} else if (po instanceof obvatia.bl.scan.IssueHistory) {
			// an issued garment (its special size charge) is priced by its product and size
			obvatia.bl.scan.IssueHistory ih = (obvatia.bl.scan.IssueHistory) po;
			k.customerID = id(ih.getCustomer());
			k.productID = id(ih.getProduct());
			k.sizeID = id(ih.getSizeDefinition());
		}
		return k;
	}

	// ------------------------------------------------------------------ SQL helpers

	private static void bind(PreparedStatement stmt, Object... params) throws java.sql.SQLException {
		// JDBC positions start at 1, so params[i] is bound at i + 1. A null is bound through
		// setNull with Types.NULL rather than through setObject.
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				stmt.setNull(i + 1, Types.NULL);
			} else {
				stmt.setObject(i + 1, params[i]);
			}
		}
	}

	/** A new, empty price of the class that the price type uses; customer or general. */
	static GenericPrice newPrice(int priceType, boolean customer) {
		// Own (customer) prices and general prices of the same type use different classes. Types
		// without a class on one side get a plain GenericPrice: sales on the general side, emblem
		// and budget protection on the customer side, and any other code on both. The class
		// matters to callers that cast the result, for example to GenericRentPrice or
		// GenericWashPrice.
		switch (priceType) {
		case WASH:
			return customer ? new CustomerWashPrice() : new GeneralWashPrice();
		case RENT:
			return customer ? new CustomerRentPrice() : new GenericRentPrice();
		case REPLACEMENT:
			return customer ? new CustomerReplacementPrice() : new GeneralReplacementPrice();
		case SALES:
			return customer ? new CustomerSalesPrice() : new GenericPrice();
		case REPAIR:
			return customer ? new CustomerRepairPrice() : new GeneralRepairPrice();
		case SPECIAL_CHARGE:
			return customer ? new CustomerSpecialChargePrice() : new GeneralSpecialChargePrice();
		case EMBLEM_LINE:
		case EMBLEM_TEMPLATE:
			return customer ? new GenericPrice() : new GeneralEmblemPrice();
		case WEIGHT:
			return customer ? new CustomerWeightPrice() : new GeneralWeightPrice();
		case INSURANCE:
			return customer ? new CustomerInsurancePrice() : new GeneralInsurancePrice();
		case BUDGET_PROTECTION:
			return customer ? new GenericPrice() : new GeneralBgProtectionPrice();
		default:
			return new GenericPrice();
		}
	}

	/**
	 * Builds one price per row in the column order of CUSTOMER_PRICE_COLUMNS or
	 * GENERAL_PRICE_COLUMNS. When customer is false, the SELECT must also return the list id as
	 * column 8.
	 */
	private ArrayList<GenericPrice> readPrices(int priceType, boolean customer, String sql, Object... params) throws ServerArchipelException {
		return rows(sql, rs -> {
			GenericPrice p = newPrice(priceType, customer);
			int i = 1;
			p.setID(rs.getLong(i++));
			p.setPrice(rs.getDouble(i++));
			p.setStartDate(rs.getDate(i++));
			p.setPriority(rs.getInt(i++));
			// getLong returns 0 for SQL null, so wasNull is needed to tell a missing size billing
			// group from id 0. Only a group that is present is set, through setSizeBillingGroup.
			long sbg = rs.getLong(i++);
			if (!rs.wasNull()) {
				setSizeBillingGroup(new obvatia.bl.product.SizeBillingGroup(sbg), p);
			}
			p.setSystemUserID(rs.getLong(i++));
			p.setTimestamp(rs.getTimestamp(i++));
			if (!customer) {
				p.setGeneralPriceList(new GeneralPriceList(rs.getLong(i++)));
			}
			// Wash prices record the type they were read for. findWashPrice later overwrites it
			// with its own size argument.
			if (p instanceof GenericWashPrice) {
				((GenericWashPrice) p).setPriceType(priceType);
			}
			return p;
		}, params);
	}

	/** The customer prices of the object, newest first; with date only those started on or before it. */
	ArrayList<GenericPrice> customerPrices(int priceType, long parentID, Date date) throws ServerArchipelException {
		// Rows are matched on PRICETYPE and PARENT_ID (the priced object), not on the customer.
		// Ordering by STARTDATE desc and then id desc puts the price in force at date first. With
		// prices starting 1 Jan, 1 Mar and 1 Jun and a date of 15 Apr, the rows are 1 Mar then 1
		// Jan, and element 0 is the 1 Mar price. Two prices with the same start date resolve to
		// the higher id.
		return readPrices(priceType, true, "select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP where CP.PRICETYPE = ? and CP.PARENT_ID = ?"
				+ (date != null ? " and CP.STARTDATE <= ?" : "") + " order by CP.STARTDATE desc, CP.CUSTOMERPRICE_ID desc",
				date != null ? new Object[] { priceType, parentID, date } : new Object[] { priceType, parentID });
	}

	/** The general prices of the list for the key (object, or product/size/finishing method), newest first. */
	ArrayList<GenericPrice> generalPrices(int priceType, long listID, Key k, Date date) throws ServerArchipelException {
		// The SQL and the parameter list grow together, so every appended ? must add its value at
		// the same point.
		StringBuilder sql = new StringBuilder("select " + GENERAL_PRICE_COLUMNS + " from GENERALPRICE GP where GP.PRICETYPE = ?");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(priceType);
		// A listID of 0 or less leaves the list condition out, so rows from every general list
		// match. findCustomerEmblemPrice and findGeneralWeightPriceDiscount rely on this by
		// passing -1.
		if (listID > 0) {
			sql.append(" and GP.GENERALPRICELIST_ID = ?");
			params.add(listID);
		}
		// With a product, the key's size and finishing method are bound as given. A row whose
		// column is null matches any size or finishing method. For product 7 and size 3, rows (7,
		// size 3) and (7, size null) both match, and at the same start date the size-3 row sorts
		// first. Without a product, the row must name the object itself in OBJECT_ID.
		if (k.productID > 0) {
			sql.append(" and GP.PRODUCT_ID = ? and (GP.SIZEDEFINITION_ID is null or GP.SIZEDEFINITION_ID = ?)"
					+ " and (GP.FINISHINGMETHOD_ID is null or GP.FINISHINGMETHOD_ID = ?)");
			params.add(k.productID);
			params.add(k.sizeID);
			params.add(k.fmID);
		} else {
			sql.append(" and GP.OBJECT_ID = ?");
			params.add(k.parentID);
		}
		if (date != null) {
			sql.append(" and GP.STARTDATE <= ?");
			params.add(date);
		}
		// A price of the size itself goes before a price of the product for all sizes.
		sql.append(" order by GP.STARTDATE desc, GP.SIZEDEFINITION_ID nulls last, GP.FINISHINGMETHOD_ID nulls last");
		return readPrices(priceType, false, sql.toString(), params.toArray());
	}

	/** The prices of one list for the key that hold within dateFrom..dateTo: the one in force at dateFrom and those starting later. */
	private ArrayList<GenericPrice> pricesInRange(int priceType, GeneralPriceList list, Key k, Date dateFrom, Date dateTo) throws ServerArchipelException {
		// A null list, or one with an id of 0 or less, means the own prices of k.parentID. Both
		// queries return prices started by dateTo, newest first, or all prices when dateTo is
		// null.
		ArrayList<GenericPrice> all = list == null || list.getID() <= 0 ? customerPrices(priceType, k.parentID, dateTo) : generalPrices(priceType, list.getID(), k, dateTo);
		ArrayList<GenericPrice> result = new ArrayList<GenericPrice>();
		for (GenericPrice p : all) {
			// Inserting at the front turns newest-first into oldest-first. The loop stops after
			// the first price started on or before dateFrom, which is the one in force at
			// dateFrom. Take prices from 1 Jan, 1 Mar and 1 Jun, with dateFrom 1 Feb and dateTo 1
			// Jul. 1 Jun and 1 Mar start after 1 Feb and are kept; 1 Jan is kept and ends the
			// loop, giving [1 Jan, 1 Mar, 1 Jun]. A null dateFrom, or a null start date, keeps
			// just the newest price.
			result.add(0, p);
			if (dateFrom == null || p.getStartDate() == null || !p.getStartDate().after(dateFrom)) {
				break;
			}
		}
		return result;
	}

	/**
	 * Lists passed in are used as they are, even an empty list, which then yields no price.
	 * Otherwise the customer's active price lists at date are loaded, but only when customerID is
	 * positive. When none are found, a single GeneralPriceList with id 0 stands for the own
	 * prices, so the object's customer prices are still searched.
	 */
	private ArrayList listsOf(int priceType, ArrayList lists, Key k, Date date) throws ServerArchipelException {
		if (lists != null) {
			return lists;
		}
		ArrayList found = k.customerID > 0 ? getAllActivePriceLists(new Customer(k.customerID), priceType, date, true) : new ArrayList();
		if (found.isEmpty()) {
			found.add(new GeneralPriceList(0));
		}
		return found;
	}

	/** The price in force at date: from the first list (in priority order) that has one. */
	GenericPrice resolve(int priceType, ArrayList lists, Key k, Date date) throws ServerArchipelException {
		// An element that is not a PersistentObject counts as the own list (id 0). The first list
		// with any row wins, even if a later list has a newer price. Lists come from
		// getAllActivePriceLists ordered by PRIORITY, so lower values are searched first.
		for (Object o : listsOf(priceType, lists, k, date)) {
			long listID = o instanceof PersistentObject ? ((PersistentObject) o).getID() : 0;
			ArrayList<GenericPrice> prices = listID <= 0 ? customerPrices(priceType, k.parentID, date) : generalPrices(priceType, listID, k, date);
			if (!prices.isEmpty()) {
				return prices.get(0);
			}
		}
		return null;
	}

	/**
	 * When throwIfNotFound is false, a missing price stays null for the caller to handle.
	 */
	private GenericPrice orThrow(GenericPrice p, boolean throwIfNotFound, int priceType) throws ServerArchipelException {
		if (p == null && throwIfNotFound) {
			throw new ServerArchipelException("No price of price type " + priceType + " found");
		}
		return p;
	}

	// ------------------------------------------------------------------ discounts

	private ArrayList<GenericDiscount> readDiscounts(String sql, Object... params) throws ServerArchipelException {
		// Reads columns 1, 2, 4 and 5, so every discount query must select id, discount, start
		// date, user and timestamp in that order. STARTDATE is used only for the queries'
		// filtering and ordering and is not copied into the discount.
		return rows(sql, rs -> {
			GenericDiscount d = new GenericDiscount(rs.getLong(1));
			d.setDiscount(rs.getDouble(2));
			d.setSystemUserID(rs.getLong(4));
			d.setTimestamp(rs.getTimestamp(5));
			return d;
		}, params);
	}

	/**
	 * Follows the same steps as resolve, but for discounts. When no lists are given, the
	 * customer's discount lists are loaded (prices false), and the own list (id 0) is used when
	 * there are none. Own discounts match on PARENT_ID. General discounts match on the list and on
	 * either the key's product or its object, so a key without a product (-1) matches by OBJECT_ID
	 * only. The date is compared directly, so a null date matches no row.
	 */
	private GenericDiscount resolveDiscount(int discountType, ArrayList lists, Key k, Date date) throws ServerArchipelException {
		if (lists == null) {
			lists = k.customerID > 0 ? getAllActivePriceLists(new Customer(k.customerID), discountType, date, false) : new ArrayList();
			if (lists.isEmpty()) {
				lists.add(new GeneralDiscountList(0));
			}
		}
		for (Object o : lists) {
			long listID = o instanceof PersistentObject ? ((PersistentObject) o).getID() : 0;
			ArrayList<GenericDiscount> found = listID <= 0
					? readDiscounts("select CUSTOMERDISCOUNT_ID, DISCOUNT, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERDISCOUNT where DISCOUNTTYPE = ?"
							+ " and PARENT_ID = ? and STARTDATE <= ? order by STARTDATE desc", discountType, k.parentID, date)
					: readDiscounts("select GENERALDISCOUNT_ID, DISCOUNT, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from GENERALDISCOUNT where DISCOUNTTYPE = ?"
							+ " and GENERALPRICELIST_ID = ? and (PRODUCT_ID = ? or OBJECT_ID = ?) and STARTDATE <= ? order by STARTDATE desc",
							discountType, listID, k.productID, k.parentID, date);
			if (!found.isEmpty()) {
				return found.get(0);
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ product lines

	/** The key of the customer's product line for product and size active at date (parent -1 when there is none). */
	private Key plpcKey(long customerId, long productId, long sizeId, long fmId, Date date) throws ServerArchipelException {
		// Passing a negative id switches off the size or finishing-method filter, because each
		// value is bound twice as (? < 0 or COLUMN = ?); with sizeId -1, any size of the product
		// matches. The line must be active at date: DATEACTIVE on or before it and DATEINACTIVE
		// after it, with null meaning open. Of several matching lines, the lowest id is taken.
		Key k = new Key();
		k.customerID = customerId;
		k.productID = productId;
		k.sizeID = sizeId;
		k.fmID = fmId;
		long plpcID = Math.max(0, id("select min(PRODUCTLISTPERCUSTOMER_ID) from PRODUCTLISTPERCUSTOMER where CUSTOMER_ID = ? and PRODUCT_ID = ?"
				+ " and (? < 0 or SIZEDEFINITION_ID = ?) and (? < 0 or FINISHINGMETHOD_ID = ?) and (DATEACTIVE is null or DATEACTIVE <= ?)"
				+ " and (DATEINACTIVE is null or DATEINACTIVE > ?)", customerId, productId, sizeId, sizeId, fmId, fmId, date, date));
		// -1 rather than 0 marks that the customer has no such line. customerPrices then searches
		// PARENT_ID -1, while product, size and finishing method still let generalPrices find list
		// prices.
		k.parentID = plpcID > 0 ? plpcID : -1;
		return k;
	}

	// ------------------------------------------------------------------ price lists

	public ArrayList getAllActivePriceLists(Customer customer, int priceType, Date date, boolean prices) throws ServerArchipelException {
		// Builds the sequence of lists that resolve and resolveDiscount go through. Each
		// PRICELISTPERCUSTOMER row active at date (start on or before it, end after it, nulls
		// open) becomes one element, in PRIORITY order.
		ArrayList lists = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Price lists (prices) or discount lists (not prices) of the customer for the type, in priority order.
			stmt = Transaction.getConnection().prepareStatement("select PLC.GENERALPRICELIST_ID, GPL.CODE, GPL.DESCRIPTION, GPL.USAGE, PLC.PRIORITY"
					+ " from PRICELISTPERCUSTOMER PLC left join GENERALPRICELIST GPL on GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID"
					+ " where PLC.CUSTOMER_ID = ? and PLC.PRICETYPE = ? and (PLC.DATEACTIVE is null or PLC.DATEACTIVE <= ?)"
					+ " and (PLC.DATEINACTIVE is null or PLC.DATEINACTIVE > ?) order by PLC.PRIORITY");
			// The date is bound twice, once for the start bound and once for the end bound.
			bind(stmt, customer.getID(), priceType, date, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// The left join keeps own-list rows whose GENERALPRICELIST_ID is null. getLong has
				// turned that null into 0, and wasNull catches it. An own row is added for both
				// prices and discounts, as an id-0 list of the matching class.
				long listID = rs.getLong(1);
				boolean ownList = rs.wasNull() || listID <= 0;
				// A null USAGE reads as 0, so such a list counts as a price list. Price lists are
				// added only when prices is true and discount lists only when it is false; a
				// general row of the other kind is skipped.
				boolean discounts = rs.getInt(4) == USAGE_DISCOUNTS;
				if (ownList) {
					lists.add(prices ? new GeneralPriceList(0) : new GeneralDiscountList(0));
				} else if (prices && !discounts) {
					GeneralPriceList gpl = new GeneralPriceList(listID);
					gpl.setCode(rs.getString(2));
					gpl.setDescription(rs.getString(3));
					gpl.setUsage(rs.getInt(4));
					gpl.setPriceType(priceType);
					lists.add(gpl);
				} else if (!prices && discounts) {
					lists.add(new GeneralDiscountList(listID));
				}
			}
		} catch (Exception e) {
			// Errors go to ExceptionHandlerServer, and the statement and result set are closed
			// either way. If the handler returns, the lists read so far are returned.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lists;
	}

	public ArrayList getAllActiveGeneralPriceLists(String name, int size) throws ServerArchipelException {
		// A list is active when ACTIVE is null or 1, and a list without PRICETYPE is offered for
		// every type. name is bound twice: a null name matches every code, otherwise codes
		// starting with it match ("AB" becomes like "AB%").
		return rows("select GENERALPRICELIST_ID, CODE, DESCRIPTION, USAGE from GENERALPRICELIST"
				+ " where (ACTIVE is null or ACTIVE = 1) and (PRICETYPE is null or PRICETYPE = ?) and (? is null or CODE like ?) order by CODE", rs -> {
			GeneralPriceList gpl = new GeneralPriceList(rs.getLong(1));
			gpl.setCode(rs.getString(2));
			gpl.setDescription(rs.getString(3));
			gpl.setUsage(rs.getInt(4));
			// Each returned list carries the requested type, size, even when its own PRICETYPE is
			// null.
			gpl.setPriceType(size);
			return gpl;
		}, size, name, name == null ? null : name + "%");
	}

	/**
	 * Returns the same list sequence that price resolution uses, with the own list as an id-0
	 * element and discount lists left out.
	 */
	public ArrayList loadBothPricelists(long customerId, int priceType, long classId, Date date) throws ServerArchipelException {
		// The customer's own list and its general lists for the type.
		return getAllActivePriceLists(new Customer(customerId), priceType, date, true);
	}

	public Hashtable getSpecificPriceListPriorities(long customerId, Date date) throws ServerArchipelException {
		return priorities(customerId, date);
	}

	public Hashtable getSpecificDiscountListPriorities(long customerId, Date date) throws ServerArchipelException {
		return priorities(customerId, date);
	}

	/** Per price type, the priority of the customer's own list. */
	private Hashtable priorities(long customerId, Date date) throws ServerArchipelException {
		// Only own-list rows (GENERALPRICELIST_ID null) active at date count. For each type the
		// lowest PRIORITY is kept, which is the position at which resolve meets the own prices.
		// Types without an active own list are absent from the table.
		Hashtable table = new Hashtable();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PRICETYPE, min(PRIORITY) from PRICELISTPERCUSTOMER where CUSTOMER_ID = ?"
					+ " and GENERALPRICELIST_ID is null and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE > ?) group by PRICETYPE");
			bind(stmt, customerId, date, date);
			rs = stmt.executeQuery();
			while (rs.next()) {
				table.put(Integer.valueOf(rs.getInt(1)), Integer.valueOf(rs.getInt(2)));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return table;
	}

	public int getSpecificPriceListPriority(long customerId, int priceType, Date date) throws ServerArchipelException {
		// Returns -1 when the customer has no active own list of the type. Each call runs the
		// grouped query for all types and then reads one entry.
		Object p = priorities(customerId, date).get(Integer.valueOf(priceType));
		return p == null ? -1 : ((Integer) p).intValue();
	}

	public int getSpecificPriceListPriority(long customerId, int priceType, Date date, String plant) throws ServerArchipelException {
		// The customer's own list, provided the customer is served by that plant.
		long served = id("select count(*) from CUSTOMER C, BUSINESSUNIT B, PLANT P where C.CUSTOMER_ID = ? and B.BUSINESSUNIT_ID = C.DEFAULTBUSINESSUNIT_ID"
				+ " and P.PLANT_ID = B.PLANT_ID and P.CODE = ?", customerId, plant);
		// With a plant code, the count says whether the customer's default business unit lies in a
		// plant with that code; a count of 0 gives -1 without looking at priorities. A null plant
		// skips this check.
		return plant != null && served == 0 ? -1 : getSpecificPriceListPriority(customerId, priceType, date);
	}

	/**
	 * The union merges equal start and end days into one row, and null dates drop out of the range
	 * test. dateFrom is exclusive and dateTo inclusive: for a list starting 1 Mar and ending 1
	 * Jun, the range 1 Mar to 1 Jun returns only 1 Jun.
	 */
	public ArrayList getAllChangingDaysForPriceLists(Customer customer, Date dateFrom, Date dateTo, boolean activeOnly) throws ServerArchipelException {
		// The days within the range on which a price list of the customer starts or ends.
		return rows("select D from (select DATEACTIVE D from PRICELISTPERCUSTOMER where CUSTOMER_ID = ?"
				+ " union select DATEINACTIVE D from PRICELISTPERCUSTOMER where CUSTOMER_ID = ?) X where D > ? and D <= ? order by D", rs -> rs.getDate(1), customer.getID(), customer.getID(), dateFrom, dateTo);
	}

	// ------------------------------------------------------------------ prices of an object

	public GenericPrice findPrice(int priceType, PersistentObject product, Date date) throws ServerArchipelException {
		// The lists come from the customer that key finds in the object. Without a customer, only
		// the object's own prices (parentID) are searched.
		return resolve(priceType, null, key(product), date);
	}

	public GenericPrice findPriceWithVolume(int priceType, PersistentObject product, Date date, int volume) throws ServerArchipelException {
		// The volume price: the general price whose volume threshold is the highest not above the volume.
		Key k = key(product);
		// Unlike findPrice, this query matches on type and product across all general prices,
		// without the customer's lists or the size. A null VOLUME counts as 0, so that price
		// applies from the first unit. With rows at volumes 0, 100 and 500 and a volume of 250,
		// the 0 and 100 rows qualify and the 100 row comes first. When no row qualifies, the
		// ordinary lookup is used.
		ArrayList<GenericPrice> found = readPrices(priceType, false, "select " + GENERAL_PRICE_COLUMNS + " from GENERALPRICE GP where GP.PRICETYPE = ?"
				+ " and GP.PRODUCT_ID = ? and GP.STARTDATE <= ? and coalesce(GP.VOLUME, 0) <= ? order by coalesce(GP.VOLUME, 0) desc, GP.STARTDATE desc",
				priceType, k.productID, date, volume);
		return found.isEmpty() ? findPrice(priceType, product, date) : found.get(0);
	}

	public GenericPrice findPrice(int priceType, PersistentObject product, Date date, boolean all) throws ServerArchipelException {
		GenericPrice p = findPrice(priceType, product, date);
		// all: without a price at the date, the first future price counts too.
		return p == null && all ? findFuturePrice(priceType, null, product, date, false, date) : p;
	}

	public GenericPrice findPrice(int priceType, ArrayList lists, PersistentObject product, Date date) throws ServerArchipelException {
		return resolve(priceType, lists, key(product), date);
	}

	/**
	 * Works like the variant without lists but searches the given lists, which also serve the
	 * future-price fallback.
	 */
	public GenericPrice findPrice(int priceType, ArrayList lists, PersistentObject product, Date date, boolean all) throws ServerArchipelException {
		GenericPrice p = resolve(priceType, lists, key(product), date);
		return p == null && all ? findFuturePrice(priceType, lists, product, date, false, date) : p;
	}

	/**
	 * Each list contributes the prices from the one in force at dateFrom up to dateTo, oldest
	 * first, and lists are resolved as at dateFrom. An element that is not a GeneralPriceList is
	 * treated as the own list. Without all, only the first list that has such prices is used. With
	 * all, the results of every list are appended in list order, so the overall result is not
	 * sorted by date.
	 */
	public ArrayList findAllPrices(int priceType, ArrayList lists, PersistentObject product, Date dateFrom, Date dateTo, boolean all) throws ServerArchipelException {
		Key k = key(product);
		ArrayList result = new ArrayList();
		for (Object o : listsOf(priceType, lists, k, dateFrom)) {
			ArrayList<GenericPrice> prices = pricesInRange(priceType, o instanceof GeneralPriceList ? (GeneralPriceList) o : null, k, dateFrom, dateTo);
			if (!prices.isEmpty()) {
				result.addAll(prices);
				if (!all) {
					break;
				}
			}
		}
		return result;
	}

	public ArrayList findPrice(int priceType, ArrayList lists, PersistentObject product, Date dateFrom, Date dateTo) throws ServerArchipelException {
		return findAllPrices(priceType, lists, product, dateFrom, dateTo, false);
	}

	public GenericPrice findFuturePrice(int priceType, ArrayList lists, PersistentObject product, Date nextPrice, boolean priceListOnly, Date qDate)
			throws ServerArchipelException {
		// The first price starting after nextPrice; priceListOnly leaves the customer's own prices out.
		Key k = key(product);
		// The lists are taken as at qDate, and prices are read without a date limit, newest first,
		// so the loop ends on the earliest price that starts after nextPrice. With starts of 1
		// Jan, 1 Mar and 1 Jun and a nextPrice of 15 Feb, 1 Jun is picked first and then replaced
		// by 1 Mar; 1 Jan is not after 15 Feb, so 1 Mar is the result. A price starting on
		// nextPrice itself does not count.
		for (Object o : listsOf(priceType, lists, k, qDate)) {
			long listID = o instanceof PersistentObject ? ((PersistentObject) o).getID() : 0;
			if (listID <= 0 && priceListOnly) {
				continue;
			}
			ArrayList<GenericPrice> prices = listID <= 0 ? customerPrices(priceType, k.parentID, null) : generalPrices(priceType, listID, k, null);
			GenericPrice first = null;
			for (GenericPrice p : prices) {
				if (p.getStartDate() != null && p.getStartDate().after(nextPrice)) {
					first = p;
				}
			}
			if (first != null) {
				return first;
			}
		}
		return null;
	}

	public GenericPrice findCustomerPrice(int size, PersistentObject customerPrice, Date date) throws ServerArchipelException {
		return findCustomerPrice(size, customerPrice, date, false, false);
	}

	/**
	 * Searches only the object's own prices (PARENT_ID), not the customer's lists.
	 */
	public GenericPrice findCustomerPrice(int size, PersistentObject customerPrice, Date date, boolean closeDateSpecified, boolean exceptionOnNoPriceFound)
			throws ServerArchipelException {
		ArrayList<GenericPrice> prices = customerPrices(size, customerPrice.getID(), date);
		return orThrow(prices.isEmpty() ? null : prices.get(0), exceptionOnNoPriceFound, size);
	}

	/**
	 * A key holding only the object's id makes pricesInRange use the object's own prices. The
	 * result is the price in force at dateFrom plus those starting up to dateTo, oldest first.
	 */
	public ArrayList findCustomerPrice(int size, PersistentObject customerPrice, Date dateFrom, boolean closeDate, Date dateTo) throws ServerArchipelException {
		Key k = new Key();
		k.parentID = customerPrice.getID();
		return pricesInRange(size, null, k, dateFrom, dateTo);
	}

	/**
	 * Searches only the given list; if its id is 0 or less, the list condition is dropped and any
	 * general list may answer.
	 */
	public GenericPrice findGeneralPrice(int size, GeneralPriceList priceList, PersistentObject productOrClass, Date date, boolean activeOnly,
			boolean forInvoicePrice) throws ServerArchipelException {
		ArrayList<GenericPrice> prices = generalPrices(size, priceList.getID(), key(productOrClass), date);
		return prices.isEmpty() ? null : prices.get(0);
	}

	public ArrayList findGeneralPrice(int size, PersistentObject generalPriceList, PersistentObject productOrClass, Date dateFrom, Date dateTo,
			boolean activeOnly, boolean forInvoicePrice) throws ServerArchipelException {
		// Wraps the given object's id as a GeneralPriceList. An id of 0 or less makes
		// pricesInRange read the own prices of the key's parent instead.
		return pricesInRange(size, new GeneralPriceList(generalPriceList.getID()), key(productOrClass), dateFrom, dateTo);
	}

	// ------------------------------------------------------------------ rent (changes per week)

	public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date)
			throws ServerArchipelException {
		// Returns the rent price in force at date, without the size-billing-group fallback, and
		// returns null rather than throwing when there is none.
		return findChangesPerWeekPrice(size, garmentCategory, customerId, orgId, productId, sizeId, date, false, false, false);
	}

	public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date,
			boolean all) throws ServerArchipelException {
		// When no price is in force, falls back to the earliest rent price starting after date,
		// searched over the customer's lists as at date.
		GenericRentPrice p = findChangesPerWeekPrice(size, garmentCategory, customerId, orgId, productId, sizeId, date);
		return p == null && all ? findChangesPerWeekFuturePrice(size, garmentCategory, customerId, orgId, productId, sizeId, date, null, date) : p;
	}

	public GenericRentPrice findChangesPerWeekFuturePrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId,
			Date futureDate, ArrayList lists, Date date) throws ServerArchipelException {
		// The product line for customer, product and size active at date (any finishing method) is
		// rebuilt as a ProductListPerCustomer. This way findFuturePrice's key gets back the same
		// customer, product and size. A price must start after futureDate to count.
		Key k = plpcKey(customerId, productId, sizeId, -1, date);
		ProductListPerCustomer plpc = plpcOf(k);
		return (GenericRentPrice) findFuturePrice(RENT, lists, plpc, futureDate, false, date);
	}

	private ProductListPerCustomer plpcOf(Key k) {
		// Rebuilds a product line from a Key, so methods that take a line can be fed from plpcKey.
		// Ids of -1 stay -1 when key reads them back, including parentID -1 when no line exists.
		ProductListPerCustomer plpc = new ProductListPerCustomer(k.parentID);
		plpc.setCustomer(new Customer(k.customerID));
		plpc.setProduct(new Product(k.productID));
		plpc.setSizeDefinition(new obvatia.bl.product.SizeDefinition(k.sizeID));
		plpc.setFinishingMethod(new obvatia.bl.product.FinishingMethod(k.fmID));
		return plpc;
	}

	public ArrayList findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date dateFrom,
			Date dateTo) throws ServerArchipelException {
		// The lists are resolved and the line is chosen as at dateFrom, and only the first list
		// with prices in range is used.
		return findAllPrices(RENT, null, plpcOf(plpcKey(customerId, productId, sizeId, -1, dateFrom)), dateFrom, dateTo, false);
	}

	public ArrayList findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date dateFrom,
			Date dateTo, boolean all) throws ServerArchipelException {
		// With all, the in-range prices of every list are appended.
		return findAllPrices(RENT, null, plpcOf(plpcKey(customerId, productId, sizeId, -1, dateFrom)), dateFrom, dateTo, all);
	}

	public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date,
			boolean applySizeBillingGroup, boolean throwExceptionIfNotFound) throws ServerArchipelException {
		return findChangesPerWeekPrice(size, garmentCategory, customerId, orgId, productId, sizeId, date, applySizeBillingGroup, throwExceptionIfNotFound, false);
	}

	public GenericRentPrice findChangesPerWeekPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date,
			boolean applySizeBillingGroup, boolean throwExceptionIfNotFound, boolean filterOutLinen) throws ServerArchipelException {
		// Resolution over the customer's lists runs first. Only when it finds nothing and
		// applySizeBillingGroup is set does a size-billing-group price from another line of the
		// product apply.
		Key k = plpcKey(customerId, productId, sizeId, -1, date);
		GenericRentPrice p = (GenericRentPrice) resolve(RENT, null, k, date);
		if (p == null && applySizeBillingGroup) {
			p = findRentPriceBySizeBillingGroup(plpcOf(k), date);
		}
		return (GenericRentPrice) orThrow(p, throwExceptionIfNotFound, RENT);
	}

	/**
	 * Returns at most one element: the rent price in force at date, found over the given lists, or
	 * over the customer's lists when lists is null.
	 */
	public ArrayList findChangesPerWeekPrices(ArrayList lists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		GenericPrice p = resolve(RENT, lists, key(plpc), date);
		ArrayList result = new ArrayList();
		if (p != null) {
			result.add(p);
		}
		return result;
	}

	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		return findChangesPerWeekPrices(null, plpc, date);
	}

	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer plpc, Date date, boolean all) throws ServerArchipelException {
		// With all, every list's prices from the one in force at date onward are returned,
		// including prices starting later, because a null dateTo leaves the start unbounded.
		return all ? findAllPrices(RENT, null, plpc, date, null, true) : findChangesPerWeekPrices(null, plpc, date);
	}

	public ArrayList findChangesPerWeekPrices(ProductListPerCustomer plpc, Date date, boolean all, boolean generalPriceList) throws ServerArchipelException {
		// Looks only at the line's own prices. With all, every stored rent price comes back newest
		// first; otherwise the list holds at most the price in force at date.
		if (!generalPriceList) {
			ArrayList result = new ArrayList();
			result.addAll(all ? customerPrices(RENT, plpc.getID(), null) : firstOf(customerPrices(RENT, plpc.getID(), date)));
			return result;
		}
		return findChangesPerWeekPrices(plpc, date, all);
	}

	/**
	 * Keeps element 0 of a newest-first list, which is the price in force, or returns an empty
	 * list.
	 */
	private static ArrayList<GenericPrice> firstOf(ArrayList<GenericPrice> prices) {
		ArrayList<GenericPrice> one = new ArrayList<GenericPrice>();
		if (!prices.isEmpty()) {
			one.add(prices.get(0));
		}
		return one;
	}

	public ArrayList getAllCustomerChangesPerWeekPrices(ProductListPerCustomer plpc) throws ServerArchipelException {
		// Returns every own rent price of the line regardless of date, newest first.
		return customerPrices(RENT, plpc.getID(), null);
	}

	public CustomerRentPrice findCustomerChangesPerWeekFrequency(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		// The cast holds because newPrice builds own rent prices as CustomerRentPrice.
		ArrayList<GenericPrice> prices = customerPrices(RENT, plpc.getID(), date);
		return prices.isEmpty() ? null : (CustomerRentPrice) prices.get(0);
	}

	public GenericRentPrice findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date,
			boolean all, boolean specialPriceList, boolean activeOnly) throws ServerArchipelException {
		return findCustomerCWPrice(size, garmentCategory, customerId, orgId, productId, sizeId, date, all, specialPriceList, activeOnly, false, false);
	}

	public GenericRentPrice findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date,
			boolean all, boolean specialPriceList, boolean activeOnly, boolean limitBySpecialSize) throws ServerArchipelException {
		return findCustomerCWPrice(size, garmentCategory, customerId, orgId, productId, sizeId, date, all, specialPriceList, activeOnly, limitBySpecialSize, false);
	}

	public GenericRentPrice findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date date,
			boolean all, boolean specialPriceList, boolean activeOnly, boolean limitBySpecialSize, boolean exceptionOnNoPriceFound) throws ServerArchipelException {
		// The customer's own rent price of its product line (all: the newest, whatever its start).
		Key k = plpcKey(customerId, productId, sizeId, -1, date);
		// Reads only the own prices of the customer's line for the product and size, whatever
		// price lists the customer has. all drops the date limit, so a price starting later than
		// date can come back.
		ArrayList<GenericPrice> prices = customerPrices(RENT, k.parentID, all ? null : date);
		return (GenericRentPrice) orThrow(prices.isEmpty() ? null : prices.get(0), exceptionOnNoPriceFound, RENT);
	}

	public ArrayList findCustomerCWPrice(int size, int garmentCategory, long customerId, long orgId, long productId, long sizeId, Date dateFrom, boolean all,
			boolean specialPriceList, Date dateTo, int invFreq, boolean activeOnly, boolean limitBySpecialSize) throws ServerArchipelException {
		// The line is found as at dateFrom. Its own rent prices are returned oldest first, from
		// the one in force at dateFrom up to dateTo.
		Key k = plpcKey(customerId, productId, sizeId, -1, dateFrom);
		return pricesInRange(RENT, null, k, dateFrom, dateTo);
	}

	/**
	 * Searches the own rent prices of every line of the customer for the product, keeping those
	 * with a size billing group. It takes the newest one started by date, whatever size its line
	 * is for.
	 */
	public GenericRentPrice findRentPriceBySizeBillingGroup(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		// A rent price of another size of the product in the same size billing group.
		ArrayList<GenericPrice> prices = readPrices(RENT, true, "select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where CP.PRICETYPE = ? and CP.PARENT_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?"
				+ " and CP.SIZEBILLINGGROUP_ID is not null and CP.STARTDATE <= ? order by CP.STARTDATE desc",
				RENT, key(plpc).customerID, id(plpc.getProduct()), date);
		return prices.isEmpty() ? null : (GenericRentPrice) prices.get(0);
	}

	/**
	 * Any object is turned into a SizeBillingGroup by its id, and null clears the group. Only
	 * customer rent prices and general replacement prices hold a group; for other price classes
	 * the call has no effect.
	 */
	public void setSizeBillingGroup(PersistentObject productGroup, GenericPrice price) throws ServerArchipelException {
		obvatia.bl.product.SizeBillingGroup group = productGroup instanceof obvatia.bl.product.SizeBillingGroup ? (obvatia.bl.product.SizeBillingGroup) productGroup
				: (productGroup == null ? null : new obvatia.bl.product.SizeBillingGroup(productGroup.getID()));
		if (price instanceof CustomerRentPrice) {
			((CustomerRentPrice) price).setSizeBillingGroup(group);
		} else if (price instanceof GeneralReplacementPrice) {
			((GeneralReplacementPrice) price).setSizeBillingGroup(group);
		}
	}

	public boolean shouldChargeSpecialRentPrice(long customerId) throws ServerArchipelException {
		// Returns true as soon as one special-size rent price is stored for the customer.
		// createSpecialCustomerRentPrices sets that mark.
		return id("select count(*) from CUSTOMERPRICE where CUSTOMER_ID = ? and PRICETYPE = ? and SPECIALSIZE = 1", customerId, RENT) > 0;
	}

	// ------------------------------------------------------------------ wash

	public ArrayList findWashPrices(ArrayList lists, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		ArrayList result = new ArrayList();
		GenericPrice p = resolve(WASH, lists, key(plpc), date);
		if (p != null) {
			result.add(p);
		}
		return result;
	}

	public ArrayList findWashPrices(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		return findWashPrices(null, plpc, date);
	}

	public GenericWashPrice findWashPrice(int size, long customerId, long orgId, long productId, long sizeId, Date date, long finishingMethodId)
			throws ServerArchipelException {
		return findWashPrice(size, customerId, orgId, productId, sizeId, date, false, finishingMethodId);
	}

	public GenericWashPrice findWashPrice(int size, long customerId, long orgId, long productId, long sizeId, Date date, boolean all, long finishingMethodId)
			throws ServerArchipelException {
		// The line is matched on customer, product, size and finishing method at date, and -1 for
		// size or finishing method drops that filter. When no price is in force, all takes the
		// earliest later price.
		Key k = plpcKey(customerId, productId, sizeId, finishingMethodId, date);
		GenericPrice p = resolve(WASH, null, k, date);
		if (p == null && all) {
			p = findFuturePrice(WASH, null, plpcOf(k), date, false, date);
		}
		// Overwrites the type set by readPrices with the caller's size.
		if (p instanceof GenericWashPrice) {
			((GenericWashPrice) p).setPriceType(size);
		}
		return (GenericWashPrice) p;
	}

	public PersistentObject findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date date, boolean applyToYPDzirfPrice, boolean ypdPrice, boolean all,
			int priceType) throws ServerArchipelException {
		// An own wash price of the line wins; with all it is the newest, whatever its start.
		// Otherwise the wash discount from the customer's discount lists is returned, so callers
		// get either a price or a discount.
		ArrayList<GenericPrice> prices = customerPrices(WASH, plpc.getID(), all ? null : date);
		if (!prices.isEmpty()) {
			return prices.get(0);
		}
		return resolveDiscount(WASH, null, key(plpc), date);
	}

	public ArrayList findCustomerWashPriceDiscount(ProductListPerCustomer plpc, Date dateFrom, boolean all, int priceType, Date dateTo) throws ServerArchipelException {
		// Looks only at the line's own wash prices, from the one in force at dateFrom up to
		// dateTo.
		return pricesInRange(WASH, null, key(plpc), dateFrom, dateTo);
	}

	public boolean isWashCOGPriceDefined() throws ServerArchipelException {
		// Counts only general wash prices marked COG, in any list.
		return id("select count(*) from GENERALPRICE where PRICETYPE = ? and COG = 1", WASH) > 0;
	}

	/**
	 * noPrice switches the subquery between exists and not exists. Each product comes back once,
	 * as a bare id.
	 */
	public List<Product> getAllProductsWithCOGPrice(long customerId, boolean noPrice) throws ServerArchipelException {
		// The products of the customer's product lines with (or, noPrice, without) a COG wash price.
		return rows("select distinct PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and "
				+ (noPrice ? "not " : "") + "exists (select 1 from GENERALPRICE GP where GP.PRICETYPE = ? and GP.COG = 1 and GP.PRODUCT_ID = PLPC.PRODUCT_ID)"
				+ " order by PLPC.PRODUCT_ID", rs -> new Product(rs.getLong(1)), customerId, WASH);
	}

	public ArrayList getAllSizesWithCOGPrice(long customerId) throws ServerArchipelException {
		ArrayList sizes = new ArrayList();
		// ids comes from the base class, and each element is taken as a Long before being wrapped.
		for (Object id : ids("select distinct PLPC.SIZEDEFINITION_ID from PRODUCTLISTPERCUSTOMER PLPC, GENERALPRICE GP where PLPC.CUSTOMER_ID = ?"
				+ " and GP.PRICETYPE = ? and GP.COG = 1 and GP.PRODUCT_ID = PLPC.PRODUCT_ID order by 1", customerId, WASH)) {
			sizes.add(new obvatia.bl.product.SizeDefinition((Long) id));
		}
		return sizes;
	}

	public ArrayList getAllFinMethodsWithCOGPrice(long customerId, long pfSizeId) throws ServerArchipelException {
		ArrayList methods = new ArrayList();
		// Limited to the customer's lines of the given size.
		for (Object id : ids("select distinct PLPC.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER PLPC, GENERALPRICE GP where PLPC.CUSTOMER_ID = ?"
				+ " and PLPC.SIZEDEFINITION_ID = ? and GP.PRICETYPE = ? and GP.COG = 1 and GP.PRODUCT_ID = PLPC.PRODUCT_ID order by 1", customerId, pfSizeId, WASH)) {
			methods.add(new obvatia.bl.product.FinishingMethod((Long) id));
		}
		return methods;
	}

	public void setWashCOGPriceSeparate(boolean washCOGPriceSeparate) {
		this.washCOGPriceSeparate = washCOGPriceSeparate;
	}

	public void setPlantProcess(PlantProcess process) {
		this.plantProcess = process;
	}

	// ------------------------------------------------------------------ discounts

	public GenericDiscount findDiscount(int discountType, PersistentObject product, Date date) throws ServerArchipelException {
		// The lists are the customer's discount lists at date, or the own list when there are
		// none.
		return resolveDiscount(discountType, null, key(product), date);
	}

	public GenericDiscount findDiscount(int discountType, ArrayList lists, PersistentObject product, Date date) throws ServerArchipelException {
		return resolveDiscount(discountType, lists, key(product), date);
	}

	public GenericDiscount findDiscount(int discountType, ArrayList lists, PersistentObject product, Date date, boolean all) throws ServerArchipelException {
		return resolveDiscount(discountType, lists, key(product), date);
	}

	/**
	 * Looks only at the object's own discounts: the single id-0 list sends resolveDiscount to
	 * CUSTOMERDISCOUNT by PARENT_ID.
	 */
	public GenericDiscount findCustomerDiscount(int priceType, PersistentObject pl, Date date) throws ServerArchipelException {
		ArrayList list = new ArrayList();
		list.add(new GeneralDiscountList(0));
		return resolveDiscount(priceType, list, key(pl), date);
	}

	/**
	 * Searches only the given list. Its id decides between own and general discounts, as in
	 * resolveDiscount.
	 */
	public GenericDiscount findGeneralDiscount(int priceType, GeneralDiscountList priceList, PersistentObject product, Date date) throws ServerArchipelException {
		ArrayList list = new ArrayList();
		list.add(priceList);
		return resolveDiscount(priceType, list, key(product), date);
	}

	public void saveAllCustomerDiscounts(int size, PersistentObject customer, List customerDiscounts) throws ServerArchipelException {
		// Replaces rather than merges: every discount of the type for the object is deleted first,
		// so a null or empty list leaves none.
		execute("delete from CUSTOMERDISCOUNT where DISCOUNTTYPE = ? and PARENT_ID = ?", size, customer.getID());
		if (customerDiscounts == null) {
			return;
		}
		for (Object o : customerDiscounts) {
			GenericDiscount d = (GenericDiscount) o;
			// Each discount gets a fresh id, set on the object, and starts today whatever start
			// date it held.
			d.setID(getTableNextID("CUSTOMERDISCOUNT"));
			execute("insert into CUSTOMERDISCOUNT (CUSTOMERDISCOUNT_ID, DISCOUNTTYPE, PARENT_ID, DISCOUNT, STARTDATE, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?)",
					d.getID(), size, customer.getID(), d.getDiscount(), new Date(System.currentTimeMillis()), getSysUserID(), new Timestamp(System.currentTimeMillis()));
		}
	}

	public ArrayList getAllCustomerDiscounts(int size, PersistentObject customer) throws ServerArchipelException {
		// Returns discounts oldest first, unlike the price readers.
		return readDiscounts("select CUSTOMERDISCOUNT_ID, DISCOUNT, STARTDATE, SYSTEMUSER_ID, TIMESTAMP from CUSTOMERDISCOUNT where DISCOUNTTYPE = ? and PARENT_ID = ?"
				+ " order by STARTDATE", size, customer.getID());
	}

	public void deleteCustomerDiscount(int size, GenericDiscount customerDiscount) throws ServerArchipelException {
		execute("delete from CUSTOMERDISCOUNT where CUSTOMERDISCOUNT_ID = ?", customerDiscount.getID());
	}

	/**
	 * The object's class decides the table: a GenericDiscount is deleted from GENERALDISCOUNT and
	 * anything else from GENERALPRICE, in both cases by id.
	 */
	public void deleteGeneralPriceDiscount(int priceType, PersistentObject genPriceGenDisc, boolean specialPriceList) throws ServerArchipelException {
		if (genPriceGenDisc instanceof GenericDiscount) {
			execute("delete from GENERALDISCOUNT where GENERALDISCOUNT_ID = ?", genPriceGenDisc.getID());
		} else {
			execute("delete from GENERALPRICE where GENERALPRICE_ID = ?", genPriceGenDisc.getID());
		}
	}

	// ------------------------------------------------------------------ customer prices kept per object

	public <T extends GenericPrice> void saveAllCustomerPrices(int size, PersistentObject customer, List<T> customerPrices) throws ServerArchipelException {
		// Also drops stored prices of the type that are not in the list.
		saveAllCustomerPrices(size, customer, customerPrices, true);
	}

	/**
	 * Stores the prices of the object: new ones are created, known ones updated; with dropExisting
	 * the stored prices not in the list are removed (a null list removes them all).
	 */
	public <T extends GenericPrice> void saveAllCustomerPrices(int size, PersistentObject customer, List<T> customerPrices, boolean dropExisting)
			throws ServerArchipelException {
		// k.customerID is the customer behind the priced object and is stored in CUSTOMER_ID; the
		// object itself becomes PARENT_ID.
		Key k = key(customer);
		ArrayList<Long> kept = new ArrayList<Long>();
		// Every row written in this call gets the same timestamp.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		if (customerPrices != null) {
			for (T p : customerPrices) {
				// Only a customer rent price stores its size billing group. For other prices the
				// column is written as null, on update as well.
				Object sbg = null;
				if (p instanceof CustomerRentPrice && ((CustomerRentPrice) p).getSizeBillingGroup() != null) {
					sbg = ((CustomerRentPrice) p).getSizeBillingGroup().getID();
				}
				// An id of 0 or less marks a new price. It gets the next CUSTOMERPRICE id, which
				// is also set on the object so the keep list and the caller see it.
				if (p.getID() <= 0) {
					p.setID(getTableNextID("CUSTOMERPRICE"));
					execute("insert into CUSTOMERPRICE (CUSTOMERPRICE_ID, PRICETYPE, PARENT_ID, CUSTOMER_ID, PRICE, STARTDATE, PRIORITY, SIZEBILLINGGROUP_ID,"
							+ " SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", p.getID(), size, customer.getID(), k.customerID, p.getPrice(),
							p.getStartDate(), p.getPriority(), sbg, getSysUserID(), now);
				} else {
					// Updates leave PRICETYPE, PARENT_ID and CUSTOMER_ID as stored.
					execute("update CUSTOMERPRICE set PRICE = ?, STARTDATE = ?, PRIORITY = ?, SIZEBILLINGGROUP_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
							+ " where CUSTOMERPRICE_ID = ?", p.getPrice(), p.getStartDate(), p.getPriority(), sbg, getSysUserID(), now, p.getID());
				}
				p.setTimestamp(now);
				kept.add(p.getID());
			}
		}
		if (dropExisting) {
			// Runs after the writes and reads every stored price of the type for the object; any
			// id not written in this call is deleted. Say prices 11 and 12 are stored and the list
			// is [12, new]. The new price gets, say, 20, so kept is [12, 20] and 11 is deleted.
			for (GenericPrice stored : customerPrices(size, customer.getID(), null)) {
				if (!kept.contains(stored.getID())) {
					execute("delete from CUSTOMERPRICE where CUSTOMERPRICE_ID = ?", stored.getID());
				}
			}
		}
	}

	public ArrayList getAllCustomerPrices(int size, PersistentObject customer) throws ServerArchipelException {
		ArrayList<GenericPrice> prices = customerPrices(size, customer.getID(), null);
		// customerPrices returns newest first; reversing the list gives oldest first.
		java.util.Collections.reverse(prices);
		return prices;
	}

	public void deleteCustomerPrice(int size, GenericPrice customerPrice) throws ServerArchipelException {
		execute("delete from CUSTOMERPRICE where CUSTOMERPRICE_ID = ? and PRICETYPE = ?", customerPrice.getID(), size);
	}

	/**
	 * Counts the line's prices that start before DATEACTIVE, or on or after DATEINACTIVE. With a
	 * null DATEACTIVE the first test is unknown, so such a row counts only through the end test.
	 * singlePrice limits the count to sales prices.
	 */
	public int getNoOfPricesOutsidePLPCLifespan(ProductListPerCustomer plpc, boolean singlePrice) throws ServerArchipelException {
		// Prices of the line that start before it is active or on/after it ends.
		return (int) id("select count(*) from CUSTOMERPRICE CP, PRODUCTLISTPERCUSTOMER PLPC where CP.PARENT_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID"
				+ " and PLPC.PRODUCTLISTPERCUSTOMER_ID = ? and (CP.STARTDATE < PLPC.DATEACTIVE or (PLPC.DATEINACTIVE is not null and CP.STARTDATE >= PLPC.DATEINACTIVE))"
				+ (singlePrice ? " and CP.PRICETYPE = " + SALES : ""), plpc.getID());
	}

	public boolean isSpecialPrice(ProductListPerCustomer plpc, Date date, double value, int priceCategory) throws ServerArchipelException {
		// A price is special when the customer's own price differs from the general price of its lists.
		GenericPrice general = null;
		// Only general lists (id above 0) among the customer's active lists of priceCategory are
		// checked, in priority order, and the first with a price supplies it. A value is special
		// when there is no general price or it differs by more than 0.00001, a tolerance for
		// double rounding: 12.5 against a general 12.50 is not special, but 12.49 is.
		Key k = key(plpc);
		for (Object o : listsOf(priceCategory, null, k, date)) {
			if (o instanceof PersistentObject && ((PersistentObject) o).getID() > 0) {
				ArrayList<GenericPrice> prices = generalPrices(priceCategory, ((PersistentObject) o).getID(), k, date);
				if (!prices.isEmpty()) {
					general = prices.get(0);
					break;
				}
			}
		}
		return general == null || Math.abs(general.getPrice() - value) > 0.00001;
	}

	private void createSpecialPrice(int priceType, ProductListPerCustomer plpc, GenericPrice price) throws ServerArchipelException {
		// A special-size price: kept as a customer price of the line, marked SPECIALSIZE.
		List<GenericPrice> one = new ArrayList<GenericPrice>();
		// The price is saved without dropping the line's other prices of the type. The save
		// assigns the id that the SPECIALSIZE update then uses, so the two steps must stay in this
		// order.
		one.add(price);
		saveAllCustomerPrices(priceType, plpc, one, false);
		execute("update CUSTOMERPRICE set SPECIALSIZE = 1 where CUSTOMERPRICE_ID = ?", price.getID());
	}

	public void createSpecialCustomerRentPrices(ProductListPerCustomer plpc, CustomerRentPrice customerRentPrice) throws ServerArchipelException {
		createSpecialPrice(RENT, plpc, customerRentPrice);
	}

	public void createSpecialCustomerSalesPrices(ProductListPerCustomer plpc, CustomerSalesPrice customerSalesPrice) throws ServerArchipelException {
		createSpecialPrice(SALES, plpc, customerSalesPrice);
	}

	public void createSpecialCustomerReplacementPrices(ProductListPerCustomer plpc, CustomerReplacementPrice customerReplacementPrice) throws ServerArchipelException {
		createSpecialPrice(REPLACEMENT, plpc, customerReplacementPrice);
	}

	/**
	 * Appends to the caller's list rather than replacing it, adding the line's special-size prices
	 * started by date, newest first.
	 */
	private void fillSpecialSize(int priceType, ArrayList prices, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		prices.addAll(readPrices(priceType, true, "select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP where CP.PRICETYPE = ? and CP.PARENT_ID = ?"
				+ " and CP.SPECIALSIZE = 1 and CP.STARTDATE <= ? order by CP.STARTDATE desc", priceType, plpc.getID(), date));
	}

	public void fillRentSpecialSizePrices(ArrayList prices, ProductListPerCustomer plpc, Date date, boolean spl) throws ServerArchipelException {
		fillSpecialSize(RENT, prices, plpc, date);
	}

	public void fillSalesSpecialSizePrices(ArrayList prices, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		fillSpecialSize(SALES, prices, plpc, date);
	}

	public void fillReplacementSpecialSizePrices(ArrayList prices, ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		fillSpecialSize(REPLACEMENT, prices, plpc, date);
	}

	// ------------------------------------------------------------------ the other kinds of price

	public GenericRepairPrice findRepairPrice(ArrayList lists, RepairType repairType, Customer customer, Date date) throws ServerArchipelException {
		// A repair type has no product, so general prices match on OBJECT_ID and own prices on
		// PARENT_ID, both equal to the repair type's id.
		Key k = new Key();
		k.customerID = customer.getID();
		k.parentID = repairType.getID();
		return (GenericRepairPrice) resolve(REPAIR, lists, k, date);
	}

	public GenericRepairPrice findCustomerRepairPrice(RepairType repairRel, Customer customer, Date date, boolean all) throws ServerArchipelException {
		// Searches the customer's lists too, not only the own prices.
		return findRepairPrice(null, repairRel, customer, date);
	}

	public PersistentObject findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date date, boolean all, boolean generalPriceList, boolean activeOnly)
			throws ServerArchipelException {
		// With generalPriceList, resolution runs over all of the customer's lists; otherwise only
		// the line's own rent price is used. When no price is found, the rent discount is returned
		// instead.
		GenericPrice p = generalPriceList ? resolve(RENT, null, key(plpc), date) : findCustomerChangesPerWeekFrequency(plpc, date);
		return p != null ? p : resolveDiscount(RENT, null, key(plpc), date);
	}

	public ArrayList findCustomerRentPriceDiscount(ProductListPerCustomer plpc, Date dateFrom, boolean all, boolean generalPriceList, boolean activeOnly, Date dateTo)
			throws ServerArchipelException {
		// With generalPriceList, the lists are searched, and with all, every list's prices are
		// returned. Otherwise only the line's own prices are used, from the one in force at
		// dateFrom up to dateTo.
		return generalPriceList ? findAllPrices(RENT, null, plpc, dateFrom, dateTo, all) : pricesInRange(RENT, null, key(plpc), dateFrom, dateTo);
	}

	public GenericPrice findCustomerReplacementSalesPrice(ProductListPerCustomer product, Date date, boolean all, boolean generalPriceList, boolean activeOnly)
			throws ServerArchipelException {
		// With generalPriceList, the customer's lists are searched, and with all, a future price
		// is taken when none is in force. Otherwise only the line's own replacement price is used,
		// and all drops the date limit.
		if (generalPriceList) {
			return findPrice(REPLACEMENT, product, date, all);
		}
		ArrayList<GenericPrice> prices = customerPrices(REPLACEMENT, product.getID(), all ? null : date);
		return prices.isEmpty() ? null : prices.get(0);
	}

	public ArrayList<GenericPrice> getAllCustomerReplacementSalesPrice(ProductListPerCustomer plpc, boolean activeOnly) throws ServerArchipelException {
		// With activeOnly, only the price in force today is kept; otherwise every own replacement
		// price is returned, newest first.
		return activeOnly ? firstOf(customerPrices(REPLACEMENT, plpc.getID(), new Date(System.currentTimeMillis()))) : customerPrices(REPLACEMENT, plpc.getID(), null);
	}

	public GenericPrice findSalesPrice(long customerId, ProductListPerCustomer plpc, Date date, Date date2) throws ServerArchipelException {
		return resolve(SALES, null, key(plpc), date);
	}

	public ArrayList<GenericPrice> findAllSalesPrices(ProductListPerCustomer plpc, Date date) throws ServerArchipelException {
		// Returns the line's own sales prices started by date, newest first.
		return customerPrices(SALES, plpc.getID(), date);
	}

	public double findCustomerProductPrice(long customerId, long productId, Date date) throws ServerArchipelException {
		// Returns 0 both when no price is found and when the price itself is 0. Size and finishing
		// method are left open, so the lowest-id active line of the product serves as parent.
		GenericPrice p = resolve(SALES, null, plpcKey(customerId, productId, -1, -1, date), date);
		return p == null ? 0 : p.getPrice();
	}

	public PersistentObject findCustomerEmblemPrice(EmblemTemplateLine line, Date date, boolean all) throws ServerArchipelException {
		// The template line's own price comes first; with all it is the newest, whatever its
		// start. Otherwise a general price is taken from any list, matched by the line's product
		// when it has one and by the line's id as OBJECT_ID when it does not.
		ArrayList<GenericPrice> prices = customerPrices(EMBLEM_LINE, line.getID(), all ? null : date);
		if (!prices.isEmpty()) {
			return prices.get(0);
		}
		prices = generalPrices(EMBLEM_LINE, -1, key(line), date);
		return prices.isEmpty() ? null : prices.get(0);
	}

	public PersistentObject findGeneralWeightPriceDiscount(PersistentObject generalPriceList, WeighingCategoryPerCustomer weightCategory, Date date, boolean all,
			boolean throwExceptionIfNotFound) throws ServerArchipelException {
		// The key holds only the id of the weighing category per customer, so general weight
		// prices match on OBJECT_ID. A null list searches all lists.
		Key k = new Key();
		k.parentID = weightCategory.getID();
		ArrayList<GenericPrice> prices = generalPrices(WEIGHT, generalPriceList == null ? -1 : generalPriceList.getID(), k, date);
		return orThrow(prices.isEmpty() ? null : prices.get(0), throwExceptionIfNotFound, WEIGHT);
	}

	public PersistentObject findCustomerWeightPriceDiscount(WeighingCategoryPerCustomer weightCategory, Date date, boolean all, boolean throwExceptionIfNotFound)
			throws ServerArchipelException {
		// all drops the date limit, so the newest own weight price is returned whatever its start.
		ArrayList<GenericPrice> prices = customerPrices(WEIGHT, weightCategory.getID(), all ? null : date);
		return orThrow(prices.isEmpty() ? null : prices.get(0), throwExceptionIfNotFound, WEIGHT);
	}

	public PersistentObject findWearerPrice(WearerEmployment employment, WearerInventory wearerInventories, Date date, boolean all) throws ServerArchipelException {
		// The wearer's own price, else the price of the customer's product line.
		ArrayList<GenericPrice> prices = customerPrices(WEARER, employment.getID(), date);
		if (!prices.isEmpty()) {
			return prices.get(0);
		}
		// Without a wearer or a customer, the customer id is 0. That skips the customer's lists,
		// so only the own prices of the line found are searched, and the parent is -1 when there
		// is no line.
		long customerID = employment.getWearer() != null && employment.getWearer().getCustomer() != null ? employment.getWearer().getCustomer().getID() : 0;
		Key k = plpcKey(customerID, id(wearerInventories.getProduct()), id(wearerInventories.getSizeDefinition()), id(wearerInventories.getFinishingMethod()), date);
		return resolve(RENT, null, k, date);
	}

	public ArrayList findInvFreqRelatedPrice(ArrayList lists, ProductListPerCustomer plpc, Date date, Date dateTo, int invFreqId, boolean firsPriceFound,
			boolean active, boolean general, boolean noExceptionOnNoPrice, Date fromDate) throws ServerArchipelException {
		// Rent prices for the invoice frequency (a price without a frequency holds for all).
		Key k = key(plpc);
		// Lists are those active at date, and prices are those started by dateTo, newest first.
		// With firsPriceFound, the newest price of the first list that has one is returned;
		// otherwise the prices of all lists are collected.
		ArrayList result = new ArrayList();
		for (Object o : listsOf(RENT, lists, k, date)) {
			long listID = o instanceof PersistentObject ? ((PersistentObject) o).getID() : 0;
			// Own rent prices match the invoice frequency or have no frequency. General lists
			// count only when general is set; otherwise they contribute nothing.
			ArrayList<GenericPrice> prices = listID <= 0
					? readPrices(RENT, true, "select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP where CP.PRICETYPE = ? and CP.PARENT_ID = ?"
							+ " and (CP.INVOICEFREQUENCY_ID is null or CP.INVOICEFREQUENCY_ID = ?) and CP.STARTDATE <= ? order by CP.STARTDATE desc", RENT, k.parentID, invFreqId, dateTo)
					: (general ? generalPrices(RENT, listID, k, dateTo) : new ArrayList<GenericPrice>());
			if (!prices.isEmpty()) {
				if (firsPriceFound) {
					result.add(prices.get(0));
					return result;
				}
				result.addAll(prices);
			}
		}
		// An empty result throws unless noExceptionOnNoPrice is set.
		if (result.isEmpty() && !noExceptionOnNoPrice) {
			throw new ServerArchipelException("No rent price found for product line " + plpc.getID());
		}
		return result;
	}

	public GenericPrice findCustomerImageCarePrice(ProductListPerCustomer imageCarePrice, Date date, boolean all, boolean activeOnly) throws ServerArchipelException {
		// all drops the date limit on the line's own image-care prices.
		ArrayList<GenericPrice> prices = customerPrices(IMAGE_CARE, imageCarePrice.getID(), all ? null : date);
		return prices.isEmpty() ? null : prices.get(0);
	}

	public GenericPrice findCustomerEasyCarePrice(ProductListPerCustomer easyCarePrice, Date date, boolean exceptionOnNoPriceFound, boolean activeOnly)
			throws ServerArchipelException {
		// Reads only the line's own easy-care prices started by date.
		ArrayList<GenericPrice> prices = customerPrices(EASY_CARE, easyCarePrice.getID(), date);
		return orThrow(prices.isEmpty() ? null : prices.get(0), exceptionOnNoPriceFound, EASY_CARE);
	}

	public GenericPrice findInsurancePrice(long customerId, long orgId, long productId, long sizeId, Date date, boolean all) throws ServerArchipelException {
		// The finishing method is left open, and the line is chosen by customer, product and size
		// at date.
		return resolve(INSURANCE, null, plpcKey(customerId, productId, sizeId, -1, date), date);
	}

	public GenericPrice findPLPCInsurancePriceForInvoiceLines(long customerId, long orgId, long designId, long sizeId, Date date) throws ServerArchipelException {
		return findInsurancePrice(customerId, orgId, designId, sizeId, date, false);
	}

	public ArrayList getAllCustomerLoanPrices(ProductListPerCustomer foundProduct) throws ServerArchipelException {
		return getAllCustomerPrices(LOAN, foundProduct);
	}

	public GenericPrice findCustomerResidentialRentPrice(ResidentialRent residentialRent, Date date) throws ServerArchipelException {
		// key takes customer, product and finishing method from the residential rent and uses its
		// id as parent, so own prices hang on the residential rent itself.
		return findPrice(RESIDENTIAL_RENT, residentialRent, date);
	}

	public GenericSpecialChargePrice findSpecialChargePrice(ArrayList list, SpecialCharge charge, Customer customer, Date date) throws ServerArchipelException {
		// A special charge has no product, so its general prices match on OBJECT_ID equal to the
		// charge's id.
		Key k = new Key();
		k.customerID = customer.getID();
		k.parentID = charge.getID();
		return (GenericSpecialChargePrice) resolve(SPECIAL_CHARGE, list, k, date);
	}

	public GenericSpecialChargePrice findCustomerSpecialChargePrice(SpecialCharge charge, Customer customer, Date date, boolean exceptionOnNoPriceFound)
			throws ServerArchipelException {
		// Unlike customerPrices, this query also requires CUSTOMER_ID, so a charge priced for
		// several customers yields only this customer's row.
		ArrayList<GenericPrice> prices = readPrices(SPECIAL_CHARGE, true, "select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP where CP.PRICETYPE = ?"
				+ " and CP.PARENT_ID = ? and CP.CUSTOMER_ID = ? and CP.STARTDATE <= ? order by CP.STARTDATE desc", SPECIAL_CHARGE, charge.getID(), customer.getID(), date);
		return (GenericSpecialChargePrice) orThrow(prices.isEmpty() ? null : prices.get(0), exceptionOnNoPriceFound, SPECIAL_CHARGE);
	}

	public GenericSpecialChargePrice findGeneralSpecialChargePrice(GeneralPriceList list, SpecialCharge charge, Date date) throws ServerArchipelException {
		Key k = new Key();
		k.parentID = charge.getID();
		// An id of 0 or less drops the list condition.
		ArrayList<GenericPrice> prices = generalPrices(SPECIAL_CHARGE, list.getID(), k, date);
		return prices.isEmpty() ? null : (GenericSpecialChargePrice) prices.get(0);
	}

	public GenericSpecialChargePrice getContractGeneraSpecialChargelPrice(String plant, SpecialCharge specialCharge) throws ServerArchipelException {
		// The special-charge price of the default general list of the plant.
		long listID = Math.max(0, id("select min(GENERALPRICELIST_ID) from GENERALPRICELIST where CODE = ?", plant));
		Key k = new Key();
		k.parentID = specialCharge.getID();
		ArrayList<GenericPrice> prices = generalPrices(SPECIAL_CHARGE, listID, k, new Date(System.currentTimeMillis()));
		return prices.isEmpty() ? null : (GenericSpecialChargePrice) prices.get(0);
	}

	/**
	 * Returns the own special-charge prices of the contract charge, oldest first.
	 */
	public ArrayList getAllContractSpecialChargePrices(ContractSpecialCharge foundSpecialCharge) throws ServerArchipelException {
		return getAllCustomerPrices(SPECIAL_CHARGE, foundSpecialCharge);
	}

	public ContractPriceList saveAllGeneralContractPrices(int contractPriceListType, Contract contract, List generalContractPrices) throws ServerArchipelException {
		// The contract's price list is a general list named after the contract; its prices are replaced by the given ones.
		long listID = Math.max(0, id("select min(GENERALPRICELIST_ID) from GENERALPRICELIST where CONTRACT_ID = ? and PRICETYPE = ?", contract.getID(), contractPriceListType));
		if (listID <= 0) {
			listID = getTableNextID("GENERALPRICELIST");
			execute("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, CONTRACT_ID, PRICETYPE, ACTIVE) values (?, ?, ?, ?, 1)", listID,
					"C" + contract.getID(), contract.getID(), contractPriceListType);
		}
		// Every stored price of the list is deleted before the given ones are inserted, so a null
		// list leaves it empty. Each price gets a new id, which is set on the object.
		execute("delete from GENERALPRICE where GENERALPRICELIST_ID = ?", listID);
		if (generalContractPrices != null) {
			for (Object o : generalContractPrices) {
				GenericPrice p = (GenericPrice) o;
				p.setID(getTableNextID("GENERALPRICE"));
				execute("insert into GENERALPRICE (GENERALPRICE_ID, GENERALPRICELIST_ID, PRICETYPE, PRICE, STARTDATE, PRIORITY, SYSTEMUSER_ID, TIMESTAMP)"
						+ " values (?, ?, ?, ?, ?, ?, ?, ?)", p.getID(), listID, contractPriceListType, p.getPrice(), p.getStartDate(), p.getPriority(), getSysUserID(),
						new Timestamp(System.currentTimeMillis()));
			}
		}
		return new ContractPriceList(listID);
	}

	// ------------------------------------------------------------------ budget protection

	public GenericPrice findBudgetProtectionPrice(long customerId, long departmentId, long productId, int valuationClassId, Date date) throws ServerArchipelException {
		// The customer's budget-protection price of the product line, else the general one of its lists.
		Key k = plpcKey(customerId, productId, departmentId, -1, date);
		// departmentId goes into plpcKey's size position. When no price resolves for that line,
		// the lookup repeats with -1, which takes the product's lowest-id active line of any size.
		GenericPrice p = resolve(BUDGET_PROTECTION, null, k, date);
		if (p == null) {
			k = plpcKey(customerId, productId, -1, -1, date);
			p = resolve(BUDGET_PROTECTION, null, k, date);
		}
		return p;
	}

	public ArrayList getAllBudgetProtectionCustomerPrices(PersistentObject customer, int priceType) throws ServerArchipelException {
		// Matches by CUSTOMER_ID and orders per priced object, oldest first.
		return readPrices(BUDGET_PROTECTION, true, "select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP where CP.PRICETYPE = ? and CP.CUSTOMER_ID = ?"
				+ " order by CP.PARENT_ID, CP.STARTDATE", BUDGET_PROTECTION, customer.getID());
	}

	public List<GenericPrice> getAllBudgetProtectionPriceForCustomer(SelectionCriteria criteria) throws ServerArchipelException {
		// The criteria's condition is appended to a fixed type filter; getDBColumnByProperty below
		// maps customer and startDate to CP columns. Plain GenericPrice objects are built, and
		// column 5 (size billing group) is not read.
		String where = criteria == null ? null : getSQLWhere(criteria);
		return rows("select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP where CP.PRICETYPE = "
				+ BUDGET_PROTECTION + (where != null ? " and " + where : "") + " order by CP.CUSTOMER_ID, CP.PARENT_ID, CP.STARTDATE", criteria, rs -> {
			GenericPrice p = new GenericPrice(rs.getLong(1));
			p.setPrice(rs.getDouble(2));
			p.setStartDate(rs.getDate(3));
			p.setPriority(rs.getInt(4));
			p.setSystemUserID(rs.getLong(6));
			p.setTimestamp(rs.getTimestamp(7));
			return p;
		});
	}

	@Override
	public String getDBColumnByProperty(String property) {
		// customer and startDate are the property names that map to CP columns here; any other
		// name goes to the base class.
		if ("customer".equals(property)) {
			return "CP.CUSTOMER_ID";
		}
		if ("startDate".equals(property)) {
			return "CP.STARTDATE";
		}
		return super.getDBColumnByProperty(property);
	}

	// ------------------------------------------------------------------ price updates

	/**
	 * The general prices of the type for the price-update screen: the newest price per list, product,
	 * size and finishing method, filtered on product code (artNo), finishing method, a customer
	 * (customerName: only the lists of customers with that name), zero prices and the date of the next
	 * price update; sorted on product code (sorting 0) or price (1), ascending or descending
	 * (direction 1). The product-attribute filters (gender, style, model, colour ...) belong to the
	 * product catalogue, which keeps none of them as columns, so they select nothing more here.
	 */
	public ArrayList getProductsForPriceUpdateGPL(int priceType, int priceCategory, boolean excludeZeroPrices, String customerName, String artNo,
			boolean useLastUpdateDate, String updateDate, String priceUpdateNotNull, boolean excludeZeroV2Prices, boolean excludeZeroV3Prices,
			boolean excludeZeroV4Prices, boolean excludeZeroV5Prices, boolean excludeZeroV6Prices, boolean excludeZeroV7Prices, boolean excludeZeroV8Prices,
			boolean excludeZeroV9Prices, String gender, String stil, String sort, String modelGroup, String modelDescription, String color, String quality,
			String pocketNo, String manufacturer, String lifespanC, long changesPerWeek, long finishingMethodId, long processType, long engravingType,
			String excludeAdditionalProducts, String excludeByPLFilter, String PLPCCategory, String PLPCClass, boolean matrixRentPrice, long productCategoryId,
			boolean EPLOnly, String sPersoNo, String pSOperator, Date nextPriceUpdateDate, Date productValidDate, boolean unsigned, int sorting, int direction)
			throws ServerArchipelException {
		// The correlated subquery keeps, per list, type, product, size, finishing method and
		// object, the rows with the newest start date, including start dates in the future.
		// coalesce to -1 lets null columns compare equal, since null = null is not true in SQL.
		// Two rows with the same newest start date both come back. The left join keeps object
		// prices without a product, whose code is then null.
		StringBuilder sql = new StringBuilder("select " + GENERAL_PRICE_COLUMNS + " from GENERALPRICE GP left join PRODUCT P on P.PRODUCT_ID = GP.PRODUCT_ID"
				+ " where GP.PRICETYPE = ? and GP.STARTDATE = (select max(G2.STARTDATE) from GENERALPRICE G2 where G2.PRICETYPE = GP.PRICETYPE"
				+ " and G2.GENERALPRICELIST_ID = GP.GENERALPRICELIST_ID and coalesce(G2.PRODUCT_ID, -1) = coalesce(GP.PRODUCT_ID, -1)"
				+ " and coalesce(G2.SIZEDEFINITION_ID, -1) = coalesce(GP.SIZEDEFINITION_ID, -1) and coalesce(G2.FINISHINGMETHOD_ID, -1) = coalesce(GP.FINISHINGMETHOD_ID, -1)"
				+ " and coalesce(G2.OBJECT_ID, -1) = coalesce(GP.OBJECT_ID, -1))");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(priceType);
		if (excludeZeroPrices) {
			sql.append(" and GP.PRICE <> 0");
		}
		// '*' works as the wildcard, so "AB*" becomes like "AB%"; without a '*', the code must
		// match exactly.
		if (artNo != null && !artNo.isEmpty()) {
			sql.append(" and P.CODE like ?");
			params.add(artNo.replace('*', '%'));
		}
		if (finishingMethodId > 0) {
			sql.append(" and GP.FINISHINGMETHOD_ID = ?");
			params.add(finishingMethodId);
		}
		// Keeps prices of lists assigned to a customer whose upper-cased name starts with the
		// pattern; "sm*h" becomes like "SM%H%".
		if (customerName != null && !customerName.isEmpty()) {
			sql.append(" and GP.GENERALPRICELIST_ID in (select PLC.GENERALPRICELIST_ID from PRICELISTPERCUSTOMER PLC, CUSTOMER C"
					+ " where C.CUSTOMER_ID = PLC.CUSTOMER_ID and upper(C.NAME) like ?)");
			params.add(customerName.toUpperCase().replace('*', '%') + "%");
		}
		// This filter applies after the newest row is chosen. A list whose newest price starts on
		// or after the date therefore drops out rather than falling back to an older price.
		if (nextPriceUpdateDate != null) {
			sql.append(" and GP.STARTDATE < ?");
			params.add(nextPriceUpdateDate);
		}
		// sorting 1 orders by price and any other value by product code; direction 1 sorts
		// descending, and GENERALPRICE_ID breaks ties.
		sql.append(" order by ").append(sorting == 1 ? "GP.PRICE" : "P.CODE").append(direction == 1 ? " desc" : "").append(", GP.GENERALPRICE_ID");
		return readPrices(priceType, false, sql.toString(), params.toArray());
	}

	public int getLastPriceForUpdateGPL(long priceListId, long processId, long sizeId, long registerId, boolean checkIfPriceSaved, GenericPrice tmpPrice,
			int priceType, int priceCategory, boolean preventDateUpdate, long PLPCPriceListId, Date currentDate) throws ServerArchipelException {
		return getLastPriceForUpdateGPL(priceListId, processId, sizeId, registerId, checkIfPriceSaved, tmpPrice, priceType, priceCategory, preventDateUpdate,
				PLPCPriceListId, currentDate, 0);
	}

	/**
	 * Copies the last price of the list (else of the product line's list PLPCPriceListId) for the
	 * product (processId) and size into tmpPrice: PRICE_FOUND, or NO_PRICE_FOUND. With
	 * checkIfPriceSaved a price already starting at currentDate counts as not found (it was saved by
	 * this update); with preventDateUpdate the start date of tmpPrice stays as it was.
	 */
	public int getLastPriceForUpdateGPL(long priceListId, long processId, long sizeId, long registerId, boolean checkIfPriceSaved, GenericPrice tmpPrice,
			int priceType, int priceCategory, boolean preventDateUpdate, long PLPCPriceListId, Date currentDate, int arrayIndex) throws ServerArchipelException {
		// processId serves as both product and object id. A positive id matches prices by product
		// and size; an id of 0 or less matches by OBJECT_ID.
		Key k = new Key();
		k.productID = processId;
		k.sizeID = sizeId;
		k.parentID = processId;
		// There is no date limit, so the newest price of the list, even one starting in the
		// future, counts as the last price. The product line's list is tried only when the first
		// list has none.
		ArrayList<GenericPrice> prices = generalPrices(priceType, priceListId, k, null);
		if (prices.isEmpty() && PLPCPriceListId > 0) {
			prices = generalPrices(priceType, PLPCPriceListId, k, null);
		}
		if (prices.isEmpty()) {
			return NO_PRICE_FOUND;
		}
		GenericPrice last = prices.get(0);
		// Neither before nor after means the start date equals currentDate to the millisecond. For
		// an update on 1 Jul that has already saved a 1 Jul price, this reports no price, so that
		// price is not used as the base.
		if (checkIfPriceSaved && currentDate != null && last.getStartDate() != null && !last.getStartDate().before(currentDate)
				&& !last.getStartDate().after(currentDate)) {
			return NO_PRICE_FOUND;
		}
		// The id, price, priority and list are copied, so tmpPrice then refers to the stored row.
		tmpPrice.setID(last.getID());
		tmpPrice.setPrice(last.getPrice());
		tmpPrice.setPriority(last.getPriority());
		tmpPrice.setGeneralPriceList(last.getGeneralPriceList());
		if (!preventDateUpdate) {
			tmpPrice.setStartDate(last.getStartDate());
		}
		return PRICE_FOUND;
	}

	/**
	 * The customers whose product lines hold the product, for a price update: filtered on customer
	 * number, name, price-list code and (blNew) customers active since the update date.
	 */
	public ArrayList getCustomersForPriceUpdate(long selectedProductId, boolean vipCustomer, String salesOrg, String priceList, boolean blNew, String customerNo,
			String customerName, boolean floorPriceChanged, long weightClassificationId, long processTypeId, boolean embossing, long embossingId, Date updateDate,
			boolean updateCalculation, boolean showCalculation, String calculationType, int calculationPriceCategory) throws ServerArchipelException {
		// distinct is needed because one customer may hold several lines of the product.
		StringBuilder sql = new StringBuilder("select distinct C.CUSTOMER_ID, C.CUSTOMERNUMBER, C.NAME from CUSTOMER C, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where PLPC.CUSTOMER_ID = C.CUSTOMER_ID and PLPC.PRODUCT_ID = ?");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(selectedProductId);
		if (customerNo != null && !customerNo.isEmpty()) {
			// The customer number is cast to text so '*' patterns work: "12*" matches numbers
			// starting with 12, and without a '*' the number must match exactly.
			sql.append(" and cast(C.CUSTOMERNUMBER as varchar(20)) like ?");
			params.add(customerNo.replace('*', '%'));
		}
		if (customerName != null && !customerName.isEmpty()) {
			sql.append(" and upper(C.NAME) like ?");
			params.add(customerName.toUpperCase().replace('*', '%') + "%");
		}
		if (priceList != null && !priceList.isEmpty()) {
			sql.append(" and C.CUSTOMER_ID in (select PLC.CUSTOMER_ID from PRICELISTPERCUSTOMER PLC, GENERALPRICELIST GPL"
					+ " where GPL.GENERALPRICELIST_ID = PLC.GENERALPRICELIST_ID and GPL.CODE = ?)");
			// The price-list code must match exactly, without wildcards.
			params.add(priceList);
		}
		// blNew without an updateDate adds no condition.
		if (blNew && updateDate != null) {
			sql.append(" and C.DATEACTIVE >= ?");
			params.add(updateDate);
		}
		sql.append(" order by C.CUSTOMERNUMBER");
		return rows(sql.toString(), rs -> {
			Customer c = new Customer(rs.getLong(1));
			c.setNumber(rs.getLong(2));
			c.setName(rs.getString(3));
			return c;
		}, params.toArray());
	}

	/**
	 * The customer prices of the type on product lines for a price update: the newest price per line,
	 * filtered on finishing method and the products valid in the range (inactiveProducts: also lines
	 * no longer active). As in getProductsForPriceUpdateGPL, the product-attribute filters select
	 * nothing more.
	 */
	public ArrayList getProductsForPriceUpdatePLPC(long priceType, int categoryFilter, int finishingMeth, boolean grossPrice, boolean currentNetPrice,
			boolean currentGrossPrice, boolean briefCollector, boolean reUseStatistics, boolean sizeOnRegister, boolean dryingWash, boolean noBarcodeProducts,
			String gender, String stil, String sort, String modelGroup, String modelDescription, String color, String quality, String pocketNo,
			String manufacturer, String lifespanC, long changesPerWeek, long processType, long engravingType, long emblemId, String excludeByFilter,
			String PLPCCategory, String PLPCClass, String processFilter, String manufacturerFilter, String contractPriceFilter, Date productValidDateFrom,
			boolean inactiveProducts, Date productValidDateTo, boolean matrixRentPrice, int actualGenericCount, int totalGenericCount) throws ServerArchipelException {
		// For each product line, only the rows with its newest start date for the type are kept,
		// including future ones. The max subquery does not see the line filters, which are applied
		// after it.
		StringBuilder sql = new StringBuilder("select " + CUSTOMER_PRICE_COLUMNS + " from CUSTOMERPRICE CP, PRODUCTLISTPERCUSTOMER PLPC"
				+ " where CP.PARENT_ID = PLPC.PRODUCTLISTPERCUSTOMER_ID and CP.PRICETYPE = ?"
				+ " and CP.STARTDATE = (select max(C2.STARTDATE) from CUSTOMERPRICE C2 where C2.PRICETYPE = CP.PRICETYPE and C2.PARENT_ID = CP.PARENT_ID)");
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(priceType);
		if (finishingMeth > 0) {
			sql.append(" and PLPC.FINISHINGMETHOD_ID = ?");
			params.add((long) finishingMeth);
		}
		// Unless inactiveProducts is set, lines that ended on or before productValidDateFrom are
		// left out. productValidDateTo keeps lines that are active by then, so together the two
		// keep lines active at some point in the range.
		if (!inactiveProducts && productValidDateFrom != null) {
			sql.append(" and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > ?)");
			params.add(productValidDateFrom);
		}
		if (productValidDateTo != null) {
			sql.append(" and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?)");
			params.add(productValidDateTo);
		}
		sql.append(" order by PLPC.CUSTOMER_ID, PLPC.PRODUCT_ID, CP.CUSTOMERPRICE_ID");
		// priceType is narrowed to int for newPrice and the price classes.
		return readPrices((int) priceType, true, sql.toString(), params.toArray());
	}
}

/*
 * Prepares the JDBC statements for an anniversary price update. One lists a plant's customer
 * contracts that are due for a price adjustment. The others each list the current prices of one
 * kind for one customer, and one looks up route descriptions. Every price query applies the same
 * rule: take the row with the latest start date before a bound date, and skip the key entirely if
 * any row for that key starts on or after the bound. The class has no fields and no shared state,
 * and each method only prepares its statement; binding parameters, executing and closing stay with
 * the caller, who must bind values in the placeholder order noted on each method.
 */
package obvatia.dal.plant;

import obvatia.dal.PersistenceDelegate;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * As a prototype-scoped Spring bean, every injection or lookup gets a fresh instance; since the
 * class holds no fields, instances are interchangeable.
 */
@Service
@Scope("prototype")
public class AnniversaryPriceUpdatePDHelper {

	/**
	 * Lists, for one plant, each customer's latest contract row that is due for an anniversary
	 * adjustment. Five placeholders in order: plant id, contract active-by date,
	 * next-anniversary-by date, inactive-on-or-after date, inactive-on-or-before date. Both
	 * branches return the same first 17 columns; grouping by route only adds routeNumber as column
	 * 18 and changes the sort.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateCustomer(
			Connection conn, boolean groupByRoute) throws SQLException {
		String sql="";
		// The route number is the smallest route number among the customer's route stops on routes
		// of the same plant. A customer with no such stop gets a null routeNumber, and where nulls
		// sort depends on the database.
		if (groupByRoute) {
			// The inner max picks, per customer, the latest dateactive among rows with dateactive
			// at most the bound, anniversarypriceadj not equal to 1, and nextanniversarydate at
			// most the bound. If no row qualifies, max is null, the equality fails and the
			// customer is dropped. The outer row is matched only by that dateactive, so any
			// contract row sharing it is returned. The last clause keeps a contract still active
			// at the date, or one already inactive whose continueservice is 'Y'; a null
			// dateinactive fails both comparisons.
			sql = "select c.customer_id, cpc.anniversarypriceadj, cpc.nextanniversarydate,  "
					+ "\t\t\t\tcpc.signalingweeks, cpc.cpibased, cc.decimals,  "
					+ "\t\t\t\tcpc.fixedrentperc, cpc.fixedwashperc, cpc.fixedweightperc, "
					+ "        cpc.fixedreplaceperc, cpc.fixedsalesperc, cpc.fixedimagecareperc, "
					+ "CPC.FIXEDSPECCHARGEPERC,"
					+ "        c.customernumber, c.name, cpc.contractspercustomer_id, "
					+ "        c.garmentrentspecification, "
					+ "\t\t\t\t(select min(r.routenumber) from route r, routestop rs "
					+ "\t\t\t\t\twhere c.customer_id = rs.customer_id and rs.route_id = r.route_id and r.plant_id = b.plant_id) routeNumber "
					+ "\tfrom contractspercustomer cpc,  "
					+ "\t\t\t\tcustomer c,   " + "\t\t\t\tcurrency cc, businessunit b   "
					+ "\twhere cpc.customer_id = c.customer_id and  "
					+ "\t\t\t\tc.currency_id = cc.currency_id and  "
					+ "\t\t\t\tc.defaultbusinessunit_id = b.businessunit_id and  "
					+ "\t\t\t\tb.plant_id = ? and  "
					+ "\t\t\t\tcpc.dateactive = (select max(y.dateactive) from contractspercustomer y   "
					+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.dateactive <= ? and   "
					+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.anniversarypriceadj != 1 and   "
					+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.nextanniversarydate <= ? and  "
					+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.customer_id = cpc.customer_id) and  "
					+ "\t\t\t\t( cpc.dateinactive >= ? OR ( cpc.dateinactive <= ? and cpc.continueservice = 'Y' ) ) "
					+ "   order by routeNumber, c.customernumber ";
			return conn.prepareStatement(sql);

		} else {
			// Same filter and placeholder order as the grouped branch, minus the route subselect,
			// and sorted by customer number alone.
			sql = "select cpc.customer_id, cpc.anniversarypriceadj, cpc.nextanniversarydate, "
					+ "\t\t\t\tcpc.signalingweeks, cpc.cpibased, cc.decimals, "
					+ "\t\t\t\tcpc.fixedrentperc, cpc.fixedwashperc, cpc.fixedweightperc,"
					+ "        cpc.fixedreplaceperc, cpc.fixedsalesperc, cpc.fixedimagecareperc, "
					+ "CPC.FIXEDSPECCHARGEPERC,"
					+ "        c.customernumber, c.name, cpc.contractspercustomer_id,"
					+ "        c.garmentrentspecification "
					+ "\tfrom contractspercustomer cpc, customer c,  currency cc, businessunit b  "
					+ "\twhere cpc.customer_id = c.customer_id and "
					+ "\t\t\t\tc.currency_id = cc.currency_id and "
					+ "\t\t\t\tc.defaultbusinessunit_id = b.businessunit_id and "
					+ "\t\t\t\tb.plant_id = ? and "
					+ "\t\t\t\tcpc.dateactive = (select max(y.dateactive) from contractspercustomer y  "
					+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.dateactive <= ? and  "
					+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.anniversarypriceadj != 1 and  "
					+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.nextanniversarydate <= ? and "
					+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.customer_id = cpc.customer_id) and "
					+ "\t\t\t\t( cpc.dateinactive >= ? OR ( cpc.dateinactive <= ? and cpc.continueservice = 'Y' ) ) "
					+ "  order by c.customernumber ";

			return conn.prepareStatement(sql);
		}
	}

	/**
	 * Six placeholders: start-before bound, the same bound for the inner max, future-start bound,
	 * active-from date, active-until date, customer id. For example, with wash prices for one
	 * entry starting on day 10 and day 40 and a bound of day 50, the day 40 row is returned; a
	 * further row starting on day 60 would remove the entry. The product-list entry must also be
	 * active, meaning its dateactive is at most the fourth value and its dateinactive at least the
	 * fifth.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateWash(
			Connection conn) throws SQLException {
		// Columns: entry id, a null in the size-id slot the image-care, replacement and sales
		// queries fill, price, product code, description, size code, finishing code, price type.
		// The helper's text is spliced in as the fifth select item, so it must form a single
		// expression for the later positions to hold.
		return conn
				.prepareStatement("select a.productlistpercustomer_id, null, a.price, "
						+ "\t\t\t\tC.CODE, "
						+ PersistenceDelegate.getCFsDescriptionSubSelect(
								"C.PRODUCT_ID", "PRODUCT")
						+ ", D.CODE, E.CODE, "
						+ "\t\t\t\ta.pricetype "
						+ "\tfrom customerwashprice a, productlistpercustomer b, product c, sizedefinition d, finishingmethod e "
						+ "\twhere a.productlistpercustomer_id = b.productlistpercustomer_id and "
						+ "\t\t\t\tb.product_id = c.product_id and "
						+ "\t\t\t\tb.sizedefinition_id = d.sizedefinition_id and "
						+ "\t\t\t\tb.finishingmethod_id = e.finishingmethod_id and "
						+ "\t\t\t\ta.startdate < ? and "
						+ "\t\t\t\ta.startdate = (select max(y.startdate) from customerwashprice y  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.productlistpercustomer_id = a.productlistpercustomer_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.startdate < ? ) and  "
						+ "\t\t\t\tnot exists (select x.customerwashprice_id from customerwashprice x  "
						+ "\t\t\t\t\t\t\t\t\t\twhere x.productlistpercustomer_id = a.productlistpercustomer_id and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.startdate >= ?) and "
						+ "\t\t\t\texists (select z.productlistpercustomer_id from productlistpercustomer z "
						+ "\t\t\t\t\t\t\t\t\t\twhere a.productlistpercustomer_id = z.productlistpercustomer_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tz.dateactive <= ? and ? <= z.dateinactive) and "
						+ "\t\t\t\tb.customer_id = ?");
	}

	/**
	 * Keyed by customer, product and size rather than by a product-list entry, with four
	 * placeholders: start-before bound, inner-max bound, future-start bound, customer id. There is
	 * no active-period check. The empty literal holds the finishing-code slot so that column count
	 * and positions match the wash query.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateImageCare(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select c.product_id, d.sizedefinition_id, a.price, "
						+ "    C.CODE, "
						+ PersistenceDelegate.getCFsDescriptionSubSelect(
								"C.PRODUCT_ID", "PRODUCT")
						+ ", D.CODE, ''  "
						+ "from CUSTOMERIMAGECAREPRICE a, product c, sizedefinition d  "
						+ "where a.product_id = c.product_id and "
						+ "       a.sizedefinition_id = d.sizedefinition_id and "
						+ "       a.startdate < ? and "
						+ "       a.startdate = (select max(y.startdate) from CUSTOMERIMAGECAREPRICE y "
						+ "                       where y.customer_id = a.customer_id and "
						+ "                             y.product_id = a.product_id and "
						+ "                             y.sizedefinition_id = a.sizedefinition_id and "
						+ "                             y.startdate < ?) and "
						+ "       not exists (select x.CUSTOMERIMAGECAREPRICE_id from CUSTOMERIMAGECAREPRICE x "
						+ "                   where x.customer_id = a.customer_id and "
						+ "                         x.product_id = a.product_id and "
						+ "                         x.sizedefinition_id = a.sizedefinition_id and "
						+ "                         x.startdate >= ?) and "
						+ "       a.customer_id = ?");

	}

	/**
	 * Unlike the product queries, the customer id is the first of four placeholders, followed by
	 * the inner-max bound, the start-before bound and the future-start bound. Returns function id,
	 * price, code and description, deduplicated and sorted by function code.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateWearerFunction(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select distinct f.wearerfunction_id, d.price, f.code, f.description \n"
						+ "from  wearerfunction f, defaultwearerprice d \n"
						+ "where d.wearerfunction_id = f.wearerfunction_id\n"
						+ "and f.customer_id = ?\n"
						+ "and d.startdate = (select max(dd.startdate) from defaultwearerprice dd where dd.wearerfunction_id = f.wearerfunction_id and dd.startdate < ?)\n"
						+ "and d.startdate < ?\n"
						+ "and not exists (select dd.defaultwearerprice_id from defaultwearerprice dd where dd.wearerfunction_id = f.wearerfunction_id and dd.startdate >= ?)\n"
						+ "order by f.code");
	}

	/**
	 * Same placeholder order as the wearer-function query: customer id first, then the inner-max,
	 * start-before and future-start bounds. The two null columns keep the four-column shape of
	 * that query; the customer link runs through the wearer function of each standard inventory
	 * row.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateWearerFunctionInv(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select distinct F.STANDARDINVENTORY_ID, D.PRICE, null, null\r\n"
						+ "  from STANDARDINVENTORY F, DEFAULTWEARERINVPRICE D, WEARERFUNCTION W\r\n"
						+ " where D.STANDARDINVENTORY_ID = F.STANDARDINVENTORY_ID\r\n"
						+ "   and F.WEARERFUNCTION_ID = W.WEARERFUNCTION_ID\r\n"
						+ "   and W.CUSTOMER_ID = ?\r\n"
						+ "   and D.STARTDATE = (select max(DD.STARTDATE)\r\n"
						+ "                        from DEFAULTWEARERINVPRICE DD\r\n"
						+ "                       where DD.STANDARDINVENTORY_ID = F.STANDARDINVENTORY_ID\r\n"
						+ "                         and DD.STARTDATE < ?)\r\n"
						+ "   and D.STARTDATE < ?\r\n"
						+ "   and not exists (select DD.DEFAULTWEARERINV_ID\r\n"
						+ "          from DEFAULTWEARERINVPRICE DD\r\n"
						+ "         where DD.STANDARDINVENTORY_ID = F.STANDARDINVENTORY_ID\r\n"
						+ "           and DD.STARTDATE >= ? ) ");
	}

	/**
	 * Same six placeholders and active-entry check as the wash query. The latest-price and
	 * no-future-price tests also match on changes per week, type of rent and invoice frequency, so
	 * each combination is tracked on its own and one entry can return several rows. The size
	 * billing group is selected but is not part of that key. Returns the seven common columns plus
	 * those four, eleven in all.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateRent(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select a.productlistpercustomer_id, null, a.price, "
						+ "       C.CODE, "
						+ PersistenceDelegate.getCFsDescriptionSubSelect(
								"C.PRODUCT_ID", "PRODUCT")
						+ ", D.CODE, E.CODE, "
						+ "       a.changesperweek, a.typeofrent, a.invoicefrequencynumber, a.SIZEBILLINGGROUP_ID "
						+ " from customerrentprice a, productlistpercustomer b, product c, sizedefinition d, finishingmethod e "
						+ " where a.productlistpercustomer_id = b.productlistpercustomer_id and "
						+ "       b.product_id = c.product_id and "
						+ "       b.sizedefinition_id = d.sizedefinition_id and "
						+ "       b.finishingmethod_id = e.finishingmethod_id and "
						+ "       a.startdate < ? and "
						+ "       a.startdate = (select max(y.startdate) from customerrentprice y "
						+ "                        where y.productlistpercustomer_id = a.productlistpercustomer_id and "
						+ "                             y.startdate < ? and y.changesperweek = a.changesperweek and y.typeofrent = a.typeofrent and "
						+ "                              y.invoicefrequencynumber = a.invoicefrequencynumber) and "
						+ "        not exists (select x.customerrentprice_id from customerrentprice x "
						+ "                    where x.productlistpercustomer_id = a.productlistpercustomer_id and "
						+ "                          x.startdate >= ? and x.changesperweek = a.changesperweek and x.typeofrent = a.typeofrent and "
						+ "                         x.invoicefrequencynumber = a.invoicefrequencynumber) and "
						+ "       exists (select z.productlistpercustomer_id from productlistpercustomer z "
						+ "                   where a.productlistpercustomer_id = z.productlistpercustomer_id and "
						+ "                         z.dateactive <= ? and ? <= z.dateinactive) and "
						+ "       b.customer_id = ?");

	}

	/**
	 * Same shape and four placeholders as the image-care query (start-before, inner-max and
	 * future-start bounds, then customer id), applied to replacement prices keyed by customer,
	 * product and size.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateRepl(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select c.product_id, d.sizedefinition_id, a.price, "
						+ "    C.CODE, "
						+ PersistenceDelegate.getCFsDescriptionSubSelect(
								"C.PRODUCT_ID", "PRODUCT")
						+ ", D.CODE, ''  "
						+ "\tfrom customerreplacementprice a, product c, sizedefinition d "
						+ "\twhere a.product_id = c.product_id and "
						+ "\t\t\t\ta.sizedefinition_id = d.sizedefinition_id and "
						+ "\t\t\t\ta.startdate < ? and "
						+ "\t\t\t\ta.startdate = (select max(y.startdate) from customerreplacementprice y "
						+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.customer_id = a.customer_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.product_id = a.product_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.sizedefinition_id = a.sizedefinition_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.startdate < ?) and "
						+ "\t\t\t\tnot exists (select x.customerreplacementprice_id from customerreplacementprice x "
						+ "\t\t\t\t\t\t\t\t\t\twhere x.customer_id = a.customer_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.product_id = a.product_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.sizedefinition_id = a.sizedefinition_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.startdate >= ?) and "
						+ "\t\t\t\ta.customer_id = ?");
	}

	/**
	 * Four placeholders: start-before bound, inner-max bound, future-start bound, customer id.
	 * Keyed by customer and special charge. The nulls keep price in column 3, as in the product
	 * queries, with the special charge id, percentage, minimum and maximum in columns 8 to 11.
	 * Rows whose latest price is zero or negative are left out.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateSpecCharge(
			Connection conn) throws SQLException {
		return conn.prepareStatement("select null,\r\n"
				+ "       null,\r\n" + "       A.PRICE,\r\n"
				+ "       null,\r\n" + "       null,\r\n"
				+ "       null,\r\n" + "       null,\r\n"
				+ "       S.SPECIALCHARGE_ID,\r\n"
				+ "       A.PERCENTAGE,\r\n" + "       A.MINIMUMAMOUNT,\r\n"
				+ "       A.MAXIMUMAMOUNT"
				+ "   from CUSTOMERSPECIALCHARGEPRICE A, SPECIALCHARGE S\r\n"
				+ " where A.SPECIALCHARGE_ID = S.SPECIALCHARGE_ID\r\n"
				+ "   and A.STARTDATE < ?\r\n"
				+ "   and A.STARTDATE = (select max(Y.STARTDATE)\r\n"
				+ "                        from CUSTOMERSPECIALCHARGEPRICE Y\r\n"
				+ "                       where Y.CUSTOMER_ID = A.CUSTOMER_ID\r\n"
				+ "                         and Y.SPECIALCHARGE_ID = A.SPECIALCHARGE_ID\r\n"
				+ "                         and Y.STARTDATE < ?)\r\n"
				+ "   and not exists (select X.CUSTOMERSPECIALCHARGEPRICE_ID\r\n"
				+ "          from CUSTOMERSPECIALCHARGEPRICE X\r\n"
				+ "         where X.CUSTOMER_ID = A.CUSTOMER_ID\r\n"
				+ "           and X.SPECIALCHARGE_ID = A.SPECIALCHARGE_ID\r\n"
				+ "           and X.STARTDATE >= ?)\r\n"
				+ "   and A.CUSTOMER_ID = ?\r\n" + "   and A.PRICE > 0 ");
	}

	/**
	 * Same shape and placeholder order as the replacement query, applied to sales prices.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateSales(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select c.product_id, d.sizedefinition_id, a.price, "
						+ "    C.CODE, "
						+ PersistenceDelegate.getCFsDescriptionSubSelect(
								"C.PRODUCT_ID", "PRODUCT")
						+ ", D.CODE, '' "
						+ "\tfrom customersalesprice a, product c, sizedefinition d "
						+ "\twhere a.product_id = c.product_id and "
						+ "\t\t\t\ta.sizedefinition_id = d.sizedefinition_id and "
						+ "\t\t\t\ta.startdate < ? and "
						+ "\t\t\t\ta.startdate = (select max(y.startdate) from customersalesprice y "
						+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.customer_id = a.customer_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.product_id = a.product_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.sizedefinition_id = a.sizedefinition_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.startdate < ?) and "
						+ "\t\t\t\tnot exists (select x.customersalesprice_id from customersalesprice x "
						+ "\t\t\t\t\t\t\t\t\t\twhere x.customer_id = a.customer_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.product_id = a.product_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.sizedefinition_id = a.sizedefinition_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.startdate >= ?) and "
						+ "\t\t\t\ta.customer_id = ?");
	}

	/**
	 * Same six placeholders and active-entry check as the wash query, keyed by customer weighing
	 * category and soil, so each soil value gets its own current price. The two empty literals
	 * fill the size and finishing slots, and soil is returned in column 8.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateWeight(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select a.weighingcategpercustomer_id, null, a.price,  "
						+ "\t\t\t\tC.CODE, "
						+ PersistenceDelegate
								.getCFsDescriptionSubSelect(
										"C.WEIGHINGCATEGORY_ID",
										"WEIGHINGCATEGORY")
						+ ", '', '', A.SOIL "
						+ "\tfrom customerweightprice a, weighingcategpercustomer b, weighingcategory c "
						+ "\twhere a.weighingcategpercustomer_id = b.weighingcategpercustomer_id and  "
						+ "\t\t\t\tb.weighingcategory_id = c.weighingcategory_id and  "
						+ "\t\t\t\ta.startdate < ? and  "
						+ "\t\t\t\ta.startdate = (select max(y.startdate) from customerweightprice y  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.weighingcategpercustomer_id = a.weighingcategpercustomer_id and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.soil = a.soil and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.startdate < ?) and  "
						+ "\t\t\t\tnot exists (select x.customerweightprice_id from customerweightprice x  "
						+ "\t\t\t\t\t\t\t\t\t\twhere x.weighingcategpercustomer_id = a.weighingcategpercustomer_id and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.soil = a.soil and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.startdate >= ?) and "
						+ "\t\t\t\texists (select z.weighingcategpercustomer_id from weighingcategpercustomer z "
						+ "\t\t\t\t\t\t\t\twhere a.weighingcategpercustomer_id = z.weighingcategpercustomer_id and "
						+ "\t\t\t\t\t\t\t\tz.dateactive <= ? and ? <= z.dateinactive) and "
						+ "\t\t\t\tb.customer_id = ?");

	}
	
	/**
	 * Six placeholders: start-before bound, inner-max bound, future-start bound, active-from,
	 * active-until, customer id. The active test applies to the wearer, not to the employment row.
	 * Price is in column 2 here, followed by wearer number, full name and sequence number, so this
	 * result does not share the product-query layout.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryWearerEmp(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select b.weareremployment_id, a.price, c.wearernumber, c.fullname, b.sequencenumber "
						+ "\tfrom wearerempprice a, weareremployment b, wearer c "
						+ "\twhere a.weareremployment_id = b.weareremployment_id and "
						+ "\t\t\t\tb.wearer_id = c.wearer_id and  "
						+ "\t\t\t\ta.startdate < ? and  "
						+ "\t\t\t\ta.startdate = (select max(y.startdate) from wearerempprice y  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.weareremployment_id = a.weareremployment_id and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.startdate < ?) and  "
						+ "\t\t\t\tnot exists (select x.wearerempprice_id from wearerempprice x  "
						+ "\t\t\t\t\t\t\t\t\t\twhere x.weareremployment_id = a.weareremployment_id and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.startdate >= ?) and "
						+ "\t\t\t\texists (select z.wearer_id from wearer z "
						+ "\t\t\t\t\t\t\t\twhere c.wearer_id = z.wearer_id and "
						+ "\t\t\t\t\t\t\t\tz.dateactive <= ? and ? <= z.dateinactive) and "
						+ "\t\t\t\tc.customer_id = ?");

	}
	
	/**
	 * Eight placeholders: the three start-date bounds, then active-from and active-until for the
	 * inventory row, then active-from and active-until for the wearer, then customer id. Both the
	 * inventory row and its wearer must be active. Columns: inventory id, price, wearer number,
	 * full name, product code, description, size code, finishing code.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryWearerInv(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select b.wearerinventory_id, a.price, d.wearernumber, d.fullname, "
						+ "\t\t\t\tP.CODE, "
						+ PersistenceDelegate.getCFsDescriptionSubSelect(
								"P.PRODUCT_ID", "PRODUCT")
						+ ", S.CODE, F.CODE "
						+ "\tfrom wearerinvprice a, wearerinventory b, weareremployment c, wearer d, "
						+ "\t\t\t\tproduct p, sizedefinition s, finishingmethod f "
						+ "\twhere a.wearerinventory_id = b.wearerinventory_id and "
						+ "\t\t\t\tb.weareremployment_id = c.weareremployment_id and  "
						+ "\t\t\t\tc.wearer_id = d.wearer_id and  "
						+ "\t\t\t\tb.product_id = p.product_id and "
						+ "\t\t\t\tb.sizedefinition_id = s.sizedefinition_id and "
						+ "\t\t\t\tb.finishingmethod_id = f.finishingmethod_id and "
						+ "\t\t\t\ta.startdate < ? and  "
						+ "\t\t\t\ta.startdate = (select max(y.startdate) from wearerinvprice y  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\twhere y.wearerinventory_id = a.wearerinventory_id and  "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\ty.startdate < ?) and  "
						+ "\t\t\t\tnot exists (select x.wearerinvprice_id from wearerinvprice x  "
						+ "\t\t\t\t\t\t\t\t\t\twhere x.wearerinventory_id = a.wearerinventory_id and "
						+ "\t\t\t\t\t\t\t\t\t\t\t\t\tx.startdate >= ?) and "
						+ "\t\t\t\texists (select wi.wearerinventory_id from wearerinventory wi "
						+ "\t\t\t\t\t\t\t\twhere b.wearerinventory_id = wi.wearerinventory_id and "
						+ "\t\t\t\t\t\t\t\twi.dateactive <= ? and ? <= wi.dateinactive) and "
						+ "\t\t\t\texists (select w.wearer_id from wearer w "
						+ "\t\t\t\t\t\t\t\twhere d.wearer_id = w.wearer_id and "
						+ "\t\t\t\t\t\t\t\tw.dateactive <= ? and ? <= w.dateinactive) and "
						+ "\t\t\t\td.customer_id = ? ");
	}
	
	/**
	 * Two placeholders, route number then plant id. Several rows can share a number within a
	 * plant, so results are ordered by driving day id and the first row is the one with the lowest
	 * id.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateRoute(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select description from route where routenumber = ? and plant_id = ? order by drivingday_id");

	}
	
	/**
	 * Same six placeholders and active-entry check as the wash query, applied to easy-care prices.
	 * Columns are entry id, size id, price, product code, description, size code and finishing
	 * code. The embedded "--" SQL comments run to the end of their line, so each must be followed
	 * by a newline in the string; otherwise the rest of the query would be commented out.
	 */
	public PreparedStatement preparePriceUpdateAtAnniversaryDateEasyCare(
			Connection conn) throws SQLException {
		return conn
				.prepareStatement("select plpc.productlistpercustomer_id, sd.sizedefinition_id,cecp.price, \n"
						+ "       pro.code, \n"
						+ PersistenceDelegate.getCFsDescriptionSubSelect(
								"pro.PRODUCT_ID", "PRODUCT")
						+ "      , "
						+ "sd.code, fm.code \n"
						+ "  from customereasycareprice  cecp,\n"
						+ "       productlistpercustomer plpc,\n"
						+ "       product                pro,\n"
						+ "       sizedefinition         sd, \n"
						+ "       finishingmethod        fm \n"
						+ " where cecp.productlistpercustomer_id = plpc.productlistpercustomer_id\n"
						+ "   and plpc.product_id = pro.product_id\n"
						+ "   and plpc.sizedefinition_id = sd.sizedefinition_id\n"
						+ "   and plpc.finishingmethod_id = fm.finishingmethod_id \n"

						+ "   and cecp.startdate < ?\n"
						+ "   and cecp.startdate =\n"
						+ "       (select max(y.startdate) --//"
						+ "      this is the maximum start date less than today\n"
						+ "          from customereasycareprice y\n"
						+ "         where y.productlistpercustomer_id = cecp.productlistpercustomer_id\n"
						+ "           and y.startdate < ?)\n"
						+ "   and not exists\n"
						+ " (select x.customereasycareprice_id -- //   // there is no other price in the future\n"
						+ "          from customereasycareprice x\n"
						+ "         where x.productlistpercustomer_id = cecp.productlistpercustomer_id\n"
						+ "           and x.startdate >= ?)\n"
						+ "   and exists\n"
						+ " (select z.productlistpercustomer_id --/ // plpc is active\n"
						+ "          from productlistpercustomer z\n"
						+ "         where cecp.productlistpercustomer_id = z.productlistpercustomer_id\n"
						+ "           and z.dateactive <= ?\n"
						+ "           and ? <= z.dateinactive)\n"
						+ "   and plpc.customer_id = ?");

	}
	
}

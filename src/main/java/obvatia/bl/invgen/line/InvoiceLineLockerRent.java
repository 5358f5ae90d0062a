/*
 * Builds locker-rent invoice lines for a customer's periodic invoice. For charge rent 1 the
 * quantity is the customer's fixed bank count at each helper date; for charge rent 2 or 3 it is
 * each status-quo wearer's lockers in use. In both cases the three process beans collect cost
 * center report lines, cost center invoice lines and line activities into maps keyed by price.
 * Each price key then yields one invoice line, or one line per cost center when invoices are split
 * by cost center (split setting 2). The price is looked up once at the invoice end date or per
 * date, depending on the price determination method and the invoice frequency.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.Main;
import obvatia.bl.billing.CostCenterInvoiceLine;
import obvatia.bl.billing.CostCenterReport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineActivity;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.IPOPrice;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.invgen.comparator.ComparatorDistributionPoint;
import obvatia.bl.invgen.costcenter.CostCenterInvoiceLineProcess;
import obvatia.bl.invgen.costcenter.CostCenterReportProcess;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.dal.customer.IPDCustomerLockerPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope means each bean lookup gets a fresh generator instance.
 */
@Service
@Scope("prototype")
public class InvoiceLineLockerRent extends AbstractInvoiceLineGenerator {
	/**
	 * Locker price source, queried with customer ID, a date and 1; every lookup that returns null
	 * becomes the -999 marker below.
	 */
	private IPDCustomerLockerPrice pdCustomerLockerPrice;

	/**
	 * 20 is the same invoice line type that doGeneratePeriodicalLines checks and that the
	 * description lookup uses.
	 */
	InvoiceLineLockerRent() {
		super(20, 0);
	}

	/**
	 * Locker rent makes no direct lines; all of its lines come from the periodical path.
	 */
	@Override
	public void doGenerateDirectLines(InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
	}

	/**
	 * Lines are made only when line type 20 is defined, the customer has locker management with a
	 * non-zero charge rent, and the invoice type is 1.
	 */
	public void doGeneratePeriodicalLines(AbstractCustomerInvoiceGenerator custInvGen,
			InvoiceHeader invoiceHeader) throws ServerArchipelException {
		// INVOICE LINE TYPE LOCKER_RENT
		if (!custInvGen
				.isInvoiceLineTypeDefined(20)) {
			return;
		}
		// The null check must come first, since the next condition calls getChargeRent on the same
		// object.
		if (invoiceHeader.getCustomer().getCustomerLockerManagement() != null
				&& invoiceHeader.getCustomer().getCustomerLockerManagement()
						.getChargeRent() != 0
				&& invoiceHeader.getInvoiceType() == 1) {
			custInvGen.write_debugMessage(1, "Create LOCKER_RENT Invoice Line");
			createLOCKER_RENTInvoiceLines(custInvGen, invoiceHeader);
		}
	}

	/**
	 * Fills the three price-keyed maps from either the bank count or the wearer data, then turns
	 * each price group into invoice lines. Without helper dates it returns before doing anything.
	 */
	protected void createLOCKER_RENTInvoiceLines(
			AbstractCustomerInvoiceGenerator custInvGen, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
		// Used only by the charge rent 2 and 3 branch.
		ArrayList sqWearerLines = custInvGen
				.getInitialCollection(CustomerCollection.SQWEARERS);
		CostCenter defaultCostCenter = custInvGen.getInvoiceEntities().getDefaultCostCenter(
				invoiceHeader.getCustomer().getID());
		ArrayList helperDates = custInvGen.getInvoiceEntities().getHelperDates();
		if (helperDates == null || helperDates.isEmpty()) {
			return;
		} else {
			// tables keyed by price, holding the cost center report lines,
			// cost center invoice lines and invoice line activities
			HashMap costCenterReportLinesPerPrice = new HashMap();
			HashMap costCenterInvoiceLinesPerPrice = new HashMap();
			HashMap invoicelineActivitiesPerProcBUPerPrice = new HashMap();
			// -999 marks a missing price
			double price = -999d;
			
			// Helpers that add entries to the price-keyed maps and later turn them into quantities
			// and totals.
			CostCenterReportProcess ccrp = Main
					.getBean(CostCenterReportProcess.class);
			CostCenterInvoiceLineProcess ccil = Main
					.getBean(CostCenterInvoiceLineProcess.class);
			InvoiceLineActivityProcess ila = Main
					.getBean(InvoiceLineActivityProcess.class);
			
			// -1 means no business unit chosen yet. Charge rent 1 sets it to the customer's
			// default BU; charge rent 2 or 3 takes the BU of the first wearer that is counted.
			long processBU_ID= -1;
			int invoicePriceDeterminationMethod = custInvGen.getSettingOrModule()
					.getInvoicePriceDeterminationMethod();
			// Stays 1 unless the frequency is 115 and the coefficient setting is 1, which gives
			// 4.33. It scales cost center invoice and activity processing, and report processing
			// in the non-split path.
			double coeff = 1;
			// price determined once, at the invoice end date
			if (invoicePriceDeterminationMethod == 0
					|| invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
				IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader
						.getCustomer().getID(), invoiceHeader.getEndDate(),
						1);
				// When the price is fixed here, this one value is used for every entry below; the
				// per-date lookups only replace it when invoicePriceDeterminationMethod is not 0 and the
				// frequency is not 115, whose price is the monthly one.
				price = poPrice == null ? -999d : poPrice.getPrice();
				// For frequency 115 the end-date price is converted with factor 4.33 before any
				// entry uses it.
				if (invoiceHeader.getInvoiceFrequency().getID() == 115L) {
					price = transformInMonthlyPrice(price,
							invoiceHeader, 4.33d,
							false, settingsAndModules
							.getCoefficientCalculationSS());
					coeff = settingsAndModules
							.getCoefficientCalculationSS() == 1 ? 4.33
							: 1;
				}
			}
			// Charge rent 1 bills the fixed bank number on the default cost center and the default
			// BU.
			if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeRent() == 1) {
				// without helper dates, do nothing
				if (helperDates.isEmpty()) {
					return;
				}
				// first choice for the processBU is the default for the
				// customer
				processBU_ID = invoiceHeader.getCustomer()
						.getDefaultBU().getID();
				// Only one entry will be made
				if (invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
					// The last helper date is the period end, and the single entry is booked on
					// it.
					Date endDate = (Date) helperDates.get(helperDates.size() - 1);
					ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice,
							defaultCostCenter,
							endDate,
							invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(),
							price);
					ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice,
							defaultCostCenter,
							invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(),
							price);
					ila.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesPerProcBUPerPrice,
							invoiceHeader.getCustomer().getDefaultBU(),
							defaultCostCenter,
							endDate,
							invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(),
							price);
				} else {
					// One entry per helper date. When the method is non-zero, each date has its
					// own price, so a price change part-way through puts entries under two keys
					// and yields two invoice lines. When the method is 0, the end-date price from
					// above is used throughout.
					for (Iterator it = helperDates.iterator(); it.hasNext(); ) {
						Date date = (Date) it.next();
						if (invoicePriceDeterminationMethod != 0) {
							IPOPrice poPrice = pdCustomerLockerPrice
									.getActualPrice(invoiceHeader
											.getCustomer().getID(), date,
											1);
							price = poPrice == null ? -999d : poPrice
									.getPrice();
						}
						ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice,
								defaultCostCenter,
								date,
								invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(),
								price);
						ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice,
								defaultCostCenter,
								invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(),
								price);
						ila.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesPerProcBUPerPrice,
								invoiceHeader.getCustomer().getDefaultBU(),
								defaultCostCenter,
								date,
								invoiceHeader.getCustomer().getCustomerLockerManagement().getFixedNumberBank(),
								price);
					}
				}
			}
			// Charge rent 2 and 3 bill the lockers in use recorded per wearer, week by week.
			if (invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeRent() == 2
					|| invoiceHeader.getCustomer().getCustomerLockerManagement().getChargeRent() == 3) {
				int maxYear = 0;
				int maxWeek = 0;
				// For these frequencies only the week that ends before the last helper date
				// counts, so status-quo rows from earlier weeks are skipped in the loop.
				if (invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID())) {
					// retrieve the max year and max week in case of the monthly
					// invoice frequency
					Date endDate = (Date) helperDates.get(helperDates.size() - 1);
					maxYear = ABSDateUtils
							.getYearNumberOfWeek(ABSDateUtils
									.getPrevEndOfWeekBeforeDate(endDate));
					maxWeek = ABSDateUtils.getWeekNumber(
							ABSDateUtils.getPrevEndOfWeekBeforeDate(endDate));
				}
				// With no wearers, charge rent 2 or 3 makes no invoice line at all.
				if (sqWearerLines == null || sqWearerLines.isEmpty()) {
					return;
				}
				for (Iterator itLines = sqWearerLines.iterator(); itLines
						.hasNext();) {
					SQWearer sqWearer = (SQWearer) itLines.next();
					if ((invoiceHeader.getInvoiceFrequency().getID() == 115L || isMonthlyPrice1(invoiceHeader.getInvoiceFrequency().getID()))
							&& (sqWearer.getStatusQuoHeader().getYear() != maxYear || sqWearer
									.getStatusQuoHeader().getWeek() != maxWeek)) {
						continue;
					}
					custInvGen.write_debugMessage(4,
							"BILLQTY=" + sqWearer.getLockersInUse()
									+ ", year="
									+ sqWearer.getStatusQuoHeader().getYear()
									+ ", week="
									+ sqWearer.getStatusQuoHeader().getWeek());
					// do not make invoice line if qty = 0
					if (sqWearer.getLockersInUse() == 0d) {
						continue;
					}

					// 0 is treated as unset, just like -1.
					if (processBU_ID == -1 || processBU_ID == 0) {
						processBU_ID = sqWearer.getStatusQuoHeader()
								.getProcessBusinessUnit().getID();
					}
					// take a date, last day of week
					Date date = ABSDateUtils.getDateLastDayOfWeek(ABSDateUtils.getDateFromYearWeekDayClear(
							sqWearer.getStatusQuoHeader().getYear(),
							sqWearer.getStatusQuoHeader().getWeek(),
							ABSCalendar.getInstance().getFirstDayOfWeek()));
					// Frequencies that pass only isMonthlyPrice1, and not 115, still get a
					// per-week price here when the method is non-zero; that price replaces the
					// end-date one.
					if (invoicePriceDeterminationMethod != 0
							&& invoiceHeader.getInvoiceFrequency().getID() != 115L) {
						IPOPrice poPrice = pdCustomerLockerPrice.getActualPrice(invoiceHeader
								.getCustomer().getID(), date,
								1);
						price = poPrice == null ? -999d : poPrice.getPrice();
					}
					// The report entry is keyed by the wearer's distribution point cost center
					// plus status-quo year and week, rather than by a date as in charge rent 1.
					ccrp.insertOrUpdateCostCenterReportHT(costCenterReportLinesPerPrice,
							sqWearer.getDistributionPoint().getCostCenter(),
							sqWearer.getStatusQuoHeader().getYear(),
							sqWearer.getStatusQuoHeader().getWeek(),
							sqWearer.getLockersInUse(),
							price);
					ccil.insertOrUpdateCostCenterInvoiceHT(costCenterInvoiceLinesPerPrice,
							sqWearer.getDistributionPoint().getCostCenter(),
							sqWearer.getLockersInUse(),
							price);
					// Activities carry a cost center only when invoices are split by cost center
					// (split setting 2), so the split loop below can extract them per cost center.
					ila.insertOrUpdateInvoiceLineActivitiesPerProcBU_HT(invoicelineActivitiesPerProcBUPerPrice,
							sqWearer.getStatusQuoHeader().getProcessBusinessUnit(),
							(invoiceHeader.getCustomer().getSplitInvoices() == 2
									? sqWearer.getDistributionPoint().getCostCenter()
									: null),
							date,
							sqWearer.getLockersInUse(),
							price);
				}
			}
			// Distribution points are loaded and sorted only for split setting 2, so split lines
			// come out in comparator order.
			ArrayList distributionPoints = null;
			if(invoiceHeader.getCustomer().getSplitInvoices() == 2){
				distributionPoints = pdDistributionPoint.getAllActiveDistrbutionPointsForSelection(invoiceHeader.getCustomer().getID(), -1, -1, -1, -1, -1, -1, -1, -1);
				Collections.sort(distributionPoints, new ComparatorDistributionPoint());
			}
			// Each price key becomes its own line or set of lines.
			if(costCenterReportLinesPerPrice!=null && !costCenterReportLinesPerPrice.isEmpty()){
				for (Iterator itCostCenterReportLinesPerPrice = costCenterReportLinesPerPrice.keySet().iterator(); itCostCenterReportLinesPerPrice.hasNext();) {
					Double dPrice = (Double)itCostCenterReportLinesPerPrice.next();
					ArrayList costCenterReportLines = (ArrayList)costCenterReportLinesPerPrice.get(dPrice);
					ArrayList costCenterInvoiceLines = (ArrayList)costCenterInvoiceLinesPerPrice.get(dPrice);
					// With an empty activity map, the activity list is null.
					ArrayList invoicelineActivitiesPerProcBU = (ArrayList)((invoicelineActivitiesPerProcBUPerPrice == null || invoicelineActivitiesPerProcBUPerPrice.isEmpty()) ? null : invoicelineActivitiesPerProcBUPerPrice.get(dPrice));
					// Resets price to the group's key, so amounts use that group's price and not
					// the last one looked up.
					price = dPrice;
					
					// A customer with a single active distribution point falls to the else branch
					// and gets one unsplit line.
					if(invoiceHeader.getCustomer().getSplitInvoices() == 2 && distributionPoints != null && distributionPoints.size()>1){
						ArrayList processedCostCenter = new ArrayList();
						for (Iterator itCC = distributionPoints.iterator(); itCC
								.hasNext();) {
							CostCenter costCenter = ((DistributionPoint) itCC
									.next()).getCostCenter();
							// each cost center is invoiced only once
							if (processedCostCenter.contains(costCenter)) {
								continue;
							}
							processedCostCenter.add(costCenter);
							List<CostCenterReport> costCenterReportLinesSplit = ccrp
									.extractCostCenterReport(costCenterReportLines, costCenter.getID());
							List<CostCenterInvoiceLine> costCenterInvoiceLinesSplit = ccil
									.extractCostCenterInvoice(costCenterInvoiceLines, costCenter.getID());
							List<InvoiceLineActivity> invoiceLineActivitiesPerProcBUSplit = ila
									.extractILABasedOnCostCenter(invoicelineActivitiesPerProcBU,
											costCenter.getID());

							// A cost center with no report lines gets no invoice line, even though
							// its invoice-line and activity extracts were already taken.
							if (costCenterReportLinesSplit == null
									|| costCenterReportLinesSplit.isEmpty()) {
								continue;
							}

							// Quantities are processed at two more decimals than the currency uses
							// for invoice amounts. Only the final amount is rounded to those
							// currency decimals.
							double quantity = ccrp.processCostCenterReport(
									costCenterReportLinesSplit, price,
									0d,
									invoiceHeader.getCurrency()
											.getInvoiceAmountDecimals() + 2,
									1);
							// A -999 price gives an amount of 0. For example, price 2.5 with
							// quantity 12 gives 30.0, which is rounded to 30.00 for a two-decimal
							// currency.
							double amount = price == -999d ? 0d
									: price * quantity;
							ccil.processCostCenterInvoice(costCenterInvoiceLinesSplit,
									price, 0d,
									invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, coeff);
							ila.processInvoiceLineActivitiesPerProc(invoiceLineActivitiesPerProcBUSplit,
									price, 0d,
									invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, coeff);
							// The description comes from the customer's configured line type 20,
							// in the customer's language or the plant language.
							InvoiceLine invLine = super
									.createVariousInvoiceLine(
											invoiceHeader,
											res.getString("LOCKER_RENT"),
											getInvLineDescription(custInvGen.getInvoiceEntities().getInvoiceLineTypes().get(
													Integer.valueOf(20)),
													invoiceHeader.getCustomer().getLanguage(),
													custInvGen.getInvoiceEntities().getPlantLanguage()),
											quantity,
											0d, 0d,
											ABSNumberUtils.round(amount,
													invoiceHeader.getCurrency()
															.getInvoiceAmountDecimals()),
											0d, processBU_ID, "", 0d, 0d, 0, 0d);
							// Stores the group's key, which is -999 when no price was found.
							invLine.setPrice(price);
							// Attaches the per-cost-center report lines, invoice lines and
							// activities to the new invoice line.
							setAllRelatedInfo(costCenterReportLinesSplit, costCenterInvoiceLinesSplit, invoiceLineActivitiesPerProcBUSplit, invLine);
						}
					} else {
						// Unlike the split path, this overload takes the extra true flag and the
						// coeff factor.
						double quantity = ccrp.processCostCenterReport(costCenterReportLines, price,
								0d,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, true, 1, coeff);
						
						double amount = price == -999d ? 0d
								: price * quantity;
						ccil.processCostCenterInvoice(costCenterInvoiceLines, price, 0d,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2, 1, coeff);
						ila.processInvoiceLineActivitiesPerProc(invoicelineActivitiesPerProcBU, price,
								0d,
								invoiceHeader.getCurrency().getInvoiceAmountDecimals() + 2,
								1, coeff);
						
						// Uses the description overload that takes no line type entry.
						InvoiceLine invLine = super.createVariousInvoiceLine(
								invoiceHeader,
								res.getString("LOCKER_RENT"),
								getInvLineDescription(invoiceHeader.getCustomer().getLanguage(),
										custInvGen.getInvoiceEntities().getPlantLanguage()),
										quantity,
								0d, 0d,
								ABSNumberUtils.round(amount, invoiceHeader
										.getCurrency()
										.getInvoiceAmountDecimals()),
								0d, processBU_ID, "", 0d, 0d, 0, 0d);
						invLine.setPrice(price);
						// Attaches the whole price group's lists to the single line.
						setAllRelatedInfo(costCenterReportLines, costCenterInvoiceLines, invoicelineActivitiesPerProcBU, invLine);
					}
				}
			}
		}
	}
}

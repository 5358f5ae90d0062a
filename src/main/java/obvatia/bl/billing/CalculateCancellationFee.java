/*
 * Computes a cancellation fee for each of a customer's standard delivery lines as of a
 * cancellation date, and returns one ReportParam row per line. The constructor reads two plant
 * settings and gets the price helper. calculateCancellationFee then sets the invoice decimals and
 * fetches the lines within the given code ranges. For each line it counts serviced days net of
 * stop dates, extends the contract by prolongation periods, and prices the remaining rent and wash
 * for that period, scaled by the cancellation percentage. The data-access fields apart from
 * pdPrices must be populated before calculateCancellationFee is called, because this class assigns
 * only pdPrices.
 */
package obvatia.bl.billing;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.billing.IPDInvoiceFrequency;
import obvatia.dal.customer.IPDCountry;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDeliveryScheme;
import obvatia.dal.customer.IPDFreeOfChargeAdjustment;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.customer.IPDRentalQuantityAdjustment;
import obvatia.dal.customer.IPDStandardDeliveryLine;
import obvatia.dal.customer.IPDTemporaryDeliveryStop;
import obvatia.dal.customer.IPDTemporaryRentStop;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.delivery.IPDDeliveryHistory;
import obvatia.dal.delivery.IPDOnSiteInventoryAdjustment;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSSystemUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class CalculateCancellationFee implements MethodObject {

	/**
	 * Captured when the object is built; the plant of this session's business unit supplies both
	 * settings read in the constructor.
	 */
	Session session = AppServer.getCurrentSession();
	IPDStandardDeliveryLine pdStandardDeliveryLine;
	IPDTemporaryRentStop pdTemporaryRentStop;
	IPDTemporaryDeliveryStop pdTemporaryDeliveryStop;
	IPDProductListPerCustomer pdProductListPerCustomer;
	IPDInvoiceFrequency pdInvoiceFrequency;
	IPDCustomer pdCustomer;
	IPDDeliveryHistory pdDeliveryHistory;
	IPricesPDHelper pdPrices;
	IPDFreeOfChargeAdjustment pdFreeOfChargeAdjustment;
	IPDCountry pdCountry;
	IPDRentalQuantityAdjustment pdRentalQuantityAdjustment;
	IPDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;
	IPDDeliveryScheme pdDeliveryScheme;
	/**
	 * When true, the free-of-charge quantity comes from per-line adjustments rather than from the
	 * customer product list or the delivery line.
	 */
	boolean isFreeOfChargeInCplPerDate = false;
	/**
	 * Set anew on each call from the country's default currency, with 2 as the fallback; every
	 * amount and total is rounded to it.
	 */
	int invDecimals;
	/**
	 * Applied as a percentage to both the rent part and the wash part; 100 charges the full
	 * remaining value.
	 */
	int cancellationPercentage;

	/**
	 * A failure here is only logged, so the defaults remain: free-of-charge mode off and a
	 * percentage of 0, which makes every computed amount 0.
	 */
	public CalculateCancellationFee() {
		try {
			pdPrices = (IPricesPDHelper) Main.getBean(PricesPDHelper.class);
			isFreeOfChargeInCplPerDate = AppServer.getInstance().getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(),
					"FREEOFCHARGEINCPLPERDATE");
			cancellationPercentage = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CANCELLATIONPERCENTAGE");
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
	}

	/**
	 * The min/max pairs are passed unchanged to the line query as department, distribution point,
	 * product, size and finishing-method ranges.
	 */
	public ArrayList calculateCancellationFee(long dateCancellation, long custID, long minDepartmentCode, long maxDepartmentCode, long minDistPoinCode, long maxDistPoinCode,
			String minProdCode, String maxProdCode, String minSizeCode, String maxSizeCode, String minFMCode, String maxFMCode) throws Exception {

		// Today's date drives price lookup and the wash-day count, while cancellationDate bounds
		// the serviced days and the wash quantities.
		Date currentDate = new Date(System.currentTimeMillis());
		ArrayList parameters = new ArrayList();

		try {
			Country country = session.getCurrentBusinessUnit().getPlant().getCountry();
			pdCountry.load(country);
			invDecimals = country.getDefaultCurrency().getInvoiceAmountDecimals();
		} catch (Exception e) {
			// Any failure while loading the country or currency falls back to two decimals.
			invDecimals = 2;
		}

		try {
			ReportParam rp = null;
			Customer customer = new Customer(custID);
			pdCustomer.loadInfo(customer);
			Date cancellationDate = ABSDateUtils.fromLongToDate(dateCancellation);
			ArrayList sdlList = pdStandardDeliveryLine.getStandardDeliveriesLinesForCancellation(custID, minDepartmentCode, maxDepartmentCode, minDistPoinCode, maxDistPoinCode, minProdCode,
					maxProdCode, minSizeCode, maxSizeCode, minFMCode, maxFMCode);
			Iterator itSdl = sdlList.iterator();

			ArrayList tempRentStop = new ArrayList();
			// -1 marks "no previous line", so the first line never resets the totals.
			long prevDepID = -1;
			long prevDipID = -1;
			double totalDep = 0;
			double totalDip = 0;
			double totalCust = 0;
			while (itSdl.hasNext()) {
				StandardDeliveryLine sdl = (StandardDeliveryLine) itSdl.next();

				// reset the running totals when the department or distribution point changes
				if (prevDepID != sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID() || prevDipID != sdl.getProductListPerDistrPoint().getDistributionPoint().getID()) {
					if (prevDipID != sdl.getProductListPerDistrPoint().getID() && prevDipID != -1) {
						totalDip = 0;
					}
					if (prevDepID != sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID() && prevDepID != -1)
						totalDep = 0;
					prevDepID = sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID();
					prevDipID = sdl.getProductListPerDistrPoint().getDistributionPoint().getID();
				}
				// Calendar days from line activation to cancellation; callendarWashDays measures
				// the same span up to today instead.
				int callendarDays = ABSDateUtils.getDaysBetween(sdl.getDateActive(), cancellationDate);
				int callendarWashDays = ABSDateUtils.getDaysBetween(sdl.getDateActive(), currentDate);
				ArrayList allDatesTemporaryDeliveryStops = pdTemporaryDeliveryStop.allDatesForTemporaryDeliveryStopForRent(custID, sdl.getProductListPerDistrPoint().getProduct().getID(),
						sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getProductListPerDistrPoint()
								.getDistributionPoint().getID(), sdl.getDateActive(), cancellationDate);
				// Same delivery-stop query, but ending today, so only wash days are reduced by it.
				ArrayList allDatesTemporaryDeliveryStopsToday = pdTemporaryDeliveryStop.allDatesForTemporaryDeliveryStopForRent(custID, sdl.getProductListPerDistrPoint().getProduct().getID(),
						sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getProductListPerDistrPoint()
								.getDistributionPoint().getID(), sdl.getDateActive(), currentDate);
				ArrayList allDatesTemporaryRentStops = pdTemporaryRentStop.allDatesFortemporaryRentStopForRent(custID, sdl.getProductListPerDistrPoint().getProduct().getID(), sdl
						.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getProductListPerDistrPoint()
						.getDistributionPoint().getID(), sdl.getDateActive(), cancellationDate);
				// tempRentStop is declared outside the loop and is renewed for each line, so only
				// this line's stop dates are sorted and deduplicated together.
				tempRentStop = new ArrayList();
				tempRentStop.addAll(allDatesTemporaryDeliveryStops);
				tempRentStop.addAll(allDatesTemporaryRentStops);
				Collections.sort(tempRentStop);
				if (!tempRentStop.isEmpty())
					tempRentStop = ABSSystemUtils.removeDuplicates(tempRentStop);

				// Stop dates are counted once even when a date is both a delivery stop and a rent
				// stop. Example: 120 calendar days with 10 unique stop dates gives 110 serviced
				// days.
				int servicedDays = callendarDays - tempRentStop.size();
				int servicedWashDays = callendarWashDays - allDatesTemporaryDeliveryStopsToday.size();
				int contractDays = sdl.getProductListPerDistrPoint().getContractPeriod();
				// Example: contract 90, prolongation 30, serviced 110 gives diffDays 20 and one
				// started period, so contractDays becomes 120 and cancellationPeriod 10. With a
				// prolongation period of 0, contractDays stays 90 and cancellationPeriod goes
				// negative.
				if (servicedDays > (sdl.getProductListPerDistrPoint().getContractPeriod())) {
					int diffDays = servicedDays - sdl.getProductListPerDistrPoint().getContractPeriod();
					int prolongationPeriods = 0;
					if (sdl.getProductListPerDistrPoint().getProlongationPeriod() > 0)
						// number of started prolongation periods after the contract period
						prolongationPeriods = (diffDays / sdl.getProductListPerDistrPoint().getProlongationPeriod())
						+ ((diffDays % sdl.getProductListPerDistrPoint().getProlongationPeriod()) > 0 ? 1 : 0);
					contractDays += prolongationPeriods * sdl.getProductListPerDistrPoint().getProlongationPeriod();
				}
				int cancellationPeriod = contractDays - servicedDays;

				// If the remaining period is shorter than the required notice, one more
				// prolongation period is added. Example: notice 14, remaining 10, prolongation 30
				// gives 40 days.
				if (cancellationPeriod < sdl.getProductListPerDistrPoint().getCancelAdvancePeriod()){
					contractDays+=sdl.getProductListPerDistrPoint().getProlongationPeriod();
					cancellationPeriod+=sdl.getProductListPerDistrPoint().getProlongationPeriod();
				}
				// Prices are looked up for today, using the delivery scheme's frequency, or -1
				// when the line has no scheme.
				ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(currentDate, custID, sdl.getProductListPerDistrPoint().getProduct().getID(), sdl
						.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl.getProductListPerDistrPoint().getFinishingMethod().getID(), -1, true, true);
				plpc = pdProductListPerCustomer.getAllPricesForPlpc(plpc, currentDate, sdl.getDeliveryScheme() == null ? -1 : sdl.getDeliveryScheme().getFrequency());
				// Index 2 is read as the rent price and index 1 as the wash price; -999 means no
				// price was found.
				double priceRent = ABSNumberUtils.round(plpc.getCurrentPriceValue(2), invDecimals);
				int freq = pdInvoiceFrequency.getInvoiceFrequencyForProduct(custID, sdl.getProductListPerDistrPoint().getProduct().getID(), true);
				// With no direct rent price, an invoice-frequency-related price list is tried, and
				// the first matching price is taken.
				if (priceRent == -999 && plpc.isInvoiceFreqRelatedRentPrice()) {
					ArrayList priceLists = pdPrices.getAllActivePriceLists(plpc.getCustomer(), 2, currentDate, true);
					ArrayList rentPrices = pdPrices.findInvFreqRelatedPrice(priceLists, plpc, currentDate, currentDate, freq, true, true, false, true, null);
					if (rentPrices != null && !rentPrices.isEmpty()) {
						priceRent = ((GenericRentPrice) rentPrices.get(0)).getPrice();
					}
				}
				if (priceRent == -999)
					priceRent = 0.0;
				double discountRent = ABSNumberUtils.round(plpc.getCurrentDiscountValue(2), invDecimals);
				double priceWash = ABSNumberUtils.round(plpc.getCurrentPriceValue(1), invDecimals);
				if (priceWash == -999)
					priceWash = 0;
				double discountWash = ABSNumberUtils.round(plpc.getCurrentDiscountValue(1), invDecimals);
				double daysFreq = 7;
				double noPayments = 0;

				// Invoice frequency codes 10, 40 and 110 map to 7, 28 and 30 days; any other code
				// keeps 7. Example: a 40-day period at code 40 gives 40/28 ≈ 1.43 payments.
				if (plpc.isInvoiceFreqRelatedRentPrice()) {
					switch (freq) {
					case 10:
						daysFreq = 7;
						break;
					case 40:
						daysFreq = 28;
						break;
					case 110:
						daysFreq = 30;
						break;
					} // end switch for freq
					noPayments = (double) cancellationPeriod / daysFreq;
				}
				else {
					noPayments = (double) cancellationPeriod / 7.0;
				}
				int quantity = sdl.getFixedRentQuantity();
				// Billing method 3 replaces the fixed quantity with the rental quantity adjusted
				// for the cancellation date.
				if (plpc.getBillingMethod() == 3) {
					quantity = pdRentalQuantityAdjustment.getRentAmountForCancellationFee(sdl.getProductListPerDistrPoint().getID(), dateCancellation);
				}
				// Example: quantity 10, noPayments 4, price 2.5, discount 10 and percentage 50
				// give 10*4*2.5*0.9*50/100 = 45.
				double amountCancellationRent = ABSNumberUtils.round((((double)quantity * noPayments * priceRent * (1. - discountRent / 100.0))*cancellationPercentage)/100.0, invDecimals);

				double qtyWash = 0;
				// Wash quantity is the quantity delivered between activation and cancellation,
				// unless washing is invoiced on soil; in that case it is the soiled quantity from
				// on-site inventory adjustments.
				if (!plpc.isInvWashBasedOnSoil())
					qtyWash = pdDeliveryHistory.findQtyDelivered(custID, sdl.getProductListPerDistrPoint().getDistributionPoint().getDepartment().getID(), sdl.getProductListPerDistrPoint()
							.getDistributionPoint().getID(), sdl.getProductListPerDistrPoint().getProduct().getID(), sdl.getProductListPerDistrPoint().getSizeDefinition().getID(), sdl
							.getProductListPerDistrPoint().getFinishingMethod().getID(), sdl.getDateActive(), cancellationDate);
				else
					qtyWash = pdOnSiteInventoryAdjustment.findWashQtySoiled(sdl.getProductListPerDistrPoint().getID(), sdl.getDateActive(), cancellationDate);
				// A line without a delivery scheme is treated as weekly; otherwise the scheme is
				// loaded first so that its frequency is filled in.
				int freqWash = 7;
				if (sdl.getDeliveryScheme() != null) {
					pdDeliveryScheme.loadInfo(sdl.getDeliveryScheme());
					freqWash = sdl.getDeliveryScheme().getFrequency();
				}

				// The free quantity comes from per-line adjustments in per-date mode. Otherwise it
				// comes from the customer product list when invoices are not split, or from the
				// delivery line when they are.
				int qtyFree = 0;
				if (isFreeOfChargeInCplPerDate) {
					qtyFree = pdFreeOfChargeAdjustment.getFreeOfChargeAmountPerPLPDip(sdl.getProductListPerDistrPoint().getID());
				} else {
					if (customer.getSplitInvoices() == 0)
						qtyFree = plpc.getQtyFreeOfCharge();
					else
						qtyFree = sdl.getQtyFreeOfCharge();
				}
				// Integer division. noPayments is truncated before the multiply, and the product
				// is divided by cancellationPeriod. A zero cancellationPeriod gives 0.
				// Example: qtyFree 2, noPayments 4.6 (truncated to 4), cancellationPeriod 30 gives
				// 2*4*7/30 = 1.
				int avgQtyFree = cancellationPeriod == 0 ? 0 : (qtyFree * (int) noPayments * 7) / cancellationPeriod;
				// Turns delivered wash quantity into a per-7-day average. Example: 60 washed over
				// 30 serviced wash days with freqWash 7 gives (60/30)/7*7 = 2.0. A
				// servicedWashDays of 0 gives an average of 0.
				double qtyWashAVG = servicedWashDays == 0 ? 0 : ABSNumberUtils.round(((qtyWash / servicedWashDays) / (double) freqWash) * 7, invDecimals);
				// The average weekly excess over the free quantity is spread over the remaining
				// weeks. Example: (2.0 - 1) * 40 / 7 ≈ 5.71 is passed through roundUp, then priced
				// at the net wash price and scaled by the percentage.
				double amountCancellationDelivery = ABSNumberUtils.round((ABSNumberUtils.roundUp(((qtyWashAVG - avgQtyFree) * cancellationPeriod) / 7.) * priceWash * (1. - discountWash / 100.0)*cancellationPercentage)/100.0, invDecimals);

				// Each total is rounded after every addition, so the rounding does not accumulate
				// across lines.
				totalDep = ABSNumberUtils.round(totalDep + amountCancellationRent + amountCancellationDelivery, invDecimals);
				totalDip = ABSNumberUtils.round(totalDip + amountCancellationRent + amountCancellationDelivery, invDecimals);
				totalCust = ABSNumberUtils.round(totalCust + amountCancellationRent + amountCancellationDelivery, invDecimals);

				// One row per line. The string values give weeks/days, so 110 serviced days reads
				// "15/5". Number4 repeats the rounded-up wash units used in the delivery amount,
				// and number5 and number6 are the prices after discount.
				rp = new ReportParam();
				rp.setNumberValue(sdl.getID());
				rp.setStringValue1(String.valueOf(servicedDays / 7 + "/" + servicedDays % 7));
				rp.setStringValue2(String.valueOf(cancellationPeriod / 7 + "/" + cancellationPeriod % 7));
				rp.setNumber1Value(quantity);
				rp.setNumber3Value(avgQtyFree);
				rp.setNumber4Value(ABSNumberUtils.roundUp(((qtyWashAVG - avgQtyFree) * cancellationPeriod) / 7.));
				rp.setNumber5Value((priceRent * (1. - discountRent / 100.0)));
				rp.setNumber6Value((priceWash * (1. - discountWash / 100.0)));
				rp.setNumber7Value(amountCancellationRent);
				rp.setNumber8Value(amountCancellationDelivery);
				rp.setNumber9Value(qtyWashAVG);
				parameters.add(rp);

			}
		} catch (Exception ex) {
			// If the handler returns, the rows built before the failure are still returned.
			ExceptionHandlerServer.handle(ex);
		}
		return parameters;
	}

}

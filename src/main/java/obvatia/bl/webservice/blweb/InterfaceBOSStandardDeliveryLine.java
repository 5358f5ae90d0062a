package obvatia.bl.webservice.blweb;

import java.sql.Date;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.AmountPerDay;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.DayAmountType;
import obvatia.webservice.generated.xmlbindings.standarddeliverylineinstructionrequest.InstructionsType;

/**
 * Base of the standard-delivery-line web services (delivery stops, instructions): finds the
 * standard delivery line (CPL) of a product line per distribution point.
 */
@Service
@Scope("prototype")
public class InterfaceBOSStandardDeliveryLine extends InterfaceBOSGenericPLPD {

	/**
	 * The active standard delivery line of the customer product line at the distribution point on
	 * dateActive: ABS002 when it must exist and does not, ABS001 when it must not exist and does;
	 * null when there is none and none is required.
	 */
	protected StandardDeliveryLine loadSDL(ProductListPerDistributionPoint plpdp, Date dateActive, Season season, long dSchemeID,
			ProductListPerCustomer plpc, boolean shouldExist, boolean shouldNotExist) throws ABSWebServiceException {
		StandardDeliveryLine sdl = null;
		// A null dateActive searches at the current time; the boolean passed along is fixed to
		// true for every lookup made here.
		try {
			// The first matching line counts; none matching gives null.
			java.util.List<StandardDeliveryLine> matching = pdStandardDeliveryLine.getMatchingSDL(plpc.getID(),
					plpdp.getDistributionPoint().getDepartment().getID(), plpdp.getDistributionPoint().getID(),
					dateActive != null ? dateActive : new Date(System.currentTimeMillis()), true);
			sdl = matching == null || matching.isEmpty() ? null : matching.get(0);
		} catch (Exception ex) {
			// Any failure of the lookup is logged (unless logging is off) and treated as no line,
			// so with shouldExist it surfaces as ABS002, not as the original exception.
			if (levelLog != NEVER_LOG) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			sdl = null;
		}
		if (sdl == null && shouldExist) {
			throw new ABSWebServiceException("ABS002", "", " STANDARDDELIVERYLINE");
		}
		if (sdl != null && shouldNotExist) {
			throw new ABSWebServiceException("ABS001");
		}
		// The found line is tied to the plpdp passed in before it is returned.
		if (sdl != null) {
			sdl.setProductListPerDistrPoint(plpdp);
		}
		return sdl;
	}

	/**
	 * Puts the day amounts of the instructions on the line (day numbers 1..7, amounts >= 0; a day
	 * sent twice keeps the last amount) and sets its total. Without instructions a new line gets no
	 * amounts and an existing line keeps its own.
	 */
	protected void processAmounts(InstructionsType instructions, StandardDeliveryLine sdl, ProductListPerDistributionPoint plpdp,
			boolean forCreate) throws ABSWebServiceException {
		if (instructions == null || !instructions.isSetDayAmount()) {
			if (forCreate) {
				sdl.setAllAmounts(new ArrayList<AmountPerDay>());
				sdl.setTotal(0);
			}
			return;
		}
		// Slot 0 stays unused so day numbers index directly; a day sent twice overwrites its
		// earlier slot.
		AmountPerDay[] perDay = new AmountPerDay[8];
		for (DayAmountType da : instructions.getDayAmount()) {
			// Checks run per entry, and a bad entry throws before the line is touched.
			if (da.getDayNumber() < 1 || da.getDayNumber() > 7) {
				throw new ABSWebServiceException("ABS007", "", " <DayNumber> " + da.getDayNumber());
			}
			if (da.getAmount() < 0) {
				throw new ABSWebServiceException("ABS007", "", " <Amount> " + da.getAmount());
			}
			perDay[da.getDayNumber()] = new AmountPerDay(da.getDayNumber(), da.getAmount());
		}
		ArrayList<AmountPerDay> amounts = new ArrayList<>();
		int total = 0;
		// Amounts come out in day order, not request order: day 3 = 2 and day 1 = 5 give [day 1,
		// day 3] and total 7.
		for (int d = 1; d <= 7; d++) {
			if (perDay[d] != null) {
				amounts.add(perDay[d]);
				total += perDay[d].getAmount();
			}
		}
		sdl.setAllAmounts(amounts);
		sdl.setTotal(total);
		// A distribution point the line already has is kept.
		if (plpdp != null && sdl.getProductListPerDistrPoint() == null) {
			sdl.setProductListPerDistrPoint(plpdp);
		}
	}
}

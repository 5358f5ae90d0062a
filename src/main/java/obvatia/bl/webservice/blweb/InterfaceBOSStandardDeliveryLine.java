package obvatia.bl.webservice.blweb;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;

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
		try {
			sdl = pdStandardDeliveryLine.getMatchingSDL(plpc.getID(), plpdp.getDistributionPoint().getDepartment().getID(),
					plpdp.getDistributionPoint().getID(), dateActive != null ? dateActive : new Date(System.currentTimeMillis()), true);
		} catch (Exception ex) {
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
		if (sdl != null) {
			sdl.setProductListPerDistrPoint(plpdp);
		}
		return sdl;
	}
}

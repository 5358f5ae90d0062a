package obvatia.bl.webservice.blweb;

import java.sql.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.HelperService;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.customer.Season;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.customer.IPDProductListPerDistributionPoint;
import obvatia.exceptions.ABSWebServiceException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.webservice.generated.xmlbindings.productlistperdistribrequest.UniquePLPDPType;

/**
 * Base of the web-service interfaces that work on product-list-per-distribution-point lines
 * (rental quantity and on-site inventory adjustments, standard delivery lines): finds the line of
 * the unique key customer / department / distribution point / product / size / finishing method.
 */
@Service
@Scope("prototype")
public class InterfaceBOSGenericPLPD extends InterfaceBOSGenericWebSrv {

	protected IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

	/**
	 * Validates each part of the key and loads the line. A line that does not exist is ABS002 for
	 * an update or retrieve, ABS001 when shouldNotExist, and otherwise comes back unsaved (id -1)
	 * with its key filled, ready for createPLPD.
	 */
	protected ProductListPerDistributionPoint validateAndLoadPLPDP(UniquePLPDPType key, boolean shouldNotExist,
			boolean isJustUpdate, boolean isAnyFormOfCreateOrUpdate, boolean isRetrieve) throws ABSWebServiceException, ServerArchipelException {
		// Without the key nothing can be looked up, so the request is refused as ABS007.
		if (key == null) {
			throw new ABSWebServiceException("ABS007", "", " <ProductListPerDistributionPoint> !");
		}
		Date today = new Date(System.currentTimeMillis());
		// The customer is checked against today's date.
		Customer customer = validateCustomer(key.getCustomerNumber(), today, false);
		Department department = validateDepartment(key.getDepartmentNumber(), customer.getID(), isAnyFormOfCreateOrUpdate);
		// Linking the customer to the department and the department to the point gives the line
		// the full chain of the key.
		department.setCustomer(customer);
		DistributionPoint dp = validateDistribPoint(key.getDistributionPointNumber(), department.getID(), isAnyFormOfCreateOrUpdate);
		dp.setDepartment(department);
		Product product = validateProduct(key.getProductCode());
		// Size and finishing method are looked up within the product.
		SizeDefinition size = validateSizeDefinition(key.getSizeCode(), product.getID());
		FinishingMethod fm = validateFinishingMethod(key.getFinishingMethodCode(), product.getID());

		ProductListPerDistributionPoint plpdp = null;
		try {
			plpdp = pdProductListPerDistributionPoint.getLastPLPDP(dp.getID(), product.getID(), size.getID(), fm.getID());
		} catch (Exception ex) {
			if (levelLog != NEVER_LOG) {
				ExceptionHandlerServer.handleWithLogOnly(ex, "");
			}
			// A failed lookup counts as no line: it then leads to ABS002 or to a new line.
			plpdp = null;
		}
		if (plpdp != null && plpdp.getID() > 0) {
			if (shouldNotExist) {
				// The line exists, but the caller required it to be absent.
				throw new ABSWebServiceException("ABS001");
			}
		} else {
			if (isJustUpdate || isRetrieve) {
				throw new ABSWebServiceException("ABS002", "", " PRODUCTLISTPERDISTRIBPOINT");
			}
			// -1 marks the line as unsaved until createPLPD sets the ID it gets.
			plpdp = new ProductListPerDistributionPoint(-1L);
		}
		// Set on a found line too, replacing its references with the validated objects.
		plpdp.setDistributionPoint(dp);
		plpdp.setProduct(product);
		plpdp.setSizeDefinition(size);
		plpdp.setFinishingMethod(fm);
		return plpdp;
	}

	/** Creates the (unsaved) line; plpc, when given, must belong to the same product. */
	protected void createPLPD(ProductListPerCustomer plpc, ProductListPerDistributionPoint plpdp) throws ServerArchipelException {
		// Checked only when both products are known. A different product ID is refused as ABS007.
		if (plpc != null && plpc.getProduct() != null && plpdp.getProduct() != null
				&& plpc.getProduct().getID() != plpdp.getProduct().getID()) {
			throw new ABSWebServiceException("ABS007", "", " <ProductCode> !");
		}
		long id = pdProductListPerDistributionPoint.create(plpdp);
		plpdp.setID(id);
	}

	/** The id of the customer's delivery scheme with this code; -1 when no code is given; ABS002 when unknown. */
	protected long validateDeliveryScheme(String code, long customerID) throws ABSWebServiceException {
		// A code of only spaces counts as none.
		if (code == null || code.trim().isEmpty()) {
			return -1L;
		}
		try {
			// The code must belong to this customer's schemes. A code of another customer gives
			// ABS002.
			return HelperService.getIDByCode("CUSTOMERDELIVERYSCHEME CDS join DELIVERYSCHEME DS on DS.DELIVERYSCHEME_ID = CDS.DELIVERYSCHEME_ID",
					"CDS.CUSTOMERDELIVERYSCHEME_ID", 2, new String[] { "DS.CODE", "CDS.CUSTOMER_ID" }, new Object[] { code, customerID });
		} catch (ExhaustedResultSetException e) {
			throw new ABSWebServiceException("ABS002", "", " DeliverySchemeCode " + code);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new ABSWebServiceException("ABS999");
		}
	}

	/** The customer's product line (PLPC) of product, size and finishing method valid on date; ABS002 when none. */
	protected ProductListPerCustomer validatePLPC(long customerID, long productID, long sizeID, long finishingMethodID, Date date)
			throws ABSWebServiceException {
		ProductListPerCustomer plpc = null;
		try {
			plpc = pdProductListPerCustomer.getPLPCRentBU(customerID, productID, sizeID, finishingMethodID,
					date != null ? date : new Date(System.currentTimeMillis()));
		} catch (Exception e) {
			// A lookup error ends as ABS002, like a missing line.
			if (levelLog != NEVER_LOG) {
				ExceptionHandlerServer.handleWithLogOnly(e, "");
			}
		}
		if (plpc == null) {
			throw new ABSWebServiceException("ABS002", "", " PRODUCTLISTPERCUSTOMER");
		}
		return plpc;
	}

	/** The season of the code within the season type (any type when none); null without code; ABS002 when unknown. */
	protected Season validateSeason(String code, SeasonType seasonType, boolean isAnyFormOfCreateOrUpdate) throws ABSWebServiceException {
		if (code == null || code.trim().isEmpty()) {
			return null;
		}
		long id;
		try {
			// With a type, the code must exist within that type. Without one, the code alone
			// decides.
			if (seasonType != null) {
				id = HelperService.getIDByCode("SEASON", "SEASON_ID", 2, new String[] { "CODE", "SEASONTYPE_ID" },
						new Object[] { code, seasonType.getID() });
			} else {
				id = HelperService.getIDByCode("SEASON", "CODE", "SEASON_ID", code);
			}
		} catch (ExhaustedResultSetException e) {
			throw new ABSWebServiceException("ABS002", "", " SeasonCode " + code);
		} catch (Exception e) {
			ExceptionHandlerServer.handleWithLogOnly(e, "");
			throw new ABSWebServiceException("ABS999");
		}
		// Only the ID is filled in.
		return new Season(id);
	}
}

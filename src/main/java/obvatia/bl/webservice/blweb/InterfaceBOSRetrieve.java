/*
 * Handles three retrieve-only functions by giving runRetrieve a fetch step and an XML step for
 * each. DEPARTMENT lists a customer's departments. DISTRIBUTIONPOINT lists the distribution points
 * of one department of that customer. PRODUCT lists the products that InterfaceBOSProduct maps
 * from the request. The customer and department numbers arrive as text in a map and are parsed
 * inside the fetch step. A missing or non-numeric value therefore fails there and, through
 * runRetrieve, yields ABS999 with the function's empty XML.
 */
package obvatia.bl.webservice.blweb;

import java.math.BigInteger;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

import obvatia.bl.Main;
import obvatia.bl.customer.Customer;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.process.ProcessDepartment;
import obvatia.bl.webservice.process.ProcessDistributionPoint;
import obvatia.bl.webservice.process.WebServiceXML;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;

/**
 * The retrieve-only BOS functions without a bean of their own: DEPARTMENT (the departments of a customer), DISTRIBUTIONPOINT (the
 * distribution points of a customer's department) and PRODUCT (the products of the request's codes, as InterfaceBOSProduct maps them).
 */
@Service
@Scope("prototype")
public class InterfaceBOSRetrieve extends InterfaceBOSGenericWebSrv {

	public String processDepartment(Session session, Map<String, String> request, ABSServiceHeader header) throws Exception {
		return runRetrieve(session, header, () -> pdDepartment.getInfoCollection(customer(request).getID(), false),
				list -> ProcessDepartment.convertToXML(list, true));
	}

	public String processDistributionPoint(Session session, Map<String, String> request, ABSServiceHeader header) throws Exception {
		// The department number is parsed as a BigInteger and looked up within the customer's id
		// before its distribution points are loaded.
		return runRetrieve(session, header, () -> pdDistributionPoint.loadAll(
				validateDepartment(new BigInteger(request.get("DepartmentNumber")), customer(request).getID(), false).getID(), false),
				list -> ProcessDistributionPoint.convertToXML(list, true));
	}

	public String processProduct(Session session, ProductRequest request, ABSServiceHeader header) throws Exception {
		// Reuses the product mapping of the InterfaceBOSProduct bean, passing the same session and
		// header.
		return runRetrieve(session, header, () -> Main.getBean(InterfaceBOSProduct.class).mapWebSrvObjectToProductType(session, request, header),
				list -> WebServiceXML.toXML("ProductResponse", "Product", list));
	}

	private Customer customer(Map<String, String> request) throws Exception {
		return validateCustomer(Long.parseLong(request.get("CustomerNumber")), null, false, false);
	}
}

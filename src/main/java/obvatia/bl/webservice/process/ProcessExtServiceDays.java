/*
 * Builds the EXTSERVICEDAYS answer XML by hand: an optional delivery point id, the language id,
 * then one ProductGroup element per group with its id and code, finished by WebServiceXML.finish.
 */
package obvatia.bl.webservice.process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.product.ProductGroup;

/**
 * Response XML of the EXTSERVICEDAYS function: the product groups planned for the delivery point.
 */
public final class ProcessExtServiceDays {

	private ProcessExtServiceDays() {
	}

	public static String convertResponseToXML(List<ProductGroup> productGroups, DeliveryPoint deliveryPoint, long languageID) throws IOException {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<ExtServiceDaysResponse>");
		// A null delivery point drops the DeliveryPointID element; LanguageID is always written
		// after this point.
		if (deliveryPoint != null) {
			WebServiceXML.element(sb, "DeliveryPointID", deliveryPoint.getID());
		}
		WebServiceXML.element(sb, "LanguageID", languageID);
		if (productGroups != null) {
			// Groups keep list order; a null entry in the list throws NullPointerException at
			// getID.
			for (ProductGroup pg : productGroups) {
				sb.append("<ProductGroup>");
				WebServiceXML.element(sb, "ProductGroupID", pg.getID());
				WebServiceXML.element(sb, "Code", pg.getCode());
				sb.append("</ProductGroup>");
			}
		}
		sb.append("</ExtServiceDaysResponse>\n");
		return WebServiceXML.finish(sb.toString());
	}
}

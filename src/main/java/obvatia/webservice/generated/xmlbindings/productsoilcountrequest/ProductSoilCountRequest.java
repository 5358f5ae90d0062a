/*
 * Root element of a soil count request, holding any number of ProductSoilCount entries in document
 * order. JAXB fills the list field directly while unmarshalling, and Java callers build a request
 * by adding to the list the getter returns.
 */
package obvatia.webservice.generated.xmlbindings.productsoilcountrequest;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * JAXB binding of the web-service XML element ProductSoilCountRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductSoilCountRequest")
@XmlRootElement(name = "ProductSoilCountRequest")
public class ProductSoilCountRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	@XmlElement(name = "ProductSoilCount")
	protected List<obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountType> productSoilCount;

	/**
	 * Creates the list on the first call and returns the live list, not a copy; there is no
	 * setter, so entries are added or removed through this list.
	 */
	public List<obvatia.webservice.generated.xmlbindings.productsoilcountrequest.ProductSoilCountType> getProductSoilCount() {
		if (productSoilCount == null) {
			productSoilCount = new ArrayList<>();
		}
		return productSoilCount;
	}

	/**
	 * Returns false both for a list never created and for an empty one, so calling the getter
	 * alone does not make this true.
	 */
	public boolean isSetProductSoilCount() {
		return productSoilCount != null && !productSoilCount.isEmpty();
	}

}

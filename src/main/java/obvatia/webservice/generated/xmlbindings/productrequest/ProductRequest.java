/*
 * Bundles any number of products, size definitions and finishing methods into one root element.
 * The three lists are independent and unwrapped; each is made on its first get and filled by
 * adding to the returned list, and JAXB writes one element per entry and nothing for an empty
 * list.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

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
 * JAXB binding of the web-service XML element ProductRequest (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductRequest")
@XmlRootElement(name = "ProductRequest")
public class ProductRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Entries marshal as Product elements, not under ProductType's own root name, because the
	 * field annotation sets the name.
	 */
	@XmlElement(name = "Product")
	protected List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType> product;
	@XmlElement(name = "SizeDefinition")
	protected List<obvatia.webservice.generated.xmlbindings.productrequest.SizeDefinitionType> sizeDefinition;
	@XmlElement(name = "FinishingMethod")
	protected List<obvatia.webservice.generated.xmlbindings.productrequest.FinishingMethodType> finishingMethod;

	public List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType> getProduct() {
		if (product == null) {
			product = new ArrayList<>();
		}
		return product;
	}

	/**
	 * False for null and for empty; when all three isSet methods return false the request marshals
	 * as an empty ProductRequest element.
	 */
	public boolean isSetProduct() {
		return product != null && !product.isEmpty();
	}

	public List<obvatia.webservice.generated.xmlbindings.productrequest.SizeDefinitionType> getSizeDefinition() {
		if (sizeDefinition == null) {
			sizeDefinition = new ArrayList<>();
		}
		return sizeDefinition;
	}

	public boolean isSetSizeDefinition() {
		return sizeDefinition != null && !sizeDefinition.isEmpty();
	}

	/**
	 * Finishing methods sit at request level here, apart from the per-product codes in
	 * ProductType.ProductFinMethodType.
	 */
	public List<obvatia.webservice.generated.xmlbindings.productrequest.FinishingMethodType> getFinishingMethod() {
		if (finishingMethod == null) {
			finishingMethod = new ArrayList<>();
		}
		return finishingMethod;
	}

	public boolean isSetFinishingMethod() {
		return finishingMethod != null && !finishingMethod.isEmpty();
	}

}

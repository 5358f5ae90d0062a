/*
 * Creates new, empty instances of each class in a product request: the ProductRequest root,
 * ProductType and its nested parts, and the description, finishing-method, size-definition and
 * tax-group entry types. JAXB reads the registry to learn these classes, and callers can use the
 * methods as plain constructors.
 */
package obvatia.webservice.generated.xmlbindings.productrequest;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * Creates the JAXB binding objects of this package (also lets JAXBContext.newInstance("obvatia.webservice.generated.xmlbindings.productrequest") find them).
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Keeps no state; each call below builds a fresh object.
	 */
	public ObjectFactory() {
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.DescriptionType createDescriptionType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.DescriptionType();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.FinishingMethodType createFinishingMethodType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.FinishingMethodType();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.LongDescriptionType createLongDescriptionType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.LongDescriptionType();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest createProductRequest() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType createProductType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType();
	}

	/**
	 * Nested classes are named outer plus inner, so ProductType.Descriptions comes from
	 * createProductTypeDescriptions; the holder starts with no list until its getter is first
	 * called.
	 */
	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.Descriptions createProductTypeDescriptions() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.Descriptions();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.EmblemSpecification createProductTypeEmblemSpecification() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.EmblemSpecification();
	}

	/**
	 * The nested parts are static classes, so they need no enclosing ProductType; attach the
	 * result with the matching ProductType setter.
	 */
	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ImageType createProductTypeImageType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ImageType();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.LongDescriptions createProductTypeLongDescriptions() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.LongDescriptions();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.PackContentsType createProductTypePackContentsType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.PackContentsType();
	}

	/**
	 * Finishing-method, size and pack-content entries are added through the ProductType list
	 * getters, since those lists have no setters.
	 */
	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductFinMethodType createProductTypeProductFinMethodType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductFinMethodType();
	}

	/**
	 * A new size entry already holds PackingAmount 0, since that field is a primitive int, and
	 * writes 0 unless changed.
	 */
	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductSizeType createProductTypeProductSizeType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductSizeType();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.TaxGroups createProductTypeTaxGroups() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.ProductType.TaxGroups();
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.SizeDefinitionType createSizeDefinitionType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.SizeDefinitionType();
	}

	/**
	 * Tax group entries go into the list of a ProductType.TaxGroups holder, not into ProductType
	 * itself.
	 */
	public obvatia.webservice.generated.xmlbindings.productrequest.TaxGroupType createTaxGroupType() {
		return new obvatia.webservice.generated.xmlbindings.productrequest.TaxGroupType();
	}

}

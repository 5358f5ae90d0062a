/*
 * Describes one product in a product request: its codes, flags, measurements and grouping values,
 * plus nested holders for translated descriptions, tax groups, emblem and image, and per-product
 * lists of finishing methods, sizes and pack contents. Every top-level scalar is a nullable
 * wrapper, string or BigDecimal left out of the XML when null, though the EAN accessors use int
 * and read null as 0. The three lists are created on first access and have no setters, while
 * holders and the image are set as whole objects. The nested static classes have anonymous XML
 * types and appear only inside this element.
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
 * JAXB binding of the web-service XML element ProductType (the project's own binding, written from its callers).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductType")
@XmlRootElement(name = "ProductType")
public class ProductType implements Serializable {

	/**
	 * The explicit UID keeps Java serialization compatible when fields are added; changing it
	 * makes earlier serialized products unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No null or blank check; a product without a code still marshals, just without a Code
	 * element, and nothing here makes codes unique.
	 */
	@XmlElement(name = "Code")
	protected String code;
	/**
	 * Three states: null omits the element, otherwise true or false is written.
	 */
	@XmlElement(name = "Active")
	protected Boolean active;
	/**
	 * These three single strings sit beside the per-language Descriptions and LongDescriptions
	 * holders further down; the class keeps both forms apart and never copies one into the other.
	 */
	@XmlElement(name = "Description")
	protected String description;
	@XmlElement(name = "LongDescription")
	protected String longDescription;
	@XmlElement(name = "ShortDescription")
	protected String shortDescription;
	/**
	 * Read through isModel, which returns the Boolean as stored; unlike Active it has no isSet
	 * method.
	 */
	@XmlElement(name = "Model")
	protected Boolean model;
	@XmlElement(name = "LegacyCode")
	protected String legacyCode;
	/**
	 * Stored boxed so absence is kept even though the accessors use int; the element name comes
	 * from the annotation, so the lower-case e in the field name does not matter.
	 */
	@XmlElement(name = "EANNumber")
	protected Integer eANNumber;
	/**
	 * Keeps the exact decimal given; compare with compareTo, because equals treats 1.5 and 1.50 as
	 * different values.
	 */
	@XmlElement(name = "Weight")
	protected BigDecimal weight;
	@XmlElement(name = "RegistrationUnitCode")
	protected String registrationUnitCode;
	/**
	 * Each code string is stored as given; this class neither checks nor looks it up.
	 */
	@XmlElement(name = "ProductGroupCode")
	protected String productGroupCode;
	@XmlElement(name = "WeighingCategoryCode")
	protected String weighingCategoryCode;
	@XmlElement(name = "TypeOfMerchandize")
	protected String typeOfMerchandize;
	@XmlElement(name = "ColorCode")
	protected String colorCode;
	@XmlElement(name = "FabricCode")
	protected String fabricCode;
	@XmlElement(name = "WashingProcessCode")
	protected String washingProcessCode;
	/**
	 * Boxed; null omits SupplierNumber, which isSetSupplierNumber reports.
	 */
	@XmlElement(name = "SupplierNumber")
	protected Integer supplierNumber;
	/**
	 * Exact decimals like Weight; null leaves each element out.
	 */
	@XmlElement(name = "AutoReplacement")
	protected BigDecimal autoReplacement;
	@XmlElement(name = "MinimumTurnAround")
	protected BigDecimal minimumTurnAround;
	/**
	 * Single code alongside the TaxGroups holder below; this class does not keep the two in step.
	 */
	@XmlElement(name = "TaxGroupCode")
	protected String taxGroupCode;
	/**
	 * No isSet method exists for this one; test the getter for null.
	 */
	@XmlElement(name = "InvoiceColumn")
	protected Integer invoiceColumn;
	@XmlElement(name = "PackingSequence")
	protected Integer packingSequence;
	@XmlElement(name = "VolumeUnits")
	protected BigDecimal volumeUnits;
	@XmlElement(name = "ExchangeMethod")
	protected String exchangeMethod;
	@XmlElement(name = "FinishingCode")
	protected String finishingCode;
	@XmlElement(name = "SoilCountMethod")
	protected Integer soilCountMethod;
	@XmlElement(name = "PutUpType")
	protected String putUpType;
	/**
	 * Boxed and unchecked; null omits it, and no minimum or maximum applies here.
	 */
	@XmlElement(name = "MaxWashes")
	protected Integer maxWashes;
	@XmlElement(name = "RecordPassiveStock")
	protected Boolean recordPassiveStock;
	@XmlElement(name = "OccupancyRelated")
	protected Boolean occupancyRelated;
	@XmlElement(name = "UniquePoolAllowed")
	protected Boolean uniquePoolAllowed;
	@XmlElement(name = "SizeTypeCode")
	protected String sizeTypeCode;
	/**
	 * Nothing here stops ProductSizeType entries being marked special when this flag is false or
	 * null.
	 */
	@XmlElement(name = "SpecialSizesAllowed")
	protected Boolean specialSizesAllowed;
	@XmlElement(name = "SquareMeters")
	protected BigDecimal squareMeters;
	@XmlElement(name = "AlternativeSizeReservation")
	protected Boolean alternativeSizeReservation;
	/**
	 * The repeated Code in these names is the actual XML element text, so editing the annotation
	 * changes what peers must send and read.
	 */
	@XmlElement(name = "ModificationGroup1CodeCode")
	protected String modificationGroup1CodeCode;
	@XmlElement(name = "ModificationGroup2CodeCode")
	protected String modificationGroup2CodeCode;
	@XmlElement(name = "ModificationGroup3CodeCode")
	protected String modificationGroup3CodeCode;
	/**
	 * Pack and PackingAmount are stored separately; nothing here requires an amount when Pack is
	 * true or the reverse.
	 */
	@XmlElement(name = "Pack")
	protected Boolean pack;
	@XmlElement(name = "PackingAmount")
	protected Integer packingAmount;
	@XmlElement(name = "FulfillmentGroup")
	protected Integer fulfillmentGroup;
	@XmlElement(name = "ReturnGradeCode")
	protected String returnGradeCode;
	@XmlElement(name = "ProductRankingCode")
	protected String productRankingCode;
	/**
	 * Holder objects: null omits the whole wrapper element, while a set holder with an empty list
	 * still writes an empty wrapper such as an empty Descriptions element.
	 */
	@XmlElement(name = "Descriptions")
	protected obvatia.webservice.generated.xmlbindings.productrequest.ProductType.Descriptions descriptions;
	@XmlElement(name = "LongDescriptions")
	protected obvatia.webservice.generated.xmlbindings.productrequest.ProductType.LongDescriptions longDescriptions;
	@XmlElement(name = "TaxGroups")
	protected obvatia.webservice.generated.xmlbindings.productrequest.ProductType.TaxGroups taxGroups;
	@XmlElement(name = "EmblemSpecification")
	protected obvatia.webservice.generated.xmlbindings.productrequest.ProductType.EmblemSpecification emblemSpecification;
	/**
	 * Unlike the holders above, these three lists are unwrapped: each entry becomes a sibling
	 * element named by its annotation, directly inside the product.
	 */
	@XmlElement(name = "ProductFinMethodType")
	protected List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductFinMethodType> productFinMethodType;
	@XmlElement(name = "ProductSizeType")
	protected List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductSizeType> productSizeType;
	@XmlElement(name = "PackContentsType")
	protected List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType.PackContentsType> packContentsType;
	/**
	 * A single image, not a list; setting another replaces the first.
	 */
	@XmlElement(name = "ImageType")
	protected obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ImageType imageType;
	@XmlElement(name = "PackingProductType")
	protected String packingProductType;

	public String getCode() {
		return code;
	}

	public void setCode(String value) {
		this.code = value;
	}

	/**
	 * Returns the wrapper as stored; unboxing a never-set flag in a condition throws
	 * NullPointerException.
	 */
	public Boolean isActive() {
		return active;
	}

	public void setActive(Boolean value) {
		this.active = value;
	}

	/**
	 * True for both true and false; false only while null.
	 */
	public boolean isSetActive() {
		return active != null;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getLongDescription() {
		return longDescription;
	}

	public void setLongDescription(String value) {
		this.longDescription = value;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String value) {
		this.shortDescription = value;
	}

	public Boolean isModel() {
		return model;
	}

	public void setModel(Boolean value) {
		this.model = value;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String value) {
		this.legacyCode = value;
	}

	/**
	 * Reads null as 0, so 0 here is ambiguous; for example new ProductType().getEANNumber() is 0
	 * while isSetEANNumber() is false. JAXB does not use this getter, so the XML still omits an
	 * unset EAN.
	 */
	public int getEANNumber() {
		return eANNumber == null ? 0 : eANNumber;
	}

	/**
	 * Takes a primitive that is boxed, so the field can go from null to a number but never back to
	 * null through this setter.
	 */
	public void setEANNumber(int value) {
		this.eANNumber = value;
	}

	/**
	 * The only way to see whether an EAN was stored, since the getter hides null.
	 */
	public boolean isSetEANNumber() {
		return eANNumber != null;
	}

	public BigDecimal getWeight() {
		return weight;
	}

	public void setWeight(BigDecimal value) {
		this.weight = value;
	}

	public boolean isSetWeight() {
		return weight != null;
	}

	public String getRegistrationUnitCode() {
		return registrationUnitCode;
	}

	public void setRegistrationUnitCode(String value) {
		this.registrationUnitCode = value;
	}

	public String getProductGroupCode() {
		return productGroupCode;
	}

	public void setProductGroupCode(String value) {
		this.productGroupCode = value;
	}

	public String getWeighingCategoryCode() {
		return weighingCategoryCode;
	}

	public void setWeighingCategoryCode(String value) {
		this.weighingCategoryCode = value;
	}

	public String getTypeOfMerchandize() {
		return typeOfMerchandize;
	}

	public void setTypeOfMerchandize(String value) {
		this.typeOfMerchandize = value;
	}

	public String getColorCode() {
		return colorCode;
	}

	public void setColorCode(String value) {
		this.colorCode = value;
	}

	public String getFabricCode() {
		return fabricCode;
	}

	public void setFabricCode(String value) {
		this.fabricCode = value;
	}

	public String getWashingProcessCode() {
		return washingProcessCode;
	}

	public void setWashingProcessCode(String value) {
		this.washingProcessCode = value;
	}

	public Integer getSupplierNumber() {
		return supplierNumber;
	}

	public void setSupplierNumber(Integer value) {
		this.supplierNumber = value;
	}

	public boolean isSetSupplierNumber() {
		return supplierNumber != null;
	}

	public BigDecimal getAutoReplacement() {
		return autoReplacement;
	}

	public void setAutoReplacement(BigDecimal value) {
		this.autoReplacement = value;
	}

	public boolean isSetAutoReplacement() {
		return autoReplacement != null;
	}

	public BigDecimal getMinimumTurnAround() {
		return minimumTurnAround;
	}

	public void setMinimumTurnAround(BigDecimal value) {
		this.minimumTurnAround = value;
	}

	public boolean isSetMinimumTurnAround() {
		return minimumTurnAround != null;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String value) {
		this.taxGroupCode = value;
	}

	public Integer getInvoiceColumn() {
		return invoiceColumn;
	}

	public void setInvoiceColumn(Integer value) {
		this.invoiceColumn = value;
	}

	public Integer getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(Integer value) {
		this.packingSequence = value;
	}

	public boolean isSetPackingSequence() {
		return packingSequence != null;
	}

	public BigDecimal getVolumeUnits() {
		return volumeUnits;
	}

	public void setVolumeUnits(BigDecimal value) {
		this.volumeUnits = value;
	}

	public boolean isSetVolumeUnits() {
		return volumeUnits != null;
	}

	public String getExchangeMethod() {
		return exchangeMethod;
	}

	public void setExchangeMethod(String value) {
		this.exchangeMethod = value;
	}

	public String getFinishingCode() {
		return finishingCode;
	}

	public void setFinishingCode(String value) {
		this.finishingCode = value;
	}

	/**
	 * Kept as a plain number; no list of allowed values is enforced here.
	 */
	public Integer getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(Integer value) {
		this.soilCountMethod = value;
	}

	public String getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(String value) {
		this.putUpType = value;
	}

	public Integer getMaxWashes() {
		return maxWashes;
	}

	public void setMaxWashes(Integer value) {
		this.maxWashes = value;
	}

	/**
	 * Same pattern as isActive: the stored Boolean comes back as is, and the isSet method below
	 * tests for null.
	 */
	public Boolean isRecordPassiveStock() {
		return recordPassiveStock;
	}

	public void setRecordPassiveStock(Boolean value) {
		this.recordPassiveStock = value;
	}

	public boolean isSetRecordPassiveStock() {
		return recordPassiveStock != null;
	}

	public Boolean isOccupancyRelated() {
		return occupancyRelated;
	}

	public void setOccupancyRelated(Boolean value) {
		this.occupancyRelated = value;
	}

	public boolean isSetOccupancyRelated() {
		return occupancyRelated != null;
	}

	public Boolean isUniquePoolAllowed() {
		return uniquePoolAllowed;
	}

	public void setUniquePoolAllowed(Boolean value) {
		this.uniquePoolAllowed = value;
	}

	public boolean isSetUniquePoolAllowed() {
		return uniquePoolAllowed != null;
	}

	public String getSizeTypeCode() {
		return sizeTypeCode;
	}

	public void setSizeTypeCode(String value) {
		this.sizeTypeCode = value;
	}

	public Boolean isSpecialSizesAllowed() {
		return specialSizesAllowed;
	}

	public void setSpecialSizesAllowed(Boolean value) {
		this.specialSizesAllowed = value;
	}

	public boolean isSetSpecialSizesAllowed() {
		return specialSizesAllowed != null;
	}

	/**
	 * Separate from the squareMeters each ProductSizeType entry carries; this class never derives
	 * one value from the other.
	 */
	public BigDecimal getSquareMeters() {
		return squareMeters;
	}

	public void setSquareMeters(BigDecimal value) {
		this.squareMeters = value;
	}

	public boolean isSetSquareMeters() {
		return squareMeters != null;
	}

	public Boolean isAlternativeSizeReservation() {
		return alternativeSizeReservation;
	}

	public void setAlternativeSizeReservation(Boolean value) {
		this.alternativeSizeReservation = value;
	}

	public boolean isSetAlternativeSizeReservation() {
		return alternativeSizeReservation != null;
	}

	public String getModificationGroup1CodeCode() {
		return modificationGroup1CodeCode;
	}

	public void setModificationGroup1CodeCode(String value) {
		this.modificationGroup1CodeCode = value;
	}

	public String getModificationGroup2CodeCode() {
		return modificationGroup2CodeCode;
	}

	public void setModificationGroup2CodeCode(String value) {
		this.modificationGroup2CodeCode = value;
	}

	public String getModificationGroup3CodeCode() {
		return modificationGroup3CodeCode;
	}

	public void setModificationGroup3CodeCode(String value) {
		this.modificationGroup3CodeCode = value;
	}

	/**
	 * Returns the stored Boolean, which stays null until setPack is called.
	 */
	public Boolean isPack() {
		return pack;
	}

	public void setPack(Boolean value) {
		this.pack = value;
	}

	public boolean isSetPack() {
		return pack != null;
	}

	public Integer getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(Integer value) {
		this.packingAmount = value;
	}

	/**
	 * True for any non-null amount, including 0.
	 */
	public boolean isSetPackingAmount() {
		return packingAmount != null;
	}

	public Integer getFulfillmentGroup() {
		return fulfillmentGroup;
	}

	public void setFulfillmentGroup(Integer value) {
		this.fulfillmentGroup = value;
	}

	public String getReturnGradeCode() {
		return returnGradeCode;
	}

	public void setReturnGradeCode(String value) {
		this.returnGradeCode = value;
	}

	public String getProductRankingCode() {
		return productRankingCode;
	}

	public void setProductRankingCode(String value) {
		this.productRankingCode = value;
	}

	/**
	 * Returns the holder itself, not a copy, so edits to its list appear in this product's XML.
	 */
	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.Descriptions getDescriptions() {
		return descriptions;
	}

	public void setDescriptions(obvatia.webservice.generated.xmlbindings.productrequest.ProductType.Descriptions value) {
		this.descriptions = value;
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.LongDescriptions getLongDescriptions() {
		return longDescriptions;
	}

	public void setLongDescriptions(obvatia.webservice.generated.xmlbindings.productrequest.ProductType.LongDescriptions value) {
		this.longDescriptions = value;
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.TaxGroups getTaxGroups() {
		return taxGroups;
	}

	public void setTaxGroups(obvatia.webservice.generated.xmlbindings.productrequest.ProductType.TaxGroups value) {
		this.taxGroups = value;
	}

	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.EmblemSpecification getEmblemSpecification() {
		return emblemSpecification;
	}

	public void setEmblemSpecification(obvatia.webservice.generated.xmlbindings.productrequest.ProductType.EmblemSpecification value) {
		this.emblemSpecification = value;
	}

	/**
	 * Made on first call and returned live; add entries here, since no setter replaces the list.
	 */
	public List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductFinMethodType> getProductFinMethodType() {
		if (productFinMethodType == null) {
			productFinMethodType = new ArrayList<>();
		}
		return productFinMethodType;
	}

	/**
	 * False when empty, so a list fetched but never filled writes no ProductFinMethodType
	 * elements.
	 */
	public boolean isSetProductFinMethodType() {
		return productFinMethodType != null && !productFinMethodType.isEmpty();
	}

	/**
	 * Same live, lazily made list as the finishing-method entries.
	 */
	public List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ProductSizeType> getProductSizeType() {
		if (productSizeType == null) {
			productSizeType = new ArrayList<>();
		}
		return productSizeType;
	}

	public boolean isSetProductSizeType() {
		return productSizeType != null && !productSizeType.isEmpty();
	}

	/**
	 * Same pattern; each entry writes one PackContentsType element.
	 */
	public List<obvatia.webservice.generated.xmlbindings.productrequest.ProductType.PackContentsType> getPackContentsType() {
		if (packContentsType == null) {
			packContentsType = new ArrayList<>();
		}
		return packContentsType;
	}

	public boolean isSetPackContentsType() {
		return packContentsType != null && !packContentsType.isEmpty();
	}

	/**
	 * Returns the stored image or null; there is no isSet method.
	 */
	public obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ImageType getImageType() {
		return imageType;
	}

	public void setImageType(obvatia.webservice.generated.xmlbindings.productrequest.ProductType.ImageType value) {
		this.imageType = value;
	}

	public String getPackingProductType() {
		return packingProductType;
	}

	public void setPackingProductType(String value) {
		this.packingProductType = value;
	}

	/**
	 * Presence only; an empty string counts as set and is written.
	 */
	public boolean isSetPackingProductType() {
		return packingProductType != null;
	}

	/**
	 * Exists only to hold the per-language description list; the empty type name makes its XML
	 * type anonymous, so it appears only inside a product's Descriptions element.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class Descriptions implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Each entry writes one Description child, so two languages give one Descriptions element
		 * holding two Description elements.
		 */
		@XmlElement(name = "Description")
		protected List<obvatia.webservice.generated.xmlbindings.productrequest.DescriptionType> description;

		public List<obvatia.webservice.generated.xmlbindings.productrequest.DescriptionType> getDescription() {
			if (description == null) {
				description = new ArrayList<>();
			}
			return description;
		}

		/**
		 * False for null or empty, like the other list checks.
		 */
		public boolean isSetDescription() {
			return description != null && !description.isEmpty();
		}

	}

	/**
	 * Four independent emblem strings, all nullable, none required by this class, each omitted
	 * when null.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class EmblemSpecification implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "EmblemType")
		protected String emblemType;
		@XmlElement(name = "TextColorCode")
		protected String textColorCode;
		@XmlElement(name = "BorderColorCode")
		protected String borderColorCode;
		@XmlElement(name = "EmblemFontDescription")
		protected String emblemFontDescription;

		public String getEmblemType() {
			return emblemType;
		}

		public void setEmblemType(String value) {
			this.emblemType = value;
		}

		public String getTextColorCode() {
			return textColorCode;
		}

		public void setTextColorCode(String value) {
			this.textColorCode = value;
		}

		public String getBorderColorCode() {
			return borderColorCode;
		}

		public void setBorderColorCode(String value) {
			this.borderColorCode = value;
		}

		public String getEmblemFontDescription() {
			return emblemFontDescription;
		}

		public void setEmblemFontDescription(String value) {
			this.emblemFontDescription = value;
		}

	}

	/**
	 * Image code, name and description plus a TransactionType reference; all four are nullable and
	 * left out when null.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class ImageType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "ImageCode")
		protected String imageCode;
		@XmlElement(name = "ImageName")
		protected String imageName;
		/**
		 * Each pack, finishing-method and size entry carries its own TransactionType reference as
		 * well, stored separately per entry.
		 */
		@XmlElement(name = "Transaction")
		protected obvatia.webservice.generated.xmlbindings.productrequest.TransactionType transaction;
		@XmlElement(name = "ImageDescription")
		protected String imageDescription;

		public String getImageCode() {
			return imageCode;
		}

		public void setImageCode(String value) {
			this.imageCode = value;
		}

		public String getImageName() {
			return imageName;
		}

		public void setImageName(String value) {
			this.imageName = value;
		}

		public obvatia.webservice.generated.xmlbindings.productrequest.TransactionType getTransaction() {
			return transaction;
		}

		public void setTransaction(obvatia.webservice.generated.xmlbindings.productrequest.TransactionType value) {
			this.transaction = value;
		}

		public String getImageDescription() {
			return imageDescription;
		}

		public void setImageDescription(String value) {
			this.imageDescription = value;
		}

	}

	/**
	 * Same wrapper shape as Descriptions, but for LongDescriptionType entries written as
	 * LongDescription children.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class LongDescriptions implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "LongDescription")
		protected List<obvatia.webservice.generated.xmlbindings.productrequest.LongDescriptionType> longDescription;

		public List<obvatia.webservice.generated.xmlbindings.productrequest.LongDescriptionType> getLongDescription() {
			if (longDescription == null) {
				longDescription = new ArrayList<>();
			}
			return longDescription;
		}

		public boolean isSetLongDescription() {
			return longDescription != null && !longDescription.isEmpty();
		}

	}

	/**
	 * One component of a pack, named by product, finishing-method and size codes, with location,
	 * remark, quantity and a TransactionType.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class PackContentsType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "ContentsProductCode")
		protected String contentsProductCode;
		@XmlElement(name = "ContentsFinMethodCode")
		protected String contentsFinMethodCode;
		@XmlElement(name = "ContentsSizeCode")
		protected String contentsSizeCode;
		@XmlElement(name = "Location")
		protected String location;
		@XmlElement(name = "Remark")
		protected String remark;
		/**
		 * Text here, unlike the Integer quantities elsewhere: a value such as "3" is stored and
		 * written as given, with no parsing, so non-numeric text also passes through.
		 */
		@XmlElement(name = "Quantity")
		protected String quantity;
		@XmlElement(name = "Transaction")
		protected obvatia.webservice.generated.xmlbindings.productrequest.TransactionType transaction;

		public String getContentsProductCode() {
			return contentsProductCode;
		}

		public void setContentsProductCode(String value) {
			this.contentsProductCode = value;
		}

		public String getContentsFinMethodCode() {
			return contentsFinMethodCode;
		}

		public void setContentsFinMethodCode(String value) {
			this.contentsFinMethodCode = value;
		}

		public String getContentsSizeCode() {
			return contentsSizeCode;
		}

		public void setContentsSizeCode(String value) {
			this.contentsSizeCode = value;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String value) {
			this.location = value;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String value) {
			this.remark = value;
		}

		public String getQuantity() {
			return quantity;
		}

		public void setQuantity(String value) {
			this.quantity = value;
		}

		public obvatia.webservice.generated.xmlbindings.productrequest.TransactionType getTransaction() {
			return transaction;
		}

		public void setTransaction(obvatia.webservice.generated.xmlbindings.productrequest.TransactionType value) {
			this.transaction = value;
		}

	}

	/**
	 * Ties the product to one finishing method by code; nothing here checks that the code names a
	 * FinishingMethod in the same request.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class ProductFinMethodType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "FinishingMethodCode")
		protected String finishingMethodCode;
		@XmlElement(name = "Transaction")
		protected obvatia.webservice.generated.xmlbindings.productrequest.TransactionType transaction;

		public String getFinishingMethodCode() {
			return finishingMethodCode;
		}

		public void setFinishingMethodCode(String value) {
			this.finishingMethodCode = value;
		}

		public obvatia.webservice.generated.xmlbindings.productrequest.TransactionType getTransaction() {
			return transaction;
		}

		public void setTransaction(obvatia.webservice.generated.xmlbindings.productrequest.TransactionType value) {
			this.transaction = value;
		}

	}

	/**
	 * One size the product comes in, with its own area, weight and packing amount.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class ProductSizeType implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "SizeCode")
		protected String sizeCode;
		@XmlElement(name = "SpecialSize")
		protected Boolean specialSize;
		@XmlElement(name = "SquareMeters")
		protected BigDecimal squareMeters;
		/**
		 * Primitive int: always written, 0 on a new object and still 0 after unmarshalling XML
		 * that lacks the element, so a missing amount and an amount of 0 look the same.
		 */
		@XmlElement(name = "PackingAmount")
		protected int packingAmount;
		/**
		 * Exact decimal; null omits the element, and compare values with compareTo as for Weight.
		 */
		@XmlElement(name = "TheoreticalWeight")
		protected BigDecimal theoreticalWeight;
		@XmlElement(name = "Transaction")
		protected obvatia.webservice.generated.xmlbindings.productrequest.TransactionType transaction;

		public String getSizeCode() {
			return sizeCode;
		}

		public void setSizeCode(String value) {
			this.sizeCode = value;
		}

		/**
		 * Returns the stored Boolean, which may be null.
		 */
		public Boolean isSpecialSize() {
			return specialSize;
		}

		public void setSpecialSize(Boolean value) {
			this.specialSize = value;
		}

		public BigDecimal getSquareMeters() {
			return squareMeters;
		}

		public void setSquareMeters(BigDecimal value) {
			this.squareMeters = value;
		}

		public int getPackingAmount() {
			return packingAmount;
		}

		public void setPackingAmount(int value) {
			this.packingAmount = value;
		}

		public BigDecimal getTheoreticalWeight() {
			return theoreticalWeight;
		}

		public void setTheoreticalWeight(BigDecimal value) {
			this.theoreticalWeight = value;
		}

		public obvatia.webservice.generated.xmlbindings.productrequest.TransactionType getTransaction() {
			return transaction;
		}

		public void setTransaction(obvatia.webservice.generated.xmlbindings.productrequest.TransactionType value) {
			this.transaction = value;
		}

	}

	/**
	 * Wrapper around the TaxGroup list, built like Descriptions.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class TaxGroups implements Serializable {

		private static final long serialVersionUID = 1L;

		@XmlElement(name = "TaxGroup")
		protected List<obvatia.webservice.generated.xmlbindings.productrequest.TaxGroupType> taxGroup;

		/**
		 * Lazily made, live list; each TaxGroupType added becomes one TaxGroup element inside
		 * TaxGroups.
		 */
		public List<obvatia.webservice.generated.xmlbindings.productrequest.TaxGroupType> getTaxGroup() {
			if (taxGroup == null) {
				taxGroup = new ArrayList<>();
			}
			return taxGroup;
		}

		/**
		 * False while null or empty, yet a holder set on the product still writes an empty
		 * TaxGroups element in that case.
		 */
		public boolean isSetTaxGroup() {
			return taxGroup != null && !taxGroup.isEmpty();
		}

	}

}

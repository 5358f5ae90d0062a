/*
 * Converts a web service product request into business objects: products, size definitions and
 * finishing methods. Each mapper reads its own list from the same ProductRequest and returns null
 * for any other input. For products, each requested code is looked up first. The inherited
 * isUpdateMode and isAddMode checks on the header and the found ID then decide whether request
 * values go onto a fresh Product or onto the loaded one, and which of the two is returned. Many
 * optional values are applied only when their element name appears in an XML serialization of the
 * request element, so an element that was not sent can be told apart from a default value.
 * Description lists are merged by language code and then sorted by that code.
 */
package obvatia.bl.webservice.blweb;

import obvatia.bl.DescriptionObject;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Country;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.InterfaceBOSWebSrv;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.Image;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Color;
import obvatia.bl.product.EmblemFont;
import obvatia.bl.product.EmblemProduct;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.bl.product.ProductGroup;
import obvatia.bl.product.ProductModificationGroup;
import obvatia.bl.product.ProductRanking;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.RegistrationUnit;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SizeType;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.bl.webservice.process.WebServiceProcess;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.productrequest.DescriptionType;
import obvatia.webservice.generated.xmlbindings.productrequest.FinishingMethodType;
import obvatia.webservice.generated.xmlbindings.productrequest.LongDescriptionType;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductRequest;
import obvatia.webservice.generated.xmlbindings.productrequest.ProductType;
import obvatia.webservice.generated.xmlbindings.productrequest.SizeDefinitionType;
import obvatia.webservice.generated.xmlbindings.productrequest.TaxGroupType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Maps web service product requests to product, size definition and finishing method objects.
 */
@Service
@Scope("prototype")
public class InterfaceBOSProduct extends InterfaceBOSWebSrv {
	/**
	 * Maps every ProductType of the request to a Product; a null or non-ProductRequest argument
	 * yields null. Two objects are kept per element: prod, built fresh from the request, and
	 * product, the stored one found by code. The mode checks on header and pID decide which object
	 * each value is written to and which object is returned. The annotation asks for a commit when
	 * the method completes.
	 */
	@AbsTransactional(doCommit = true)
	public ArrayList mapWebSrvObjectToProductType(Session session, final Object webSrvObject, final ABSServiceHeader header) throws ServerArchipelException {
		if (webSrvObject == null)
			return null;
		// One entry is added per requested product, in request order, unless an exception escapes
		// to the outer catch. In that case the whole request fails and no list is returned.
		ArrayList prodList = new ArrayList();
		if (webSrvObject instanceof ProductRequest) {
			final ProductRequest prodWebSrv = (ProductRequest) webSrvObject;
			final List prodTypeList = prodWebSrv.getProduct();
			final Iterator iterator = prodTypeList.iterator();
			// An exception inside the loop ends the whole batch here: it is logged and thrown on to
			// the caller, so no partial list is returned.
			try {
				while (iterator.hasNext()) {
					final ProductType prodType = (ProductType) iterator.next();
					// prod starts with only the requested code; it is the object returned in add
					// mode and in the short-cut cases below.
					Product prod = new Product();
					prod.setCode(prodType.getCode());
					// getProduct replaces this placeholder. If the lookup throws, product stays
					// this empty Product instead of null, so later steps guarded by "product !=
					// null" still write to it.
					Product product = new Product();
					// pID stays -1 when no stored product is found or the lookup throws; every
					// later isUpdateMode/isAddMode call reads it.
					long pID = -1;
					try {
						product = getProduct(prodType.getCode());
						if (product != null) {
							// take over the ID of the existing product
							prod.setID(product.getID());
							prod.setCode(prodType.getCode());
							pID = product.getID();
						}
						// Retrieve with a found product returns the stored product unchanged and
						// skips all mapping for this element.
						if (product != null && header.getTransactionType().equals("Retrieve")) {
							prodList.add(product);
							continue;
						} else if (product == null && (header.getTransactionType().equals("Update") || header.getTransactionType().equals("Retrieve"))) {
							// Reached for Update or Retrieve when no stored product exists: the
							// element yields a bare Product carrying only its code, and nothing
							// else from the request is mapped.
							prod.setCode(prodType.getCode());
							prodList.add(prod);
							continue;
						}
					} catch (Exception ex) {
						// A failed lookup is only logged. In update mode a bare Product with just
						// the code is returned for this element; otherwise mapping goes on with
						// pID still -1.
						ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
						if (isUpdateMode(header, pID)) {
							prodList.add(prod);
							continue;
						}
					}
					// The element is serialized once here, and isDefinedField searches this text
					// to see which optional elements were sent. The text is empty if serialization
					// fails, and every such check then reads false.
					String xml = getXMPProdType(prodType);
					// Example: an add request without Active yields an active product. An update
					// sending Active=false sets false on prod and, because the element is present,
					// on product as well.
					if (!isDefinedField(xml, "Active") && isAddMode(header, pID)) {
						prod.setActive(true);
					} else {
						prod.setActive(prodType.isSetActive() && prodType.isActive());
						if (isUpdateMode(header, pID) && isDefinedField(xml, "Active"))
							product.setActive(prod.isActive());
					}
					if (prodType.getDescription() != null) {
						// In add mode the single description becomes prod's whole description
						// list: one 'I' entry in the session's current language.
						if (isAddMode(header, pID)) {
							DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), prodType.getDescription());
							ArrayList descr = new ArrayList();
							descr.add(dob);
							prod.setAllDescriptions(descr);
						}
						// hasUpdatedRecord overwrites the stored entry that has the same language;
						// a new 'U' entry is appended only when no such entry exists.
						if (isUpdateMode(header, pID)) {
							DescriptionObject dob = new DescriptionObject('U', session.getCurrentLanguage(), prodType.getDescription());
							boolean isUpdatedExistingOne = hasUpdatedRecord(dob, product.getAllDescriptions());
							if (!isUpdatedExistingOne) {
								product.addDescription(dob);
							}
						}
					}
					if (prodType.getLongDescription() != null) {
						// first to ADD then to UPDATE
						if (isAddMode(header, pID)) {
							DescriptionObject dobLong = new DescriptionObject('I', session.getCurrentLanguage(), prodType.getLongDescription());
							ArrayList descrLong = new ArrayList();
							descrLong.add(dobLong);
							prod.setAllLongDescriptions(descrLong);
						}
						if (isUpdateMode(header, pID)) {
							DescriptionObject dobLong = new DescriptionObject('U', session.getCurrentLanguage(), prodType.getLongDescription());
							boolean isUpdatedExistingOne = hasUpdatedRecord(dobLong, product.getAllLongDescriptions());
							if (!isUpdatedExistingOne) {
								product.addLongDescription(dobLong);
							}
						}
					}
					if (isNotNull(prodType.getShortDescription())) {
						// Only the first six characters are kept: "SHIRT-BLUE" becomes "SHIRT-",
						// while "CAP" stays as it is.
						if (isUpdateMode(header, pID))
							product.setShortDescription(prodType.getShortDescription().substring(0, Math.min(6, prodType.getShortDescription().length())));
						else
							prod.setShortDescription(prodType.getShortDescription().substring(0, Math.min(6, prodType.getShortDescription().length())));
					}
					// Outside this update case, Boolean.TRUE.equals turns an absent (null) Model
					// into false.
					if (isUpdateMode(header, pID) && isDefinedField(xml, "Model"))
						product.setModel(prodType.isModel());
					else
						prod.setModel(Boolean.TRUE.equals(prodType.isModel()));
					if (isUpdateMode(header, pID) && isNotNull(prodType.getLegacyCode()))
						product.setLegacyProductCode(prodType.getLegacyCode());
					else
						prod.setLegacyProductCode(prodType.getLegacyCode());
					if (isUpdateMode(header, pID) && isDefinedField(xml, "EANNumber"))
						product.setEANNumber(prodType.getEANNumber());
					else if (prodType.isSetEANNumber())
						prod.setEANNumber(prodType.isSetEANNumber() ? prodType.getEANNumber() : 0);
					// Weight goes onto product only in update mode when the element is present.
					// The next statement copies it onto prod whenever it is set, in any mode.
					if (isUpdateMode(header, pID) && isDefinedField(xml, "Weight"))
						product.setTheoreticalWeight(prodType.getWeight().floatValue());
					if (prodType.isSetWeight())
						prod.setTheoreticalWeight(prodType.getWeight().floatValue());
					if (isNotNull(prodType.getRegistrationUnitCode())) {
						final RegistrationUnit ru = new RegistrationUnit();
						ru.setCode(prodType.getRegistrationUnitCode());
						prod.setRegistrationUnit(ru);
						if (isUpdateMode(header, pID))
							product.setRegistrationUnit(prod.getRegistrationUnit());
					}
					if (isNotNull(prodType.getProductGroupCode())) {
						final ProductGroup pg = new ProductGroup();
						pg.setCode(prodType.getProductGroupCode());
						prod.setProductGroup(pg);
						if (isUpdateMode(header, pID))
							product.setProductGroup(prod.getProductGroup());
					}
					if (isNotNull(prodType.getWeighingCategoryCode())) {
						final WeighingCategory wc = new WeighingCategory();
						wc.setCode(prodType.getWeighingCategoryCode());
						prod.setWeighingCategory(wc);
						if (isUpdateMode(header, pID))
							product.setWeighingCategory(prod.getWeighingCategory());
					}
					if (prodType.getTypeOfMerchandize() != null) {
						String typeMerchantize = prodType.getTypeOfMerchandize().toString();
						// The generated value is converted through its text form. In update mode a
						// parsed 0 is not copied, so the stored product keeps its own value.
						prod.setTypeOfMerchandise(Integer.parseInt(typeMerchantize));
						if (isUpdateMode(header, pID) && prod.getTypeOfMerchandise() != 0)
							product.setTypeOfMerchandise(prod.getTypeOfMerchandise());
					}
					if (isNotNull(prodType.getColorCode())) {
						final Color color = new Color();
						color.setCode(prodType.getColorCode());
						prod.setColor(color);
						if (isUpdateMode(header, pID))
							product.setColor(prod.getColor());
					}
					if (isNotNull(prodType.getFabricCode())) {
						final Fabric fabric = new Fabric();
						fabric.setCode(prodType.getFabricCode());
						prod.setFabric(fabric);
						if (isUpdateMode(header, pID))
							product.setFabric(prod.getFabric());
					}
					if (isNotNull(prodType.getWashingProcessCode())) {
						final WashingProcess wp = new WashingProcess();
						wp.setCode(prodType.getWashingProcessCode());
						prod.setWashingProcess(wp);
						if (isUpdateMode(header, pID))
							product.setWashingProcess(prod.getWashingProcess());
					}
					if (prodType.isSetSupplierNumber()) {
						final Supplier supplier = new Supplier();
						supplier.setSupplierNumber(prodType.getSupplierNumber().intValue());
						prod.setSupplier(supplier);
						if (isUpdateMode(header, pID))
							product.setSupplier(prod.getSupplier());
					}
					// The Def flags record only whether each element was sent. They are set on
					// product whenever it is non-null, whatever the mode.
					prod.setDefAutoReplacement(isDefinedField(xml, "AutoReplacement"));
					prod.setDefMinTurnOver(isDefinedField(xml, "MinimumTurnAround"));
					if (product != null) {
						product.setDefAutoReplacement(isDefinedField(xml, "AutoReplacement"));
						product.setDefMinTurnOver(isDefinedField(xml, "MinimumTurnAround"));
					}
					if (isUpdateMode(header, pID) && isDefinedField(xml, "AutoReplacement"))
						product.setAutoReplacement(prodType.getAutoReplacement().floatValue());
					// As with Weight, prod receives AutoReplacement whenever it is set,
					// independent of the update branch above.
					if (prodType.isSetAutoReplacement())
						prod.setAutoReplacement(prodType.getAutoReplacement().floatValue());
					if (isUpdateMode(header, pID) && isDefinedField(xml, "MinimumTurnAround"))
						product.setMinimumTurnAround(prodType.getMinimumTurnAround().floatValue());
					else if (prodType.isSetMinimumTurnAround())
						prod.setMinimumTurnAround(prodType.getMinimumTurnAround().floatValue());
					if (isNotNull(prodType.getTaxGroupCode())) {
						final TaxGroup taxGroup = new TaxGroup();
						taxGroup.setCode(prodType.getTaxGroupCode());
						prod.setTaxGroup(taxGroup);
						if (isUpdateMode(header, pID))
							product.setTaxGroup(prod.getTaxGroup());
					}
					if (prodType.getInvoiceColumn() != null) {
						prod.setInvoiceColumn(Integer.parseInt(prodType.getInvoiceColumn().toString()));
						if (isUpdateMode(header, pID))
							product.setInvoiceColumn(prod.getInvoiceColumn());
					}
					if (isUpdateMode(header, pID) && isDefinedField(xml, "PackingSequence"))
						product.setPackingSequence(prodType.getPackingSequence().intValue());
					else if (prodType.isSetPackingSequence())
						prod.setPackingSequence(prodType.getPackingSequence().intValue());
					if (isUpdateMode(header, pID) && isDefinedField(xml, "VolumeUnits"))
						product.setVolumeUnits(prodType.getVolumeUnits().floatValue());
					else if (prodType.isSetVolumeUnits())
						prod.setVolumeUnits(prodType.getVolumeUnits().floatValue());
					if (isUpdateMode(header, pID) && isDefinedField(xml, "ExchangeMethod"))
						product.setExchangeMethod(Integer.parseInt(prodType.getExchangeMethod().toString()));
					else if (prodType.getExchangeMethod() != null)
						prod.setExchangeMethod(Integer.parseInt(prodType.getExchangeMethod().toString()));
					if (isNotNull(prodType.getFinishingCode())) {
						final FinishingCode fc = new FinishingCode();
						fc.setCode(prodType.getFinishingCode());
						prod.setFinishingCode(fc);
						if (isUpdateMode(header, pID))
							product.setFinishingCode(prod.getFinishingCode());
					}
					if (prodType.getSoilCountMethod() != null) {
						prod.setSoilCountMethod(Integer.parseInt(prodType.getSoilCountMethod().toString()));
						if (isUpdateMode(header, pID) && isDefinedField(xml, "SoilCountMethod"))
							product.setSoilCountMethod(prod.getSoilCountMethod());
					}
					if (prodType.getPutUpType() != null) {
						prod.setPutUpType(Integer.parseInt(prodType.getPutUpType().toString()));
						if (isUpdateMode(header, pID) && isDefinedField(xml, "PutUpType"))
							product.setPutUpType(prod.getPutUpType());
					}
					if (prodType.getMaxWashes() != null) {
						prod.setMaxWashes(Integer.parseInt(prodType.getMaxWashes().toString()));
						if (isUpdateMode(header, pID) && isDefinedField(xml, "MaxWashes"))
							product.setMaxWashes(prod.getMaxWashes());
					}
					if (isUpdateMode(header, pID) && isDefinedField(xml, "RecordPassiveStock")) {
						product.setDefRecordPassive(isDefinedField(xml, "RecordPassiveStock"));
						product.setRecordPassiveStock(prodType.isSetRecordPassiveStock() && prodType.isRecordPassiveStock());
					} else {
						prod.setDefRecordPassive(isDefinedField(xml, "RecordPassiveStock"));
						prod.setRecordPassiveStock(prodType.isSetRecordPassiveStock() && prodType.isRecordPassiveStock());
					}
					if (prodType.isSetOccupancyRelated())
						prod.setOccupancyRelated(prodType.isOccupancyRelated());
					if (isUpdateMode(header, pID) && isDefinedField(xml, "OccupancyRelated"))
						product.setOccupancyRelated(prodType.isOccupancyRelated());
					if (prodType.isSetUniquePoolAllowed())
						prod.setUniquePoolItem(prodType.isUniquePoolAllowed());
					if (isUpdateMode(header, pID) && isDefinedField(xml, "UniquePoolAllowed"))
						product.setUniquePoolItem(prodType.isUniquePoolAllowed());
					if (isNotNull(prodType.getSizeTypeCode())) {
						final SizeType st = new SizeType();
						st.setCode(prodType.getSizeTypeCode());
						prod.setSizeType(st);
						if (isUpdateMode(header, pID))
							product.setSizeType(prod.getSizeType());
					}
					if (isUpdateMode(header, pID) && isDefinedField(xml, "SpecialSizesAllowed"))
						product.setSpecialSize(prodType.isSpecialSizesAllowed());
					else if (prodType.isSetSpecialSizesAllowed())
						prod.setSpecialSize(prodType.isSpecialSizesAllowed());
					else
						prod.setSpecialSize(false);
					if (isUpdateMode(header, pID) && isDefinedField(xml, "SquareMeters"))
						product.setSquareMeters(prodType.getSquareMeters().floatValue());
					else if (prodType.isSetSquareMeters())
						prod.setSquareMeters(prodType.getSquareMeters().floatValue());
					if (isUpdateMode(header, pID) && isDefinedField(xml, "AlternativeSizeReservation"))
						product.setAlternativeSizeReservation(prodType.isAlternativeSizeReservation());
					else
						prod.setAlternativeSizeReservation(prodType.isSetAlternativeSizeReservation() && prodType.isAlternativeSizeReservation());
					// Up to three modification groups are collected in order 1, 2, 3, with empty
					// codes skipped, so the list holds between zero and three entries.
					ArrayList prodModifGroup = new ArrayList();
					ProductModificationGroup pgm = getProductModificationGroup(prodType.getModificationGroup1CodeCode());
					if (pgm != null)
						prodModifGroup.add(pgm);
					pgm = getProductModificationGroup(prodType.getModificationGroup2CodeCode());
					if (pgm != null)
						prodModifGroup.add(pgm);
					pgm = getProductModificationGroup(prodType.getModificationGroup3CodeCode());
					if (pgm != null)
						prodModifGroup.add(pgm);
					prod.setAllModificationGroups(prodModifGroup);
					// This list replaces product's groups whenever product is non-null, in any
					// mode, even when it is empty.
					if (product != null)
						product.setAllModificationGroups(prod.getAllModificationGroups());
					if (isUpdateMode(header, pID) && prodType.isSetPack())
						product.setPack(prodType.isPack());
					else
						prod.setPack(prodType.isSetPack() ? prodType.isPack() : false);
					if (isUpdateMode(header, pID) && isDefinedField(xml, "PackingAmount"))
						product.setPackingAmount(prodType.getPackingAmount().shortValue());
					else
						prod.setPackingAmount(prodType.isSetPackingAmount() ? prodType.getPackingAmount().shortValue() : (short) 0);
					// -999 marks an absent FulfillmentGroup. In update mode product always
					// receives a value, so an update without the element sets -999 on it.
					if (isUpdateMode(header, pID))
						product.setFulFillmentGroup(isDefinedField(xml, "FulfillmentGroup") ? prodType.getFulfillmentGroup().intValue() : -999);
					else if (isAddMode(header, pID))
						prod.setFulFillmentGroup(isDefinedField(xml, "FulfillmentGroup") ? prodType.getFulfillmentGroup().intValue() : -999);
					// Return grade and ranking are set only when their element was sent; outside
					// add and update mode neither object gets one.
					if (isUpdateMode(header, pID) && isDefinedField(xml, "ReturnGradeCode")) {
						product.setDefaultQualityGrade(new QualityGrade());
						product.getDefaultQualityGrade().setCode(prodType.getReturnGradeCode());
					} else if (isAddMode(header, pID) && isDefinedField(xml, "ReturnGradeCode")) {
						prod.setDefaultQualityGrade(new QualityGrade());
						prod.getDefaultQualityGrade().setCode(prodType.getReturnGradeCode());
					}
					if (isUpdateMode(header, pID) && isDefinedField(xml, "ProductRankingCode")) {
						product.setProductRanking(new ProductRanking());
						product.getProductRanking().setRanking(prodType.getProductRankingCode());
					} else if (isAddMode(header, pID) && isDefinedField(xml, "ProductRankingCode")) {
						prod.setProductRanking(new ProductRanking());
						prod.getProductRanking().setRanking(prodType.getProductRankingCode());
					}
					// Each listed description carries its own language code. In update mode,
					// entries for a new language are switched to 'I' before being appended, and
					// entries for an existing language are updated in place. Example: stored [DE],
					// request [DE, FR] gives DE with the new text flagged 'U' and FR appended as
					// 'I'.
					if (isDefinedField(xml, "Descriptions") && (isUpdateMode(header, pID) || isAddMode(header, pID))) {
						final ProductType.Descriptions descriptionsType = prodType.getDescriptions();
						if (descriptionsType != null && descriptionsType.getDescription() != null && descriptionsType.getDescription().isEmpty() == false) {
							// The target list must exist before hasUpdatedRecord iterates it and
							// the loop appends to it.
							createDescriptionArrayIfNotExists(isUpdateMode(header, pID), product, prod);
							final List<DescriptionType> descriptions = descriptionsType.getDescription();
							for (final DescriptionType prodDesc : descriptions) {
								final Language lang = new Language();
								lang.setCode(prodDesc.getLanguageCode());
								final DescriptionObject descObj = new DescriptionObject(isUpdateMode(header, pID) ? 'U' : 'I', lang, prodDesc
										.getDescription());
								final ArrayList<DescriptionObject> currentArray = isUpdateMode(header, pID) ? product.getAllDescriptions() : prod.getAllDescriptions();
								boolean isUpdatedExistingOne = hasUpdatedRecord(descObj, currentArray);
								if (!isUpdatedExistingOne) {
									if (isUpdateMode(header, pID)) {
										descObj.setDbFlag('I');
										product.getAllDescriptions().add(descObj);
									} else {
										prod.getAllDescriptions().add(descObj);
									}
								}
							}
						}
					}
					// Long descriptions follow the same per-language merge as the descriptions
					// above, on the long description lists.
					if (isDefinedField(xml, "LongDescriptions") && (isUpdateMode(header, pID) || isAddMode(header, pID))) {
						final ProductType.LongDescriptions longDescriptionsType = prodType.getLongDescriptions();
						if (longDescriptionsType != null && longDescriptionsType.getLongDescription() != null
								&& longDescriptionsType.getLongDescription().isEmpty() == false) {
							createLongDescriptionArrayIfNotExists(isUpdateMode(header, pID), product, prod);
							final List<LongDescriptionType> longDescriptions = longDescriptionsType.getLongDescription();
							for (final LongDescriptionType prodLongDesc : longDescriptions) {
								final Language lang = new Language();
								lang.setCode(prodLongDesc.getLanguageCode());
								final DescriptionObject longDescObj = new DescriptionObject(isUpdateMode(header, pID) ? 'U' : 'I', lang, prodLongDesc
										.getLongDescription());
								final ArrayList<DescriptionObject> currentArray = isUpdateMode(header, pID) ? product.getAllLongDescriptions() : prod.getAllLongDescriptions();
								boolean isUpdatedExistingOne = hasUpdatedRecord(longDescObj, currentArray);
								if (!isUpdatedExistingOne) {
									if (isUpdateMode(header, pID)) {
										longDescObj.setDbFlag('I');
										product.getAllLongDescriptions().add(longDescObj);
									} else {
										prod.getAllLongDescriptions().add(longDescObj);
									}
								}
							}
						}
					}
					// sort AllDescriptions and AllLongDescriptions Arrays by Language Codes
					if (isUpdateMode(header, pID)) {
						sortByDescriptionLanguageCode(product.getAllDescriptions());
						sortByDescriptionLanguageCode(product.getAllLongDescriptions());
					} else if (isAddMode(header, pID)) {
						sortByDescriptionLanguageCode(prod.getAllDescriptions());
						sortByDescriptionLanguageCode(prod.getAllLongDescriptions());
					}
					// Tax groups from the request are appended to any existing list, not
					// substituted for it; each pairs a tax group code with a country code.
					if (isDefinedField(xml, "TaxGroups") && (isUpdateMode(header, pID) || isAddMode(header, pID))) {
						final List<TaxGroupType> taxGroups = prodType.getTaxGroups().getTaxGroup();
						for (TaxGroupType taxGroup : taxGroups) {
							// The list is created only when missing, so in practice only the first
							// iteration creates it.
							if (isUpdateMode(header, pID) && product.getTaxGroups() == null) {
								product.setTaxGroups(new ArrayList());
							} else if (prod.getTaxGroups() == null) {
								prod.setTaxGroups(new ArrayList());
							}
							final TaxGroup tg = new TaxGroup();
							tg.setCode(taxGroup.getTaxGroupCode());
							tg.setCountry(new Country());
							tg.getCountry().setCode(taxGroup.getCountryCode());
							if (isUpdateMode(header, pID))
								product.getTaxGroups().add(tg);
							else
								prod.getTaxGroups().add(tg);
						}
					}
					// A fresh emblem is built from the specification. Parts whose codes are absent
					// stay unset, and in update mode the whole emblem replaces the stored one.
					if (prodType.getEmblemSpecification() != null) {
						EmblemProduct emblemProd = new EmblemProduct();
						if (prodType.getEmblemSpecification().getEmblemType() != null) {
							emblemProd.setEmblemType(Integer.parseInt(prodType.getEmblemSpecification().getEmblemType().toString()));
						}
						if (isNotNull(prodType.getEmblemSpecification().getTextColorCode())) {
							final Color color = new Color();
							color.setCode(prodType.getEmblemSpecification().getTextColorCode());
							emblemProd.setTextColor(color);
						}
						if (isNotNull(prodType.getEmblemSpecification().getBorderColorCode())) {
							final Color color = new Color();
							color.setCode(prodType.getEmblemSpecification().getBorderColorCode());
							emblemProd.setBorderColor(color);
						}
						if (isNotNull(prodType.getEmblemSpecification().getEmblemFontDescription())) {
							EmblemFont emblemFont = new EmblemFont();
							emblemFont.setDescription(prodType.getEmblemSpecification().getEmblemFontDescription());
							emblemProd.setFont(emblemFont);
						}
						prod.setEmblemProduct(emblemProd);
						if (isUpdateMode(header, pID))
							product.setEmblemProduct(prod.getEmblemProduct());
					}

					// Each finishing method carries the transaction type taken from its own
					// element. In update mode the new list replaces product's list.
					if (prodType.getProductFinMethodType() != null) {
						List list = prodType.getProductFinMethodType();
						Iterator it = list.iterator();
						ArrayList fmList = new ArrayList();
						while (it.hasNext()) {
							ProductType.ProductFinMethodType obj = (ProductType.ProductFinMethodType) it.next();
							ProductFinishingMethod fm = new ProductFinishingMethod();
							fm.setCode(obj.getFinishingMethodCode());
							fm.setWebServiceTransaction(new WebServiceTransaction());
							fm.getWebServiceTransaction().setWebservicetype(obj.getTransaction().value());
							fmList.add(fm);
						}
						prod.setAllProductFinishingMethods(fmList);
						if (isUpdateMode(header, pID))
							product.setAllProductFinishingMethods(prod.getAllProductFinishingMethods());
					}
					if (prodType.getProductSizeType() != null) {
						List list = prodType.getProductSizeType();
						Iterator it = list.iterator();
						ArrayList stList = new ArrayList();
						while (it.hasNext()) {
							ProductType.ProductSizeType obj = (ProductType.ProductSizeType) it.next();
							// Each size element is serialized on its own, so its optional children
							// can be checked for presence separately from the product's text.
							String xmlSize = getXMLProdSize(obj);
							ProductSize ps = new ProductSize();
							ps.setCode(obj.getSizeCode());
							if (isDefinedField(xmlSize, "SpecialSize"))
								ps.setSpecialSize(obj.isSpecialSize());
							ps.setSpecialSizeDefined(isDefinedField(xmlSize, "SpecialSize"));
							// Sentinels mark values that were not sent: -1 for square meters and
							// packing amount, 0 for theoretical weight.
							ps.setSquareMeters(-1);
							if (isDefinedField(xmlSize, "SquareMeters"))
								ps.setSquareMeters(obj.getSquareMeters().floatValue());
							ps.setPackingAmount(-1);
							if (isDefinedField(xmlSize, "PackingAmount"))
								ps.setPackingAmount(obj.getPackingAmount());
							ps.setTheoreticalWeight(0d);
							if (isDefinedField(xmlSize, "TheoreticalWeight"))
								ps.setTheoreticalWeight(obj.getTheoreticalWeight().floatValue());
							ps.setWebServiceTransaction(new WebServiceTransaction());
							ps.getWebServiceTransaction().setWebservicetype(obj.getTransaction().value());
							stList.add(ps);
						}
						prod.setAllProductSizes(stList);
						if (isUpdateMode(header, pID))
							product.setAllProductSizes(prod.getAllProductSizes());
					}
					// Pack contents refer to their product, finishing method and size by code
					// only; the quantity is parsed from its text form.
					if (prodType.getPackContentsType() != null) {
						List list = prodType.getPackContentsType();
						Iterator it = list.iterator();
						ArrayList pcList = new ArrayList();
						while (it.hasNext()) {
							ProductType.PackContentsType obj = (ProductType.PackContentsType) it.next();
							PackContents pc = new PackContents();
							pc.setProduct(new Product());
							pc.getProduct().setCode(obj.getContentsProductCode());
							pc.setFinishingMethod(new FinishingMethod());
							pc.getFinishingMethod().setCode(obj.getContentsFinMethodCode());
							pc.setSizeDefinition(new SizeDefinition());
							pc.getSizeDefinition().setCode(obj.getContentsSizeCode());
							pc.setLocation(obj.getLocation());
							pc.setRemark(obj.getRemark());
							// The quantity's text form must parse as an int, or the whole request
							// fails in the outer catch.
							pc.setAmount(Integer.parseInt(obj.getQuantity().toString()));
							pc.setWebServiceTransaction(new WebServiceTransaction());
							pc.getWebServiceTransaction().setWebservicetype(obj.getTransaction().value());
							pcList.add(pc);
						}
						prod.setAllPackContents(pcList);
						if (isUpdateMode(header, pID))
							product.setAllPackContents(prod.getAllPackContents());
					}
					// The image carries its own transaction type from the request; in update mode
					// the same image object is set on product.
					if (prodType.getImageType() != null) {
						Image img = new Image();
						img.setCode(prodType.getImageType().getImageCode());
						img.setImageName(prodType.getImageType().getImageName());
						prod.setImage(img);
						prod.getImage().setWebServiceTransaction(new WebServiceTransaction());
						prod.getImage().getWebServiceTransaction().setWebservicetype(prodType.getImageType().getTransaction().value());
						// An image description is added only when it is non-empty.
						if (prodType.getImageType().getImageDescription() != null && !"".equals(prodType.getImageType().getImageDescription())) {
							DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), prodType.getImageType().getImageDescription());
							ArrayList descr = new ArrayList();
							descr.add(dob);
							prod.getImage().setAllDescriptions(descr);
						}
						if (isUpdateMode(header, pID))
							product.setImage(prod.getImage());
					}
					if (prodType.isSetPackingProductType()) {
						if (isUpdateMode(header, pID))
							product.setPackingProductType(prodType.getPackingProductType());
						else
							prod.setPackingProductType(prodType.getPackingProductType());
					}
					// all fields are set, return the updated or the new product
					if (isUpdateMode(header, pID))
						prodList.add(product);
					else
						prodList.add(prod);
				}
			} catch (Exception ex) {
				// The message and the full stack trace are logged before the exception is
				// converted and rethrown.
				ExceptionHandlerServer.handleWithLogOnly(ex, "Error on process product function!error : " + ex.getMessage() + ABSStringUtils.getPrintStackTrace(0, -1));
				throw ExceptionHandlerServer.toServerArchipelException(ex, "");
			}

			return prodList;
		}
		return null;
	}

	/**
	 * Returns a product modification group with the given code, or null if the code is null or empty.
	 * 
	 * @param code
	 * @return
	 */
	private ProductModificationGroup getProductModificationGroup(final String code) {
		// Only the code is filled in; the group is not looked up here.
		if (isNotNull(code)) {
			ProductModificationGroup prodModGroup = new ProductModificationGroup();
			prodModGroup.setCode(code);
			return prodModGroup;
		}
		return null;

	}

	/**
	 * Checks if field is defined in the XML sent by WEB API for product
	 * 
	 * @param xml
	 *            the product XML in String format
	 * @param field
	 *            the name of the field
	 * @return true if defined false otherwise
	 */
	private boolean isDefinedField(final String xml, final String field) {
		// A plain substring search over the serialized text. Any occurrence of the name after
		// index 0 counts, and a match at index 0 does not. An empty text never matches a non-empty
		// name, so the result is false.
		return xml.indexOf(field) > 0;
	}

	/**
	 * Returns true if the string is neither null nor empty.
	 * 
	 * @param obj
	 * @return
	 */
	@Override
	protected boolean isNotNull(String obj) {
		if (obj != null && !"".equals(obj))
			return true;
		return false;
	}

	/**
	 * Serializes one size element using the package of its generated class as the JAXB context, so
	 * its optional children can be checked with isDefinedField. On failure it logs the error and
	 * returns an empty string.
	 */
	private String getXMLProdSize(final ProductType.ProductSizeType obj) {
		String convertedToXML = "";
		try {
			String jaxbContext = ProductType.ProductSizeType.class.getPackage().getName();
			convertedToXML = WebServiceProcess.convertObjectToXML(jaxbContext, obj, ProductType.ProductSizeType.class);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}
		return convertedToXML;
	}

	/**
	 * Builds one SizeDefinition per SizeDefinition element, in request order. Descriptions use the
	 * session's current language with flag 'I'.
	 */
	public ArrayList mapWebSrvObjectToSizeDefinition(Session session, final Object webSrvObject) {
		if (webSrvObject == null)
			return null;
		ArrayList sdList = new ArrayList();
		if (webSrvObject instanceof ProductRequest) {
			final ProductRequest prodWebSrv = (ProductRequest) webSrvObject;
			final List sizeDefList = prodWebSrv.getSizeDefinition();
			final Iterator iterator = sizeDefList.iterator();
			while (iterator.hasNext()) {
				final SizeDefinitionType sdType = (SizeDefinitionType) iterator.next();
				SizeDefinition sd = new SizeDefinition();
				sd.setCode(sdType.getCode());
				sd.setWidth(sdType.getWidth());
				sd.setLength(sdType.getLength());
				sd.setUsedForEmblem(sdType.isUsedForEmblem());
				sd.setLegacySizeCode(sdType.getLegacyCode());
				sd.setUnfinishedLength(sdType.isUnfinishedLength());
				// The unfinished size is linked by code only, and only when a code is given.
				if (isNotNull(sdType.getUnfinishedSizeCode())) {
					sd.setUnfinishedSizeDefinition(new SizeDefinition());
					sd.getUnfinishedSizeDefinition().setCode(sdType.getUnfinishedSizeCode());
				}
				// A SizeType is always attached, even when neither a code nor a description was
				// sent.
				SizeType st = new SizeType();
				if (isNotNull(sdType.getSizeTypeCode())) {
					st.setCode(sdType.getSizeTypeCode());
				}

				if (isNotNull(sdType.getSizeTypeDescription())) {
					DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), sdType.getSizeTypeDescription());
					ArrayList descr = new ArrayList();
					descr.add(dob);
					st.setAllDescriptions(descr);
				}
				sd.setSizeType(st);
				// The main description is always added, even when the request carries none.
				DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), sdType.getDescription());
				ArrayList descr = new ArrayList();
				descr.add(dob);
				sd.setAllDescriptions(descr);
				sdList.add(sd);
			}
			return sdList;
		}
		return null;
	}

	// updates the description with the same language code, if present
	public boolean hasUpdatedRecord(DescriptionObject descObj, final ArrayList<DescriptionObject> currentArray) {
		for (DescriptionObject dObj : currentArray) {
			if (dObj.getLanguage() != null && dObj.getLanguage().getCode().equals(descObj.getLanguage().getCode())) {
				dObj.setDescription(descObj.getDescription());
				if (dObj.getDbFlag() != 'I')
					dObj.setDbFlag('U');
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the product's list in update mode when it is missing. In every other case, including
	 * update mode when the product's list already exists, prod's list is created if it is missing.
	 */
	public void createDescriptionArrayIfNotExists(final boolean isUpdate, final Product product, final Product prod) {
		if (isUpdate && product.getAllDescriptions() == null) {
			product.setAllDescriptions(new ArrayList());
		} else if (prod.getAllDescriptions() == null) {
			prod.setAllDescriptions(new ArrayList());
		}
	}

	/**
	 * Same branching as createDescriptionArrayIfNotExists, applied to the long description lists.
	 */
	public void createLongDescriptionArrayIfNotExists(final boolean isUpdate, final Product product, final Product prod) {
		if (isUpdate && product.getAllLongDescriptions() == null) {
			product.setAllLongDescriptions(new ArrayList<DescriptionObject>());
		} else if (prod.getAllLongDescriptions() == null) {
			prod.setAllLongDescriptions(new ArrayList<DescriptionObject>());
		}
	}

	/**
	 * Serializes a whole product element with the JAXB context of its generated package. On
	 * failure it logs the error and returns an empty string, which makes every later presence
	 * check false.
	 */
	private String getXMPProdType(ProductType productTypeWS) {
		String convertedToXML = "";
		try {
			String jaxbContext = ProductType.class.getPackage().getName();
			convertedToXML = WebServiceProcess.convertObjectToXML(jaxbContext, productTypeWS, ProductType.class);
		} catch (Exception ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
		}
		return convertedToXML;
	}

	/**
	 * Orders entries by language code, ignoring case, by comparing each pair (i, j) with i < j and
	 * swapping when they are out of order. Passes repeat until one makes no swap. Example: fr, DE,
	 * en becomes DE, fr, en and then DE, en, fr; the next pass finds nothing to swap. Every entry
	 * needs a language with a code.
	 */
	public void sortByDescriptionLanguageCode(final ArrayList<DescriptionObject> currentArray) {
		if (currentArray == null || currentArray.size() <= 1)
			return;
		boolean isOK = false;
		while (!isOK) {
			isOK = true;
			for (int i = 0; i < currentArray.size() - 1; i++) {
				for (int j = i + 1; j < currentArray.size(); j++) {
					if (currentArray.get(i).getLanguage().getCode().compareToIgnoreCase(currentArray.get(j)
							.getLanguage().getCode()) > 0) {
						DescriptionObject iDescriptionObject = currentArray.get(i);
						DescriptionObject jDescriptionObject = currentArray.get(j);
						// Removing at i and inserting the j entry at i restores the list size, so
						// index j still holds the old j entry, which the next two calls replace
						// with the i entry.
						currentArray.remove(i);
						currentArray.add(i, jDescriptionObject);
						currentArray.remove(j);
						currentArray.add(j, iDescriptionObject);
						isOK = false;
					}
				}
			}
		}
	}

	/**
	 * Builds one FinishingMethod per FinishingMethod element, in request order. The description is
	 * attached as a single 'I' entry in the session's current language.
	 */
	public ArrayList mapWebSrvObjectToFinsihingMethod(Session session, final Object webSrvObject) {
		if (webSrvObject == null)
			return null;
		ArrayList fmList = new ArrayList();
		if (webSrvObject instanceof ProductRequest) {
			final ProductRequest prodWebSrv = (ProductRequest) webSrvObject;
			final List finMethodList = prodWebSrv.getFinishingMethod();
			final Iterator iterator = finMethodList.iterator();
			while (iterator.hasNext()) {
				final FinishingMethodType fmType = (FinishingMethodType) iterator.next();
				FinishingMethod fm = new FinishingMethod();
				// DefActive records whether Active was sent at all; the active value is copied
				// only in that case, so an omitted element is told apart from false.
				fm.setDefActive(isDefFMActive(fmType));
				if (fm.isDefActive())
					fm.setActive(fmType.isActive());
				fm.setCode(fmType.getCode());
				// The price factor is truncated to an int.
				fm.setPriceFactor(fmType.getPriceFactor().intValue());
				if (fmType.getDescription() != null) {
					DescriptionObject dob = new DescriptionObject('I', session.getCurrentLanguage(), fmType.getDescription());
					ArrayList descr = new ArrayList();
					descr.add(dob);
					fm.setAllDescriptions(descr);
				}
				fmList.add(fm);
			}
			return fmList;
		}
		return null;
	}

	/**
	 * True only when the request element carried an explicit Active value, as reported by its
	 * isSetActive.
	 */
	private boolean isDefFMActive(final FinishingMethodType fmTypeWS) {
		return fmTypeWS.isSetActive();
	}

}

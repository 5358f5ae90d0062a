/*
 * Compares the emblem templates a contract holds with the customer's copies: template rows,
 * template prices, template lines, line prices and line embroidery colours. It either reports the
 * first mismatch or rewrites the customer side to match. Both public methods walk the same chain.
 * pdContractEmbTemp collects, per level, a list of column-to-ContractPair maps, each pair holding
 * a customer value (getValue) and a contract value (getContractValue), and each later level is
 * collected from the template or line list gathered before it. ContractCompliancyHelper judges
 * compliance, and the private methods turn mismatches into create, store and remove calls.
 */
package obvatia.bl.contract;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.EmblemTemplatePrice;
import obvatia.bl.garment.EmbroideryColor;
import obvatia.dal.contract.IPDContractEmbTemp;
import obvatia.dal.contract.IPDContractEmbTempLine;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.IPDEmblemTemplateLine;
import obvatia.dal.garment.IPDEmblemTemplateLinePrice;
import obvatia.dal.garment.IPDEmblemTemplatePrice;
import obvatia.dal.garment.PDEmblemTemplate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 *  Checks compliance of contract with the emblem template it represents
 */
@Service
@Scope("prototype")
public class ContractCompliancyEmblemTemplateProcessing implements MethodObject {

	protected final Logger logger = Logger.getLogger(getClass());

	// Persistent delegators
	private IPDContractEmbTemp pdContractEmbTemp;
	/**
	 * Delegators for customer-side template prices, lines and line prices, and for loading
	 * contract lines; the check path uses only pdContractEmbTemp.
	 */
	private IPDEmblemTemplatePrice pdEmblemTemplatePrice;
	private IPDEmblemTemplateLine pdEmblemTemplateLine;
	private IPDContractEmbTempLine pdContractEmbTempLine;
	private IPDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;


	/**
	 * Checks whether each <code>EmblemTemplate</code> associated by consisted
	 * relation with <code>Contract</code> matches the corresponding Emblem
	 * template for current <code>Customer</code>
	 *
	 * @param contractID
	 *            the ID of the contract to be checked
	 * @param customerID
	 *            the ID of current customer
	 * @return null if there is no emblem template to check, otherwise the
	 *         compliancy failure output (empty when compliant)
	 */
	public String checkContractCompliancy(long contractID, long customerID) throws ServerArchipelException {
		logger.debug(">");
		logger.debug(">et>");
		logger.debug(String.format(">et>> CUSTOMERID [ %s ]", customerID));

		// One builder is shared by every check, so any failure text the helper writes ends up in
		// the returned string.
		StringBuilder compliancyFailedOutput = new StringBuilder();
		List<Map<String, ContractCompliancyHelper.ContractPair>> etList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplate(contractID, customerID);

		// Null marks that there is nothing to compare, unlike the string returned after all checks
		// pass.
		if (etList.isEmpty())
			return null;
		logger.debug(ContractCompliancyHelper.outputEntityList("ET", etList));

		// Checks stop at the first failing level, so later levels are only collected and examined
		// once the template rows match.
		if (ContractCompliancyHelper.isCompliant(etList, ContractCompliancyHelper.ComponentGroup.ET, compliancyFailedOutput) == false)
			return compliancyFailedOutput.toString();

		// Template prices and lines are both derived from etList, while line prices and colours
		// are derived from etlList, so etlList must be collected before those two steps.
		List<Map<String, ContractCompliancyHelper.ContractPair>> etpList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplatePrice(etList);
		logger.debug(ContractCompliancyHelper.outputEntityList("ETprice", etpList));
		if (ContractCompliancyHelper.isPriceCompliant(etpList, ContractCompliancyHelper.ComponentGroup.ET, compliancyFailedOutput) == false)
			return compliancyFailedOutput.toString();

		List<Map<String, ContractCompliancyHelper.ContractPair>> etlList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplateLine(etList);
		logger.debug(ContractCompliancyHelper.outputEntityList("ETline", etlList));
		if (ContractCompliancyHelper.isCompliant(etlList, ContractCompliancyHelper.ComponentGroup.ET, compliancyFailedOutput) == false)
			return compliancyFailedOutput.toString();

		List<Map<String, ContractCompliancyHelper.ContractPair>> etlpList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplateLinePrice(etlList);
		logger.debug(ContractCompliancyHelper.outputEntityList("ETlineprice", etlpList));
		if (ContractCompliancyHelper.isPriceCompliant(etlpList, ContractCompliancyHelper.ComponentGroup.ET, compliancyFailedOutput) == false)
			return compliancyFailedOutput.toString();

		List<Map<String, ContractCompliancyHelper.ContractPair>> etlecList = pdContractEmbTemp.collectCompliancyEntityEmbroideryColor(etlList);
		logger.debug(ContractCompliancyHelper.outputEntityList("ETembroiderycolor", etlecList));
		if (ContractCompliancyHelper.isEmbroideryColorCompliant(etlecList, compliancyFailedOutput) == false)
			return compliancyFailedOutput.toString();

		logger.debug("!!! OK Complied !!! ");
		// Every level passed; the builder is returned as it stands.
		return compliancyFailedOutput.toString();
	}


	/**
	 * Update <code>Emblem </code> types to match the ones from
	 * <code>Contract</code> for current <code>Customer</code>
	 *
	 * @param contractID
	 *            the ID of the contract to be checked
	 * @param customerID
	 *            the ID of current customer
	 */
	public void updateCompliancyEntityEmblemTemplate(long contractID, long customerID) throws ServerArchipelException {
		// Unlike the check, this runs every level even after a mismatch and has no guard for an
		// empty list.
		List<Map<String, ContractCompliancyHelper.ContractPair>> etList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplate(contractID, customerID);

		// Template rows are rewritten in one call to the delegator when any row differs.
		if (ContractCompliancyHelper.isCompliant(etList, ContractCompliancyHelper.ComponentGroup.ET) == false)
			pdContractEmbTemp.updateCompliancyEntityEmblemTemplate(etList);

		List<Map<String, ContractCompliancyHelper.ContractPair>> etpList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplatePrice(etList);
		if (ContractCompliancyHelper.isPriceCompliant(etpList, ContractCompliancyHelper.ComponentGroup.ET) == false) {
			updateCompliancyEntityEmblemTemplatePrice(etpList);
		}

		// Line rows go straight to the per-row method, which decides insert, delete or update for
		// each pair itself.
		List<Map<String, ContractCompliancyHelper.ContractPair>> etlList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplateLine(etList);
		updateCompliancyEntityEmblemTemplateLine(etlList);

		// Line prices and colours both come from etlList, collected before the line updates, so a
		// pair whose customer line ID is -1 still reads -1 here and the later steps skip it.
		List<Map<String, ContractCompliancyHelper.ContractPair>> etlpList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplateLinePrice(etlList);
		if (ContractCompliancyHelper.isPriceCompliant(etlpList, ContractCompliancyHelper.ComponentGroup.ET) == false) {
			updateCompliancyEntityEmblemTemplateLinePrice(etlpList);
		}
		
		List<Map<String, ContractCompliancyHelper.ContractPair>> etlecList = pdContractEmbTemp.collectCompliancyEntityEmbroideryColor(etlList);
		if (ContractCompliancyHelper.isEmbroideryColorCompliant(etlecList) == false) {
			updateCompliancyEntityEmbroideryColor(etlecList);
		}

	}


	private void updateCompliancyEntityEmblemTemplateLinePrice(List<Map<String, ContractCompliancyHelper.ContractPair>> etlpList) throws ServerArchipelException {
		long etID;
		for (Map<String, ContractCompliancyHelper.ContractPair> compliancyMap : etlpList) {
			if ((long)compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getValue() == -1) continue; // update already done in updateCompliancyEntityEmblemTemplateLine

			// PRICE and STARTDATE are parallel lists on each side: the price at index i starts on
			// the date at index i of the same side.
			List<Double> priceValues = (List<Double>) compliancyMap.get("PRICE").getValue();
			List<Double> priceContractValues = (List<Double>) compliancyMap.get("PRICE").getContractValue();
			// An index of -1 means that side has no current price. The three branches cover
			// customer-missing (add), contract-missing (delete all) and both-present (compare);
			// when neither side has one, nothing is done.
			int currPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE").getValue());
			int currContractPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE").getContractValue());
			if (currPriceIdx == -1 && currContractPriceIdx != -1) {
				addPriceToEmbletTemplateLine(compliancyMap, priceContractValues, currContractPriceIdx); // add the new price for current emblem template line
			} else if (currPriceIdx != -1 && currContractPriceIdx == -1) {
				deletePricesFromEmblemTemplateLine(compliancyMap);
			} else if (currPriceIdx != -1 && currContractPriceIdx != -1) {
				// Comparison uses exact Double equality. Example: customer [10.0, 12.0] with
				// current index 1 and contract [12.5] with index 0 compares 12.0 with 12.5. The
				// customer row is then set to 12.5, found by its old value 12.0, its start date
				// and the line ID.
				if (priceValues.get(currPriceIdx).equals(priceContractValues.get(currContractPriceIdx)) == false) {
					etID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getValue();
					pdEmblemTemplateLinePrice.updatePriceForEmblemTemplateLineandStartDate(priceContractValues.get(currContractPriceIdx), priceValues.get(currPriceIdx), ((List<Date>) compliancyMap.get("STARTDATE").getValue()).get(currPriceIdx), etID);
				}
			}
		}
	}


	/**
	 * For each line present on both sides, makes the customer line's embroidery colours match the
	 * contract line's colours by list position and stores the customer line once.
	 */
	private <T extends PersistentObject> void updateCompliancyEntityEmbroideryColor(List<Map<String, ContractCompliancyHelper.ContractPair>> etcList) throws ServerArchipelException {
		for (Map<String, ContractCompliancyHelper.ContractPair> compliancyMap : etcList) {
			if ((long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getValue() == -1 || (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getContractValue() == -1) continue; // update already done in updateCompliancyEntityEmblemTemplate or updateCompliancyEntityEmblemTemplateLine
			long etlID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getValue();
			long cetlID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getContractValue();

			// Both lines are loaded in full so their colour lists can be compared position by
			// position.
			ContractEmbTempLine cetl = new ContractEmbTempLine(cetlID);
			pdContractEmbTempLine.load(cetl);
			EmblemTemplateLine etl = new EmblemTemplateLine(etlID);
			pdEmblemTemplateLine.load(etl);

			// A null or empty contract list leaves the customer colours untouched.
			if (cetl.getEmbroideryColors() != null && cetl.getEmbroideryColors().size() > 0) {
				if (etl.getEmbroideryColors() == null || etl.getEmbroideryColors().isEmpty()) {
					// The customer line has no colours, so it takes the contract's list object
					// itself, with every entry flagged 'I'.
					etl.setEmbroideryColors(cetl.getEmbroideryColors());
					etl.getEmbroideryColors().stream().forEach(t -> t.setDbFlag('I'));
					pdEmblemTemplateLine.store(etl);
				} else { // both etl and cetl contain lists with one member or more
					EmbroideryColor etlColor;
					// Colours are paired by position. Example: contract 3 vs customer 2 gives
					// indices 0 and 1 flagged 'U', with index 2 appended as 'I'. Contract 1 vs
					// customer 3 gives index 0 'U', while 1 and 2 are flagged 'D'.
					int min = Math.min(cetl.getEmbroideryColors().size() ,etl.getEmbroideryColors().size());
					for (int i=0; i<min ; i++) {
						etlColor = etl.getEmbroideryColors().get(i);
						// The contract colour object replaces the customer one but takes the
						// customer's ID, so storing it updates the existing row; the contract
						// line's object is changed in place.
						long id = etlColor.getID();
						etlColor = cetl.getEmbroideryColors().get(i);
						etlColor.setID(id);
						etlColor.setDbFlag('U');
						etl.getEmbroideryColors().set(i, etlColor);
					}
					if (cetl.getEmbroideryColors().size() > etl.getEmbroideryColors().size()){ // cetl contains more members than etl
						// The loop starts at the customer size read before any append and ends at
						// the contract size, which does not change while the customer list grows.
						for (int i = etl.getEmbroideryColors().size(); i < cetl.getEmbroideryColors().size(); i++){
							etlColor = cetl.getEmbroideryColors().get(i);
							etlColor.setDbFlag('I');
							ArrayList<EmbroideryColor> list = etl.getEmbroideryColors();
							list.add(etlColor);
						} // for
					} else { // etl contains at least as many members as cetl
						// Surplus customer colours stay in the list, flagged 'D', until the single
						// store below.
						for (int i = cetl.getEmbroideryColors().size(); i < etl.getEmbroideryColors().size(); i++){
							etlColor = etl.getEmbroideryColors().get(i);
							etlColor.setDbFlag('D');
						} // for
					} // else
					pdEmblemTemplateLine.store(etl);
				} // else
			} // if contract embroidery colors is not null || size is not 0
		} // for
	}


	private void updateCompliancyEntityEmblemTemplateLine(List<Map<String, ContractCompliancyHelper.ContractPair>> etlList) throws ServerArchipelException {
		long contractEmbTempLineID;
		long embTempLineID;
		long embTempID;
		boolean shouldUpdate;

		for (Map<String, ContractCompliancyHelper.ContractPair> compliancyMap : etlList) {
			shouldUpdate = false;
			contractEmbTempLineID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getContractValue();
			embTempLineID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getValue();
			// The customer template ID is used as the owner for insert, delete and update alike.
			embTempID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATE).getValue();
			// *** 1. Determine if insert, delete or update action should be performed ***
			// Cetl is present, but etl is not, then insert
			if (contractEmbTempLineID != -1 && embTempLineID == -1) {
				// Insert: the contract line is reattached to the customer's template and created
				// as a new customer line.
				ContractEmbTempLine cetl = new ContractEmbTempLine(contractEmbTempLineID);
				pdContractEmbTempLine.load(cetl);
				cetl.setEmblemTemplate(new EmblemTemplate(embTempID));

				// When no category-7 price list is loaded but a single price exists, that price is
				// wrapped in a list and copied through ProcessAddCustomerToContract before create.
				if (cetl.getAllPrices(7) == null && cetl.getPrice() != null) {
					ArrayList<GenericPrice> prices = new ArrayList<>();
					prices.add(cetl.getPrice());
					cetl.setAllPrices(7, prices);
					ProcessAddCustomerToContract.copyEmblemTemplateLinePrices(cetl, 7);
				}
				pdEmblemTemplateLine.create(cetl);
				continue;
				// Cetl not present, but etl is, then delete
			} else if (contractEmbTempLineID == -1) {
				// Delete: reached whenever the contract side is -1; the customer line is removed
				// under its template.
				EmblemTemplateLine etl = new EmblemTemplateLine(embTempLineID);
				etl.setEmblemTemplate(new EmblemTemplate(embTempID));
				pdEmblemTemplateLine.remove(etl);
				continue;
			}
			// Iterate over map containing compliancy pairs and check if one of them
			// is inconsistent => must be performed update
			for (String column : compliancyMap.keySet()) {
				// The ID columns are skipped; any other asymmetric column requires an update
				if (ContractCompliancyHelper.EMBLEMTEMPLATE.equals(column) == false && ContractCompliancyHelper.EMBLEMTEMPLATELINE.equals(column) == false
						&& compliancyMap.get(column).isSymetric() == false) {
					// One asymmetric non-ID column is enough, because the update rewrites the
					// whole row.
					shouldUpdate = true;
					break;
				}
			}
			// *** 2. Perform update if necessary ***
			if (shouldUpdate) {
				// The contract line takes the customer line's ID and template, so storing it
				// through the customer-line delegator overwrites that customer row with the
				// contract's values.
				ContractEmbTempLine cetl = new ContractEmbTempLine(contractEmbTempLineID);
				pdContractEmbTempLine.load(cetl);
				cetl.setID(embTempLineID);
				cetl.setEmblemTemplate(new EmblemTemplate(embTempID));
				pdEmblemTemplateLine.store(cetl);
			}
		}
	}


	/**
	 * Template-level counterpart of the line-price method. It has no -1 skip and keys every action
	 * on the EMBLEMTEMPLATE ID.
	 */
	private void updateCompliancyEntityEmblemTemplatePrice(List<Map<String, ContractCompliancyHelper.ContractPair>> etpList) throws ServerArchipelException {
		for (Map<String, ContractCompliancyHelper.ContractPair> compliancyMap : etpList) {

			List<Double> priceValues = (List<Double>) compliancyMap.get("PRICE").getValue();
			List<Double> priceContractValues = (List<Double>) compliancyMap.get("PRICE").getContractValue();
			int currPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE").getValue());
			int currContractPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE").getContractValue());
			if (currPriceIdx == -1 && currContractPriceIdx != -1) {
				addPriceToEmbletTemplate(compliancyMap, priceContractValues, currContractPriceIdx);
			} else if (currPriceIdx != -1 && currContractPriceIdx == -1) {
				deletePricesFromEmblemTemplate(compliancyMap); // no current contract price, delete all prices
			} else if (currPriceIdx != -1 && currContractPriceIdx != -1) {
				// Only the current period is compared. Older or future periods on either side are
				// neither compared nor changed here.
				if (priceValues.get(currPriceIdx).equals(priceContractValues.get(currContractPriceIdx)) == false) {
					long etID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATE).getValue();
					pdEmblemTemplatePrice.updatePriceForEmblemTemplateandStartDate(priceContractValues.get(currContractPriceIdx), priceValues.get(currPriceIdx), ((List<Date>) compliancyMap.get("STARTDATE").getValue()).get(currPriceIdx), etID);
				}
			}
		}
	}


	private void deletePricesFromEmblemTemplate(Map<String, ContractCompliancyHelper.ContractPair> compliancyMap) throws ServerArchipelException {
		long etID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATE).getValue();

		// The price helper is fetched from Main on each call, under a lock on the PDEmblemTemplate
		// class.
		PricesPDHelper pricesPDHelper = null;

		if (pricesPDHelper == null) {
			synchronized (PDEmblemTemplate.class) {
				pricesPDHelper = Main.getBean(PricesPDHelper.class);
			}
		}
		EmblemTemplate et = new EmblemTemplate(etID);
		// Every category-8 price of the template is loaded and flagged 'D', so all price periods
		// are removed, not just the current one.
		et.setAllPrices(8, pricesPDHelper.getAllCustomerPrices(8, et));
		et.getAllPrices().stream().forEach(t -> t.setDbFlag('D'));
		pricesPDHelper.saveAllCustomerPrices(8, new EmblemTemplate(etID), et.getAllPrices());
	}

	/**
	 * Line-level counterpart of the template price removal, working on category-7 prices keyed by
	 * the EMBLEMTEMPLATELINE ID.
	 */
	private void deletePricesFromEmblemTemplateLine(Map<String, ContractCompliancyHelper.ContractPair> compliancyMap) throws ServerArchipelException {
		long etID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getValue();

		PricesPDHelper pricesPDHelper = null;

		if (pricesPDHelper == null) {
			synchronized (PDEmblemTemplate.class) {
				pricesPDHelper = Main.getBean(PricesPDHelper.class);
			}
		}
		EmblemTemplateLine etl = new EmblemTemplateLine(etID);
		etl.setAllPrices(7, pricesPDHelper.getAllCustomerPrices(7, etl));
		etl.getAllPrices(7).stream().forEach(t -> t.setDbFlag('D'));
		pricesPDHelper.saveAllCustomerPrices(7, new EmblemTemplateLine(etID), null);
	}

	/**
	 * Creates one template price from the contract's current price and its start date; other
	 * contract price periods are not copied.
	 */
	private void addPriceToEmbletTemplate(Map<String, ContractCompliancyHelper.ContractPair> compliancyMap, List<Double> contractPriceValues, int currContractPriceIdx)
			throws ServerArchipelException {
		long etID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATE).getValue();
		EmblemTemplatePrice etp = new EmblemTemplatePrice();
		etp.setEmblemTemplate(new EmblemTemplate(etID));
		etp.setPrice(contractPriceValues.get(currContractPriceIdx));
		etp.setStartDate(((List<Date>) compliancyMap.get("STARTDATE").getContractValue()).get(currContractPriceIdx));
		pdEmblemTemplatePrice.create(etp);
	}


	/**
	 * Same as the template version, but the new price is attached to the customer's emblem
	 * template line.
	 */
	private void addPriceToEmbletTemplateLine(Map<String, ContractCompliancyHelper.ContractPair> compliancyMap, List<Double> contractPriceValues, int currContractPriceIdx)
			throws ServerArchipelException {
		long etID = (long) compliancyMap.get(ContractCompliancyHelper.EMBLEMTEMPLATELINE).getValue();
		EmblemTemplateLinePrice etp = new EmblemTemplateLinePrice();
		etp.setEmblemTemplateLine(new EmblemTemplateLine(etID));
		etp.setPrice(contractPriceValues.get(currContractPriceIdx));
		etp.setStartDate(((List<Date>) compliancyMap.get("STARTDATE").getContractValue()).get(currContractPriceIdx));
		pdEmblemTemplateLinePrice.create(etp);
	}

}

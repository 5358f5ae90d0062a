/*
 * Checks and repairs a customer's wearer-function setup against a contract in four stages: wearer
 * functions, their default prices, their standard inventory lines, and the prices of those lines.
 * For each stage, pdWearerFunction returns one map per entity, keyed by column, where each
 * ContractPair holds the customer value and the contract value. The price and inventory lists are
 * collected from wfList, and the inventory-price list from sdiList, so the stages must run in this
 * order. checkContractCompliancy stops at the first failing stage, while
 * updateCompliancyWearerFunction runs all four and writes the corrections through the data-access
 * fields.
 */
package obvatia.bl.contract;

import static obvatia.bl.contract.ContractCompliancyHelper.STANDARDINVENTORY;
import static obvatia.bl.contract.ContractCompliancyHelper.WEARERFUNCTION;
import static obvatia.bl.contract.ContractCompliancyHelper.outputEntityList;
import static obvatia.bl.contract.ProcessAddCustomerToContract.getEmblemTemplateCorespondingForContract;

import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractCompliancyHelper.ContractPair;
import obvatia.bl.garment.DefaultWearerInvPrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.StandardInventory;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.contract.IPDContractStdInventory;
import obvatia.dal.garment.IPDDefaultWearerInvPrice;
import obvatia.dal.garment.IPDDefaultWearerPrice;
import obvatia.dal.garment.IPDStandardInventory;
import obvatia.dal.garment.IPDWearerFunction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ContractCompliancyWearerFunctionProcessing implements MethodObject {

	/**
	 * Uses the runtime class, so a subclass logs under its own name.
	 */
	protected final Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Collects all four compliancy lists and writes wearer-function corrections; the fields below
	 * persist prices, inventory lines and contract inventory templates.
	 */
	private IPDWearerFunction pdWearerFunction;
	private IPDDefaultWearerPrice pdDefaultWearerPrice;
	private IPDDefaultWearerInvPrice pdDefaultWearerInvPrice;
	private IPDStandardInventory pdStandardInventory;
	private IPDContractStdInventory pdContractStdInventory;

	/**
	 * Returns null when the customer has no wearer functions under the contract, otherwise the
	 * text in compliancyFailedOutput as it stands after the last stage run, which is the first
	 * failing stage or the fourth.
	 */
	public String checkContractCompliancy(long contractID, long customerID) throws ServerArchipelException {
		logger.debug(">");
		logger.debug(">wf>");
		logger.debug(String.format(">wf>> CUSTOMERID [ %s ]", customerID));

		StringBuilder compliancyFailedOutput = new StringBuilder();
		List<Map<String, ContractPair>> wfList = pdWearerFunction.collectCompliancyEntityWearerFunction(contractID, customerID);
		// No further stage is run in this case, because every later list is derived from wfList.
		if (wfList.isEmpty())
			return null;
		logger.debug(outputEntityList("WF", wfList));

		if (!ContractCompliancyHelper.isCompliant(wfList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			// break as this step is not compliant
			return compliancyFailedOutput.toString();
		}
		// Collected only after the wearer-function check passes, so prices are compared only for
		// wearer functions that already match.
		List<Map<String, ContractPair>> dwpList = pdWearerFunction.collectCompliancyEntityDefaultWearerPrice(wfList);
		logger.debug(outputEntityList("DWprice", dwpList));

		if (!ContractCompliancyHelper.isPriceCompliant(dwpList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			// break as this step is not compliant
			return compliancyFailedOutput.toString();
		}
		// Inventory lines hang off the wearer functions, so they come from wfList, not from the
		// price list.
		List<Map<String, ContractPair>> sdiList = pdWearerFunction.collectCompliancyEntityStandardInventory(wfList);
		logger.debug(outputEntityList("SDinventory", sdiList));
		if (!ContractCompliancyHelper.isCompliant(sdiList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			// break as this step is not compliant
			return compliancyFailedOutput.toString();
		}
		// Inventory prices are keyed by inventory line, hence sdiList as input.
		List<Map<String, ContractPair>> dwipList = pdWearerFunction.collectCompliancyEntityDefaultWearerInvPrice(sdiList);
		logger.debug(outputEntityList("DWIprice", dwipList));
		if (!ContractCompliancyHelper.isPriceCompliant(dwipList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			// break as this step is not compliant
			return compliancyFailedOutput.toString();
		}

		logger.debug("!!! OK Complied !!! ");
		// Returned as a string even on success, so callers get null only when there is nothing to
		// check.
		return compliancyFailedOutput.toString();
	}

	/**
	 * Unlike the check, this has no early return and no empty-list guard: each failing stage is
	 * corrected and the next stage still runs, and all stages append to the same builder.
	 */
	public void updateCompliancyWearerFunction(long contractID, long customerID, ContractCustomer contractCustomer) throws ServerArchipelException {
		StringBuilder compliancyFailedOutput = new StringBuilder();
		List<Map<String, ContractPair>> wfList = pdWearerFunction.collectCompliancyEntityWearerFunction(contractID, customerID);
		if (!ContractCompliancyHelper.isCompliant(wfList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			pdWearerFunction.updateCompliancyForWearerFunction(wfList);
		}
		// Derived from wfList as collected before the wearer-function update above, not from a
		// fresh read.
		List<Map<String, ContractPair>> dwpList = pdWearerFunction.collectCompliancyEntityDefaultWearerPrice(wfList);
		if (!ContractCompliancyHelper.isPriceCompliant(dwpList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			updateCompliancyEntityDefaultWearerPrice(dwpList);
		}
		List<Map<String, ContractPair>> sdiList = pdWearerFunction.collectCompliancyEntityStandardInventory(wfList);
		if (!ContractCompliancyHelper.isCompliant(sdiList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			updateCompliancyEntityStandardInventory(sdiList, contractCustomer);
		}
		// Uses sdiList as read before the inventory update, so lines created in that update still
		// carry -1 here and are skipped below.
		List<Map<String, ContractPair>> dwipList = pdWearerFunction.collectCompliancyEntityDefaultWearerInvPrice(sdiList);
		if (!ContractCompliancyHelper.isPriceCompliant(dwipList, ContractCompliancyHelper.ComponentGroup.WF, compliancyFailedOutput)) {
			updateCompliancyEntityDefaultWearerInvPrice(dwipList);
		}
	}

	/**
	 * Per map, findCurrentDateIndex on the customer and contract start dates gives the current
	 * price index, or -1 if there is none. For example, if the customer index is -1 and the
	 * contract index is 0, contract price 0 is inserted. If the customer index is 1, the contract
	 * index is 0 and the prices are 10.0 and 12.0, the record starting at customer date 1 is
	 * changed from 10.0 to 12.0. If both are -1, nothing happens.
	 */
	private void updateCompliancyEntityDefaultWearerInvPrice(List<Map<String, ContractPair>> dwipList) throws ServerArchipelException {
		for (Map<String, ContractPair> compliancyMap : dwipList) {
			// -1 marks a map with no customer inventory line, so there is nothing to attach a
			// price to.
			if ((Long) compliancyMap.get(STANDARDINVENTORY).getValue() == -1)
				// no standard inventory line yet, skip
				continue;
			else {
				List<Double> priceValues = (List<Double>) compliancyMap.get("PRICE").getValue();
				List<Double> priceContractValues = (List<Double>) compliancyMap.get("PRICE").getContractValue();
				int currPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE").getValue());
				int currContractPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE")
						.getContractValue());

				if (currPriceIdx == -1 && currContractPriceIdx != -1) {
					// INSERT
					addPriceToWearerFunctionInvLine(compliancyMap, priceContractValues, currContractPriceIdx);
				} else if (currPriceIdx != -1 && currContractPriceIdx == -1) {
					// DELETE
					deletePricesFromWearerFunctionInvLine(compliancyMap);
				} else if (currPriceIdx != -1 && currContractPriceIdx != -1) {
					// UPDATE
					if (!priceValues.get(currPriceIdx).equals(priceContractValues.get(currContractPriceIdx))) {
						// current price differs from the contract: update the current record in db
						long etID = (Long) compliancyMap.get(STANDARDINVENTORY).getValue();

						// New price, old price, start date and line id together identify the
						// single current record to overwrite.
						pdDefaultWearerInvPrice.updatePriceForWearerFunctionInvLineandStartDate(priceContractValues.get(currContractPriceIdx),
								priceValues.get(currPriceIdx), ((List<Date>) compliancyMap.get("STARTDATE").getValue()).get(currPriceIdx), etID);
					}
				}
			}
		}
	}

	/**
	 * The id read here is the STANDARDINVENTORY value, so the new price is attached to the
	 * inventory line with the contract's price and start date at the same index.
	 */
	private void addPriceToWearerFunctionInvLine(Map<String, ContractPair> compliancyMap, List<Double> priceContractValues, int currContractPriceIdx)
			throws ServerArchipelException {
		long wfID = (Long) compliancyMap.get(STANDARDINVENTORY).getValue();
		DefaultWearerInvPrice wfp = new DefaultWearerInvPrice();
		wfp.setStandardInventory(new StandardInventory(wfID));
		wfp.setPrice(priceContractValues.get(currContractPriceIdx));
		wfp.setStartDate(((List<Date>) compliancyMap.get("STARTDATE").getContractValue()).get(currContractPriceIdx));
		pdDefaultWearerInvPrice.create(wfp);
	}

	/**
	 * Loads every stored price of the line, not just the current one, and flags each with 'D'
	 * before handing the whole list to storeAll.
	 */
	private void deletePricesFromWearerFunctionInvLine(Map<String, ContractPair> compliancyMap) throws ServerArchipelException {
		long siID = (Long) compliancyMap.get(STANDARDINVENTORY).getValue();
		StandardInventory standardinventory = new StandardInventory(siID);
		standardinventory.setDefaultPrices(pdDefaultWearerInvPrice.loadAll(siID));
		standardinventory.getDefaultPrices().stream().forEach(t -> t.setDbFlag('D'));
		pdDefaultWearerInvPrice.storeAll(siID, standardinventory.getDefaultPrices());
	}

	/**
	 * Same insert/delete/update table as the inventory-price variant, keyed by the WEARERFUNCTION
	 * id, with no skip for a -1 owner id.
	 */
	private void updateCompliancyEntityDefaultWearerPrice(List<Map<String, ContractPair>> dwpList) throws ServerArchipelException {
		for (Map<String, ContractPair> compliancyMap : dwpList) {
			List<Double> priceValues = (List<Double>) compliancyMap.get("PRICE").getValue();
			List<Double> priceContractValues = (List<Double>) compliancyMap.get("PRICE").getContractValue();
			int currPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE").getValue());
			int currContractPriceIdx = ContractCompliancyHelper.findCurrentDateIndex((List<Date>) compliancyMap.get("STARTDATE").getContractValue());

			if (currPriceIdx == -1 && currContractPriceIdx != -1) {
				// INSERT
				addDefaultPriceToWearerFunction(compliancyMap, priceContractValues, currContractPriceIdx);
			} else if (currPriceIdx != -1 && currContractPriceIdx == -1) {
				// DELETE
				deletePricesFromWearerFunction(compliancyMap);
			} else if (currPriceIdx != -1 && currContractPriceIdx != -1) {
				// UPDATE
				if (!priceValues.get(currPriceIdx).equals(priceContractValues.get(currContractPriceIdx))) {
					// current price differs from the contract: update the current record in db
					long etID = (Long) compliancyMap.get(WEARERFUNCTION).getValue();

					pdDefaultWearerPrice.updatePriceForWearerFunctionandStartDate(priceContractValues.get(currContractPriceIdx),
							priceValues.get(currPriceIdx), ((List<Date>) compliancyMap.get("STARTDATE").getValue()).get(currPriceIdx), etID);
				}
			}
		}
	}

	private void deletePricesFromWearerFunction(Map<String, ContractPair> compliancyMap) throws ServerArchipelException {
		long wfID = (Long) compliancyMap.get(WEARERFUNCTION).getValue();
		WearerFunction wf = new WearerFunction(wfID);
		wf.setWearerPrices(pdDefaultWearerPrice.loadAll(wfID));
		wf.getWearerPrices().stream().forEach(t -> t.setDbFlag('D'));
		// The cast relies on getWearerPrices returning an ArrayList; any other List type throws
		// ClassCastException.
		pdDefaultWearerPrice.storeAll(wf.getID(), (ArrayList<DefaultWearerPrice>) wf.getWearerPrices());

	}

	/**
	 * Creates one default price for the wearer function from the contract price and start date at
	 * the contract's current index.
	 */
	private void addDefaultPriceToWearerFunction(Map<String, ContractPair> compliancyMap, List<Double> priceContractValues, int currContractPriceIdx)
			throws ServerArchipelException {
		long wfID = (Long) compliancyMap.get(WEARERFUNCTION).getValue();
		DefaultWearerPrice wfp = new DefaultWearerPrice();
		wfp.setWearerFunction(new WearerFunction(wfID));
		wfp.setPrice(priceContractValues.get(currContractPriceIdx));
		wfp.setStartDate(((List<Date>) compliancyMap.get("STARTDATE").getContractValue()).get(currContractPriceIdx));
		pdDefaultWearerPrice.create(wfp);
	}

	/**
	 * Per map: if the contract has a line and the customer has none, it is created from the
	 * contract template. If the contract has none, the customer line is removed. If both exist,
	 * the line is rebuilt from the contract when any non-id column differs.
	 */
	private void updateCompliancyEntityStandardInventory(List<Map<String, ContractPair>> etlList, ContractCustomer contractCustomer)
			throws ServerArchipelException {
		for (Map<String, ContractPair> compliancyMap : etlList) {
			boolean shouldUpdate = false;

			long contractStdInventoryID = (Long) compliancyMap.get(STANDARDINVENTORY).getContractValue();
			long stdInventoryID = (Long) compliancyMap.get(STANDARDINVENTORY).getValue();
			long wearerFunctionID = (Long) compliancyMap.get(WEARERFUNCTION).getValue();

			if (contractStdInventoryID != -1 && stdInventoryID == -1) {
				// INSERT -> from contract not in db.
				// Create std inventory that should be compliant
				ContractStdInventory cstd = new ContractStdInventory(contractStdInventoryID);
				// Fills the template from the contract before it is re-pointed at the customer's
				// wearer function.
				pdContractStdInventory.load(cstd);
				cstd.setWearerFunction(new WearerFunction(wearerFunctionID));
				pdContractStdInventory.loadPrices(cstd);
				if (cstd.getDefaultPrices() != null) {
					// Flagging each contract price with 'I' makes them new rows for the line being
					// created.
					cstd.getDefaultPrices().stream().forEach(p -> p.setDbFlag('I'));
				}
				if (cstd.getContractEmbTemp() != null) {
					// The contract emblem template is mapped, by code and customer, to the
					// customer's emblem template id.
					long emblemTemplateID = getEmblemTemplateCorespondingForContract(cstd.getContractEmbTemp().getCode(),
							contractCustomer.getCustomer(), cstd.getContractEmbTemp());
					cstd.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
				}
				pdStandardInventory.create(cstd);
			} else if (contractStdInventoryID == -1) {
				// Delete -> from contract not to be used any more
				StandardInventory std = new StandardInventory(stdInventoryID);
				std.setWearerFunction(new WearerFunction(wearerFunctionID));
				pdStandardInventory.remove(std);
			} else {
				// The id columns are skipped because customer and contract ids differ by nature;
				// only data columns decide the update.
				for (String column : compliancyMap.keySet()) {
					if (!ContractCompliancyHelper.WEARERFUNCTION.equals(column) && !ContractCompliancyHelper.STANDARDINVENTORY.equals(column)
							&& !compliancyMap.get(column).isSymetric()) {
						shouldUpdate = true;
						break;
					}
				}
				if (shouldUpdate) {
					// UPDATE -> because not compliant (with exceptions)
					// Create std inventory that should be compliant
					ContractStdInventory cstd = new ContractStdInventory(contractStdInventoryID);
					pdContractStdInventory.load(cstd);
					// Switches the template to the customer line's id so store overwrites that
					// line; prices are not loaded here and are left to the inventory-price stage.
					cstd.setID(stdInventoryID);
					if (cstd.getContractEmbTemp() != null) {
						long emblemTemplateID = getEmblemTemplateCorespondingForContract(cstd.getContractEmbTemp().getCode(),
								contractCustomer.getCustomer(), cstd.getContractEmbTemp());
						cstd.setEmblemTemplate(new EmblemTemplate(emblemTemplateID));
					}
					cstd.setWearerFunction(new WearerFunction(wearerFunctionID));
					pdStandardInventory.store(cstd);
				}
			}
		}
	}
}

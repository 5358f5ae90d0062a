/*
 * Declares the steps that gather and then write compliancy data for emblem templates. They work on
 * lists of maps from String to ContractCompliancyHelper.ContractPair rather than on one entity
 * type, so the interface extends IPersistenceDelegateBasic. The first collector starts from a
 * contract id and a customer id. As the example calls show, its list feeds the template-line and
 * template-price collectors, and the template-line list in turn feeds the line-price and
 * embroidery-colour collectors. updateCompliancyEntityEmblemTemplate takes a template-level list
 * of the kind the first collector returns.
 */
package obvatia.dal.contract;

import java.util.List;
import java.util.Map;
import obvatia.bl.contract.ContractCompliancyHelper;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDContractEmbTemp extends IPersistenceDelegateBasic {

	// e.g. List<Map<String, ContractCompliancyHelper.ContractPair>> etList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplate(contractID, customerID);
	List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityEmblemTemplate(long contractID, long customerID) throws ServerArchipelException;

	// e.g. List<Map<String, ContractCompliancyHelper.ContractPair>> etlList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplateLine(etList);
	List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityEmblemTemplateLine(List<Map<String, ContractCompliancyHelper.ContractPair>> etList) throws ServerArchipelException;

	// e.g. List<Map<String, ContractCompliancyHelper.ContractPair>> etlpList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplateLinePrice(etlList);
	List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityEmblemTemplateLinePrice(List<Map<String, ContractCompliancyHelper.ContractPair>> etlList) throws ServerArchipelException;

	// e.g. List<Map<String, ContractCompliancyHelper.ContractPair>> etpList = pdContractEmbTemp.collectCompliancyEntityEmblemTemplatePrice(etList);
	List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityEmblemTemplatePrice(List<Map<String, ContractCompliancyHelper.ContractPair>> etList) throws ServerArchipelException;

	// e.g. List<Map<String, ContractCompliancyHelper.ContractPair>> etlecList = pdContractEmbTemp.collectCompliancyEntityEmbroideryColor(etlList);
	List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityEmbroideryColor(List<Map<String, ContractCompliancyHelper.ContractPair>> etlList) throws ServerArchipelException;

	// e.g. pdContractEmbTemp.updateCompliancyEntityEmblemTemplate(etList);
	void updateCompliancyEntityEmblemTemplate(List<Map<String, ContractCompliancyHelper.ContractPair>> etList) throws ServerArchipelException;

}

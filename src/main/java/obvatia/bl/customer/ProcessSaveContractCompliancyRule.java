/*
 * Applies a compliancy template to a contract. The contract's existing compliancy rows are
 * compared with the template lines as pairs of attribute ID and rule. On a match the rows are
 * kept; otherwise all of them are deleted and new rows are created from the template. Either way,
 * each row then gets its attribute and contract details loaded, and the contract row records the
 * template ID.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.POUpdateInfo;
import obvatia.bl.contract.CompliancyTemplateLine;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancy;
import obvatia.dal.contract.IPDCompliancyTemplateLine;
import obvatia.dal.contract.IPDContract;
import obvatia.dal.contract.IPDContractAttribute;
import obvatia.dal.contract.IPDContractCompliancy;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class ProcessSaveContractCompliancyRule implements MethodObject
{
	private IPDContractCompliancy pdContractCompliancy;
	private IPDContract pdContract;
	private IPDContractAttribute pdContractAttribute;	
	private IPDCompliancyTemplateLine pdCompliancyTemplateLine;

	public java.util.List<ContractCompliancy> applyCompliancyTemplateToContract(long contractID, long compliancyTemplateID) throws ServerArchipelException
	{
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("contract_id", SelectionCriteria.EQUAL, Long.valueOf(contractID), SelectionCriteria.AND);
		List<ContractCompliancy> existingCCList = pdContractCompliancy.getCollection(sc);
		List<CompliancyTemplateLine> ctlList = pdCompliancyTemplateLine.loadAll(compliancyTemplateID);
		List<ContractCompliancy> newCCList = new ArrayList<ContractCompliancy>(ctlList.size());
		// the template matches when every (attribute, rule) pair is already present
		boolean equalLists = (ctlList.size() == existingCCList.size())
				&& ctlList
						.stream()
						.map(ctl -> Arrays.asList(new Number[] { ctl.getContractAttribute().getID(), ctl.getCompliancyRule() }))
						.allMatch(
								id -> existingCCList.stream().map(cc -> Arrays.asList(new Number[] { cc.getContractAttribute().getID(), cc.getCompliancyRule() }))
										.anyMatch(id::equals));
		// Pairs compare through List.equals, so each boxed element must be equal and of the same
		// type. Only membership is checked, so duplicates are not counted. Template
		// {(A1,R1),(A1,R1)} against existing {(A1,R1),(A2,R2)} has equal size and every template
		// pair found, so it matches. Template {(A1,R1),(A2,R2)} against {(A1,R1),(A2,R3)} fails on
		// (A2,R2), and the rows are rebuilt.
		if (equalLists)
		{
			newCCList = existingCCList;
		}
		else
		{
			if (!existingCCList.isEmpty())
			{
				// Skipped when there is nothing to delete; -1 is passed as the attribute ID.
				pdContractCompliancy.deleteContractCompliancyForContractIDAndContractAttributeID(contractID, -1L);
			}
			newCCList = createNewContractCompliancyListFromCompliancyTemplate(contractID, ctlList);
		}
		for (ContractCompliancy cc : newCCList)
		{
			pdContractAttribute.loadInfo(cc.getContractAttribute());
			pdContract.loadInfo(cc.getContract());
		}
		// The template ID is written to the contract row even when the existing rows were kept.
		pdContract.updateColumn("CONTRACT", "COMPLIANCYTEMPLATE_ID", contractID, Long.valueOf(compliancyTemplateID));

		return newCCList;
	}

	/**
	 * Creates one row per template line, in list order. Each stored row's timestamp and system
	 * user ID are read back, so the returned objects carry the values the data layer recorded.
	 */
	private List<ContractCompliancy> createNewContractCompliancyListFromCompliancyTemplate(long contractID, List<CompliancyTemplateLine> ctlList)
			throws ServerArchipelException
	{
		List<ContractCompliancy> newCCList = new ArrayList<ContractCompliancy>(ctlList.size());
		for (CompliancyTemplateLine ctl : ctlList)
		{
			ContractCompliancy cc = new ContractCompliancy();
			cc.setCompliancyRule(ctl.getCompliancyRule());
			cc.setContract(new Contract(contractID));
			cc.setContractAttribute(ctl.getContractAttribute());
			long id = pdContractCompliancy.create(cc);
			POUpdateInfo poUpdateInfo = pdContractCompliancy.getPOUpdateInfo(id);
			cc.setTimestamp(poUpdateInfo.getTimestamp());
			cc.setSystemUserID(poUpdateInfo.getSystemUserID());
			cc.setID(id);
			newCCList.add(cc);
		}
		return newCCList;
	}
}

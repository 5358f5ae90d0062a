/*
 * Saves mobile access templates and customer extra info, and passes lookups of template
 * attributes, details and control-table rows straight to the data layer. A template save writes
 * the header first and then replaces its whole detail set, all in one call marked to commit.
 */
package obvatia.bl.mobile;

import obvatia.bl.GenericManager;
import obvatia.bl.customer.CustomerExtraInfo;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.IPDCustomerExtraInfo;
import obvatia.dal.mobile.IPDMAATemplateAttribute;
import obvatia.dal.mobile.IPDMAATemplateDetail;
import obvatia.dal.mobile.IPDMAATemplateHeader;
import obvatia.dto.ra.DTOMobileAccessTemplate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class MobileApplicationAccessMgr extends GenericManager implements IMobileApplicationAccessMgr {
	
	private IPDMAATemplateHeader pdMAATemplateHeader;
	private IPDMAATemplateAttribute pdMAATemplateAttribute;
	private IPDMAATemplateDetail pdMAATemplateDetail;
	private IPDCustomerExtraInfo pdCustomerExtraInfo;

	@AbsTransactional(doCommit=true)
	public long processMobileAccessTemplateLines(MAATemplateHeader mth, List<MAATemplateDetail> maatdList) throws ServerArchipelException {
		// -1 is only a start value; it is always overwritten from the header below.
		long id = -1;
		if (mth.getID()>0) {
			pdMAATemplateHeader.store(mth);
		} else {
			pdMAATemplateHeader.create(mth);
		}
		// The ID is read after store or create, so a new header returns the ID that create left on
		// it. Its details are then removed by that ID and rebuilt from the list, so an empty list
		// leaves the header with no details.
		id = mth.getID();
		//delete all Template details for current template
		pdMAATemplateDetail.removeAllMAATDetails(mth.getID());
		//insert new details for current template header
		for(MAATemplateDetail maatd : maatdList) {
			// Each detail is linked to the saved header before create, so it is written under that
			// header.
			maatd.setMaaTemplateHeader(mth);
			pdMAATemplateDetail.create(maatd);
		}
		return id;
	}
	
	@Override
	public List<MAATemplateAttribute> getAllRAMobileAppAccessAttributes(List<String> modulesForCurrentPlant) throws ServerArchipelException {
		return pdMAATemplateAttribute.getAllRAMobileAppAccessAttributes(modulesForCurrentPlant);
	}

	@Override
	public List<MAATemplateDetail> getCurrentTemplateDescriptionDetailsList(long templateHeaderID) throws ServerArchipelException {
		return pdMAATemplateDetail.getCurrentTemplateDescriptionDetailsList(templateHeaderID);
	}

	@Override
	public List<DTOMobileAccessTemplate> getCollectionForControlTable(SelectionCriteria sc) throws ServerArchipelException {
		return pdMAATemplateHeader.getCollectionForControlTable(sc);
	}

	@AbsTransactional(doCommit=true)
	@Override
	public void storeAllMobileTemplates(List<CustomerExtraInfo> customerList) throws ServerArchipelException {
		for (CustomerExtraInfo cei : customerList) {
			// A customer whose ID already has a row is updated, and otherwise a new row is
			// created; an empty list writes nothing.
			if (pdCustomerExtraInfo.existsCustomerInCustomerExtraInfo(cei.getID())) {
				pdCustomerExtraInfo.store(cei);
			}
			else pdCustomerExtraInfo.create(cei);
		}
	}
}

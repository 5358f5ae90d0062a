/*
 * Checks a scanned unique bundle against a packing note and books it as delivered, in steps across
 * repeated requests. The caller must call initComponents first, then isBundleInValidRange, which
 * loads the packing note into a field, and only then validateUniqueBundle, which reads that field.
 * validateUniqueBundle either rejects the bundle, books it onto a packing note line, or returns a
 * question code (1, 2 or 3) for the client. The client answers on a second call flagged as such;
 * answer 2 makes a new line for the bundle before booking.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.session.AppServer;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.customer.IPDDepartment;
import obvatia.dal.customer.IPDDistributionPoint;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;
import obvatia.dal.scan.IPDUniqueBundle;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class PAUniqueBundleScan {

	private IPDPackingNote pdPackingNote;
	private ConfigurationService configurationService;
	private IPDUniqueBundle pdUniqueBundle;
	private IPDCustomer pdCustomer;
	private IPDDepartment pdDepartment;
	private IPDDistributionPoint pdDistributionPoint;
	private IPDProductListPerCustomer pdProductListPerCustomer;
	private IPDPackingNoteLine pdPackingNoteLine;
	private PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool;
	private PackingNote packingNote;

	public void initComponents(PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) {
		this.uniqueItemPool = uniqueItemPool;
	}

	/**
	 * Loads the packing note of the pool and checks whether the scanned id code matches a configured bundle range.
	 */
	public boolean isBundleInValidRange() throws Exception {
		// The packing note is kept in a field because validateUniqueBundle and
		// processUniqueBundleScan read its business unit and customer.
		packingNote = new PackingNote(uniqueItemPool.getPnID());
		pdPackingNote.loadInfo(packingNote);
		pdDistributionPoint.loadInfo(packingNote.getDistributionPoint());
		pdDepartment.loadInfo(packingNote.getDistributionPoint().getDepartment());
		return isInValidRange();
	}

	private boolean isInValidRange() throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		// Only configurations for the note's process business unit with package type 4 are
		// checked.
		sc.addCondition("businessUnit", SelectionCriteria.EQUAL, Long.valueOf(packingNote.getProcessBU().getID()), SelectionCriteria.AND);
		sc.addCondition("packageType", SelectionCriteria.EQUAL, Integer.valueOf(4), SelectionCriteria.AND);
		List<UniqueIdConfiguration> idCodeRanges = configurationService.getAllUniqueIdConfigurations(sc);
		if (idCodeRanges != null && !idCodeRanges.isEmpty()) {
			// This is true as soon as one configuration's format matches the scanned code; a null
			// or empty list gives false.
			return idCodeRanges.stream().filter(uiConf -> uiConf.doesMatchConfiguration(uiConf.getFormat(), uniqueItemPool.getUniqueItemIdCode()))
					.findFirst().isPresent();
		}
		return false;
	}

	public PAUniqueItemPoolValidationAndProcessingDTO validateUniqueBundle() throws ServerArchipelException, WebServicesException {
		UniqueBundle uniqueBundle = pdUniqueBundle.getUniqueBundleIDCode(packingNote.getProcessBU().getID(), uniqueItemPool.getUniqueItemIdCode());
		PAUniqueItemPoolValidationAndProcessingDTO paResponse = new PAUniqueItemPoolValidationAndProcessingDTO();
		if (!existsUniqueBundle(uniqueBundle)) {
			throw new WebServicesException("ERR_UB_001");
		}
		if (uniqueBundle.getOutscanDate() != null) {
			throw new WebServicesException("ERR_UB_002");
		}
		// The customer check runs only when the bundle is tied to a customer.
		if (uniqueBundle.getCustomer() != null) {
			Customer relatedCustForPN = pdCustomer.getCustomerRelatedInfo(packingNote.getCustomer().getID());
			Customer relatedCustForBundle = pdCustomer.getCustomerRelatedInfo(uniqueBundle.getCustomer().getID());

			// This rejects the bundle only if none of four links holds: same customer, the bundle
			// customer's related customer is the note's, the note customer's related customer is
			// the bundle's, or both related customers are the same. Example: note customer 10,
			// bundle customer 20, related customer of 20 is 10, so the bundle is accepted.
			if (packingNote.getCustomer().getID() != uniqueBundle.getCustomer().getID()
					&& (relatedCustForBundle == null || relatedCustForBundle.getID() != packingNote.getCustomer().getID())
					&& (relatedCustForPN == null || relatedCustForPN.getID() != uniqueBundle.getCustomer().getID())
					&& (relatedCustForPN == null || relatedCustForBundle == null
							|| relatedCustForPN.getID() != relatedCustForBundle.getID())) {
				// This is returned rather than thrown, so the client also gets the wrong
				// customer's number.
				paResponse.setErrorCode("ERR_UB_004");
				paResponse.setWrongCustomer(uniqueBundle.getCustomer().getNumber());
				return paResponse;
			}
		}
		// -1 stands for no finishing method in the product list lookup.
		long finishingMethodID = -1;
		if (uniqueBundle.getFinishingMethod() != null) {
			finishingMethodID = uniqueBundle.getFinishingMethod().getID();
		}
		// The customer's product list is checked for today's date; a missing entry rejects the
		// bundle with ERR_UB_005.
		ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(new Date(System.currentTimeMillis()),
				packingNote.getCustomer().getID(), uniqueBundle.getProduct().getID(), uniqueBundle.getSizeDefinition().getID(), finishingMethodID);
		if (plpc == null) {
			throw new WebServicesException("ERR_UB_005");
		}
        // Because this runs after the product list check, a pack that is not on the list is
        // reported as ERR_UB_005, not ERR_UB_003.
        if (uniqueBundle.getProduct().isPack()) {
            throw new WebServicesException("ERR_UB_003");
        }
		ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
		scanProcesses.initialize(null);
		PackingNoteLine pnl = new PackingNoteLine(uniqueItemPool.getPackingNoteLineID());
		pdPackingNoteLine.load(pnl);
		// On the second call, answer 2 first creates and reloads a new line, and any other answer
		// books onto the line whose id the pool carries.
		if (uniqueItemPool.isCalledSecondTime()) {
			if (uniqueItemPool.getValidateQuestion() == 2) {
				// a new packing note line is created for the bundle's product
				try {
					pnl = createPnlFromBundle(packingNote, uniqueBundle);
					pdPackingNoteLine.create(pnl);
					pdPackingNoteLine.load(pnl);
				} catch (Exception e) {
					// Any failure while creating the line reaches the client only as code "999".
					throw new WebServicesException("999");
				}
			}
			processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);
		} else {
			// On the first call, booking happens only when the bundle has the same product, size
			// and finishing method as the loaded line.
			if (uniqueBundle.getProduct().getID() == pnl.getProduct().getID()
					&& uniqueBundle.getSizeDefinition().getID() == pnl.getSizeDefinition().getID()
					&& uniqueBundle.getFinishingMethod().getID() == pnl.getFinishingMethod().getID()) {
				// Example: 8 delivered plus a bundle of 5 is 13, more than 10 to be delivered, so
				// question 3 is returned and nothing is booked; 8 plus 2 is 10 and is booked.
				if (pnl.getDeliveredAmount() + uniqueBundle.getQuantity() > pnl.getToBeDeliveredAmount()) {
					paResponse.setValidateQuestion(3);
					return paResponse;
				} else {
					processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);
				}
			} else {
				// If another line on the same note fits the bundle, question 1 returns its id; if
				// not, question 2 asks for a new line. Nothing is booked in this branch.
				long pnlForProductID = pdPackingNoteLine.getPackingNoteLine(uniqueItemPool.getPnID(), uniqueBundle.getProduct().getID(),
						uniqueBundle.getSizeDefinition().getID(), uniqueBundle.getFinishingMethod().getID());
				if (pnlForProductID > 0) {
					paResponse.setValidateQuestion(1);
					paResponse.setPackingNoteLineID(pnlForProductID);
				} else {
					paResponse.setValidateQuestion(2);
				}
			}
		}
		// This is the line's amount after booking, or the unchanged amount when only a question
		// was set.
		paResponse.setDeliveredQty(pnl.getDeliveredAmount());
		return paResponse;
	}

	private void processUniqueBundleScan(UniqueBundle uniqueBundle, ScanProcesses scanProcesses, PackingNoteLine pnl)
			throws ServerArchipelException, WebServicesException {
		// The delivered amount is raised in memory before the scan runs, so the scan gets the line
		// with the new total.
		pnl.setDeliveredAmount(pnl.getDeliveredAmount() + uniqueBundle.getQuantity());
		pdPackingNote.loadInfo(pnl.getPackingNote());
		try {
			scanProcesses.processOutScanBundleOnDeliveryNote(uniqueBundle, packingNote.getCustomer().getID(), pnl, false);
			// AUXILIARYSTATUS is reset to 0 only after the scan succeeds; a ScanException becomes
			// ERR_UB_008.
			pdPackingNoteLine.updateColumn(PackingNoteLine.class.getSimpleName(), "AUXILIARYSTATUS", pnl.getID(), 0);
		} catch (ScanException e) {
			throw new WebServicesException("ERR_UB_008");
		}
	}

	private boolean existsUniqueBundle(UniqueBundle uniqueBundle) {
		return uniqueBundle != null;
	}

	/**
	 * The new line has id 0 and flag 'I', and the caller must create it. Without a finishing
	 * method on the bundle, it takes the one from the product list entry at the note's delivery
	 * date.
	 */
	public PackingNoteLine createPnlFromBundle(PackingNote packingNote, UniqueBundle uniqueBundle) throws Exception {
		PackingNoteLine pnLine = new PackingNoteLine(0L);
		pnLine.setDbFlag('I');
		pnLine.setProduct(new Product(uniqueBundle.getProduct().getID()));
		pnLine.setSizeDefinition(new SizeDefinition(uniqueBundle.getSizeDefinition().getID()));
		if (uniqueBundle.getFinishingMethod() != null) {
			pnLine.setFinishingMethod(new FinishingMethod(uniqueBundle.getFinishingMethod().getID()));
		} else {
			ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(packingNote.getDeliveryDate(), packingNote.getCustomer().getID(),
					uniqueBundle.getProduct().getID(), uniqueBundle.getSizeDefinition().getID(), -1);
			pnLine.setFinishingMethod(new FinishingMethod(plpc.getFinishingMethod().getID()));
		}
		pnLine.setPackingNote(packingNote);
		pnLine.setOrigin(1);
		pnLine.setSystemUserID(AppServer.getCurrentSysUserID());
		pnLine.setTimestamp(new Timestamp(System.currentTimeMillis()));
		pnLine.setPackingSequence(uniqueBundle.getProduct().getPackingSequence());
		pnLine.setFreeOfChargeReason(packingNote.getFreeOfChargeReason());
		pnLine.setCreationTimestamp(new Timestamp(System.currentTimeMillis()));
		pnLine.setCreationSystemUserId(AppServer.getCurrentSysUserID());
		return pnLine;
	}
}

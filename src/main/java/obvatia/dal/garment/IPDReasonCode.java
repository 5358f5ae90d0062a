/*
 * Declares persistence for ReasonCode records through the generic delegate. It offers lookups by
 * code, customer and delivery note, a set of fixed default reasons returned as keys, lists for the
 * web, the PDA and billing, and two bulk updates with no arguments. getReasonCodeIDForPrintLabels
 * declares SQLException, while the others declare ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDReasonCode extends IPersistenceDelegate<ReasonCode> {

	/**
	 * The two switches leave out wearer-move reasons and unit-adjustment reasons.
	 */
	ArrayList<ReasonCode> getGarmReasonCodesForWEB(long customerKey, boolean skipWearerMove, boolean excludeUnitAdjustment) throws ServerArchipelException;

    ReasonCode getReasonCodeForIssueFromDeliveryNote(long deliveryNoteKey) throws ServerArchipelException;

	ReasonCode getReasonCodeForDeliveryNote() throws ServerArchipelException;

	ArrayList<ReasonCode> getCollectionForPLPCPerReasonCode() throws ServerArchipelException;

	ArrayList<String> getReasonGroupsForCombo() throws ServerArchipelException;

    ReasonCode getReasonCodeForCode(String code) throws ServerArchipelException;

    ReasonCode getReasonCodeForImportShuttleProcess() throws ServerArchipelException;

    /**
     * Returns only a long key, as do the other getDefaultReason and getReasonCodeID methods here.
     */
    long getDefaultReasonForLabeling() throws ServerArchipelException;

    long getDefaultReasonForGarment() throws ServerArchipelException;

    long getDefaultReasonForSDOPush() throws ServerArchipelException;

    /**
     * Takes a reason code string plus an int customer code type.
     */
    ReasonCode getReasonCodeForWebService(String reasonCode, int customerCodeType) throws ServerArchipelException;

    ReasonCode getFixedDeliveryAdjustCircRC() throws ServerArchipelException;

    ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long customerCodeKey) throws ServerArchipelException;

	ReasonCode getFirstReasonCodeForORS() throws ServerArchipelException;

    ReasonCode getReasonCodeAndDesc(long reasonKey) throws ServerArchipelException;

	/**
	 * lossReasons chooses between two kinds of reason for cancelling packs on a delivery note.
	 */
	ReasonCode getReasonCodeForCancelORPacksForDN(boolean lossReasons) throws ServerArchipelException;

    /**
     * Declares SQLException instead of ServerArchipelException.
     */
    long getReasonCodeIDForPrintLabels() throws SQLException;

	long getReasonCodeIDForStockReplenishment() throws ServerArchipelException;

	/**
	 * Takes no arguments, so it applies to reason codes in bulk.
	 */
	void updateReasonsAdjustLossToN() throws ServerArchipelException;

	void updateReasonsAdjustReturnedToN() throws ServerArchipelException;

	List<ReasonCode> getAllReasonCodesForPDA() throws ServerArchipelException;

	long getReasonCodeIDForStockInventoryTransaction() throws ServerArchipelException;

    long getReasonCodeIDForDriverSales() throws ServerArchipelException;

	long getReasonCodeIDForMoveClientAdjustRent() throws ServerArchipelException;

	/**
	 * Returns an int trigger for one reason key.
	 */
	int getInventoryTrigger(long reasonKey) throws ServerArchipelException;

	ArrayList<ReasonCode> getBillingAdjustmentReasonCodes() throws ServerArchipelException;

	/**
	 * The reason codes to select are passed as one String.
	 */
	List<ReasonCode> getSelectableGarmentReasonCodesForDlg(String reasonCodesList) throws ServerArchipelException;
}

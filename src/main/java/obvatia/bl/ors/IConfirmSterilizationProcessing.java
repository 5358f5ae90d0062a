/*
 * Contract of the bean that OrsMgr looks up to confirm or reject a sterilisation charge. Each
 * long-returning batch method takes the carts of one charge together with the sterilizer, charge
 * number, treatment type and employee. The methods beside them work on a single CartInfo,
 * UniqueORPack, Scan or UniqueItem. createSterilizationRun returns a long, and
 * processSterilizationCart, rejectResterilizePack and createUniqueORPackSterile each take a
 * sterilizationRunID.
 */
package obvatia.bl.ors;

import obvatia.bl.scan.Scan;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueORPack;
import obvatia.exceptions.ServerArchipelException;
import java.sql.Timestamp;
import java.util.ArrayList;

public interface IConfirmSterilizationProcessing {

	/**
	 * carts and characteristics are raw ArrayLists, so the compiler checks none of their element
	 * types; OrsMgr passes them on exactly as it receives them.
	 */
	long confirmSterilization(ArrayList carts, ArrayList characteristics, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID) throws ServerArchipelException;

	void processSterilizationCart(CartInfo cartInfo, String chargeNr, ArrayList characteristics, long employeeID, long treatmentTypeID, long sterilizationRunID, Timestamp currentTimestampBeforeStartProcessingCarts) throws ServerArchipelException;

	void processSterilizationCart(CartInfo cartInfo) throws ServerArchipelException;

	void updateUniqueOrPack(UniqueORPack uniqueORPack) throws ServerArchipelException;

	void createTreatmentScanAndTreatmentScanCharacteristic(ArrayList characteristics, long treatmentTypeID, Scan scan) throws ServerArchipelException;

	Scan createScan(String chargeNr, long treatmentTypeID, UniqueItem uniqueItem, long transactionTypeID) throws ServerArchipelException;

	void updateUniqueItem(String chargeNr, Timestamp currentTimestampBeforeStartProcessingCarts, UniqueItem uniqueItem) throws ServerArchipelException;

	/**
	 * The three reject variants share one signature: confirmSterilization's charge data without
	 * the characteristics list, plus rejectReasonCodeID.
	 */
	long rejectSterilizationCancelPacks(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException;

	void cancelSterilizationPack(String chargeNr, long employeeID, long rejectReasonCodeID, UniqueORPack uniqueORPack) throws ServerArchipelException;

	void updateCartInfo(Timestamp timestamp, CartInfo cartInfo) throws ServerArchipelException;

	long rejectSterilizationResterilize(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException;

	void rejectResterilizePack(long employeeID, long sterilizationRunID, Timestamp timestamp, CartInfo cartInfo, UniqueORPack uniqueORPack) throws ServerArchipelException;

	long rejectSterilizationUnloadCart(ArrayList carts, long sterilizerID, String chargeNr, long treatmentTypeID, long employeeID, long rejectReasonCodeID) throws ServerArchipelException;

	void rejectUnloadCart(long employeeID, UniqueORPack uniqueORPack) throws ServerArchipelException;

	void updateCart(Timestamp timestamp, CartInfo cartInfo) throws ServerArchipelException;

	long createSterilizationRun(long sterilizerID, String chargeNr, long treatmentTypeID, long rejectReasonCodeID, long employeeID, int action) throws ServerArchipelException;

	void createUniqueORPackSterile(UniqueORPack uniqueORPack, long employeeID, Timestamp timestamp, long sterilizationRunID, long cartID) throws ServerArchipelException;

}

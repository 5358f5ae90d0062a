package obvatia.dal.delivery;

import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Language;
import obvatia.bl.delivery.ExportDeliveryNoteToCSV;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.ProductGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOPnl;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Written from its callers (delivery part).
 */
public interface IPDPackingNote extends IPersistenceDelegate<PackingNote> {

  public ArrayList<PackingNote> getAllForExportToPassePartout(Date minDate, Date maxDate) throws ServerArchipelException;

  public Language getLanguageFromPackingNoteID(long pnID) throws ServerArchipelException;

  public Object getLastPackingNotesForCustomer(long customerID) throws ServerArchipelException;

  public PAPackingNoteDTO getNextPackingNoteForPA(PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser, int packOrderSetting) throws ServerArchipelException;

  public PackingNote getPackingNoteForContainerStickerLST(long pnID) throws ServerArchipelException;

  public void getPackingNoteInfoForContainerInAdvanceReport(long packingNoteNumber, String plantCode) throws ServerArchipelException;

  public DTOInwatecValidationInfo getPackingNoteInfoForInwatec(long packingNoteNumber, DTOInwatecValidationInfo validationInfo) throws ServerArchipelException;

  public PackingNote getPackingNoteInfoForPrintingContainerLabels(long packingNoteID) throws ServerArchipelException;

  public long getPackingNoteStatus(long packingNoteID) throws ServerArchipelException;

  public ArrayList getPackingNotesForContainerStickerLST(ArrayList packingNoteIDs) throws ServerArchipelException;

  public long getPackingNotesForExportToDelNote(Plant plant, OutputStreamWriter osw, FileWriter log) throws ServerArchipelException;

  public ArrayList getPackingNotesForInvoices() throws ServerArchipelException;

  public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException;

  public boolean isPackingNoteNewOrInProgress(long pnID) throws ServerArchipelException;

  public void loadAndExportPackingNotesToCSV(List<Long> packingNoteIDs, ExportDeliveryNoteToCSV exportDeliveryNoteToCSV) throws ServerArchipelException;

  public PackingNote loadInfoForOrderForm(long packingNoteID) throws ServerArchipelException;

  public void storeNumberOfColliGivenPNL(int noOfColli, long pnlID) throws ServerArchipelException;

  public void updateExportedPackingNotes(Plant plant) throws ServerArchipelException;

  public void updateExternalStatus(long packingNoteID, int externalPackingStatus) throws ServerArchipelException;

  public void updateInvoiceStatus(ArrayList packingNotes) throws ServerArchipelException;

  public void updateNumberOfColli(PackingNote packNote) throws ServerArchipelException;

  public void updatePackingNoteLinesDeliveredAmount(long packingNoteID, int value) throws ServerArchipelException;

  public void updatePackingNoteParkedBy(PAPackingNoteDTO pn) throws ServerArchipelException;

  public void updatePackingNoteStatus(long packingNoteID, long statusInProgress) throws ServerArchipelException;

  public List<DTOPnl> getCollectionForExportToGalaxie(SelectionCriteria selectionCriteria) throws ServerArchipelException;

  public ArrayList getOutstandingNotInvoicedNotes(long iD, long iD1) throws ServerArchipelException;

  public ArrayList getOutstandingNotes(long iD, long iD1) throws ServerArchipelException;

  public long getPackingNoteIDForSpecialOrders(long iD, Date deliveryDate, String referenceNumber, int value) throws ServerArchipelException;

  public boolean getPackingNoteIDForinvoiceAndOrigin(long iD, int value) throws ServerArchipelException;

  public ArrayList<PackingNote> getPackingNotesForStop(Stop stop) throws ServerArchipelException;

  public Object getTransportArticlesForExternalRouteOptimization(long id, long id1) throws ServerArchipelException;

  public List<ProductGroup> getVisitedDaysForDeliveryPoint(long iD, Date fromDate, Date toDate, long languageID) throws ServerArchipelException;

  public void updateForExternalOptimizing(long id, long id1, long id2, int value, long id4) throws ServerArchipelException;

  public long getNoteNumber(String string) throws ServerArchipelException;

  /**
   * ID of the packing note that is still in progress for the distribution point, delivery point and
   * processing business unit on the delivery date (same plant department and internal business unit),
   * or 0 when there is none.
   */
  public long getPackingNoteInProgress(long distributionPointID, long deliveryPointID, long processingBusinessUnitID, Date deliveryDate,
      long plantDepartmentID, long internalBusinessUnitID) throws ServerArchipelException;
}

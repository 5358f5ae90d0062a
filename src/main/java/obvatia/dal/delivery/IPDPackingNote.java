package obvatia.dal.delivery;

import java.util.Map;
import obvatia.dto.inwatec.DTOPackingNoteInfoForContainterStickerInAdvance;
import obvatia.bl.billing.InvoiceHeader;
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
import obvatia.dto.bpa.response.BPADeliveryDayDTO;
import obvatia.dto.pa.PADeliveryDayDTO;
import obvatia.dto.pa.PAPackingNScanResponseDTO;
import obvatia.dto.pa.PAPackingNoteDTO;
import obvatia.dto.pa.PARouteControlDTO;
import obvatia.dto.pa.PASystemUserDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Written from its callers (delivery part).
 */
public interface IPDPackingNote extends IPersistenceDelegate<PackingNote> {

  /**
   * The customer's notes of the delivery date on no consignment note yet and not new (10), of the route when > 0 and of
   * the departments numbered fromDepartmentNumber to toDepartmentNumber when these are >= 0.
   */
  public ArrayList<PackingNote> getPackingNotesForConsignmentNote(long customerID, Date deliveryDate, long routeID, long fromDepartmentNumber,
      long toDepartmentNumber) throws ServerArchipelException;



































  /**
   * ID of the packing note that is still in progress for the distribution point, delivery point and
   * processing business unit on the delivery date (same plant department and internal business unit),
   * or 0 when there is none.
   */

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */

  /** The language of the customer of the note. */

  /** The ten latest notes of the customer, newest first. */


  /** Marks the containers of the note (by number) as announced in the container-in-advance report. */



  /** The id of the status of the note (0 when the note does not exist). */


  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */



  /** Loads the notes and writes each with its lines through the CSV export. */


  /** Stores the number of colli on the note of the packing-note line. */

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */


  /** Sets the invoice status of the notes to 1 (invoiced). */



  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */


  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */

  /** The customer's notes of the business unit that are not invoiced yet. */

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */

  /** True when the invoice has a note of the given origin. */


  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */

  /** The next note number of the sequence SEQ_<key> (created on first use). */

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */

  /** The language of the customer of the note. */

  /** The ten latest notes of the customer, newest first. */




  /** The id of the status of the note (0 when the note does not exist). */


  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */



  /** Loads the notes and writes each with its lines through the CSV export. */


  /** Stores the number of colli on the note of the packing-note line. */

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */


  /** Sets the invoice status of the notes to 1 (invoiced). */



  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */


  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */

  /** The customer's notes of the business unit that are not invoiced yet. */

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */

  /** The (lowest) id of a note of the invoice with the given origin; 0 when there is none. */

  /** The notes (comma-separated ids) that are not invoiced yet. */

  /**
   * The customer's notes of the invoice business unit with one of the statuses, delivered up to the
   * invoice date and not invoiced: of the route control when routeControlID > 0. withFreeOfCharge keeps
   * notes with a free-of-charge reason, withCorrections correction notes (origin 3), onlyWithPrices
   * notes whose prices are calculated, and withLoans notes of loans (with a return date).
   */

  /** The notes of the sales orders (work orders) delivered between startDate and endDate, for transport costs. */

  /** Links the notes to the invoice and marks them invoiced. */


  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */

  /** The next note number of the sequence SEQ_<key> (created on first use). */

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */

  /** The language of the customer of the note. */

  /** The ten latest notes of the customer, newest first. */




  /** The id of the status of the note (0 when the note does not exist). */


  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */



  /** Loads the notes and writes each with its lines through the CSV export. */


  /** Stores the number of colli on the note of the packing-note line. */

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */


  /** Sets the invoice status of the notes to 1 (invoiced). */



  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */


  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */

  /** The customer's notes of the business unit that are not invoiced yet. */

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */

  /** The (lowest) id of a note of the invoice with the given origin; 0 when there is none. */

  /** The notes (comma-separated ids) that are not invoiced yet. */

  /**
   * The customer's notes of the invoice business unit with one of the statuses, delivered up to the
   * invoice date and not invoiced: of the route control when routeControlID > 0. withFreeOfCharge keeps
   * notes with a free-of-charge reason, withCorrections correction notes (origin 3), onlyWithPrices
   * notes whose prices are calculated, and withLoans notes of loans (with a return date).
   */

  /** The notes of the sales orders (work orders) delivered between startDate and endDate, for transport costs. */

  /** Links the notes to the invoice and marks them invoiced. */


  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */

  /** The next note number of the sequence SEQ_<key> (created on first use). */

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */

  /** The language of the customer of the note. */

  /** The ten latest notes of the customer, newest first. */

  /** The Packing Assistant's next note: the first new or in-progress, not parked note of the route control. */


  /** Distribution point, route and delivery point of the note (by number, in the plant) for the container stickers in advance. */



  /** The id of the status of the note (0 when the note does not exist). */


  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */



  /** Loads the notes and writes each with its lines through the CSV export. */


  /** Stores the number of colli on the note of the packing-note line. */

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */


  /** Sets the invoice status of the notes to 1 (invoiced). */



  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */


  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */

  /** The customer's notes of the business unit that are not invoiced yet. */

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */

  /** The (lowest) id of a note of the invoice with the given origin; 0 when there is none. */

  /** The notes (comma-separated ids) that are not invoiced yet. */

  /**
   * The customer's notes of the invoice business unit with one of the statuses, delivered up to the
   * invoice date and not invoiced: of the route control when routeControlID > 0. withFreeOfCharge keeps
   * notes with a free-of-charge reason, withCorrections correction notes (origin 3), onlyWithPrices
   * notes whose prices are calculated, and withLoans notes of loans (with a return date).
   */

  /** The customer's not invoiced notes of one origin (e.g. 3 correction notes) with the status, up to the invoice date. */

  /** The notes of the sales orders (work orders) delivered between startDate and endDate, for transport costs. */

  /** Links the notes to the invoice and marks them invoiced. */


  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */

  /** The next note number of the sequence SEQ_<key> (created on first use). */

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */

  /** The language of the customer of the note. */

  /** The ten latest notes of the customer, newest first. */

  /** The Packing Assistant's next note: the first new or in-progress, not parked note of the route control. */


  /** Distribution point, route and delivery point of the note (by number, in the plant) for the container stickers in advance. */



  /** The id of the status of the note (0 when the note does not exist). */


  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */



  /** Loads the notes and writes each with its lines through the CSV export. */


  /** Stores the number of colli on the note of the packing-note line. */

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */


  /** Sets the invoice status of the notes to 1 (invoiced). */



  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */


  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */

  /** The customer's notes of the business unit that are not invoiced yet. */

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */

  /** The (lowest) id of a note of the invoice with the given origin; 0 when there is none. */

  /** The notes (comma-separated ids) that are not invoiced yet. */

  /**
   * The customer's notes of the invoice business unit with one of the statuses, delivered up to the
   * invoice date and not invoiced: of the route control when routeControlID > 0. withFreeOfCharge keeps
   * notes with a free-of-charge reason, withCorrections correction notes (origin 3), onlyWithPrices
   * notes whose prices are calculated, and withLoans notes of loans (with a return date).
   */

  /** The customer's not invoiced notes of one origin (e.g. 3 correction notes) with the status, up to the invoice date. */

  /** The notes of the sales orders (work orders) delivered between startDate and endDate, for transport costs. */

  /** Links the notes to the invoice and marks them invoiced. */


  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */

  /** The next note number of the sequence SEQ_<key> (created on first use). */

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */

  /** The note with the note number (the lowest id when several business units use the number), or null. */

  /** Stores the employee (Packing Assistant user) who works on the note. */

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */

  /** The language of the customer of the note. */

  /** The ten latest notes of the customer, newest first. */

  /** The Packing Assistant's next note: the first new or in-progress, not parked note of the route control. */


  /** Distribution point, route and delivery point of the note (by number, in the plant) for the container stickers in advance. */



  /** The id of the status of the note (0 when the note does not exist). */


  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */



  /** Loads the notes and writes each with its lines through the CSV export. */


  /** Stores the number of colli on the note of the packing-note line. */

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */


  /** Sets the invoice status of the notes to 1 (invoiced). */



  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */


  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */

  /** The customer's notes of the business unit that are not invoiced yet. */

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */

  /** The (lowest) id of a note of the invoice with the given origin; 0 when there is none. */

  /** The notes (comma-separated ids) that are not invoiced yet. */

  /**
   * The customer's notes of the invoice business unit with one of the statuses, delivered up to the
   * invoice date and not invoiced: of the route control when routeControlID > 0. withFreeOfCharge keeps
   * notes with a free-of-charge reason, withCorrections correction notes (origin 3), onlyWithPrices
   * notes whose prices are calculated, and withLoans notes of loans (with a return date).
   */

  /** The customer's not invoiced notes of one origin (e.g. 3 correction notes) with the status, up to the invoice date. */

  /** The notes of the sales orders (work orders) delivered between startDate and endDate, for transport costs. */

  /** Links the notes to the invoice and marks them invoiced. */


  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */

  /** The next note number of the sequence SEQ_<key> (created on first use). */

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */

  /** The note with the note number (the lowest id when several business units use the number), or null. */

  /** Stores the employee (Packing Assistant user) who works on the note. */

  /**
   * The days on which the product (size, finishing method) was delivered to the delivery point, keyed by
   * the delivery date (epoch milliseconds), with the delivered quantity of that day.
   */

  /** The printed notes delivered between minDate and maxDate, for the PassePartout export. */
  public ArrayList<PackingNote> getAllForExportToPassePartout(Date minDate, Date maxDate) throws ServerArchipelException;

  /** The language of the customer of the note. */
  public Language getLanguageFromPackingNoteID(long pnID) throws ServerArchipelException;

  /** The ten latest notes of the customer, newest first. */
  public List<PackingNote> getLastPackingNotesForCustomer(long customerID) throws ServerArchipelException;

  /** The Packing Assistant's next note: the first new or in-progress, not parked note of the route control. */
  public PAPackingNoteDTO getNextPackingNoteForPA(PARouteControlDTO selectedRouteControl, PASystemUserDTO systemUser, int packOrderSetting) throws ServerArchipelException;

  /**
   * Loads one note by its id for the container-sticker LST. The list form,
   * getPackingNotesForContainerStickerLST, takes a raw ArrayList of ids instead.
   */
  public PackingNote getPackingNoteForContainerStickerLST(long pnID) throws ServerArchipelException;

  /** Distribution point, route and delivery point of the note (by number, in the plant) for the container stickers in advance. */
  public DTOPackingNoteInfoForContainterStickerInAdvance getPackingNoteInfoForContainerInAdvanceReport(long packingNoteNumber, String plantCode) throws ServerArchipelException;

  /**
   * The parameter and the result have the same DTO type, so the signature does not say whether the
   * passed validationInfo is filled in or a new object comes back. Callers should use the returned
   * object. The note is looked up by its number, not by its id.
   */
  public DTOInwatecValidationInfo getPackingNoteInfoForInwatec(long packingNoteNumber, DTOInwatecValidationInfo validationInfo) throws ServerArchipelException;

  /**
   * Takes the note id, whereas the Inwatec and container-in-advance lookups take the printed note
   * number. Mixing the two would select the wrong note or none.
   */
  public PackingNote getPackingNoteInfoForPrintingContainerLabels(long packingNoteID) throws ServerArchipelException;

  /** The id of the status of the note (0 when the note does not exist). */
  public long getPackingNoteStatus(long packingNoteID) throws ServerArchipelException;

  /**
   * Both the argument and the result are raw ArrayLists, so the compiler checks neither the id
   * element type nor the returned element type. Callers cast the elements themselves.
   */
  public ArrayList getPackingNotesForContainerStickerLST(ArrayList packingNoteIDs) throws ServerArchipelException;

  /**
   * Writes the printed, not yet exported notes of the plant's business units to the export file (and
   * log), one line a note, and returns their number.
   */
  public long getPackingNotesForExportToDelNote(Plant plant, OutputStreamWriter osw, FileWriter log) throws ServerArchipelException;

  /** The printed notes that are not invoiced yet (invoice status 0) but belong to an invoice. */
  public ArrayList getPackingNotesForInvoices() throws ServerArchipelException;

  /**
   * The customer is passed apart from the selection criteria in sc. Nothing in the signature shows
   * whether sc can widen the result beyond customerID.
   */
  public ArrayList<PackingNote> getPackingNotesForWeb(SelectionCriteria sc, long customerID) throws ServerArchipelException;

  /**
   * True when the note is new or in progress. These are the same two states that
   * getOutstandingNotes and getPackingNoteInProgress treat as not printed yet.
   */
  public boolean isPackingNoteNewOrInProgress(long pnID) throws ServerArchipelException;

  /** Loads the notes and writes each with its lines through the CSV export. */
  public void loadAndExportPackingNotesToCSV(List<Long> packingNoteIDs, ExportDeliveryNoteToCSV exportDeliveryNoteToCSV) throws ServerArchipelException;

  /**
   * Loads the note by its id with what the order form reads.
   */
  public PackingNote loadInfoForOrderForm(long packingNoteID) throws ServerArchipelException;

  /** Stores the number of colli on the note of the packing-note line. */
  public void storeNumberOfColliGivenPNL(int noOfColli, long pnlID) throws ServerArchipelException;

  /** Marks the notes written by getPackingNotesForExportToDelNote as exported. */
  public void updateExportedPackingNotes(Plant plant) throws ServerArchipelException;

  /**
   * The external packing status is an int and is kept apart from the long status id stored by
   * updatePackingNoteStatus. Passing one where the other is meant still compiles after widening.
   */
  public void updateExternalStatus(long packingNoteID, int externalPackingStatus) throws ServerArchipelException;

  /** Sets the invoice status of the notes to 1 (invoiced). */
  public void updateInvoiceStatus(ArrayList packingNotes) throws ServerArchipelException;

  /**
   * Stores the colli count carried on the note object. storeNumberOfColliGivenPNL reaches the note
   * through a packing-note line id instead.
   */
  public void updateNumberOfColli(PackingNote packNote) throws ServerArchipelException;

  /**
   * Only one int value is passed for the whole note, so there is no way to give each line its own
   * delivered amount through this method.
   */
  public void updatePackingNoteLinesDeliveredAmount(long packingNoteID, int value) throws ServerArchipelException;

  /** Stores who parked the note in the Packing Assistant (none: the note is no longer parked). */
  public void updatePackingNoteParkedBy(PAPackingNoteDTO pn) throws ServerArchipelException;

  /**
   * statusID is the id of a status row, the same kind of value getPackingNoteStatus returns, not a
   * status code.
   */
  public void updatePackingNoteStatus(long packingNoteID, long statusID) throws ServerArchipelException;

  /**
   * One row a delivered line of the notes selected by sc (plant, status code, exported flag), with
   * customer, department, distribution point, product and size codes, for the Galaxie export.
   */
  public List<DTOPnl> getCollectionForExportToGalaxie(SelectionCriteria sc) throws ServerArchipelException;

  /** The customer's notes of the business unit that are not invoiced yet. */
  public ArrayList getOutstandingNotInvoicedNotes(long customerID, long businessUnitID) throws ServerArchipelException;

  /** The customer's notes of the business unit that are not printed yet (new or in progress). */
  public ArrayList getOutstandingNotes(long customerID, long businessUnitID) throws ServerArchipelException;

  /** The note of a special order: same distribution point, delivery date, reference and origin; 0 when none. */
  public long getPackingNoteIDForSpecialOrders(long distributionPointID, Date deliveryDate, String referenceNumber, int origin) throws ServerArchipelException;

  /** The (lowest) id of a note of the invoice with the given origin; 0 when there is none. */
  public long getPackingNoteIDForinvoiceAndOrigin(long invoiceHeaderID, int origin) throws ServerArchipelException;

  /** The notes (comma-separated ids) that are not invoiced yet. */
  public ArrayList<PackingNote> getNotInvoicedNotes(String packingNoteIDs) throws ServerArchipelException;

  /**
   * The customer's notes of the invoice business unit with one of the statuses, delivered up to the
   * invoice date and not invoiced: of the route control when routeControlID > 0. withFreeOfCharge keeps
   * notes with a free-of-charge reason, withCorrections correction notes (origin 3), onlyWithPrices
   * notes whose prices are calculated, and withLoans notes of loans (with a return date).
   */
  public ArrayList<PackingNote> getNotInvoicedNotes(long customerID, ArrayList statuses, long invoiceBUID, long routeControlID, Date invoiceDate, boolean withFreeOfCharge, boolean withCorrections, boolean onlyWithPrices, boolean withLoans) throws ServerArchipelException;

  /** The customer's not invoiced notes of one origin (e.g. 3 correction notes) with the status, up to the invoice date. */
  public ArrayList<PackingNote> getNotInvoicedNotes(long customerID, long statusID, long invoiceBUID, Date invoiceDate, int origin, boolean withFreeOfCharge) throws ServerArchipelException;

  /** The notes of the sales orders (work orders) delivered between startDate and endDate, for transport costs. */
  public ArrayList<PackingNote> getPackingNotesForTransportCost(ArrayList<Long> workOrderIDs, Date startDate, Date endDate) throws ServerArchipelException;

  /** Links the notes to the invoice and marks them invoiced. */
  public void setDeliveryNotesToInvoiced(ArrayList<PackingNote> packingNotes, InvoiceHeader invoiceHeader) throws ServerArchipelException;

  /**
   * The notes of the given stop, returned as a typed list of PackingNote, unlike the raw lists of
   * several other lookups here.
   */
  public ArrayList<PackingNote> getPackingNotesForStop(Stop stop) throws ServerArchipelException;

  /** The transport articles on the notes of the route control for the stop (their ids), for the route optimiser. */
  public ArrayList<Long> getTransportArticlesForExternalRouteOptimization(long routeControlID, long stopID) throws ServerArchipelException;

  /** The product groups delivered to the delivery point between fromDate and toDate (one a visited day). */
  public List<ProductGroup> getVisitedDaysForDeliveryPoint(long deliveryPointID, Date fromDate, Date toDate, long languageID) throws ServerArchipelException;

  /** Moves the notes of a stop to another stop (and route control) after an external route optimisation. */
  public void updateForExternalOptimizing(long oldStopID, long newStopID, long newRouteControlID, int newStopNumber, long newRouteID) throws ServerArchipelException;

  /** The next note number of the sequence SEQ_<key> (created on first use). */
  public long getNoteNumber(String sequenceKey) throws ServerArchipelException;

  /**
   * The note still in progress (new or in progress, not printed) for the same distribution point,
   * delivery point, processing business unit, delivery date, plant department and internal business
   * unit; 0 when there is none.
   */
  public long getPackingNoteInProgress(long distributionPointID, long deliveryPointID, long processingBusinessUnitID, Date deliveryDate, long plantDepartmentID, long internalBusinessUnitID) throws ServerArchipelException;

  /** The note with the note number (the lowest id when several business units use the number), or null. */
  public PackingNote getPackingNoteByNumber(long noteNumber) throws ServerArchipelException;

  /** Stores the employee (Packing Assistant user) who works on the note. */
  public void updateEmployeeID(long packingNoteID, long employeeID) throws ServerArchipelException;

  /**
   * The days on which the product (size, finishing method) was delivered to the delivery point, keyed by
   * the delivery date (epoch milliseconds), with the delivered quantity of that day.
   */
  public Map<Long, Long> getVisitedDays(long deliveryPointID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException;


  /** Per delivery day (today or later) the number of route controls with new or in-progress notes processed by the plant (bulk packing). */
  public List<BPADeliveryDayDTO> getDeliveryDaysForBPA(String plantCode) throws ServerArchipelException;

  /** Per delivery day (today or later) the number of new or in-progress notes of the plant department (Packing Assistant). */
  public List<PADeliveryDayDTO> getDeliveryDaysForPA(long plantDepartmentID) throws ServerArchipelException;

  /**
   * Per delivery day (today or later) the number of route controls of the plant with lines still to pack in the packing
   * step: step 1 the bulk-packing lines of the route control (ROUTECONTROLBULKPACKING), step 2 the lines per stop (ROUTECONTROLBULKPACKSTOP).
   */
  public List<BPADeliveryDayDTO> getDeliveryDaysForStepPacking(long plantID, int packingStep) throws ServerArchipelException;

  /** The note with the number delivered no more than daysToShow days ago (Packing Assistant); an empty DTO when there is none. */
  public PAPackingNoteDTO getPackingNoteInfoForPASA(long noteNumber, int daysToShow) throws ServerArchipelException;

  /** The note scanned by its number in the Packing Assistant (status code, plant department, employee); null when no note has that number. */
  public PAPackingNScanResponseDTO getPackingNoteInfoForScanPA(String noteNumber) throws ServerArchipelException;

  /** The new and in-progress notes of the plant department in packing order, one line each: note number;delivery date;route control;stop number. */
  public String getPackingPriorityList(long plantDepartmentID) throws ServerArchipelException;

  /** Marks the notes of the stop as signed for on delivery. */
  public void updatePackingNoteSignature(long stopID) throws ServerArchipelException;

}

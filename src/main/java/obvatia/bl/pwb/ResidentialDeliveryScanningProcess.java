/*
 * Handles the outscan of residential items identified by an ID code, and moves items into rewash
 * or repair. getURIForScan looks up the item and validates its code, business unit and recent
 * outscan state. It then loads its client, product colour, dialog flags and client delivery note,
 * and doScan records the outscan from what that lookup attached to the item, so the two must be
 * called in that order. processURIForRewashRepair separately changes the item's stay, rewrites its
 * latest scan and stores an automatic flag. initialize must run first, because res, outscanHours
 * and pwbService are set there.
 */
package obvatia.bl.pwb;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.garment.FlagOptions;
import obvatia.bl.garment.Stay;
import obvatia.bl.product.Color;
import obvatia.bl.product.Product;
import obvatia.bl.scan.ScanFlag;
import obvatia.bl.scan.ScanFlagVO;
import obvatia.bl.scan.ScanProcedures;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.IPDUniqueIdConfiguration;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.garment.IPDFlag;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.product.IPDColor;
import obvatia.dal.pwb.IPDBatch;
import obvatia.dal.pwb.IPDBatchColor;
import obvatia.dal.pwb.IPDClient;
import obvatia.dal.pwb.IPDClientDeliveryNote;
import obvatia.dal.pwb.IPDClientDeliveryNoteLine;
import obvatia.dal.pwb.IPDClientDeliveryNoteLineScan;
import obvatia.dal.pwb.IPDCustomerResidentialSettings;
import obvatia.dal.pwb.IPDResidentialItemScan;
import obvatia.dal.pwb.IPDUniqueResidentialItem;
import obvatia.dal.pwb.IPDUniqueResidentialItemFlag;
import obvatia.dal.scan.IPDAutomaticFlag;
import obvatia.dto.ra.ProductCountsDTO;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each bean lookup its own instance, so the session, bundle and outscan
 * setting captured per instance are not shared between callers.
 */
@Service
@Scope(value="prototype")
public class ResidentialDeliveryScanningProcess implements MethodObject{
	   
    /**
     * Captured when the instance is constructed, so locale and business unit come from the session
     * that was current at that moment.
     */
    private	Session					session								=	AppServer.getCurrentSession()	;
    protected	IPDUniqueResidentialItem  pdUniqueResidentialItem;
    protected   IPDClient pdClient;
    private PwbService pwbService;
    protected  IPDCustomerResidentialSettings pdCustomerResidentialSettings;
    private IPDClientDeliveryNoteLine pdClientDeliveryNoteLine;
    private IPDAutomaticFlag pdAutomaticFlag;
    private IPDUniqueResidentialItemFlag pdUniqueResidentialItemFlag;
    private IPDResidentialItemScan pdResidentialItemScan;
    private IPDUniqueIdConfiguration pdUniqueIdConfiguration;
    private IPDColor pdColor;
    private IPDClientDeliveryNote pdClientDeliveryNote;
    private IPDBatch pdBatch;
    private IPDBatchColor pdBatchColor;
    private IPDCustomer pdCustomer;
    private IPDStay pdStay;
    private	ABSResourceBundle	res;
    /**
     * Hours window for the recent-outscan check; zero or negative disables that check in
     * validateUniqueResidentialItem.
     */
    private int outscanHours;
    private IPDFlag pdFlag;
    private IPDClientDeliveryNoteLineScan pdClientDeliveryNoteLineScan;
    
    
	/**
	 * Runs after construction and loads the resource bundle in the session locale and the
	 * PWBOUTSCANHOURS setting for the current business unit's plant.
	 */
	@PostConstruct
	public void initialize() throws ServerArchipelException{
		res =	ABSResourceBundle.getBundle("TSPWB_Res", session.getLocale());
		outscanHours = AppServer.getInstance().getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "PWBOUTSCANHOURS");	
		pwbService = Main.getBean(PwbService.class);
		
	}   
    
	/**
	 * Throws PWBException from validation or validateCDN. Only the first ID in cdnIDlist is used,
	 * and only to check that its note belongs to the item's client.
	 */
	public UniqueResidentialItem getURIForScan(String idCode,List<Long> cdnIDlist) throws ServerArchipelException {
		UniqueResidentialItem uri = this.getResidentialItemInfo(idCode);
		this.validateUniqueResidentialItem(uri,idCode);
		if (uri.getClient()!=null && uri.getClient().getFlag()!=null) {
			pdFlag.loadInfo(uri.getClient().getFlag());
		}
		if (uri instanceof UniqueResidentialItemProduct && ((UniqueResidentialItemProduct) uri).getProduct()!=null ) {
			loadProductColor((UniqueResidentialItemProduct) uri);
		}
		this.loadURIFlags(uri);
		// With a null or empty list, loadCDN may create a new delivery note and no client check is
		// done; with [17, 22] no note is created and only note 17 is checked.
		boolean cdnListIsEmpty = cdnIDlist==null || cdnIDlist.isEmpty();
		this.loadCDN(uri, cdnListIsEmpty);
		if (cdnListIsEmpty) {
			return uri;
		}
		this.validateCDN(uri, new ClientDeliveryNote(cdnIDlist.get(0)));
		return uri;
	}
	
	/**
	 * Keeps only the item's flags whose ID matches a dialog-20 option with ask-accept, confirm or
	 * show set; a null list from getFlagsList is stored unchanged.
	 */
	private void loadURIFlags(UniqueResidentialItem uri) throws ServerArchipelException {
	    
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		// getShowFlagsPerDialog is called on the procedures bean only after this initialization.
		scanProcedures.initialize(null);
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
		ArrayList<FlagOptions> showFlagsPerDialog = scanProcedures.getShowFlagsPerDialog(20);
		ArrayList<UniqueResidentialItemFlag> flags = pwbProcedures.getFlagsList(uri.getID(),showFlagsPerDialog);
		
		
		if (flags != null && !flags.isEmpty()) {
			
			// Every flag gets the full option list before filtering, so the kept flags carry it
			// too.
			flags.forEach(p->p.setAllFlagOptions(showFlagsPerDialog));
			Iterator<UniqueResidentialItemFlag> iterator= flags.iterator();
			
			// keep only flags that are asked, confirmed or shown in this dialog
			while (iterator.hasNext()) {
				UniqueResidentialItemFlag uniqueResidentialItemFlag = iterator.next();
				Optional<FlagOptions> firstFlagOptions = showFlagsPerDialog.stream().
						filter(fo->fo.getID() == uniqueResidentialItemFlag.getID()).findFirst();
				FlagOptions fop = null;
				if (firstFlagOptions.isPresent()) {
					 fop = firstFlagOptions.get();
				}
				// A flag with no matching option is removed as well as one whose option has all
				// three settings off.
				if (fop==null || (fop!=null && !fop.isAskAccept() && !fop.isConfirm()
						&& !fop.isShow())) {
					iterator.remove();

				}
				
			}
			
			
		}
		uri.setAllUniqueResidentialItemFlags(flags);
		
	}
	
	/**
	 * An item-specific colour takes precedence over the product's default colour, and the item's
	 * product is replaced by the fully loaded one.
	 */
	private void loadProductColor(UniqueResidentialItemProduct uri) throws ServerArchipelException {
		Product prod = pwbService.genericLoadInfo(uri.getProduct().getID(), Product.class);
		Color color = uri.getSpecificColor();
		
		if (color==null) {
			color = prod.getColor();
		}
		
		pdColor.loadInfo(color);
		
		uri.setProduct(prod);
	}

	/**
	 * Loads the note, then compares client IDs; a mismatch raises PWBException with the item's
	 * client number and name.
	 */
	private void validateCDN(UniqueResidentialItem uri,ClientDeliveryNote cdn) throws ServerArchipelException {
		pdClientDeliveryNote.loadInfo(cdn);
		if (cdn.getClient().getID()!=uri.getClient().getID()) {
			String message = MessageFormat.format(res.getString("msgItemBelongsToDifferentClient"),uri.getClient().getClientNumber(),uri.getClient().getName());
			throw new PWBException(message);
		}
		
	}
	
	/**
	 * accept selects transaction type 2 (true) or 0 (false) for the recorded scan.
	 */
	public void doScan(UniqueResidentialItem uri,ArrayList<ScanFlagVO> scanFlags,boolean accept) throws ServerArchipelException {
		this.processScannedResidentialItem(uri, scanFlags, accept);
	}
	
	/**
	 * Returns null when the code resolves to an ID of zero or less, leaving
	 * validateUniqueResidentialItem to report it as not found. It tries the product variant first
	 * and falls back to a plain item on NoDataFoundException. It then replaces the item's client
	 * with one loaded with its customer and the customer's residential settings.
	 */
	protected UniqueResidentialItem getResidentialItemInfo(String idCode) throws ServerArchipelException {
		
		UniqueResidentialItem uri=null;
		long id = pdUniqueResidentialItem.getUniqueResidentialItemID(idCode, false);
		if (id>0) {
			uri = new UniqueResidentialItemProduct(id);
			try {
				uri = pwbService.genericLoadInfo(id, UniqueResidentialItemProduct.class);
			}catch(NoDataFoundException ndfe) {
				uri = new UniqueResidentialItem(id);
			}
			pdUniqueResidentialItem.loadInfo(uri);
			Client client = pdClient.getClientByID(uri.getClient().getID());
			pdCustomer.loadInfo(client.getCustomer());
			pdCustomer.loadCustomerResidentialSettings(client.getCustomer());
			uri.setClient(client);
		} 

		return uri;
	}
	
	/**
	 * Type 4 uses automatic flag 22 and type 3 uses automatic flag 30. For any other type flagID
	 * stays -1, so no flag is stored and none is attached to the scan. The stay update comes
	 * before the scan store so the scan records the new stay.
	 */
	public void processURIForRewashRepair(UniqueResidentialItem uniqueResidentialItem,long transactionType) throws ServerArchipelException {
		ClientDeliveryNoteLine cdnline = pdClientDeliveryNoteLine.updateCDNLineAndLineScan(uniqueResidentialItem);
		long flagID=-1;
		if (transactionType == 4L) {
			flagID = pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(22L);
		}
		if (transactionType == 3L) {
			flagID = pdAutomaticFlag.getFlagID_LinkedToAutomaticFlag(30L);
		}
		
		updateURIForRewashRepair(uniqueResidentialItem, transactionType);
		storeResidentialItemScan(uniqueResidentialItem, transactionType, cdnline,flagID);
		this.createUniqueResidentialFlag(uniqueResidentialItem.getID(), flagID);

	}

	/**
	 * Inserts the flag ('I') when the item lacks it, otherwise updates it ('U'). Either way the
	 * start date becomes today and the free text is cleared. A negative flagID returns without
	 * storing.
	 */
	public void createUniqueResidentialFlag(long id,long flagID) throws ServerArchipelException {
		if (flagID<0) {
			return;
		}
		
		UniqueResidentialItemFlag urif = pdUniqueResidentialItemFlag.getUniqueItemFlag(id, flagID);
		
		
		if (urif == null) {
			urif = new UniqueResidentialItemFlag(flagID);
			urif.setUniqueResidentialItemID(id);
			urif.setDbFlag('I');
		}else {
			urif.setDbFlag('U');
		}
		urif.setStartDate(new java.sql.Date(System.currentTimeMillis()));
		urif.setFreeText(null);
		
		ArrayList<UniqueResidentialItemFlag> list = new ArrayList<UniqueResidentialItemFlag>(Arrays.asList(urif));
		
		pdUniqueResidentialItemFlag.storeAll(id, list);
		
		
		
	}

	/**
	 * Only product items get a scan record, and it rewrites the item's latest existing scan
	 * instead of adding one. The item must already have a last outscan delivery note, whose batch
	 * and note number are copied; batch number 0 is used when the note has no batch. A flag is
	 * attached only for flagID above zero.
	 */
	private void storeResidentialItemScan(UniqueResidentialItem uniqueResidentialItem, long transactionType,
			ClientDeliveryNoteLine cdnline,long flagID) throws ServerArchipelException {
		ClientDeliveryNote cdn =pwbService.genericLoadInfo(uniqueResidentialItem.getLastOutscanDelNote().getID(), ClientDeliveryNote.class);
		if (uniqueResidentialItem instanceof UniqueResidentialItemProduct) {
			long lastscanID = pdResidentialItemScan.getLastResidentialItemScanID(uniqueResidentialItem.getID());
			ResidentialItemScan scan = new ResidentialItemScan(lastscanID);
			pdResidentialItemScan.loadInfo(scan);
			scan.setBatchNumber(cdn.getBatch()!=null?cdn.getBatch().getBatchNumber():0);
			scan.setClientDeliveryNoteNumber(cdn.getNoteNumber());
			scan.setBatch(cdn.getBatch());
			scan.setClientDeliveryNoteLine(cdnline);
			scan.setStay(uniqueResidentialItem.getStay());
			scan.setTransactionType(new TransactionType(transactionType));
			scan.setTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
			if (flagID>0) {
				ScanFlag sf = new ScanFlag(flagID);
				ArrayList<ScanFlag> list = new ArrayList<ScanFlag>(Arrays.asList(sf));
				scan.setAllFlags(list);
			}
			pdResidentialItemScan.store(scan);
			
			
		}

	}

	/**
	 * Reloads the item and saves its current stay as the last stay. Type 4 moves it to the stay
	 * resolved from (5, 50) and counts a rewash; type 3 uses (5, 40) and counts a repair. The last
	 * stay date is set for every type.
	 */
	private  void updateURIForRewashRepair(UniqueResidentialItem u,long transactionType) throws ServerArchipelException {
		pdUniqueResidentialItem.loadInfo(u);
		u.setLastStay(u.getStay());
		if (transactionType == 4L) {
			u.setStay(new Stay(AppServer.getInstance().getStayID(5, 50, session.getLocale())));
			u.setLastRewashDate(new java.sql.Date(System.currentTimeMillis()));
			u.setNumberOfRewashes(u.getNumberOfRewashes()+1);
		}
		if (transactionType == 3L) {
			u.setStay(new Stay(AppServer.getInstance().getStayID(5, 40, session.getLocale())));
			u.setLastRepairDate(Date.valueOf(LocalDate.now()));
			u.setNumberOfRepairs(u.getNumberOfRepairs()+1);
		}

		u.setLastStayDate(Timestamp.valueOf(LocalDateTime.now()));
		pdUniqueResidentialItem.store(u);
	}

	/**
	 * Checks run in order: the code must match a type-5 ID configuration for the business unit, so
	 * a malformed code reports invalid before not-found. Then the item must exist and belong to
	 * the current business unit.
	 */
	private void validateUniqueResidentialItem(UniqueResidentialItem uri,String idCode) throws ServerArchipelException {
		
		if (pdUniqueIdConfiguration.getMatchedConfigurationForIDCode(session.getCurrentBusinessUnit().getID()
				, 5, idCode)==null) {
			String message = MessageFormat.format(res.getString("msgInvalidIdCode"),idCode);
			throw new PWBException(message);
		}
		if (uri==null) {
			String message = MessageFormat.format(res.getString("IDCodeNotFound"),idCode);
			throw new PWBException(message);
		}
		
		if (uri.getBusinessunit().getID()!=session.getCurrentBusinessUnit().getID()) {
			String bu = pdUniqueResidentialItem.getBusinessUnit(uri.getID());
			String message = MessageFormat.format(res.getString("ItemBelongsToBusiness"),idCode);
			throw new PWBException(message+" "+bu);
		}
		// Applies only when the item sits in the stay resolved from (5, 20). With outscanHours 24,
		// an outscan 10 hours ago sets the interval flag; one 30 hours ago sets the
		// already-scanned-out flag.
		if (this.outscanHours>0 && uri.getLastOutScanDate() !=null && ABSServerUtils.getNoHoursInBetween(uri.getLastOutScanDate(), new java.util.Date())<this.outscanHours
				&& uri.getStay().getID()==AppServer.getInstance().getStayID(5, 20, session.getLocale())	) {
			uri.setAlreadyScannedOutInHoursInterval(true);
		}else if (uri.getLastOutScanDate() !=null && uri.getStay().getID()==AppServer.getInstance().getStayID(5, 20, session.getLocale())) {
			uri.setAlreadyScannedOut(true);
		}
		
	}
	
	/**
	 * Items not marked as scanned out use the note found for the residential item. When none
	 * exists and creation is allowed, a new note is created in the business unit's current batch,
	 * or in a newly created batch if there is none. Otherwise the lookup result, possibly null, is
	 * set. Items already scanned out take the note from getClientDelNoteForURI.
	 */
	private void loadCDN(UniqueResidentialItem uniqueResidentialItem,boolean _shouldCreateCDN) throws ServerArchipelException {
		
		ClientDeliveryNote cdn;
		
		if (!uniqueResidentialItem.isAlreadyScannedOut() && !uniqueResidentialItem.isAlreadyScannedOutInHoursInterval()) {
		
			cdn = pdClientDeliveryNote.getClientDelNoteForResidentialItem(uniqueResidentialItem.getID());
			if (cdn==null && _shouldCreateCDN) {
				Batch batch = pdBatch.getCurrentBatchForResidentialItemScanning(session.getCurrentBusinessUnit().getID());
				
				if (batch==null) {
					batch = this.makeBatchForResidentialScanning(uniqueResidentialItem.getClient().getCustomer().getID());
					pdBatch.create(batch);
				}
				PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);
				cdn = pwbProcedures.createClientDeliveryNote(batch, uniqueResidentialItem.getClient(),null,null,null, null, 0.0d, 0.0d, 0, null, null, null,4, true, false,false);
				// Marks the note as newly created for later callers.
				cdn.setCreated(true);
				uniqueResidentialItem.setLastOutscanDelNote(cdn);
				return;
				
			}
			uniqueResidentialItem.setLastOutscanDelNote(cdn);
		}else {
			
			cdn = pdClientDeliveryNote.getClientDelNoteForURI(uniqueResidentialItem.getID());
			uniqueResidentialItem.setLastOutscanDelNote(cdn);

			
		}
		
		
	}
	
	/**
	 * Starts from a colourless batch for the customer and gives it status 3, origin 4 and the next
	 * colour from pdBatchColor.
	 */
	private Batch makeBatchForResidentialScanning(long customerID) throws ServerArchipelException {
		Batch batch = pwbService.makeBatchWithoutColor(customerID);
		batch.setStatus(3);
		batch.setOrigin(4);
		batch.setBatchColor(pdBatchColor.getNextBatchColor(null));
		return batch;
		
	}

	/**
	 * Reloads customer, stay and residential settings onto the client. It advances the note's
	 * start outscan date, storing the note only when that changed. For product items it writes the
	 * delivery note line and line scan, then simulates the inscan before recording the outscan
	 * scan. Every item then gets its outscan update, dialog-20 flag update and flag removal.
	 */
	private void processScannedResidentialItem(UniqueResidentialItem uri, ArrayList<ScanFlagVO> scanFlags,boolean accept) throws ServerArchipelException {
		
		Client client = uri.getClient();
		
		pdCustomer.loadInfo(client.getCustomer());
		pdStay.loadInfo(uri.getStay());
		CustomerResidentialSettings crs = new CustomerResidentialSettings(client.getCustomer().getID());
		pdCustomerResidentialSettings.loadInfo(crs);
		client.getCustomer().setCustomerResidentialSettings(crs);
		ClientDeliveryNoteLine cdnl = null;
		
		PWBProcedures pwbProcedures = Main.getBean(PWBProcedures.class);

		ClientDeliveryNote cdn = uri.getLastOutscanDelNote();
		
		
		pdClientDeliveryNote.load(cdn);
		boolean somethingChanged =pwbProcedures.updateCDNStartOutscanDate(cdn);
		if (somethingChanged) {
			pdClientDeliveryNote.store(cdn);
		}
		
		UniqueResidentialItemProduct urip = uri instanceof UniqueResidentialItemProduct?(UniqueResidentialItemProduct) uri:null;
		
		ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
		scanProcedures.initialize(null);
		
		if (urip!=null) {
			cdnl = pwbProcedures.createUpdateClientDeliveryNoteLineForOutscan(cdn,cdnl, urip);
			ClientDeliveryNoteLineScan cdnls = pdClientDeliveryNoteLineScan.getClientDeliveryNoteLineScan(uri.getID());
			pwbProcedures.createUpdateClientDNLScanForOutscan(uri,cdn,cdnl, cdnls);
			long transactionTypeID = accept?2L:0L;
			pwbProcedures.simulateInscan(uri,cdn,cdnl,cdn.getBatch(),scanFlags);
			pwbProcedures.makeResidentialItemScan(uri,cdn, cdnl, cdn.getBatch(), transactionTypeID,scanFlags);
		}

		pwbProcedures.updateResidentialItemAtOutscan(uri);
		pwbProcedures.updateFlagsList(uri.getID(), scanFlags, scanProcedures.getShowFlagsPerDialog(20));
		pdUniqueResidentialItemFlag.removeFlags(uri.getID(), new Date(System.currentTimeMillis()),20L);

	}

	/**
	 * Delegates to pdClientDeliveryNote for product counts over the given notes in the given
	 * language.
	 */
	public  List<ProductCountsDTO> getResidentialScansForCdnList(List<Long> cdnIDlist,long languageID) throws ServerArchipelException {
		return pdClientDeliveryNote.getProductCountsForCDNList(cdnIDlist, languageID);
	}
	
	/**
	 * Delegates to pdClientDeliveryNote to count residential inscans over the given note IDs.
	 */
	public  int getResidentialInscans(List<Long> templist) throws ServerArchipelException {
		return pdClientDeliveryNote.getResidentialInscansForCDNList(templist);
	}
	
}

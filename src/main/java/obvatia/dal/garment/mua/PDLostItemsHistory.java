package obvatia.dal.garment.mua;

import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.mua.LostItemsHistory;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDLostItemsHistory extends PersistenceDelegate < LostItemsHistory > implements IPDLostItemsHistory{
	
		/** Génère un objet PDLostItemsHistory */
	/** <br><em>Sensitive to:</em> none */
	public PDLostItemsHistory(){
		// The statements are built once per instance and reused by the generic persistence
		// operations.
		CREATE = getSQLInsert();
		STORE = getSQLUpdate();
		REMOVE = getSQLDelete();
		LOAD = getSQLSelectOneRecord();
		LOCK_AND_GET_UPD_INFO = getLockAndGetUpdateInfo();
	}


	/**
	 * Retrouver un ensemble LostItemsHistory
	 * @param sc la sélection
	 * @return l'ensemble d'objets LostItemsHistory répondant le cas
	 */
	/** <br><em>Sensitive to:</em> none */
	@Override
	public ArrayList<LostItemsHistory> getCollection ( SelectionCriteria sc ) throws ServerArchipelException{
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<LostItemsHistory> al = null;
		try {
			String sqlStatement = getSQLSelectAll();
			String sqlWhere = getSQLWhere(sc);
			// préparer l'instruction avec les conditions
			if ( sqlWhere != null ) sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
			stmt = con.prepareStatement(sqlStatement);
			// assigner la valeur aux variables
			if ( sqlWhere != null ) doBindVariables ( stmt, sc );
			// exécuter s.v.p.
			rs = stmt.executeQuery();
			// charger les attributs
			al = new ArrayList<>(rs.getFetchSize());
			while ( rs.next() ){
				int index = 1;
				LostItemsHistory lostitemshistory = new LostItemsHistory(rs.getLong(index++));
				lostitemshistory.setWearer(new Wearer(rs.getLong(index++)));
				lostitemshistory.setStartDate(rs.getDate(index++));
				lostitemshistory.setLeftIn(rs.getString(index++));
				lostitemshistory.setLostItemFlag(new Flag(rs.getLong(index++)));
				lostitemshistory.setFreeText(rs.getString(index++));
				lostitemshistory.setSystemUserID(rs.getLong(index++));
				lostitemshistory.setTimestamp(rs.getTimestamp(index++));
				lostitemshistory.setStatus(rs.getInt(index++));
				al.add(lostitemshistory);
			}
		} catch (Exception e){
			// If an exception is handled without rethrowing, the method may return null or a
			// partly filled list.
			ExceptionHandlerServer.handle ( e );
		} finally{
			DbUtils.close(rs, stmt);
		}
		return (al);
	}


	/**
	 * Retrouver Lostitemshistory
	 * @param stmt l'objet déclaration préparé (not null)
	 * @param lostitemshistory l'objet objet LostItemsHistory
	 */
	/** <br><em>Post-condition:</em> les attributs de lostitemshistory doivent contenir les valeurs retrouvées dans la base de données
	 * @throws SQLException 
	 * <br><br><em>Sensitive to:</em> none */
	@Override
	public void loadInfo(PreparedStatement stmt , LostItemsHistory lostitemshistory)  throws SQLException {
		int index=1; ResultSet rs=null;
		try{
			stmt.setLong(1, lostitemshistory.getID());
			rs = stmt.executeQuery();
			if( rs.next() ){
				// Column 1 is the identifier already known to the object, so reading starts at
				// column 2.
				index=2;
				lostitemshistory.setWearer(new Wearer(rs.getLong(index++)));
				lostitemshistory.setStartDate(rs.getDate(index++));
				lostitemshistory.setLeftIn(rs.getString(index++));
				lostitemshistory.setLostItemFlag(new Flag(rs.getLong(index++)));
				lostitemshistory.setFreeText(rs.getString(index++));
				lostitemshistory.setSystemUserID(rs.getLong(index++));
				lostitemshistory.setTimestamp(rs.getTimestamp(index++));
				lostitemshistory.setStatus(rs.getInt(index++));
			} else {
				// A missing row is reported through the NO_DATA_FOUND state so callers can tell it
				// apart from other SQL errors.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
		} finally{
			DbUtils.close(rs);
		}
	}

	/**
	 * Rechercher les détails de lostitemshistory
	 * @param lostitemshistory l'objet LostItemsHistory
	 * @throws ServerArchipelException 
	 */
	/** <br><em>Pré-condition:</em> Il faut d'abord appeler loadInfo
	 * <br><br><em>Sensitive to:</em> none */
	@Override
	public void loadDetails (LostItemsHistory lostitemshistory) throws ServerArchipelException {
	}


	/**
	 * Enreigster lostitemshistory dans la BD.
	 *  @param stmt l'objet déclaration préparé (not null)
	 *  @param lostitemshistory l'objet LostItemsHistory
	 * 	@return Une valeur supérieure à 0 si renseignée
	 */
	/** Utilisée par create et store
	 * <br><br><em>Sensitive to:</em> none */
	public long createOrStore (PreparedStatement stmt, LostItemsHistory lostitemshistory, long sysUserID, boolean createOperation ) throws SQLException {
		long id = 0L;
		int index = 1;
		if ( createOperation) {
			try{
				// On create the identifier is drawn from the table sequence before any value is
				// bound, because it fills the first placeholder of the insert; any failure is
				// turned into an SQLException with a localized message.
				id = getTableNextID("LOSTITEMSHISTORY");
			}
			catch(Exception ex) {
				throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
			}
			lostitemshistory.setID(id);
			stmt.setLong(index++,lostitemshistory.getID());
		}
		stmt.setLong(index++,lostitemshistory.getWearer().getID() );
		stmt.setDate(index++,lostitemshistory.getStartDate() );
		stmt.setString(index++,lostitemshistory.getLeftIn() );
		stmt.setLong(index++,lostitemshistory.getLostItemFlag().getID() );
		stmt.setString(index++,lostitemshistory.getFreeText() );
		stmt.setLong(index++,sysUserID );
		// The stored timestamp is always the current time, not the one held by the object, and the
		// user is the sysUserID argument, not the object's own value.
		stmt.setTimestamp(index++,new Timestamp( System.currentTimeMillis() ) );
		stmt.setInt(index++,lostitemshistory.getStatus() );
		// For an update the identifier goes last, matching the final placeholder of the where
		// clause; for an insert it was bound first.
		if(!createOperation) stmt.setLong(index,lostitemshistory.getID());
		// exécuter l'opération
		int rows = stmt.executeUpdate();
		// An update that touches no row reports NO_DATA_FOUND; an insert returns the new
		// identifier, while store always yields 0.
		if(!createOperation && rows ==0){
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// Reads fill fields in the same column order as the select lists below; a column added
		// there must be read at the same position.
		return(id);
	}

	/**
	 * Enregistrer lostitemshistory dans la BD.
	 *  @param stmt l'objet déclaration préparé (not null)
	 *  @param lostitemshistory l'objet LostItemsHistory
	 * 	@return Une valeur supérieure à 0 si renseignée
	 */
	/** <br><em>Sensitive to:</em> none */
	@Override
	public long create ( PreparedStatement stmt, LostItemsHistory lostitemshistory, long sysUserID ) throws SQLException {
		return(createOrStore(stmt, lostitemshistory, sysUserID, true));
	}

	/**
	 * Enregistrer lostitemshistory dans la BD.
	 *  @param stmt l'objet déclaration préparé (not null)
	 *  @param lostitemshistory l'objet LostItemsHistory
	 */
	/** <br><em>Sensitive to:</em> none */
	@Override
	public void store ( PreparedStatement stmt, LostItemsHistory lostitemshistory, long sysUserID) throws SQLException {
		createOrStore(stmt, lostitemshistory, sysUserID, false);
	}



	// Déclaration SQL
	/**
	 *
	 * @return L'instruction SQL de sélection de tous les enregistrements
	 */
	/** <br><em>Sensitive to:</em> none */
	static private String getSQLSelectAll(){
		return  " select LOSTITEMSHISTORY_ID, WEARER_ID, STARTDATE, LEFTIN, LOSTITEMFLAG_ID, FREETEXT, SYSTEMUSER_ID, TIMESTAMP, STATUS  from LOSTITEMSHISTORY  where 0 = 0 ";
	}

	/**
	 *
	 * @return L'instruction SQL de sélection d'un enregistrement par son identifiant
	 */
	/** <br><em>Sensitive to:</em> none */
	static private String getSQLSelectOneRecord(){
		return  " select LOSTITEMSHISTORY_ID, WEARER_ID, STARTDATE, LEFTIN, LOSTITEMFLAG_ID, FREETEXT, SYSTEMUSER_ID, TIMESTAMP, STATUS  from LOSTITEMSHISTORY  where LOSTITEMSHISTORY_ID = ? ";
	}

	/**
	 *
	 * @return L'instruction SQL d'insertion
	 */
	/** <br><em>Sensitive to:</em> none */
	static private String getSQLInsert(){
		return  " insert into LOSTITEMSHISTORY  (LOSTITEMSHISTORY_ID, WEARER_ID, STARTDATE, LEFTIN, LOSTITEMFLAG_ID, FREETEXT, SYSTEMUSER_ID, TIMESTAMP, STATUS )  values ( " + getParams(9) +" )";
	}

	/**
	 *
	 * @return L'instruction SQL de mise à jour
	 */
	/** <br><em>Sensitive to:</em> none */
	static private String getSQLUpdate(){
		return  " update LOSTITEMSHISTORY  set  WEARER_ID = ?, STARTDATE = ?, LEFTIN = ?, LOSTITEMFLAG_ID = ?, FREETEXT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?, STATUS = ?  where LOSTITEMSHISTORY_ID = ? ";
	}

	/**
	 *
	 * @return L'instruction SQL de suppression
	 */
	/** <br><em>Sensitive to:</em> none */
	static private String getSQLDelete(){
		return " delete from LOSTITEMSHISTORY where LOSTITEMSHISTORY_ID = ? " ;
	}

	/**
	 *
	 * @return L'instruction SQL bloquée et renvoyer des informations sur la mise à jour
	 */
	/** <br><em>Sensitive to:</em> none */
	static private String getLockAndGetUpdateInfo(){
		return  " select SYSTEMUSER_ID, TIMESTAMP from LOSTITEMSHISTORY where LOSTITEMSHISTORY_ID = ? for update ";
	}


	/**
	 * Retourner le nom de la colonne correspondant à la propriété spécifiée 
	 * En fait, si vous avez un objet qui au sein de la classe contient un objet référencé, mais que la base de données
	 * se réfère directement à l'une de ses propriétés et non à l'objet lui-même, vous devez renvoyer le nom de la propriété ici 
	 * (nom du colonne réelle) à la place. Par exemple, la colonne country_id dans City Table fait référence directement à la propriété 
	 * id dans l'intérieur de l'objet country. De même, une nouvelle propriété appelée ID_pays doit être renvoyée à cet égard
	 * à la place.
	 * @param property le nom de la propriété
	 * @return le nom de la colonne
	 */
	/** <br><em>Sensitive to:</em> none */
	@Override
	public String getDBColumnByProperty(String property) {		
		// The property wearer_ID is returned as the column name directly instead of going through
		// the default mapping.
		if (property.equals("wearer_ID")) {
			return "wearer_ID";
		}
		return super.getDBColumnByProperty(property);
	}


	/**
	 * Dans le cas où un article a été signalé comme perdu depuis plus longtemps que le
	 * nombre de jours configuré, on le déclarera comme introuvable.
	 * <p> 
	 * Dans le cas où dans MUACUSTOMERSETTINGS on a une valeur pour le paramètre REMOVELOSTITEMFLAGDAYS
	 * pour un certain CUSTOMER alors nous considérerons cette valeur, sinon la valeur par défaut de MUASETTINGS.
	 * <p>
	 * Un lostItem est déclaré comme introuvable, si les conditions suivantes sont satisfaites:
	 * - Sa date de perte est inférieure à la date actuelle moins ce nombre de jours
	 * - Son état est encore à perdre, donc pas encore en stock
	 * 
	 * @return  le nombre d'articles signalés comme introuvables
	 * @throws ServerArchipelException 
	 */
	@Override
	public int updateLostItemsReportedMoreThanAWeekAgoAsNotFound() throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Only rows whose STATUS equals the last bound value (0) and whose STARTDATE is older
			// than today minus the per-customer day count are changed; each such row is moved to
			// status 2. For example, with a setting of 7 days and today being the 10th, a row
			// started on the 2nd is updated and one started on the 3rd is not. The customer value
			// from MUACUSTOMERSETTINGS wins over MUASETTINGS.DEFAULTVALUE through COALESCE.
			// Wearers whose customer has no MUACUSTOMERSETTINGS row still match and use the default
			// value.
			String sqlStatement = "  merge into LOSTITEMSHISTORY LIH\r\n" + 
					"   using (select distinct W.WEARER_ID WEARER_ID,\r\n" + 
					"                          COALESCE((select MCS.SETTINGVALUE\r\n" + 
					"                                     from MUACUSTOMERSETTINGS MCS\r\n" + 
					"                                    where MCS.CUSTOMER_ID = W.CUSTOMER_ID\r\n" + 
					"                                      and MCS.MUASETTINGS_ID =\r\n" + 
					"                                          MS.MUASETTINGS_ID),\r\n" + 
					"                                   (MS.DEFAULTVALUE)) LOSTITEMFLAGDAYS\r\n" + 
					"            from WEARER W, MUASETTINGS MS\r\n" + 
					"           where MS.NAME = 'REMOVELOSTITEMFLAGDAYS') MUADETAILS\r\n" + 
					"   on (MUADETAILS.WEARER_ID = LIH.WEARER_ID)\r\n" + 
					"   when matched then\r\n" + 
					"     update\r\n" + 
					"        set LIH.STATUS = ?, LIH.SYSTEMUSER_ID = ?, LIH.TIMESTAMP = ?\r\n" + 
					"      where LIH.STARTDATE < ? - MUADETAILS.LOSTITEMFLAGDAYS\r\n" + 
					"        and LIH.STATUS = ?"; 						
			//preparer la declaration avec les conditions
			stmt = con.prepareStatement(sqlStatement);
			
			// The bind order follows the placeholders: new status, user, timestamp, reference
			// date, then the status being matched. Swapping 2 and 0 would update the wrong rows.
			stmt.setInt(1, 2);
			stmt.setLong(2, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			// The date is taken from the server clock at call time, so the cut-off moves by one
			// day each day the method runs.
			stmt.setDate(4, Date.valueOf(LocalDate.now()));
			stmt.setInt(5, 0);
			
			return stmt.executeUpdate();
		} catch(Exception e) {
			// On failure the handler is called and 0 is reported, so a caller cannot tell an error
			// from a run that found nothing to update.
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
				
	/**
	 * Dans le cas où un article revenu est pris en compte, on l'indiquera comme n'étant plus perdu 
	 * s'il y en avait un identique terminé avec le statut perdu du même Wearer. On déclare 
	 * un lostItem retardé comme étant revenu si les conditions suivantes sont satisfaites:
	 * -Il a la même date de perte et le même type
	 * -Il a le même Wearer
	 * - Son état est encore à perdre, donc pas encore allé au stock
	 * 
	 * @return  le nombre d'articles déclarés comme retrouvés
	 * @throws ServerArchipelException 
	 */
	@Override
	public int updateLostItemAsFound(UniqueItemFlag uif, long wearerID) throws ServerArchipelException {
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		try {
			// Every lost row of this wearer with the same start date, flag type and status 0 is
			// moved to status 1; if several identical rows exist they are all updated, and the
			// return value counts them.
			String sqlStatement = " update LOSTITEMSHISTORY LIH" + 
					"   set LIH.STATUS = ?, LIH.SYSTEMUSER_ID = ?, LIH.TIMESTAMP = ?" + 
					" where LIH.STARTDATE = ?" + 
					"   and LIH.STATUS = ?" + 
					"   and LIH.LOSTITEMFLAG_ID = ?" + 
					"   and LIH.WEARER_ID = ?"; 						
			//preparer la declaration avec les conditions
			stmt = con.prepareStatement(sqlStatement);
			int index = 1;
			
			// Status 1 is written and status 0 is matched; the order of the setters must follow
			// the placeholders in the statement above.
			stmt.setInt(index++, 1);
			stmt.setLong(index++, getSession().getSysUserProfile().getID());
			stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
			stmt.setDate(index++, uif.getStartDate());
			stmt.setInt(index++, 0);
			// The flag identifier is taken from the scanned item's ID and compared with
			// LOSTITEMFLAG_ID.
			stmt.setLong(index++, uif.getID());
			stmt.setLong(index++, wearerID);
			

			return stmt.executeUpdate();
		} catch(Exception e) {
			ExceptionHandlerServer.handle(e);
			return 0;
		} finally {
			DbUtils.close(stmt);
		}
	}
}

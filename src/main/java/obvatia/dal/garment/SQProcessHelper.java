/*
 * Builds the SQL fragment " STATUSQUOHEADER_ID in ( … ) and " listing the status-quo header IDs
 * that apply to a year, week and invoice business unit, and caches it per key. Call
 * prepareStatementsForInvInAdvance first: it resets the caches and prepares the equal-week and
 * earlier-week statements for a given status-quo type, subtypes and flag combination.
 * getSQHeaderInClause can then be called many times, and closeStatementsForInvInAdvance closes the
 * statements and clears the caches. The lookup uses the requested week's headers when asked and
 * found; otherwise it uses all headers of the latest earlier week. It returns the caller's
 * sqObject when neither exists.
 */
package obvatia.dal.garment;

import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.cache.Cache;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class SQProcessHelper implements MethodObject {
    
    /**
     * Maps a business-unit/alsoCurrent/year/week key to the String fragment or to the sqObject
     * returned for it.
     */
    public Cache sqHeaderInClauseCache = new Cache();
    /**
     * This cache and relatedTaxGroupCache are only initialized and cleared in this class.
     */
    public Cache sqItemIncirculationCurrentOrnextRecordCache = new Cache();
    public Cache relatedTaxGroupCache = new Cache();
    
    /**
     * Each prepare call fills only one equal-week and one earlier-week statement, chosen by its
     * flags; the others keep their previous value.
     */
    private PreparedStatement stmtSQForEqualYearWeek;
    private PreparedStatement stmtSQForLowerYearWeek;
    private PreparedStatement stmtSQForEqualYearWeekReferenceBased;
    private PreparedStatement stmtSQForLowerYearWeekReferenceBased;
    private PreparedStatement stmtSQForLowerYearWeekFirstWeek;
    
    //InClause beállítás cache-eléssel
    protected Object getSQHeaderInClause (PersistentObject sqObject,boolean alsoCurrent,long invoiceBusinessUnitID,int year,int week,boolean firstWeekMonthlyInvoice, boolean useReference,Date invoiceStartDate) throws SQLException {
        // Example: business unit 7, alsoCurrent true and week 10 of year y give the key
        // "7*true*y*10". firstWeekMonthlyInvoice, useReference, invoiceStartDate and sqObject are
        // not part of the key, so calls that differ only in them get the first cached result.
        String key = invoiceBusinessUnitID + "*" + alsoCurrent + "*" + year + "*" + week;
        if(sqHeaderInClauseCache.containsKey(key) == true)
           return sqHeaderInClauseCache.get(key);
        else {
            Object sqHeaderInClauseValue = calculateSQHeaderInClause(sqObject, alsoCurrent, invoiceBusinessUnitID, year, week, firstWeekMonthlyInvoice,useReference,invoiceStartDate);
            sqHeaderInClauseCache.put(key, sqHeaderInClauseValue);
            return sqHeaderInClauseValue;
        }
    }
       
    /**
     * Resets only the current-or-next-record cache; any failure is passed to the server exception
     * handler rather than thrown directly.
     */
    public void prepareCache() throws ServerArchipelException {
        try {
            sqItemIncirculationCurrentOrnextRecordCache.initialize();
        } catch(Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }
    
    public void prepareStatementsForInvInAdvance (long invoiceBusinessUnitID, int sqType, ArrayList<Integer> subTypes, boolean reference, boolean lookAlsoForTheCurrentWeek) throws ServerArchipelException {
        try {
            // Every prepare call empties all three caches, so fragments cached under earlier
            // statements are not reused.
            sqHeaderInClauseCache.initialize();
            sqItemIncirculationCurrentOrnextRecordCache.initialize();
            relatedTaxGroupCache.initialize();
            Connection con = Transaction.getConnection();
            // Parameters are year, week, then the business unit only when its ID is above 0. The
            // type and subtypes are written into the SQL as integer literals rather than bound.
            String sqlStatement = "select SQH.STATUSQUOHEADER_ID" +
                                  " from STATUSQUOHEADER SQH" + 
                                  " where SQH.YEAR = ? and SQH.WEEK = ? "+
                                  (invoiceBusinessUnitID > 0 ?  " and SQH.INVOICEBUSINESSUNIT_ID = ? " : "") +
                                  " and SQH.statusquotype = "+sqType+" ";
            //subtypes alapján is szűrjön
            if(subTypes !=null && !subTypes.isEmpty()) {
                // Example: subtypes [3, 5] append " and SQH.subtype in ( 3, 5 ) ".
                sqlStatement += " and SQH.subtype in ( "+subTypes.get(0).intValue();
                StringBuilder sb = new StringBuilder(sqlStatement);
                for(int i=1;i<=subTypes.size()-1;i++) {
                    sb.append(", ").append(subTypes.get(i).intValue());
                }
                sqlStatement = sb.toString();
                sqlStatement += " ) ";
            }
            // The equal-week text is the same for both modes; the reference flag only decides
            // which field holds it.
            if(reference == false) {
                stmtSQForEqualYearWeek = con.prepareStatement(sqlStatement);
            } else {
                stmtSQForEqualYearWeekReferenceBased = con.prepareStatement(sqlStatement);
            }
            
            // Parameters are year, year, week, then a date for statusquodate when the current week
            // is included or reference mode is on, then the optional business unit. Example: for
            // week 10 of year y without those flags, the query takes every earlier year plus weeks
            // 1–9 of year y.
            sqlStatement = "select SQH.YEAR, SQH.WEEK" +
                           " from STATUSQUOHEADER SQH" + 
                           " where (SQH.YEAR < ? or (SQH.YEAR = ?"+
                                                     (lookAlsoForTheCurrentWeek == false && reference == false ?  
                                                              "and SQH.WEEK < ?" : 
                                                              "and SQH.WEEK <= ? and SQH.statusquodate < ?") + ")) ";
            sqlStatement += (invoiceBusinessUnitID > 0 ?  " and SQH.INVOICEBUSINESSUNIT_ID = ? " : " ")+
                            " and SQH.statusquotype = "+sqType;
            //subtypes alapján is szűrjön
            if (subTypes !=null && !subTypes.isEmpty()) {
                sqlStatement += " and SQH.subtype in ( "+subTypes.get(0).intValue();
                for (int i=1;i<=subTypes.size()-1;i++) {
                    sqlStatement += ", "+subTypes.get(i).intValue();
                }
                sqlStatement += " ) ";
            }
            
            // Newest year and week come first, so the first row is the latest week before the
            // requested one.
            sqlStatement += " order by SQH.YEAR desc, SQH.WEEK desc ";           
            // Reference mode fills the reference-based statement. Otherwise
            // lookAlsoForTheCurrentWeek selects the first-week statement, and its absence the
            // plain one.
            if (reference == false) {
                if (lookAlsoForTheCurrentWeek == true)
                  stmtSQForLowerYearWeekFirstWeek = con.prepareStatement(sqlStatement);
                else                 
                  stmtSQForLowerYearWeek = con.prepareStatement(sqlStatement);
            } else {
                stmtSQForLowerYearWeekReferenceBased = con.prepareStatement(sqlStatement);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }
    
    /**
     * Each statement is closed only if it was prepared; the fields are not reset to null. A
     * failure closing one statement skips the rest, including the cache clears, and goes to the
     * exception handler.
     */
    public void closeStatementsForInvInAdvance () throws ServerArchipelException {
        try {
            if(stmtSQForEqualYearWeek != null) {
                stmtSQForEqualYearWeek.close();
            }
            if(stmtSQForLowerYearWeek != null) {
                stmtSQForLowerYearWeek.close();
            }
            if(stmtSQForEqualYearWeekReferenceBased != null) {
                stmtSQForEqualYearWeekReferenceBased.close();
            }
            if(stmtSQForLowerYearWeekReferenceBased != null) {
                stmtSQForLowerYearWeekReferenceBased.close();
            }
            if (stmtSQForLowerYearWeekFirstWeek != null) {
                stmtSQForLowerYearWeekFirstWeek.close();
            }
            sqItemIncirculationCurrentOrnextRecordCache.clear();
            relatedTaxGroupCache.clear();
            sqHeaderInClauseCache.clear();
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        }
    }
    
    //Keresi a forgalomban levő vagy következő SQ fejkódot
    protected Object calculateSQHeaderInClause (PersistentObject sqObject,boolean alsoCurrent,long invoiceBusinessUnitID,int year,int week,boolean firstWeekMonthlyInvoice, boolean useReference,Date invoiceStartDate) throws SQLException {
        // Stays empty unless the requested week itself has headers.
        String sqHeaderInClause = "";
        ResultSet rsSQForEqualYearWeek = null;
        ResultSet rsSQForLowerYearWeek = null;
        try {
            int index = 1;
            int maxSQYear;
            int maxSQWeek;
            boolean searchForPast = true;
            
            // Needs stmtSQForEqualYearWeek to be prepared; the first header ID opens the list and
            // the loop appends the rest.
            if(alsoCurrent == true) {
                stmtSQForEqualYearWeek.setInt(index++, year);
                stmtSQForEqualYearWeek.setInt(index++, week);
                if(invoiceBusinessUnitID > 0) {
                   stmtSQForEqualYearWeek.setLong(index++, invoiceBusinessUnitID);
                }
                rsSQForEqualYearWeek = stmtSQForEqualYearWeek.executeQuery();             
                if (rsSQForEqualYearWeek.next() == true) {
                    sqHeaderInClause = " STATUSQUOHEADER_ID in ( " + String.valueOf(rsSQForEqualYearWeek.getLong(1));
                    searchForPast = false;
                }
                
                StringBuilder sb = new StringBuilder(sqHeaderInClause);
                while(rsSQForEqualYearWeek.next() == true) {
                    sb.append(", ").append(String.valueOf(rsSQForEqualYearWeek.getLong(1)));
                }
                sqHeaderInClause=sb.toString();
                // Example: header IDs 11 and 12 give " STATUSQUOHEADER_ID in ( 11, 12) and ",
                // ready to be placed before further WHERE conditions.
                if(!"".equals(sqHeaderInClause)) {
                    sqHeaderInClause += ") and ";
                    return sqHeaderInClause;
                }
            }
            
            if(searchForPast == false) {
                return sqHeaderInClause;                        
            } else {
                index = 1;
                // With firstWeekMonthlyInvoice, useReference picks the reference-based statement
                // and its absence the first-week statement; both bind a date. Otherwise the plain
                // statement, which has no date parameter, is used. Each chosen statement must have
                // been prepared by a matching prepare call.
                if(firstWeekMonthlyInvoice) {
                    if(useReference) {
                        stmtSQForLowerYearWeekReferenceBased.setInt(index++, year);
                        stmtSQForLowerYearWeekReferenceBased.setInt(index++, year);
                        stmtSQForLowerYearWeekReferenceBased.setInt(index++, week); 
                        // A null invoice start date is replaced by ABSDateUtils.getABSMaxDate(),
                        // so the date parameter is always set.
                        stmtSQForLowerYearWeekReferenceBased.setDate(index++, invoiceStartDate!=null ? invoiceStartDate :  ABSDateUtils.getABSMaxDate());
                        if (invoiceBusinessUnitID > 0) {
                            stmtSQForLowerYearWeekReferenceBased.setLong(index++, invoiceBusinessUnitID);
                        }
                        rsSQForLowerYearWeek = stmtSQForLowerYearWeekReferenceBased.executeQuery();
                    } else {
                        stmtSQForLowerYearWeekFirstWeek.setInt(index++, year);
                        stmtSQForLowerYearWeekFirstWeek.setInt(index++, year);
                        stmtSQForLowerYearWeekFirstWeek.setInt(index++, week); 
                        stmtSQForLowerYearWeekFirstWeek.setDate(index++, invoiceStartDate!=null ? invoiceStartDate :  ABSDateUtils.getABSMaxDate());
                        if (invoiceBusinessUnitID > 0) {
                            stmtSQForLowerYearWeekFirstWeek.setLong(index++, invoiceBusinessUnitID);
                        }
                        rsSQForLowerYearWeek = stmtSQForLowerYearWeekFirstWeek.executeQuery();
                    }
                } else {
                    stmtSQForLowerYearWeek.setInt(index++, year);
                    stmtSQForLowerYearWeek.setInt(index++, year);
                    stmtSQForLowerYearWeek.setInt(index++, week);                    
                    if(invoiceBusinessUnitID > 0) {
                       stmtSQForLowerYearWeek.setLong(index++, invoiceBusinessUnitID);
                    }
                    rsSQForLowerYearWeek = stmtSQForLowerYearWeek.executeQuery();
                }            
            }
                      
            // With no earlier week, the caller's sqObject is returned instead of a String, so
            // callers receive either a fragment or that object.
            if (rsSQForLowerYearWeek.next() == false)
                    return sqObject;
            
            maxSQYear = rsSQForLowerYearWeek.getInt(1);
            maxSQWeek = rsSQForLowerYearWeek.getInt(2);
            
            // The result set from the current-week query is closed before the variable is reused
            // for the second query.
            if(rsSQForEqualYearWeek != null) {
                rsSQForEqualYearWeek.close();
            }
            
            // Fetches all header IDs of the latest earlier week found above. The reference-based
            // equal-week statement is used only for first-week reference lookups; its parameter
            // positions are always year 1, week 2, business unit 3.
            if(firstWeekMonthlyInvoice && useReference){
               stmtSQForEqualYearWeekReferenceBased.setInt(1, maxSQYear);
               stmtSQForEqualYearWeekReferenceBased.setInt(2, maxSQWeek);
               if(invoiceBusinessUnitID > 0) {
                    stmtSQForEqualYearWeekReferenceBased.setLong(3, invoiceBusinessUnitID);
               }                                    
               rsSQForEqualYearWeek = stmtSQForEqualYearWeekReferenceBased.executeQuery();
            } else {
                stmtSQForEqualYearWeek.setInt(1, maxSQYear);
                stmtSQForEqualYearWeek.setInt(2, maxSQWeek);
                if(invoiceBusinessUnitID > 0) {
                   stmtSQForEqualYearWeek.setLong(3, invoiceBusinessUnitID);
                }
                rsSQForEqualYearWeek = stmtSQForEqualYearWeek.executeQuery();
            }
                        
            // The earlier week exists but has no headers for this filter, so sqObject is returned
            // again.
            if (rsSQForEqualYearWeek.next() == false)
                    return sqObject;
            
            sqHeaderInClause = " STATUSQUOHEADER_ID in ( " + String.valueOf(rsSQForEqualYearWeek.getLong(1));
            while(rsSQForEqualYearWeek.next() == true) {
                sqHeaderInClause+=", "+String.valueOf(rsSQForEqualYearWeek.getLong(1));
            }
            if(!"".equals(sqHeaderInClause)){
               sqHeaderInClause += ") and ";
               return sqHeaderInClause;
            } else {
                return sqHeaderInClause;
            }
        } catch(Exception ex) {
            ExceptionHandlerServer.handleWithLogOnly(ex, "");
            throw ex;
        } finally {
            if(rsSQForEqualYearWeek != null) {
                rsSQForEqualYearWeek.close();
            }
            if(rsSQForLowerYearWeek != null) {
                rsSQForLowerYearWeek.close();
            }
        }
    }    
}

/*
 * Declares persistence for QualityGrade records through the generic delegate. It looks up grades
 * by priority, code, facility or default, and exports grade DTOs. It also computes several prices
 * as doubles for stock definitions and reservations. The four price methods declare SQLException,
 * while the rest declare ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockDefinitionPerItem;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.GradeDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDQualityGrade extends IPersistenceDelegate<QualityGrade> {

	/**
	 * Returns a key, chosen by whether high-priority access is held.
	 */
	long getQualityGradeForConversion(boolean hasHighPriorityAccess) throws ServerArchipelException;
	
	QualityGrade getQualityGradeForHighPriority(boolean includeNG, boolean includeMin) throws ServerArchipelException;

    /**
     * Adds a third inclusion switch to the two-argument overload above.
     */
    QualityGrade getQualityGradeForHighPriority(boolean includeNG, boolean includeMin, boolean includeZP) throws ServerArchipelException;

    double callPurchasePrice(StockDefinitionPerItem sdpi) throws SQLException;

    double calcPriceIncreaseFifo(StockReservationPerGrade stockReservationPerGrade) throws SQLException;

	double callGetAvgPurchasePrice(StockReservationPerGrade srpg) throws SQLException;

    double callGetFixedSettlePriceAtDate(StockReservationPerGrade srpg) throws SQLException;

	/**
	 * Compares against the given int priority.
	 */
	ArrayList<QualityGrade> getQualityGradesWithHigherPriority(int qualityGradePriority) throws ServerArchipelException;

	ArrayList<QualityGrade> getAllApplicableQualityGrades(long facilityKey) throws ServerArchipelException;

    boolean isQualityGradeNewGarment(long qualityGradeKey) throws ServerArchipelException;

    List<GradeDTO> getAllGradesForRA() throws ServerArchipelException;

    long getQualityGradeByCode(String selectFor) throws ServerArchipelException;
    
    long getDefaultQualityGradeID() throws ServerArchipelException;
    
    long getQualityGradeIDWithHighestPriority() throws ServerArchipelException;
}

/*
 * Decides whether a record's stored values match their contract counterparts, for the emblem
 * template (ET) and wearer function (WF) groups. Each record is a map from column name to a
 * ContractPair holding the record value and the contract value. isCompliant compares every non-id
 * column, isPriceCompliant compares the prices in effect today, and isEmbroideryColorCompliant
 * runs the ET check and then compares colour ids position by position. Each check stops at the
 * first mismatch, logs it at debug level and, if the caller passes a StringBuilder, appends a
 * description to it.
 */
package obvatia.bl.contract;

import obvatia.util.ABSDateUtils;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.log4j.Logger;

public class ContractCompliancyHelper {

	/**
	 * Picks which two column keys in a compliancy map are id columns rather than compared values,
	 * through getEntityName and getEntityLineName.
	 */
	public static enum ComponentGroup {
		ET,									// Emblem template and emblem template line
		WF									// Wearer function and standard inventory
	}
	
	/**
	 * Each constant carries a contract-side entity name, read through getContractEntity; this
	 * class itself only uses the constants' name() strings.
	 */
	public static enum Entity {
		EMBLEMTEMPLATE("CONTRACTEMBTEMP"), 
		EMBLEMTEMPLATEPRICE("CONTRACTEMBTEMPPRICE"), 
		EMBLEMTEMPLATELINE("CONTRACTEMBTEMPLINE"), 
		EMBLEMTEMPLATELINEPRICE("CONTRACTEMBTEMPLINEPRICE"),
		EMBROIDERYCOLOR("CONTRACTEMBROIDERYCOLOR"),
		WEARERFUNCTION("CONTRACTWEARERFUNCTION"), 
		DEFAULTWEARERPRICE("CONTRACTDEFWEARERPRICE"), 
		STANDARDINVENTORY("CONTRACTSTDINVENTORY"), 
		DEFAULTWEARERINVPRICE("CONTRACTDEFWEARINVPRICE");
		private String contractEntity;
		Entity(String contractEntity) { 
			this.contractEntity = contractEntity;
		}
		public String getContractEntity() { return contractEntity; }
	}

	/**
	 * Immutable pair of a record value and its contract value. Equality needs both parts to match
	 * by Objects.equals.
	 */
	public static class ContractPair<V, CV> {
		
		private final V value;
		private final CV contractValue;
		
		public ContractPair(V value, CV contractValue) {
			this.value = value;
			this.contractValue = contractValue;
		}
		public V getValue() {
			return this.value;
		}
		public CV getContractValue() {
			return this.contractValue;
		}
		@Override
		public int hashCode() {
			// Because XOR is symmetric, (a,b) and (b,a) get the same hash, but equals still tells
			// them apart.
			return (this.value == null ? 0 : this.value.hashCode()) ^ (this.contractValue == null ? 0 : this.contractValue.hashCode());
		}
		@Override
		public boolean equals(Object o) {
			if (!(o instanceof ContractPair))
				return false;
			ContractPair<?, ?> p = (ContractPair<?, ?>) o;
			return Objects.equals(p.getValue(), this.value) && Objects.equals(p.getContractValue(), this.contractValue);
		}
		@Override 
		public String toString() {
			return "(" + this.value + "," + this.contractValue + ")";
		}
		/**
		 * True when both sides are equal by Objects.equals, including when both are null;
		 * isCompliant treats any other column as a mismatch.
		 */
		public boolean isSymetric() {
			return Objects.equals(this.value, this.contractValue);
		}
	} 

	/**
	 * These equal the enum constant names and serve as the id keys in compliancy maps.
	 */
	public static final String EMBLEMTEMPLATE = Entity.EMBLEMTEMPLATE.name();
	public static final String EMBLEMTEMPLATELINE = Entity.EMBLEMTEMPLATELINE.name();
	public static final String DESCRIPTION = "DESCRIPTION";
	public static final String STARTDATE = "STARTDATE";
	public static final String PRICE = "PRICE";
	public static final String SEQUENCENUMBER = "SEQUENCENUMBER";
	public static final String COLORID = "COLOR_ID";
	public static final String ET = "ET";
	public static final String ETL = "ETL";
	public static final String WEARERFUNCTION = Entity.WEARERFUNCTION.name();
	public static final String STANDARDINVENTORY = Entity.STANDARDINVENTORY.name();
	public static final String WF = "WF";
	public static final String SDI = "SDI";
	public static final String COMPLIED_FAILED = "!!! NOT Complied >>> ";
	public static final String COMPLIED_OK = "!!! OK Complied !!! ";
	
    protected static final Logger logger = Logger.getLogger(ContractCompliancyHelper.class);
	

	// HELPER	
	// True for the SYSTEMUSER_ID and TIMESTAMP columns and for types other than numeric, varchar, date and timestamp
	public static boolean filterQueryColumns(String columnName, int columnType) {
		
		return (	("SYSTEMUSER_ID".equals(columnName) || "TIMESTAMP".equals(columnName) || (columnType != Types.NUMERIC && columnType != Types.VARCHAR && columnType != Types.DATE && columnType != Types.TIMESTAMP)) ?
						true : false
				);
	}
	
	/**
	 * Converts JDBC values so both sides compare alike. BigDecimal PRICE becomes double, and
	 * SEQUENCENUMBER or any name ending in "_ID" becomes long, so COLOR_ID 7 gives 7L. Any other
	 * BigDecimal is returned unchanged.
	 */
	public static Object castColumnValue(String columnName, Object columnValue) {
		if (columnValue instanceof BigDecimal) {
			if (columnName.equals(PRICE))
				return ((BigDecimal) columnValue).doubleValue();
			else if (columnName.equals(SEQUENCENUMBER))
				return ((BigDecimal) columnValue).longValue();
			else if (columnName.length() >= 3 && "_ID".equals(columnName.substring(columnName.length()-3)) )
				return ((BigDecimal) columnValue).longValue();
		}
		if (columnValue instanceof Timestamp) {
			// Keeps only the calendar day, so start dates compare by day regardless of time.
			return (java.sql.Date.valueOf(((Timestamp) columnValue).toLocalDateTime().toLocalDate()));
		}
		return columnValue;
	}
	
	public static String synonimAsContract(String entityName) {
		// Drops the last two characters and prefixes "C_", so "ITEM_V" gives "C_ITEM". The name
		// needs at least two characters.
		return "C_" + entityName.substring(0,entityName.length()-2);
	}
	
	public static String removeLastCharSqlStatement(String sqlStatement) {
		StringBuilder sb = new StringBuilder(sqlStatement);
		// Cuts two trailing characters and adds a space, so "a, b, " becomes "a, b ", which suits
		// a trailing separator.
		return sb.substring(0, sb.length()-2).concat(" ").toString();
	}	

	/**
	 * Returns the index of the last date on or before today, assuming the list is in ascending
	 * order. Dates of last year, last month and next month give 1. An empty list or a future first
	 * date gives -1, and all past dates give the last index.
	 */
	public static int findCurrentDateIndex(List<Date> dateList) {
		int currDateIdx = -1;
		for (int i = 0; i < dateList.size(); i++) {
			currDateIdx = i;
			if (ABSDateUtils.compareSQLDates(dateList.get(i), Date.valueOf(LocalDate.now())) > 0) {
				currDateIdx = i-1;
				break;
			}
		}		
	
		return currDateIdx;		
	}

	/**
	 * Returns the id key as an Object. Callers use it as a map key and as an equals target.
	 */
	public static Object getEntityName(ComponentGroup cg) {
		return (cg == ComponentGroup.ET ? EMBLEMTEMPLATE : WEARERFUNCTION);
	}
	
	public static Object getEntityLineName(ComponentGroup cg) {
		return (cg == ComponentGroup.ET ? EMBLEMTEMPLATELINE : STANDARDINVENTORY);
	}
	
	public static String outputEntityList(String entityLabel, List entityList) {
		return String.format(">> [ %s ] ", entityLabel) + entityList.toString().replace("{", "\n\t{");
	}

	/**
	 * Builds " / ET (v,cv)" from the entity entry, which must be present. It adds " / ETL (v,cv)"
	 * (or SDI for WF) only when the line entry exists.
	 */
	public static String outputColumnId(Map<String, ContractPair> compliancyMap, ComponentGroup cg) {
		return (" / " + outputColumnContractPair((cg == ComponentGroup.ET ? ContractCompliancyHelper.ET : ContractCompliancyHelper.WF), compliancyMap.get(ContractCompliancyHelper.getEntityName(cg)).getValue(), compliancyMap.get(ContractCompliancyHelper.getEntityName(cg)).getContractValue()) + 
				(compliancyMap.get(ContractCompliancyHelper.getEntityLineName(cg)) != null ? 
			 		(" / " + outputColumnContractPair((cg == ComponentGroup.ET ? ContractCompliancyHelper.ETL : ContractCompliancyHelper.SDI), compliancyMap.get(ContractCompliancyHelper.getEntityLineName(cg)).getValue(), compliancyMap.get(getEntityLineName(cg)).getContractValue())) : ""));
	}
	
	public static String outputColumnContractPair(String attribute, Object value, Object contractValue) {	
		return (attribute + " " + new ContractPair<Object,Object>(value, contractValue));
	}
	
	// COMPLIANCY	
	public static boolean isCompliant(List<Map<String, ContractPair>> compliancyList, ComponentGroup cg) {
		return isCompliant(compliancyList, cg, (StringBuilder) null);
	}
	
	/**
	 * Skips the two id columns and checks every other column for symmetry. An empty list or empty
	 * maps yield true.
	 */
	public static boolean isCompliant(List<Map<String, ContractPair>> compliancyList, ComponentGroup cg, StringBuilder compliancyFailedOutput) {
		for (Map<String, ContractPair> compliancyMap : compliancyList) {			
			for (String column : compliancyMap.keySet()) {
				if (!getEntityName(cg).equals(column) && !getEntityLineName(cg).equals(column)) {
					if (!compliancyMap.get(column).isSymetric()) {
						// The failure text is built only when something will consume it, which
						// avoids string work on the passing path.
						if (compliancyFailedOutput != null || logger.isDebugEnabled()) {
							String compliancyFailedString = outputColumnContractPair(column, compliancyMap.get(column).getValue(), compliancyMap.get(column).getContractValue()) + outputColumnId(compliancyMap, cg);
							logger.debug(COMPLIED_FAILED + compliancyFailedString);
							if (compliancyFailedOutput != null) 
								compliancyFailedOutput.append(compliancyFailedString);
						}
						return false;
					}
				}
			}
		}		
		return true;
	}
	
	
	public static boolean isPriceCompliant(List<Map<String, ContractPair>> compliancyList, ComponentGroup cg) {
		return isPriceCompliant(compliancyList, cg, (StringBuilder) null);
	}

	/**
	 * Each map needs PRICE and STARTDATE entries whose values are parallel lists, with the price
	 * at index i starting at the date at index i.
	 */
	public static boolean isPriceCompliant(List<Map<String, ContractPair>> compliancyList, ComponentGroup cg, StringBuilder compliancyFailedOutput) {

		for (Map<String, ContractPair> compliancyMap : compliancyList) {

			@SuppressWarnings("unchecked")
			List<Double> priceValues = (List<Double>) compliancyMap.get(PRICE).getValue();
			@SuppressWarnings("unchecked")
			List<Double> priceContractValues = (List<Double>) compliancyMap.get(PRICE).getContractValue();
			@SuppressWarnings("unchecked")
			int currPriceIdx = findCurrentDateIndex((List<Date>) compliancyMap.get(STARTDATE).getValue());
			@SuppressWarnings("unchecked")
			int currContractPriceIdx = findCurrentDateIndex((List<Date>) compliancyMap.get(STARTDATE).getContractValue());
			
	    	// Exactly one side has a price in effect today; the missing side prints as "null".
	    	if ((currPriceIdx != -1 && currContractPriceIdx == -1) || (currPriceIdx == -1 && currContractPriceIdx != -1)) {
				if (compliancyFailedOutput != null || logger.isDebugEnabled()) {
	    			String compliancyFailedString = outputColumnContractPair(ContractCompliancyHelper.PRICE, (currPriceIdx != -1 ? priceValues.get(currPriceIdx) : "null"), (currContractPriceIdx != -1 ? priceContractValues.get(currContractPriceIdx) : "null")) + //Price current, and contract price current 
	    																outputColumnId(compliancyMap, cg);
	    			logger.debug(COMPLIED_FAILED + compliancyFailedString);
	    			if (compliancyFailedOutput != null) 
		    			compliancyFailedOutput.append(compliancyFailedString);
	    		}
				return false;
	    	}
	    	else if (currPriceIdx != -1 && currContractPriceIdx != -1) {
	    		// Exact double comparison, so any numeric difference in the current price counts
	    		// as non-compliant.
	    		if (priceValues.get(currPriceIdx).doubleValue() != priceContractValues.get(currContractPriceIdx).doubleValue()) {
					if (compliancyFailedOutput != null || logger.isDebugEnabled()) {
		    			String compliancyFailedString = outputColumnContractPair(ContractCompliancyHelper.PRICE, priceValues.get(currPriceIdx), priceContractValues.get(currContractPriceIdx)) + outputColumnId(compliancyMap, cg);
		    			logger.debug(COMPLIED_FAILED + compliancyFailedString);
		    			if (compliancyFailedOutput != null) 
			    			compliancyFailedOutput.append(compliancyFailedString);
					}
					return false;
	    		}
	    	}
		}
		return true;
	}

	public static boolean isEmbroideryColorCompliant(List<Map<String, ContractPair>> compliancyList) {
		return isEmbroideryColorCompliant(compliancyList, (StringBuilder) null);
	}
		
	/**
	 * Runs the ET column check first and stops on its failure. It then walks the record's colour
	 * id list, so the contract list must be at least as long.
	 */
	public static boolean isEmbroideryColorCompliant(List<Map<String, ContractPair>> compliancyList, StringBuilder compliancyFailedOutput) {
		if (!isCompliant(compliancyList, ComponentGroup.ET, compliancyFailedOutput)) 
			return false;
		
		for (Map<String, ContractPair> compliancyMap : compliancyList) {
			@SuppressWarnings("unchecked")
			List<Long> colorIdValues = (List<Long>) compliancyMap.get(COLORID).getValue();
			@SuppressWarnings("unchecked")
			List<Long> colorIdContractValues = (List<Long>) compliancyMap.get(COLORID).getContractValue();
			for (int i = 0; i < colorIdValues.size(); i++) {
				if (colorIdValues.get(i).longValue() != colorIdContractValues.get(i).longValue()) {
	    			if (compliancyFailedOutput != null || logger.isDebugEnabled()) {
		    			// Unlike the other failure texts, this one omits the id part from
		    			// outputColumnId.
		    			String compliancyFailedString = outputColumnContractPair(COLORID, colorIdValues.get(i), colorIdContractValues.get(i));
		    			logger.debug(COMPLIED_FAILED + compliancyFailedString);
		    			if (compliancyFailedOutput != null) 
			    			compliancyFailedOutput.append(compliancyFailedString);
	    			}
	    			return false;
				}	
			}
		}
		return true;
	}
}

package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlEnum;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 * Level of a tax jurisdiction; value() is the constant's name.
 */
@XmlEnum
public enum JurisdictionLevelCodeType {
	APO, BOROUGH, CITY, COUNTRY, COUNTY, DISTRICT, FPO, LOCAL_IMPROVEMENT_DISTRICT, PARISH, PROVINCE,
	SPECIAL_PURPOSE_DISTRICT, STATE, TERRITORY, TOWNSHIP, TRADE_BLOCK, TRANSIT_DISTRICT;

	public String value() {
		return name();
	}
}

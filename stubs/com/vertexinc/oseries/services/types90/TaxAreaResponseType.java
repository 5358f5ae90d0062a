package com.vertexinc.oseries.services.types90;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 * Answer of a tax area lookup: the tax areas found.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TaxAreaResponseType {
	@XmlElement(name = "TaxAreaResult")
	protected List<TaxAreaResultType> taxAreaResult;

	public List<TaxAreaResultType> getTaxAreaResult() {
		if (taxAreaResult == null) {
			taxAreaResult = new ArrayList<>();
		}
		return taxAreaResult;
	}
}

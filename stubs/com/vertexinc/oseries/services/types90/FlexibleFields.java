package com.vertexinc.oseries.services.types90;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 * The flexible code, numeric and date fields of a line item, each with its field id.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class FlexibleFields {
	@XmlElement(name = "FlexibleCodeField")
	protected List<FlexibleCodeField> flexibleCodeField;
	@XmlElement(name = "FlexibleNumericField")
	protected List<FlexibleNumericField> flexibleNumericField;
	@XmlElement(name = "FlexibleDateField")
	protected List<FlexibleDateField> flexibleDateField;

	public List<FlexibleCodeField> getFlexibleCodeField() {
		if (flexibleCodeField == null) {
			flexibleCodeField = new ArrayList<>();
		}
		return flexibleCodeField;
	}

	public List<FlexibleNumericField> getFlexibleNumericField() {
		if (flexibleNumericField == null) {
			flexibleNumericField = new ArrayList<>();
		}
		return flexibleNumericField;
	}

	public List<FlexibleDateField> getFlexibleDateField() {
		if (flexibleDateField == null) {
			flexibleDateField = new ArrayList<>();
		}
		return flexibleDateField;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FlexibleCodeField {
		@XmlValue
		protected String value;
		@XmlAttribute(name = "fieldId")
		protected int fieldId;

		public void setValue(String value) {
			this.value = value;
		}
		public void setFieldId(int fieldId) {
			this.fieldId = fieldId;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FlexibleNumericField {
		@XmlValue
		protected BigDecimal value;
		@XmlAttribute(name = "fieldId")
		protected int fieldId;

		public void setValue(BigDecimal value) {
			this.value = value;
		}
		public void setFieldId(int fieldId) {
			this.fieldId = fieldId;
		}
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FlexibleDateField {
		@XmlValue
		protected XMLGregorianCalendar value;
		@XmlAttribute(name = "fieldId")
		protected int fieldId;

		public void setValue(XMLGregorianCalendar value) {
			this.value = value;
		}
		public void setFieldId(int fieldId) {
			this.fieldId = fieldId;
		}
	}
}

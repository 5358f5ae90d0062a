package teapps;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

/**
 * STAND-IN (stubs/): JAXB binding class of the outside TEAPPS e-invoice XML format (package teapps),
 * written from TeappsExport's calls (only the members it calls).
 * Whether an amount includes VAT.
 */
@XmlEnum
public enum VatType {
	@XmlEnumValue("INCLUDED") INCLUDED,
	@XmlEnumValue("EXCLUDED") EXCLUDED
}

package obvatia.ws.taxhu.types;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request of an exchange token (operation tokenExchange).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "TokenExchangeRequest")
public class TokenExchangeRequest extends BasicRequestType {
}

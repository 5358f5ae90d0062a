package com.freedompay.types;

/**
 * STAND-IN (stubs/): binding type of the outside FreedomPay Freeway SOAP service, written from ABS's calls; no gateway is reached.
 * The Freeway port: submit one request, get one reply.
 */
public interface FreewayServiceSoap {
	ReplyMessage submit(RequestMessage requestMessage);
}

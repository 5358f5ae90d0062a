package com.usaepay.api.jaxws;

/**
 * STAND-IN (stubs/): binding type of the outside USAePay SOAP API, written from ABS's calls (only the members it calls); no gateway is reached.
 * The answer to a transaction: result code (A approved, D declined), authorization code, reference number and error text.
 */
public record TransactionResponse(String resultCode, String authCode, String refNum, String error) {
}

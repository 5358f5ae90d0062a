-- Part "payment/tax" (obvatia.ws.*): the clients of the payment gateways and tax services have no
-- tables of their own (their log rows go to WEBSERVICELOG of the customer part). Seed: the settings
-- that point the clients at the local stand-ins of stubs/standin (see the README), for plant 1.
MERGE INTO SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, USEDASDEFAULT, DESCRIPTION, ACTIVE) KEY (NAME, PLANT_ID) VALUES
  ('VERTEXADDCLEANINGURL', 1, 'Vertex', 'http://127.0.0.1:18091/vertex-ws/services/', 'S', NULL, 'N', 'Vertex address cleansing / tax area URL', 'Y'),
  ('VERTEXTAXURL', 1, 'Vertex', 'http://127.0.0.1:18091/vertex-ws/services/', 'S', NULL, 'N', 'Vertex tax quotation URL', 'Y'),
  ('VERTEXTAXSECURITY', 1, 'Vertex', 'STANDIN', 'S', NULL, 'N', 'Vertex trusted id', 'Y'),
  ('CREDITCARDHOST', 1, 'Credit card', 'http://127.0.0.1:18093/Freeway/Service.asmx?wsdl', 'S', NULL, 'N', 'FreedomPay Freeway service WSDL URL', 'Y');

-- The invoices reported to the Hungarian tax authority (HungarianTaxExportXML, PDInvoiceHeaderTaxExport): one row a header.
CREATE TABLE IF NOT EXISTS INVOICEHEADERTAXEXPORT (
  INVOICEHEADER_ID NUMBER(19) NOT NULL PRIMARY KEY,
  REQUESTNUMBER VARCHAR2(255),
  EXPORTSTATUS NUMBER,
  ERRORCODE VARCHAR2(255),
  MESSAGE CLOB,
  TRANSACTIONID VARCHAR2(255),
  SYSTEMUSER_ID NUMBER(19),
  TIMESTAMP TIMESTAMP
);

-- Invoice statuses (STATUSTYPE 'IN') that the tax import (ProcessImportVertexBCITaxResponse, through
-- PDVertexBatchControl.updateInvoiceHeaderTaxStatusToFailed) and the billing SQL look up by code:
-- 1 unsettled, 2 finalised, 3 cancelled.
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7001, 'IN', '1', 'Unsettled' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'IN' AND CODE = '1');
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7002, 'IN', '2', 'Finalised' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'IN' AND CODE = '2');
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7003, 'IN', '3', 'Cancelled' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'IN' AND CODE = '3');

-- Remit batch statuses (STATUSTYPE 'RB') that the card charge runs and PDRemitBatch look up by code: 1 in progress, 2 completed.
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7011, 'RB', '1', 'In progress' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'RB' AND CODE = '1');
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7012, 'RB', '2', 'Completed' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'RB' AND CODE = '2');
-- Remit batch numbers come from a sequence per business unit code (PDRemitBatch.actionsAfterCreatePO): the seeded unit's.
CREATE SEQUENCE IF NOT EXISTS SEQ_REMITBATCH_BU1 START WITH 1;

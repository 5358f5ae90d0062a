-- Part "payment/tax" (obvatia.ws.*): the clients of the payment gateways and tax services have no
-- tables of their own (their log rows go to WEBSERVICELOG of the customer part). Seed: the settings
-- that point the clients at the local stand-ins of stubs/standin (see the README), for plant 1.
MERGE INTO SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, USEDASDEFAULT, DESCRIPTION, ACTIVE) KEY (NAME, PLANT_ID) VALUES
  ('VERTEXADDCLEANINGURL', 1, 'Vertex', 'http://127.0.0.1:18091/vertex-ws/services/', 'S', NULL, 'N', 'Vertex address cleansing / tax area URL', 'Y'),
  ('VERTEXTAXURL', 1, 'Vertex', 'http://127.0.0.1:18091/vertex-ws/services/', 'S', NULL, 'N', 'Vertex tax quotation URL', 'Y'),
  ('VERTEXTAXSECURITY', 1, 'Vertex', 'STANDIN', 'S', NULL, 'N', 'Vertex trusted id', 'Y'),
  ('CREDITCARDHOST', 1, 'Credit card', 'http://127.0.0.1:18093/Freeway/Service.asmx?wsdl', 'S', NULL, 'N', 'FreedomPay Freeway service WSDL URL', 'Y');

-- The customers as the SQL of the delegates joins them (CUSTOMER_LINK.CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME:
-- PDContact, PDMasterAgreement, ...): a view over CUSTOMER, made here since this file runs after 20-customer.sql.
CREATE VIEW IF NOT EXISTS CUSTOMER_LINK AS SELECT * FROM CUSTOMER;

-- Invoice statuses (STATUSTYPE 'IN') that the tax import (ProcessImportVertexBCITaxResponse, through
-- PDVertexBatchControl.updateInvoiceHeaderTaxStatusToFailed) and the billing SQL look up by code:
-- 1 unsettled, 2 finalised, 3 cancelled.
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7001, 'IN', '1', 'Unsettled' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'IN' AND CODE = '1');
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7002, 'IN', '2', 'Finalised' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'IN' AND CODE = '2');
INSERT INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION)
  SELECT 7003, 'IN', '3', 'Cancelled' FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM STATUS WHERE STATUSTYPE = 'IN' AND CODE = '3');

-- Part "payment/tax" (obvatia.ws.*): the clients of the payment gateways and tax services have no
-- tables of their own (their log rows go to WEBSERVICELOG of the customer part). Seed: the settings
-- that point the clients at the local stand-ins of stubs/standin (see the README), for plant 1.
MERGE INTO SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, USEDASDEFAULT, DESCRIPTION, ACTIVE) KEY (NAME, PLANT_ID) VALUES
  ('VERTEXADDCLEANINGURL', 1, 'Vertex', 'http://127.0.0.1:18091/vertex-ws/services/', 'S', NULL, 'N', 'Vertex address cleansing / tax area URL', 'Y'),
  ('VERTEXTAXURL', 1, 'Vertex', 'http://127.0.0.1:18091/vertex-ws/services/', 'S', NULL, 'N', 'Vertex tax quotation URL', 'Y'),
  ('VERTEXTAXSECURITY', 1, 'Vertex', 'STANDIN', 'S', NULL, 'N', 'Vertex trusted id', 'Y'),
  ('CREDITCARDHOST', 1, 'Credit card', 'http://127.0.0.1:18093/Freeway/Service.asmx?wsdl', 'S', NULL, 'N', 'FreedomPay Freeway service WSDL URL', 'Y');

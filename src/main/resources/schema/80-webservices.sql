-- webservices part (mobile and REST web services): the plant settings that the web services read, for plant 1.
-- The web services work on the tables of the other parts (packing notes, containers, route controls, WEBSERVICELOG, ...).
MERGE INTO SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, USEDASDEFAULT, DESCRIPTION, ACTIVE) KEY (NAME, PLANT_ID) VALUES
  ('PADAYTOSHOW', 1, 'Packing Assistant', '7', 'I', '7', 'N', 'Days ahead for which the Packing Assistant shows packing notes', 'Y'),
  ('PAAMBERWARNINGDEADLINE', 1, 'Packing Assistant', '60', 'I', '60', 'N', 'Minutes before the route departure that a packing note turns amber', 'Y'),
  ('PAREDWARNINGDEADLINE', 1, 'Packing Assistant', '30', 'I', '30', 'N', 'Minutes before the route departure that a packing note turns red', 'Y'),
  ('PAALLOWEDPARKEDPACKNOTE', 1, 'Packing Assistant', '1', 'I', '1', 'N', 'Number of packing notes a user may keep parked', 'Y'),
  ('PAENTERSHORTCOUNTTYPE', 1, 'Packing Assistant', '0', 'I', '0', 'N', 'How the Packing Assistant enters short counts', 'Y'),
  ('PAPACKORDER', 1, 'Packing Assistant', '0', 'I', '0', 'N', 'Order in which the Packing Assistant proposes packing notes', 'Y'),
  ('SETTINGSPASSWORDPA', 1, 'Packing Assistant', '1234', 'S', '1234', 'N', 'Password of the settings screen of the Packing Assistant', 'Y'),
  ('SETTINGSPASSWORDBPA', 1, 'Bulk Packing Assistant', '1234', 'S', '1234', 'N', 'Password of the settings screen of the Bulk Packing Assistant', 'Y'),
  ('SETTINGSPASSWORDIDA', 1, 'Item Dispense', '1234', 'S', '1234', 'N', 'Password of the settings screen of the Item Dispense app', 'Y'),
  ('IDASOILEDFLAGREQUIRED', 1, 'Item Dispense', '0', 'I', '0', 'N', 'A soiled return needs a flag in the Item Dispense app', 'Y'),
  ('BPAGROUPSEQ', 1, 'Bulk Packing Assistant', '1234', 'S', '1234', 'N', 'Order of the bulk packing line types (four distinct type digits)', 'Y'),
  ('BPASHOW2STEPPACK', 1, 'Bulk Packing Assistant', 'N', 'B', 'N', 'N', 'Bulk Packing Assistant packs in two steps', 'Y'),
  ('BPASHOWRETURN', 1, 'Bulk Packing Assistant', 'N', 'B', 'N', 'N', 'Bulk Packing Assistant shows the return function', 'Y'),
  ('BPASHOWSTORE', 1, 'Bulk Packing Assistant', 'N', 'B', 'N', 'N', 'Bulk Packing Assistant shows the store function', 'Y'),
  ('BPASTOREFLOW', 1, 'Bulk Packing Assistant', '0', 'I', '0', 'N', 'Store flow of the Bulk Packing Assistant', 'Y'),
  ('REASONCODEFORBPSTOCKRETRN', 1, 'Bulk Packing Assistant', '', 'S', '', 'N', 'Reason code of stock returned by bulk packing', 'Y'),
  ('FILLDELIVEREDAMOUNT', 1, 'Packing', '0', 'I', '0', 'N', 'How the delivered amount of packing note lines is filled', 'Y'),
  ('FINALIZEDNWITHOUTLINES', 1, 'Packing', '0', 'I', '0', 'N', 'A delivery note without lines may be finalised', 'Y'),
  ('DNCONTAINERSCAN', 1, 'Packing', '0', 'I', '0', 'N', 'Containers are scanned on delivery notes', 'Y'),
  ('WEIGHTDEVIATIONPERC', 1, 'Packing', '10', 'F', '10', 'N', 'Allowed deviation in percent of the packed weight (Inwatec)', 'Y'),
  ('SHOWCOUNTDEADLINESTOCUST', 1, 'Linen Assistant', 'N', 'B', 'N', 'N', 'The Linen Assistant shows the count deadlines to the customer', 'Y'),
  ('MATSHIPMENTLISTRECEIVE', 1, 'Mat shipment lists', '0', 'I', '0', 'N', 'How mat shipment lists are received', 'Y'),
  ('RASHOWWOFORLASTXDAYS', 1, 'Route Assistant', '0', 'I', '0', 'N', 'Work orders of how many past days the Route Assistant shows', 'Y'),
  ('RAMAXWEARERSPDA', 1, 'Route Assistant', '500', 'I', '500', 'N', 'Active permanent wearers above which a customer''s wearers are not sent to the Route Assistant', 'Y');
-- The mat shipment lists show their status text in the user's language (PDShipmentListMat.getMatShipmentLists joins STATUS_DESC).
CREATE TABLE IF NOT EXISTS STATUS_DESC (STATUS_ID NUMBER(19) NOT NULL, LANGUAGE_ID NUMBER(19) NOT NULL, DESCRIPTION VARCHAR2(255));
-- The My Uniform Assistant shows the image of a product (ApplicationAccessMgr.getMUAProductImage, PDImage.getImageCodeForProduct read PRODUCT.IMAGE_ID).
ALTER TABLE PRODUCT ADD COLUMN IF NOT EXISTS IMAGE_ID NUMBER(19);
-- The statuses of mat shipment lists (type SL: new, in progress, completed, closed) that MatShipmentListService and PDShipmentListMat look up, with their texts.
MERGE INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION) KEY (STATUS_ID) VALUES (6801, 'SL', '10', 'New');
MERGE INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION) KEY (STATUS_ID) VALUES (6802, 'SL', '20', 'In progress');
MERGE INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION) KEY (STATUS_ID) VALUES (6803, 'SL', '30', 'Completed');
MERGE INTO STATUS (STATUS_ID, STATUSTYPE, CODE, DESCRIPTION) KEY (STATUS_ID) VALUES (6804, 'SL', '40', 'Closed');
MERGE INTO STATUS_DESC (STATUS_ID, LANGUAGE_ID, DESCRIPTION) KEY (STATUS_ID, LANGUAGE_ID) VALUES (6801, 1, 'New');
MERGE INTO STATUS_DESC (STATUS_ID, LANGUAGE_ID, DESCRIPTION) KEY (STATUS_ID, LANGUAGE_ID) VALUES (6802, 1, 'In progress');
MERGE INTO STATUS_DESC (STATUS_ID, LANGUAGE_ID, DESCRIPTION) KEY (STATUS_ID, LANGUAGE_ID) VALUES (6803, 1, 'Completed');
MERGE INTO STATUS_DESC (STATUS_ID, LANGUAGE_ID, DESCRIPTION) KEY (STATUS_ID, LANGUAGE_ID) VALUES (6804, 1, 'Closed');
-- The e-mail status of a delivery note: 1 its PDF is exported for e-mailing (InwatecProcessing, SendReportsByEmail), 2 e-mailed (SendDeliveryNotesByEmail).
ALTER TABLE PACKINGNOTE ADD COLUMN IF NOT EXISTS EMAILSTATUS NUMBER(5);

-- the standard delivery of a distribution point that the CPL web service reads (InterfaceBOSStandardDelivery.loadSD: sequence number 1)
ALTER TABLE STANDARDDELIVERY ADD COLUMN IF NOT EXISTS SEQUENCENUMBER NUMBER(10);

-- the place of a modification group on a product, which the wearer-inventory modification web service reads (InterfaceBOSWearerInventoryModificationChange)
ALTER TABLE PRODUCTMODIFICATIONGROUP ADD COLUMN IF NOT EXISTS SEQUENCENUMBER NUMBER(5);
-- The Inwatec packing reads the e-mail PDF prefix and PDF export path of the plant (InwatecProcessing.readSystemSettings).
MERGE INTO SYSTEMSETTING (NAME, PLANT_ID, GROUPNAME, VALUE, TYPEOFVALUE, FACTORYDEFAULT, USEDASDEFAULT, DESCRIPTION, ACTIVE) KEY (NAME, PLANT_ID) VALUES
  ('EMAILPDFPREFIX', 1, 'Packing', '0', 'I', '0', 'N', 'Prefix of the names of PDFs sent by e-mail', 'Y'),
  ('PDFEXPORTPATH', 1, 'Packing', '', 'S', '', 'N', 'Folder that PDFs to e-mail are exported to', 'Y');

-- The seeded statuses' factory descriptions (what a status without a description in the user's language shows, e.g. the refused
-- route return of RouteReturnsProcedures.checkForStatus): their descriptions. Last of the seeds, after every status row.
UPDATE STATUS SET FACTORYDESCRIPTION = DESCRIPTION WHERE FACTORYDESCRIPTION IS NULL;

-- Sample rows for the stand-in contacts and call-log providers (PhoneProviders.loadSampleData).
INSERT INTO contacts_t (_id, display_name, display_name_alt, lookup, starred, times_contacted) VALUES
	(1, 'John', 'John', 'john', 1, 5),
	(2, 'Anna Berg', 'Berg, Anna', 'anna', 0, 2),
	(3, 'Oleg Ivanov', 'Ivanov, Oleg', 'oleg', 0, 0);
INSERT INTO raw_contacts (_id, contact_id, account_type, account_name) VALUES
	(1, 1, 'com.google', 'john@example.com'), (2, 2, 'com.google', 'anna@example.com'), (3, 3, 'local', 'Phone');
INSERT INTO groups_t (_id, title, account_type, account_name) VALUES
	(1, 'Friends', 'com.google', 'john@example.com'), (2, 'Coworkers', 'com.google', 'john@example.com');
INSERT INTO data_t (contact_id, mimetype, data1, data2, data6, is_primary, is_super_primary) VALUES
	(1, 'vnd.android.cursor.item/phone_v2', '555-0100', 2, NULL, 1, 1),
	(1, 'vnd.android.cursor.item/organization', 'Acme', NULL, 'Engineer', 0, 0),
	(1, 'vnd.android.cursor.item/note', 'plays chess at O''Neil''s', NULL, NULL, 0, 0),
	(1, 'vnd.android.cursor.item/group_membership', 1, NULL, NULL, 0, 0),
	(2, 'vnd.android.cursor.item/phone_v2', '555-0101', 1, NULL, 0, 0),
	(2, 'vnd.android.cursor.item/email_v2', 'anna@example.com', 1, NULL, 0, 0),
	(2, 'vnd.android.cursor.item/postal-address_v2', '12 Oak Street, Springfield', 1, NULL, 0, 0),
	(2, 'vnd.android.cursor.item/nickname', 'Annie', NULL, NULL, 0, 0),
	(2, 'vnd.android.cursor.item/organization', 'Acme', NULL, 'Manager', 0, 0),
	(2, 'vnd.android.cursor.item/group_membership', 1, NULL, NULL, 0, 0),
	(2, 'vnd.android.cursor.item/group_membership', 2, NULL, NULL, 0, 0),
	(3, 'vnd.android.cursor.item/phone_v2', '555-0102', 2, NULL, 0, 0),
	(3, 'vnd.android.cursor.item/phone_v2', '555-0103', 3, NULL, 1, 1),
	(3, 'vnd.android.cursor.item/organization', 'Globex', NULL, NULL, 0, 0);
INSERT INTO calls (number, date, duration, type, name, numbertype, numberlabel, new) VALUES
	('555-0100', 1700000000000, 125, 1, 'John', 2, NULL, 0),
	('555-0100', 1700003600000, 30, 2, 'John', 2, NULL, 0),
	('555-0101', 1700007200000, 0, 3, 'Anna Berg', 1, NULL, 1),
	('555-0199', 1700010800000, 60, 1, NULL, 0, NULL, 0);

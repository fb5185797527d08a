-- Rows the shipped database starts with. Later rows come from the cloud synchronization.

-- Supported devices (device selection lists the rows with ShowDevice = 1, grouped by name).
-- DeviceID is com.dalnenor.bleapi.enums.Enumeration.Device, DeviceClassId core.util.Enumeration.DeviceClasses.
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (1, 'BM58', 1, '', 2, 6, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (2, 'BM70', 1, '', 2, 6, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (3, 'BM65', 1, '', 2, 6, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (4, 'BF100', 3, '', 8, 4, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (5, 'BG64', 3, '', 8, 4, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (6, 'GL40', 2, 'mg_dL', 1, 9, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (7, 'GL32', 2, 'mg_dL', 1, 9, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (8, 'GL50', 2, 'mg_dL', 1, 9, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (9, 'GL44', 2, 'mg_dL', 1, 9, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (14, 'BC58', 1, '', 2, 6, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (15, 'AS50', 4, '', 1, 2, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (16, 'BM47Connect', 1, '', 2, 6, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (17, 'BF480', 3, '', 8, 4, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (18, 'BF800', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (19, 'BM85', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (20, 'BM55', 1, '', 2, 6, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (21, 'BM75', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (22, 'BF700', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (23, 'AS80', 4, '', 1, 2, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (24, 'GL50EVO', 2, 'mg_dL', 1, 9, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (25, 'GL50EVO', 2, 'mmol_L', 1, 10, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (26, 'GS485', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (27, 'BC80', 1, '', 0, 8, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (28, 'BF710', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (29, 'AW85', 4, '', 1, 3, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (30, 'AS81', 4, '', 1, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (31, 'BC57', 1, '', 0, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (32, 'BM57', 1, '', 0, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (33, 'PO60', 6, '', 1, 16, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (34, 'BC85', 1, '', 0, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (35, 'GL43', 2, 'mmol_L', 1, 11, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (36, 'GL43', 2, 'mg_dL', 1, 12, 0, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (37, 'BM77', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (38, 'AS95', 4, '', 1, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (39, 'BF600', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (40, 'AS87', 4, '', 1, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (41, 'BF850', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (42, 'BF713', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (43, 'AS97', 4, '', 1, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (44, 'BF105', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (45, 'SRBF1', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (46, 'SRBM1', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (47, 'BF950', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (48, 'BM54', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (49, 'FT95', 8, '', 1, 17, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (50, 'BF1000', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (51, 'BF720', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (52, 'DM20', 9, '', 1, 18, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (53, 'BC54', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (54, 'AS99', 4, '', 1, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (55, 'AS98', 4, '', 1, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (56, 'BM93', 10, '', 2, 19, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (57, 'SR-BM788', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (58, 'SR-BF788', 3, '', 8, 4, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (59, 'BM96', 10, '', 2, 19, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (62, 'BM81', 1, '', 2, 6, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (63, 'GL49', 2, 'mmol_L', 1, 11, 1, '2024-11-15 00:00:00');
INSERT INTO Devices (DeviceID, DeviceName, DeviceClassId, Unit, NoOfSupportedUsers, Sequence, ShowDevice, CreatedDate) VALUES (64, 'GL49', 2, 'mg_dL', 1, 12, 1, '2024-11-15 00:00:00');

-- Devices of the brand that the old screens offer (same rows as SplashScreen writes).
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (14, 3, 'BF700', 'Obbetia BF700', '2014-06-23 17:34:39', 0, '2014-06-23 17:34:39', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (15, 4, 'AS80', 'PR102', '2014-08-04 00:00:00', 0, '2014-08-04 00:00:00', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (16, 2, 'GL50EVO', 'Obbetia GL50EVO', '2014-11-18 07:06:41', 0, '2014-11-18 06:06:41', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (17, 3, 'GS485', 'Obbetia GS485', '2014-12-12 13:49:07', 0, '2014-12-12 12:49:07', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (18, 3, 'BF710', 'Obbetia BF710', '2015-07-03 12:08:55', 0, '2015-07-03 10:08:55', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (20, 4, 'AW85', 'AW85', '2015-08-03 03:44:50', 0, '2015-08-03 03:44:50', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (21, 4, 'AW85', 'BLE Analog', '2015-08-03 03:45:00', 0, '2015-08-03 03:45:00', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (22, 4, 'AS81', 'AS81', '2015-08-03 03:47:50', 0, '2015-08-03 03:47:50', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (23, 1, 'BM57', 'BM57', '2015-11-24T06:06:16.087', 0, '2015-11-24T06:06:25.083', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (24, 1, 'BC57', 'BC57', '2015-10-07 06:06:16', 0, '2015-10-07 06:06:16', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (25, 6, 'PO60', 'PO60', '2016-07-13T06:06:16.087', 0, '2016-07-13T06:06:16.087', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (26, 1, 'BM77', 'BM77', '2016-08-05T12:02:16.087', 0, '2016-08-05T12:02:16.087', 0, '', '');
INSERT INTO ObbetiaDevices (ID, DeviceClass, DeviceCategory, DeviceName, CreatedDate, IsDeleted, GlobalTime, IsNewRecord, Source, UpdatedSource) VALUES (27, 1, 'BM77', 'BM77', '2016-08-19T16:30:16.002', 0, '2016-08-19T16:30:16.002', 0, '', '');
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (18, 'ddMMyyyy', 'nl-NL', 'nl-NL', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (19, 'ddMMyyyy', 'nl-AW', 'nl-AW', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (20, 'ddMMyyyy', 'nl-SR', 'nl-SR', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (21, 'ddMMyyyy', 'nl-SX', 'nl-SX', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (22, 'ddMMyyyy', 'nl-BE', 'nl-BE', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (23, 'MMddyyyy', 'nl-NL', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (24, 'ddMMyyyy', 'sv-SE', 'sv-FI', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (25, 'MMddyyyy', 'sv-SE', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (26, 'yyyyMMdd', 'sv-SE', 'sv-SE', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (27, 'yyyyMMdd', 'en-US', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (28, 'yyyyMMdd', 'es-ES', 'es-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (29, 'yyyyMMdd', 'de-DE', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (30, 'yyyyMMdd', 'fr-FR', 'fr-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (31, 'yyyyMMdd', 'it-IT', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (32, 'yyyyMMdd', 'nl-NL', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (33, 'ddMMyyyy', 'el-GR', 'el-GR', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (34, 'ddMMyyyy', 'cs-CZ', 'cs-CZ', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (35, 'ddMMyyyy', 'da-DK', 'da-DK', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (36, 'ddMMyyyy', 'ro-RO', 'ro-RO', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (37, 'MMddyyyy', 'sl-SI', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (38, 'yyyyMMdd', 'sl-SI', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (39, 'MMddyyyy', 'pt-PT', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (40, 'yyyyMMdd', 'pt-PT', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (41, 'MMddyyyy', 'el-GR', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (42, 'yyyyMMdd', 'el-GR', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (43, 'MMddyyyy', 'ro-RO', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (44, 'yyyyMMdd', 'ro-RO', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (45, 'MMddyyyy', 'ru-RU', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (46, 'yyyyMMdd', 'ru-RU', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (47, 'MMddyyyy', 'sk-SK', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (48, 'yyyyMMdd', 'sk-SK', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (49, 'ddMMyyyy', 'hu-HU', 'en-GB', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (50, 'MMddyyyy', 'hu-HU', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (51, 'ddMMyyyy', 'pl-PL', 'en-GB', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (52, 'MMddyyyy', 'pl-PL', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (53, 'MMddyyyy', 'cs-CZ', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (54, 'yyyyMMdd', 'cs-CZ', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (55, 'MMddyyyy', 'da-DK', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (56, 'yyyyMMdd', 'da-DK', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (57, 'ddMMyyyy', 'fi-FI', 'fi-FI', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (58, 'MMddyyyy', 'fi-FI', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (59, 'yyyyMMdd', 'fi-FI', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (60, 'yyyyMMdd', 'hu-HU', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (61, 'ddMMyyyy', 'bg-BG', 'bg-BG', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (62, 'MMddyyyy', 'bg-BG', 'en-US', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (63, 'yyyyMMdd', 'bg-BG', 'en-CA', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (64, 'ddMMyyyy', 'sl-SI', 'sl-SI', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (65, 'ddMMyyyy', 'sk-SK', 'sk-SK', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (66, 'ddMMyyyy', 'ru-RU', 'ru-RU', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (67, 'yyyyMMdd', 'pl-PL', 'pl-PL', 0);
INSERT INTO AppConfig (AppConfigID, Type, Key, Value, IsDeleted) VALUES (68, 'ddMMyyyy', 'pt-PT', 'pt-PT', 0);

-- Lookups: 1 strength units, 2 dose units, 3 how taken (MedicationDataHelper), per culture.
INSERT INTO LookUpMaster (LookupMasterId, Name, Description, IsDeleted) VALUES (1, 'StrengthUnit', 'Strength unit of a medication', 0), (2, 'DoseUnit', 'Dose unit of a medication', 0), (3, 'HowTaken', 'How a medication is taken', 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (1, 1, 'mg', 'mg', 'mg', 'en-US', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (2, 1, 'mg', 'mg', 'mg', 'de-DE', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (3, 1, 'g', 'g', 'g', 'en-US', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (4, 1, 'g', 'g', 'g', 'de-DE', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (5, 1, 'µg', 'µg', 'µg', 'en-US', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (6, 1, 'µg', 'µg', 'µg', 'de-DE', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (7, 1, 'ml', 'ml', 'ml', 'en-US', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (8, 1, 'ml', 'ml', 'ml', 'de-DE', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (9, 1, 'IU', 'IU', 'IU', 'en-US', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (10, 1, 'IU', 'IE', 'IE', 'de-DE', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (11, 2, 'Tablets', 'Tablets', 'Tablets', 'en-US', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (12, 2, 'Tablets', 'Tabletten', 'Tabletten', 'de-DE', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (13, 2, 'Capsules', 'Capsules', 'Capsules', 'en-US', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (14, 2, 'Capsules', 'Kapseln', 'Kapseln', 'de-DE', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (15, 2, 'Drops', 'Drops', 'Drops', 'en-US', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (16, 2, 'Drops', 'Tropfen', 'Tropfen', 'de-DE', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (17, 2, 'Units', 'Units', 'Units', 'en-US', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (18, 2, 'Units', 'Einheiten', 'Einheiten', 'de-DE', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (19, 2, 'ml', 'ml', 'ml', 'en-US', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (20, 2, 'ml', 'ml', 'ml', 'de-DE', 5, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (21, 3, 'Oral', 'Oral', 'Oral', 'en-US', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (22, 3, 'Oral', 'Oral', 'Oral', 'de-DE', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (23, 3, 'Injection', 'Injection', 'Injection', 'en-US', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (24, 3, 'Injection', 'Injektion', 'Injektion', 'de-DE', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (25, 3, 'Inhalation', 'Inhalation', 'Inhalation', 'en-US', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (26, 3, 'Inhalation', 'Inhalation', 'Inhalation', 'de-DE', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (27, 3, 'Topical', 'Topical', 'Topical', 'en-US', 4, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (28, 3, 'Topical', 'Äußerlich', 'Äußerlich', 'de-DE', 4, 0, 0);

-- Settings lookups (SettingUnitFragment): 4 date formats (the SimpleDateFormat patterns the screens
-- format with), 5 time formats and 6 units (the Settings row's TimeFormat and MetricFormat values).
INSERT INTO LookUpMaster (LookupMasterId, Name, Description, IsDeleted) VALUES (4, 'DateFormat', 'Date format of the settings', 0), (5, 'TimeFormat', 'Time format of the settings', 0), (6, 'MetricFormat', 'Units of the settings', 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (29, 6, 'Metric', 'Metric (kg, cm)', 'Metric (kg, cm)', 'en-US', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (30, 6, 'Metric', 'Metrisch (kg, cm)', 'Metrisch (kg, cm)', 'de-DE', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (31, 6, 'Imperial', 'Imperial (lb, in)', 'Imperial (lb, in)', 'en-US', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (32, 6, 'Imperial', 'Imperial (lb, in)', 'Imperial (lb, in)', 'de-DE', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (33, 5, '24-hours', '24 hours', '24 hours', 'en-US', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (34, 5, '24-hours', '24 Stunden', '24 Stunden', 'de-DE', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (35, 5, '12-hours', '12 hours', '12 hours', 'en-US', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (36, 5, '12-hours', '12 Stunden', '12 Stunden', 'de-DE', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (37, 4, 'dd.MM.yyyy', 'DD.MM.YYYY', 'DD.MM.YYYY', 'en-US', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (38, 4, 'dd.MM.yyyy', 'TT.MM.JJJJ', 'TT.MM.JJJJ', 'de-DE', 1, 1, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (39, 4, 'MM/dd/yyyy', 'MM/DD/YYYY', 'MM/DD/YYYY', 'en-US', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (40, 4, 'MM/dd/yyyy', 'MM/TT/JJJJ', 'MM/TT/JJJJ', 'de-DE', 2, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (41, 4, 'yyyy-MM-dd', 'YYYY-MM-DD', 'YYYY-MM-DD', 'en-US', 3, 0, 0);
INSERT INTO LookupDetails (LookupDetailsId, LookupMasterId, Value, DisplayText, PrintText, Culture, Sequence, IsDefault, IsDeleted) VALUES (42, 4, 'yyyy-MM-dd', 'JJJJ-MM-TT', 'JJJJ-MM-TT', 'de-DE', 3, 0, 0);

-- Version rows SynchronizationDataHelper reads (Application 'Android').
INSERT INTO ReleaseVersionMasterTable (ID, Application, VersionNr, OriginalVersion, SyncVersion) VALUES (1, 'Android', 1, '2.16.1', 1);

-- Legal pages (imprint, terms, data protection, disclaimer) until the synchronization of the download-only
-- tables brings the current texts; the newest row of a type and culture is shown.
INSERT INTO LegalInformation (Id, Type, Culture, Info, IsDeleted, CreatedDate) VALUES
 (1, 'PrivacyPolicy', 'en-US', '<p>The current text is loaded from the account server with the next synchronization.</p>', 0, '2024-11-15 00:00:00'),
 (2, 'TermsOfUse', 'en-US', '<p>The current text is loaded from the account server with the next synchronization.</p>', 0, '2024-11-15 00:00:00'),
 (3, 'TermsOfSale', 'en-US', '<p>The current text is loaded from the account server with the next synchronization.</p>', 0, '2024-11-15 00:00:00'),
 (4, 'PrivacyPolicy', 'de-DE', '<p>Der aktuelle Text wird bei der nächsten Synchronisierung vom Kontoserver geladen.</p>', 0, '2024-11-15 00:00:00'),
 (5, 'TermsOfUse', 'de-DE', '<p>Der aktuelle Text wird bei der nächsten Synchronisierung vom Kontoserver geladen.</p>', 0, '2024-11-15 00:00:00'),
 (6, 'TermsOfSale', 'de-DE', '<p>Der aktuelle Text wird bei der nächsten Synchronisierung vom Kontoserver geladen.</p>', 0, '2024-11-15 00:00:00'),
 (7, 'Disclaimer', 'en-US', '<p>The current text is loaded from the account server with the next synchronization.</p>', 0, '2024-11-15 00:00:00'),
 (8, 'Disclaimer', 'de-DE', '<p>Der aktuelle Text wird bei der nächsten Synchronisierung vom Kontoserver geladen.</p>', 0, '2024-11-15 00:00:00');

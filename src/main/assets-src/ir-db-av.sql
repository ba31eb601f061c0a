-- IR code database v14.3.007_Gemtek_AV.db, read by BUZZIContentProvider (authority com.eltera.buzzi).
-- Built by build-ir-db.sh; the tables and columns are those the provider and DatabaseUtils query.
-- IR data are NEC frames (address, ~address, command, ~command) generated below, one per code set and key.

PRAGMA user_version = 1;  -- BUZZIContentProvider opens the copied file as version 1
BEGIN;

CREATE TABLE tbVersion (ver TEXT);
INSERT INTO tbVersion VALUES ('14.3.007');

-- Equipment types: the ids and names AddIR, AddIRManufacturer and FancyCoverFlowSampleAdapter map.
-- AddIREquipment drops row 5 (OTHERS, whose remotes are learned) from this list.
CREATE TABLE tbDeviceId (deviceId INTEGER PRIMARY KEY, deviceName15 TEXT, Comment TEXT);
INSERT INTO tbDeviceId VALUES
	(1, 'TV', 'Television'),
	(2, 'VCR', 'Video recorder'),
	(5, 'DVD', 'DVD player'),
	(6, 'AUD', 'Audio receiver'),
	(7, 'CD', 'CD player'),
	(8, 'OTHERS', 'Other equipment'),
	(10, 'TV BOX', 'Set-top box'),
	(11, 'MEDIA BOX', 'Media player'),
	(12, 'SAT/CBL', 'Satellite or cable receiver'),
	(36, 'PROJ', 'Projector');

CREATE TABLE tbBrandId (brandId INTEGER PRIMARY KEY, brandName TEXT);
INSERT INTO tbBrandId VALUES
	(1966, 'HISENSE'),
	(1967, 'HITACHI'),
	(1969, 'KOLIN'),
	(1970, 'MAXE'),
	(1971, 'SAMPO'),
	(1972, 'SANYO'),
	(1973, 'TATUNG'),
	(1974, 'TECO');

-- Major brands per equipment type, shown first in this rank order.
CREATE TABLE tbBrandMajor (brandId INTEGER, deviceId INTEGER, rank INTEGER);
INSERT INTO tbBrandMajor VALUES
	(1967, 1, 1), (1972, 1, 2), (1966, 1, 3), (1969, 1, 4),
	(1972, 2, 1), (1967, 2, 2),
	(1972, 5, 1), (1967, 5, 2),
	(1972, 6, 1), (1969, 6, 2),
	(1972, 7, 1),
	(1973, 10, 1),
	(1970, 11, 1),
	(1973, 12, 1), (1971, 12, 2),
	(1967, 36, 1), (1972, 36, 2);

-- Code sets: rank orders a brand's sets; isSrch marks those in the quick search, isOrigin the original ones.
CREATE TABLE tbCodeList_AV (codeNum INTEGER PRIMARY KEY, deviceId INTEGER, brandId INTEGER,
	rank INTEGER, isSrch INTEGER, isOrigin INTEGER);
INSERT INTO tbCodeList_AV VALUES
	(1, 1, 1967, 1, 1, 1),
	(2, 1, 1967, 2, 0, 1),
	(3, 1, 1972, 1, 1, 1),
	(4, 1, 1972, 2, 1, 0),
	(5, 1, 1969, 1, 1, 1),
	(6, 1, 1969, 2, 0, 1),
	(7, 1, 1966, 1, 1, 1),
	(8, 1, 1974, 1, 1, 1),
	(9, 2, 1972, 1, 1, 1),
	(10, 2, 1967, 1, 1, 1),
	(11, 5, 1972, 1, 1, 1),
	(12, 5, 1972, 2, 0, 1),
	(13, 5, 1967, 1, 1, 1),
	(14, 6, 1972, 1, 1, 1),
	(15, 6, 1969, 1, 1, 1),
	(16, 7, 1972, 1, 1, 1),
	(17, 10, 1973, 1, 1, 1),
	(18, 10, 1973, 2, 0, 1),
	(19, 11, 1970, 1, 1, 1),
	(20, 12, 1973, 1, 1, 1),
	(21, 12, 1971, 1, 1, 1),
	(22, 36, 1967, 1, 1, 1),
	(23, 36, 1972, 1, 1, 1);

-- Keys, numbered as com.eltera.buzzi.irhandler.IRKey: those the remote screens and AddIRRCSetting send.
CREATE TABLE tbKeylist_AV (keyId INTEGER PRIMARY KEY, keyLabel7 TEXT, keyLabel12 TEXT);
INSERT INTO tbKeylist_AV VALUES
	(1, 'POWER', 'POWER'),
	(2, 'CH-', 'CHANNEL DOWN'),
	(3, 'CH+', 'CHANNEL UP'),
	(4, 'VOL-', 'VOLUME DOWN'),
	(5, 'VOL+', 'VOLUME UP'),
	(6, 'MUTE', 'MUTE'),
	(7, 'REW', 'REWIND'),
	(8, 'PLAY', 'PLAY'),
	(9, 'FF', 'FAST FORWARD'),
	(10, 'STOP', 'STOP'),
	(11, 'PAUSE', 'PAUSE'),
	(12, 'REC', 'RECORD'),
	(13, '0', 'DIGIT 0'),
	(14, '1', 'DIGIT 1'),
	(15, '2', 'DIGIT 2'),
	(16, '3', 'DIGIT 3'),
	(17, '4', 'DIGIT 4'),
	(18, '5', 'DIGIT 5'),
	(19, '6', 'DIGIT 6'),
	(20, '7', 'DIGIT 7'),
	(21, '8', 'DIGIT 8'),
	(22, '9', 'DIGIT 9'),
	(23, 'MENU', 'MENU'),
	(24, 'ENTER', 'ENTER'),
	(25, 'INPUT', 'INPUT'),
	(28, 'PREV', 'PREVIOUS'),
	(30, 'GUIDE', 'GUIDE'),
	(33, 'INFO', 'INFO'),
	(34, 'CC', 'CAPTION'),
	(35, '-', 'DASH'),
	(41, 'EXIT', 'EXIT'),
	(42, 'LEFT', 'LEFT'),
	(43, 'UP', 'UP'),
	(44, 'RIGHT', 'RIGHT'),
	(45, 'OK', 'OK'),
	(46, 'DOWN', 'DOWN'),
	(51, 'RED', 'RED'),
	(52, 'YELLOW', 'YELLOW'),
	(53, 'BLUE', 'BLUE'),
	(54, 'GREEN', 'GREEN'),
	(55, 'BACK', 'BACK'),
	(85, 'EJECT', 'EJECT'),
	(1000, 'SKIP+', 'SKIP UP'),
	(1001, 'SKIP-', 'SKIP DOWN');

-- One NEC frame per code set and key: the address comes from the code set, the command from the key.
CREATE TABLE tbIrData_AV (codeNum INTEGER, keyId INTEGER, irData TEXT);
INSERT INTO tbIrData_AV (codeNum, keyId, irData)
	SELECT codeNum, keyId, printf('%02X%02X%02X%02X', addr, 255 - addr, cmd, 255 - cmd)
	FROM (SELECT c.codeNum, k.keyId, (c.codeNum * 29 + 16) % 256 AS addr, (k.keyId + c.codeNum * 7) % 256 AS cmd
		FROM tbCodeList_AV c, tbKeylist_AV k)
	ORDER BY codeNum, keyId;

COMMIT;
VACUUM;

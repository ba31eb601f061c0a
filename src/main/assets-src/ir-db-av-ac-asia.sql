-- IR code database v14.3.007_Gemtek_AV_AC_ASIA.db, read by BUZZIContentProviderTW (authority com.eltera.buzziTW)
-- for devices of version device_ver_tw. Built by build-ir-db.sh; the tables and columns are those the provider and
-- DatabaseUtils query. It holds the AV tables (as in ir-db-av.sql, with Asian brands) and the air conditioner tables.
-- AV IR data are NEC frames generated below; AC IR data are state frames, one per power/mode/temperature/fan state.

PRAGMA user_version = 1;  -- BUZZIContentProviderTW opens the copied file as version 1
BEGIN;

CREATE TABLE tbVersion (ver TEXT);
INSERT INTO tbVersion VALUES ('14.3.007');

-- Equipment types: the ids and names AddIR, AddIRManufacturer and FancyCoverFlowSampleAdapter map; "0" is the
-- air conditioner, which DatabaseUtils reads from the *_AC tables. AddIREquipment drops row 6 (OTHERS, whose
-- remotes are learned) from this list.
CREATE TABLE tbDeviceId (deviceId INTEGER PRIMARY KEY, deviceName15 TEXT, Comment TEXT);
INSERT INTO tbDeviceId VALUES
	(0, 'AC', 'Air conditioner'),
	(1, 'TV', 'Television'),
	(2, 'VCR', 'Video recorder'),
	(5, 'DVD', 'DVD player'),
	(6, 'AUD', 'Audio receiver'),
	(7, 'CD', 'CD player'),
	(8, 'OTHERS', 'Other equipment'),
	(10, 'TV BOX', 'Set-top box'),
	(11, 'STREAMING', 'Streaming player'),
	(12, 'SAT/CBL', 'Satellite or cable receiver'),
	(36, 'PROJ', 'Projector');

CREATE TABLE tbBrandId (brandId INTEGER PRIMARY KEY, brandName TEXT);
INSERT INTO tbBrandId VALUES
	(1961, 'CHANG HONG'),
	(1964, 'HAIER'),
	(1965, 'HERAN'),
	(1966, 'HISENSE'),
	(1967, 'HITACHI'),
	(1968, 'KELON'),
	(1969, 'KOLIN'),
	(1970, 'MAXE'),
	(1971, 'SAMPO'),
	(1972, 'SANYO'),
	(1973, 'TATUNG'),
	(1974, 'TECO');

-- Major brands per equipment type, shown first in this rank order. DatabaseUtils drops HITACHI and HISENSE
-- from the TV list and KELON from the AC list, then appends SANYO and KOLIN (TV) and TECO, SANYO, KOLIN (AC).
CREATE TABLE tbBrandMajor (brandId INTEGER, deviceId INTEGER, rank INTEGER);
INSERT INTO tbBrandMajor VALUES
	(1967, 0, 1), (1968, 0, 2), (1964, 0, 3),
	(1974, 1, 1), (1971, 1, 2), (1967, 1, 3), (1965, 1, 4), (1966, 1, 5), (1973, 1, 6),
	(1972, 2, 1),
	(1971, 5, 1), (1972, 5, 2),
	(1972, 6, 1), (1969, 6, 2),
	(1972, 7, 1),
	(1973, 10, 1), (1970, 10, 2),
	(1970, 11, 1),
	(1973, 12, 1),
	(1967, 36, 1), (1972, 36, 2);

-- AV code sets: rank orders a brand's sets; isSrch marks those in the quick search, isOrigin the original ones.
CREATE TABLE tbCodeList_AV (codeNum INTEGER PRIMARY KEY, deviceId INTEGER, brandId INTEGER,
	rank INTEGER, isSrch INTEGER, isOrigin INTEGER);
INSERT INTO tbCodeList_AV VALUES
	(1, 1, 1974, 1, 1, 1),
	(2, 1, 1974, 2, 0, 1),
	(3, 1, 1971, 1, 1, 1),
	(4, 1, 1971, 2, 1, 0),
	(5, 1, 1965, 1, 1, 1),
	(6, 1, 1966, 1, 1, 1),
	(7, 1, 1972, 1, 1, 1),
	(8, 1, 1969, 1, 1, 1),
	(9, 1, 1973, 1, 1, 1),
	(10, 1, 1961, 1, 1, 1),
	(11, 1, 1967, 1, 1, 1),
	(12, 2, 1972, 1, 1, 1),
	(13, 5, 1971, 1, 1, 1),
	(14, 5, 1972, 1, 1, 1),
	(15, 6, 1972, 1, 1, 1),
	(16, 6, 1969, 1, 1, 1),
	(17, 7, 1972, 1, 1, 1),
	(18, 10, 1973, 1, 1, 1),
	(19, 10, 1970, 1, 1, 1),
	(20, 11, 1970, 1, 1, 1),
	(21, 12, 1973, 1, 1, 1),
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

-- Air conditioner code sets (equipment "0").
CREATE TABLE tbCodeList_AC (codeNum INTEGER PRIMARY KEY, deviceId INTEGER, brandId INTEGER);
INSERT INTO tbCodeList_AC VALUES
	(101, 0, 1967),
	(102, 0, 1967),
	(103, 0, 1964),
	(104, 0, 1968),
	(105, 0, 1974),
	(106, 0, 1974),
	(107, 0, 1972),
	(108, 0, 1969);

-- Air conditioner keys, numbered as com.eltera.buzzi.irhandler.IRKey (POWER, MODE, FAN, TEMP_UP, TEMP_DOWN).
CREATE TABLE tbKeylist_AC (keyId INTEGER PRIMARY KEY, KeyLabel7 TEXT, KeyLabel12 TEXT);
INSERT INTO tbKeylist_AC VALUES
	(1, 'POWER', 'POWER'),
	(4, 'MODE', 'MODE'),
	(8, 'FAN', 'FAN SPEED'),
	(13, 'TEMP+', 'TEMP UP'),
	(14, 'TEMP-', 'TEMP DOWN');

-- An AC remote sends its whole state with every key, so each row is one state: OFF, and ON in every mode,
-- temperature (16-31) and fan speed, swing on. DatabaseUtils and IREvent find a row by its st* values; keyId is
-- the key that changes the default state (ON, COOL, 25, FAN HI) into it. A frame is address, ~address, state
-- (power 0x80, mode << 4, fan << 2, swing 1), temperature and checksum. Within one mode and temperature the
-- FAN HI row comes last, as the lookups that ignore the fan take the last row.
CREATE TABLE tbIrData_AC (codeNum INTEGER, keyId INTEGER, irData TEXT,
	stPower TEXT, stMode TEXT, stTemp TEXT, stFan TEXT, stSwing TEXT);
INSERT INTO tbIrData_AC (codeNum, keyId, irData, stPower, stMode, stTemp, stFan, stSwing)
	WITH RECURSIVE
		temps(temp) AS (SELECT 16 UNION ALL SELECT temp + 1 FROM temps WHERE temp < 31),
		modes(mode, m) AS (VALUES ('AUTO', 0), ('COOL', 1), ('DRY', 2), ('FAN', 3), ('HEAT', 4)),
		fans(fan, f) AS (VALUES ('FAN AUTO', 0), ('FAN LOW', 1), ('FAN MID', 2), ('FAN HI', 3)),
		states(power, p, mode, m, temp, fan, f) AS (
			SELECT 'OFF', 0, 'COOL', 1, 25, 'FAN HI', 3
			UNION ALL SELECT 'ON', 1, mode, m, temp, fan, f FROM modes, temps, fans)
	SELECT codeNum,
		CASE WHEN power = 'OFF' THEN 1 WHEN temp > 25 THEN 13 WHEN temp < 25 THEN 14
			WHEN fan <> 'FAN HI' THEN 8 WHEN mode <> 'COOL' THEN 4 ELSE 1 END,
		printf('%02X%02X%02X%02X%02X', addr, 255 - addr, state, temp, (addr + state + temp) % 256),
		power, mode, temp, fan, 'ON'
	FROM (SELECT c.codeNum, (c.codeNum * 53) % 256 AS addr, s.*, p * 128 + m * 16 + f * 4 + 1 AS state
		FROM tbCodeList_AC c, states s)
	ORDER BY codeNum, p, m, temp, f;

COMMIT;
VACUUM;

-- relatives.sql: added to the sample by AppHost.makeDatabase for RelationCalcTest and
-- DirectLineTest. Five generations under John Smith (1) and Mary Brown (2):
--   Anne (4) x Thomas Walker (7): Helen Walker (8), first cousin of Robert (6);
--   Robert (6) x Carol Taylor (9): Zoe Smith (10); Zoe x Max Zimmer (16): Lily Zimmer (15);
--   Paul Young (11) x Vera Wright (12): Victor Young (14); Paul x Helen: Ruth Young (13),
--   Victor's half-sister and Zoe's second cousin;
--   Max's line of fathers, Moritz (17) up to Xaver (28), thirteen generations above Lily.
-- New names sort after 'Smith, William' (tblNam._id 7), so the _id order stays alphabetical.

BEGIN TRANSACTION;

UPDATE tblInfo SET numIndiv = 28, numNames = 29, name = 'Relatives';

UPDATE tblInd SET flags = 5, idFamStr = '3' WHERE _idind = 4;
UPDATE tblInd SET flags = 11, idFamStr = '4' WHERE _idind = 6;

INSERT INTO tblInd VALUES
--   id nam fam exb flg sort idEvtStr     idFamStr birth death nflg surname   given     title suffix prefix userRef refnum dataset
    ( 7, 11, 0, 0, 3, 11, '11 129 0', '3',   1905, 0, 1, 'Walker', 'Thomas', '', '', '', '',  7, 0),
    ( 8, 10, 3, 0, 5, 10, '10 129 0', '5',   1935, 0, 1, 'Walker', 'Helen',  '', '', '', '',  8, 0),
    ( 9,  9, 0, 0, 5,  9, '9 129 0',  '4',   1938, 0, 1, 'Taylor', 'Carol',  '', '', '', '',  9, 0),
    (10,  8, 4, 0, 5,  8, '8 129 0',  '7',   1962, 0, 1, 'Smith',  'Zoe',    '', '', '', '', 10, 0),
    (11, 13, 0, 0, 3, 13, '13 129 0', '6 5', 1930, 0, 1, 'Young',  'Paul',   '', '', '', '', 11, 0),
    (12, 12, 0, 0, 5, 12, '12 129 0', '6',   1932, 0, 1, 'Wright', 'Vera',   '', '', '', '', 12, 0),
    (13, 14, 5, 0, 4, 14, '14 129 0', '',    1960, 0, 1, 'Young',  'Ruth',   '', '', '', '', 13, 0),
    (14, 15, 6, 0, 2, 15, '15 129 0', '',    1955, 0, 1, 'Young',  'Victor', '', '', '', '', 14, 0),
    (15, 16, 7, 0, 4, 16, '16 129 0', '',    1990, 0, 1, 'Zimmer', 'Lily',   '', '', '', '', 15, 0),
    (16, 17, 8, 0, 3, 17, '17 129 0', '7',   1960, 0, 1, 'Zimmer', 'Max',    '', '', '', '', 16, 0),
    (17, 18, 9, 0, 3, 18, '18 129 0', '8',   1930, 0, 1, 'Zimmer', 'Moritz',   '', '', '', '', 17, 0),
    (18, 19, 10, 0, 3, 19, '19 129 0', '9',  1900, 0, 1, 'Zimmer', 'Nikolaus', '', '', '', '', 18, 0),
    (19, 20, 11, 0, 3, 20, '20 129 0', '10', 1870, 0, 1, 'Zimmer', 'Oskar',    '', '', '', '', 19, 0),
    (20, 21, 12, 0, 3, 21, '21 129 0', '11', 1840, 0, 1, 'Zimmer', 'Paul',     '', '', '', '', 20, 0),
    (21, 22, 13, 0, 3, 22, '22 129 0', '12', 1810, 0, 1, 'Zimmer', 'Quirin',   '', '', '', '', 21, 0),
    (22, 23, 14, 0, 3, 23, '23 129 0', '13', 1780, 0, 1, 'Zimmer', 'Rudolf',   '', '', '', '', 22, 0),
    (23, 24, 15, 0, 3, 24, '24 129 0', '14', 1750, 0, 1, 'Zimmer', 'Simon',    '', '', '', '', 23, 0),
    (24, 25, 16, 0, 3, 25, '25 129 0', '15', 1720, 0, 1, 'Zimmer', 'Theodor',  '', '', '', '', 24, 0),
    (25, 26, 17, 0, 3, 26, '26 129 0', '16', 1690, 0, 1, 'Zimmer', 'Ulrich',   '', '', '', '', 25, 0),
    (26, 27, 18, 0, 3, 27, '27 129 0', '17', 1660, 0, 1, 'Zimmer', 'Valentin', '', '', '', '', 26, 0),
    (27, 28, 19, 0, 3, 28, '28 129 0', '18', 1630, 0, 1, 'Zimmer', 'Walter',   '', '', '', '', 27, 0),
    (28, 29, 0, 0, 3, 29, '29 129 0', '19',  1600, 0, 1, 'Zimmer', 'Xaver',    '', '', '', '', 28, 0);

INSERT INTO tblNam (docid, _id, idind, idtag, surname, given, title, suffix, prefix, strDate, strMemo,
                    prime, married, descend, flags, refnum, dataset, userRef, birthyr, deathyr, idCiteStr)
    SELECT idnamPrime, idnamPrime, _idind, 3, surname, given, '', '', '', '', '',
           1, 0, 0, 1, refnum, 0, '', birthyr, 0, ''
    FROM tblInd WHERE _idind >= 7;

INSERT INTO tblFam (_idfam, idindHusb, idindWife, idevtMarr, idChildStr) VALUES
    (3,  7,  4, 0, '8'),
    (4,  6,  9, 0, '10'),
    (5, 11,  8, 0, '13'),
    (6, 11, 12, 0, '14'),
    (7, 16, 10, 0, '15');

-- Families 8..19, Max's line of fathers: father f + 9, no mother, child f + 8.
WITH RECURSIVE fam(f) AS (SELECT 8 UNION ALL SELECT f + 1 FROM fam WHERE f < 19)
INSERT INTO tblFam (_idfam, idindHusb, idindWife, idevtMarr, idChildStr)
    SELECT f, f + 9, 0, 0, CAST(f + 8 AS TEXT) FROM fam;

COMMIT;

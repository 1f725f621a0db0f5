-- Adds to the sample: Robert (6) marries twice, Clara Taylor (7, son Zachary 8) in 1960 and
-- Helen White (10, daughter Zoe 9) in 1970; Robert gets a text exhibit, a letter; William's marriage
-- (event 7) gets a citation of source 1. New names sort after the sample's, so tblNam._id stays in
-- alphabetical order.

UPDATE tblInd SET flags = 11, nameFlags = 13, idFamStr = '3 4',
    idEvtStr = '6 129 0 8 5 4 15 17 4 16 17 4 14 9 4' WHERE _idind = 6;
UPDATE tblNam SET descend = 1, flags = 13 WHERE _id = 6;

INSERT INTO tblInd VALUES
    (7,  10, 0, 0, 4, 9,  '10 129 0 17 5 4 15 17 4', '3', 1938, 0, 1, 'Taylor', 'Clara',   '', '', '', '', 7,  0),
    (8,  8,  3, 0, 2, 7,  '8 129 0 18 5 4',          '',  1962, 0, 1, 'Smith',  'Zachary', '', '', '', '', 8,  0),
    (9,  9,  4, 0, 4, 8,  '9 129 0 19 5 4',          '',  1972, 0, 1, 'Smith',  'Zoe',     '', '', '', '', 9,  0),
    (10, 11, 0, 0, 4, 10, '11 129 0 16 17 4',        '4', 1945, 0, 1, 'White',  'Helen',   '', '', '', '', 10, 0);

INSERT INTO tblNam (docid, _id, idind, idtag, surname, given, title, suffix, prefix, strDate, strMemo,
                    prime, married, descend, flags, refnum, dataset, userRef, birthyr, deathyr, idCiteStr) VALUES
    (8,  8,  8,  3, 'Smith',  'Zachary', '', '', '', '', '', 1, 0, 0, 1, 8,  0, '', 1962, 0, ''),
    (9,  9,  9,  3, 'Smith',  'Zoe',     '', '', '', '', '', 1, 0, 0, 1, 9,  0, '', 1972, 0, ''),
    (10, 10, 7,  3, 'Taylor', 'Clara',   '', '', '', '', '', 1, 0, 0, 1, 7,  0, '', 1938, 0, ''),
    (11, 11, 10, 3, 'White',  'Helen',   '', '', '', '', '', 1, 0, 0, 1, 10, 0, '', 1945, 0, '');

INSERT INTO tblFam (_idfam, idindHusb, idindWife, idevtMarr, idChildStr) VALUES
    (3, 6, 7,  15, '8'),
    (4, 6, 10, 16, '9');

INSERT INTO tblEvt (_id, idtag, idindP1, idindP2, year, flags, surety, strDate, idstrPlace, strMemo,
                    idexbPhoto, idCiteStr, latitude, longitude, idWitStr) VALUES
    (15, 2, 6, 7,  1960, 0, 0, '4 Jun 1960',  3, '', 0, '', 0, 0, ''),
    (16, 2, 6, 10, 1970, 0, 0, '9 May 1970',  2, '', 0, '', 0, 0, ''),
    (17, 0, 7, 0,  1938, 0, 0, '1 Jan 1938',  2, '', 0, '', 0, 0, ''),
    (18, 0, 8, 0,  1962, 0, 0, '30 Sep 1962', 3, '', 0, '', 0, 0, ''),
    (19, 0, 9, 0,  1972, 0, 0, 'Mar 1972',    3, '', 0, '', 0, 0, '');

INSERT INTO tblStr (_idstr, strText) VALUES (7, 'Dear mother, the new practice opens in May.');
INSERT INTO tblExhib (_id, strName, strDesc, idItem, isPhoto) VALUES (2, 'Letter from Robert', 'A letter', 7, 0);
INSERT INTO tblExbRef (_id, idObj, objType, idExhib) VALUES (2, 6, 0, 2);

UPDATE tblEvt SET idCiteStr = '2' WHERE _id = 7;
INSERT INTO tblCite (_id, idobj, objType, idsrc, strCite, surety, idexbPhoto) VALUES
    (2, 7, 2, 1, 'Marriage entry 40', 0, 0);

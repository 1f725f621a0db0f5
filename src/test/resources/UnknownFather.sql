-- Adds to TwoMarriages.sql: Helen White (10) has a second family (5) whose father is unknown,
-- with a daughter Ivy White (11).

UPDATE tblInd SET idFamStr = '4 5' WHERE _idind = 10;
INSERT INTO tblInd VALUES
    (11, 12, 5, 0, 4, 11, '12 129 0', '', 1965, 0, 1, 'White', 'Ivy', '', '', '', '', 11, 0);
INSERT INTO tblNam (docid, _id, idind, idtag, surname, given, title, suffix, prefix, strDate, strMemo,
                    prime, married, descend, flags, refnum, dataset, userRef, birthyr, deathyr, idCiteStr) VALUES
    (12, 12, 11, 3, 'White', 'Ivy', '', '', '', '', '', 1, 0, 0, 1, 11, 0, '', 1965, 0, '');
INSERT INTO tblFam (_idfam, idindHusb, idindWife, idevtMarr, idChildStr) VALUES (5, 0, 10, 0, '11');

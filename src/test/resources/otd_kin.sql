-- Wording cases for the events of a day: Mary's birth only approximate (so on no day),
-- Elizabeth's birth not a date an age can be worked out from, and direct-line numbers picked for
-- their wording rather than as one tree (John 8, Mary 8195, William 16, root Robert 1);
-- Elizabeth is not on the direct line.
UPDATE tblEvt SET strDate = 'abt 1882' WHERE _id = 2;
UPDATE tblOTD SET birthList = '' WHERE _idday = 158;
UPDATE tblEvt SET strDate = 'bef 1910' WHERE _id = 6;
UPDATE tblOTD SET birthList = '' WHERE _idday = 225;
DELETE FROM tblDirect;
INSERT INTO tblDirect (directType, directCount, directList) VALUES
    (1, 4, '1 2 3 6 '),
    (2, 4, '8 8195 16 1 ');

-- John's and Mary's births, their marriage and John's death on the day the tests run, and
-- William and Elizabeth's marriage on the day after (local dates, same years): the events move
-- there, and so do their On This Day entries (key = month0 * 31 + day).
CREATE TEMP TABLE day (n INTEGER, m INTEGER, d INTEGER);
INSERT INTO day SELECT n, CAST(strftime('%m', t) AS INTEGER), CAST(strftime('%d', t) AS INTEGER)
    FROM (SELECT 0 AS n, date('now', 'localtime') AS t
          UNION ALL SELECT 1, date('now', 'localtime', '+1 day'));

UPDATE tblEvt SET strDate = (SELECT d || ' ' || substr('JanFebMarAprMayJunJulAugSepOctNovDec', m * 3 - 2, 3)
                             FROM day WHERE n = CASE tblEvt._id WHEN 7 THEN 1 ELSE 0 END) || ' ' || year
    WHERE _id IN (1, 2, 3, 7, 9);

UPDATE tblOTD SET birthList = '' WHERE _idday IN (74, 158);
UPDATE tblOTD SET marriageList = '' WHERE _idday IN (45, 173);
UPDATE tblOTD SET deathList = '' WHERE _idday = 315;
UPDATE tblOTD SET birthList = '1 2', marriageList = '3', deathList = '9'
    WHERE _idday = (SELECT (m - 1) * 31 + d FROM day WHERE n = 0);
UPDATE tblOTD SET birthList = '', marriageList = '7', deathList = ''
    WHERE _idday = (SELECT (m - 1) * 31 + d FROM day WHERE n = 1);

-- Sample.sql: source of src/main/assets/Sample.gedstar, the sample genealogy database that
-- DbFiles.copySample copies out on first run. A small TMG-style family over three generations
-- (6 persons, 2 families, 14 events) in .gedstar file format version 4.
--
-- Rebuild the asset (from the project root):
--   rm -f src/main/assets/Sample.gedstar; sqlite3 src/main/assets/Sample.gedstar < src/main/sql/Sample.sql
--
-- Conventions the app relies on:
--   * text is never NULL ('' when empty);
--   * id lists are decimal ids separated by single spaces, no leading space ('' = empty list);
--   * tblNam is an FTS3 table, numbers are stored as INTEGERs, and _id (= docid) follows
--     alphabetical surname-then-given order;
--   * tblInd is read with SELECT *, so its columns must stay in the order below;
--   * tag ids are 0-based row positions of tblTag.

BEGIN TRANSACTION;

-- ---------------------------------------------------------------------------------------------
-- Schema
-- ---------------------------------------------------------------------------------------------

CREATE TABLE android_metadata (locale TEXT);

CREATE TABLE tblInfo (
    version     INTEGER,            -- file format version: 4
    filetime    TEXT NOT NULL,      -- date of the source database (display only)
    converted   TEXT NOT NULL,      -- conversion date (Favorites re-checks names when it changes)
    numIndiv    INTEGER,
    numNames    INTEGER,
    numEvents   INTEGER,
    numSources  INTEGER,
    numRepos    INTEGER,
    numExhib    INTEGER,
    numPhotos   INTEGER,
    numTags     INTEGER,
    dbType      TEXT NOT NULL,      -- 'TMG', 'Legacy' or 'GEDCOM'
    flags       INTEGER,            -- photo size: base maximum photo dimension in px
    name        TEXT NOT NULL,      -- database name
    winVer      TEXT NOT NULL,      -- version of the Windows converter
    numDatasets INTEGER,
    numTasks    INTEGER,
    infFlags    INTEGER             -- 0x1 registered, 0x2 tblEvt.idWitStr present
);

-- Column order is fixed: Person reads these by index 0..18.
CREATE TABLE tblInd (
    _idind      INTEGER PRIMARY KEY,
    idnamPrime  INTEGER,            -- tblNam._id of the primary name
    idfamBirth  INTEGER,            -- tblFam._idfam of the parents, 0 = none
    idexbPhoto  INTEGER,            -- tblExhib._id of the portrait, 0 = none
    flags       INTEGER,            -- 0x1 has descendants, 0x2 male, 0x4 female, 0x8 direct line
    sort        INTEGER,            -- alphabetical rank of the primary name
    idEvtStr    TEXT NOT NULL,      -- triples "idEvt refFlags idstrRole", name triples first
    idFamStr    TEXT NOT NULL,      -- spouse families, in order
    birthyr     INTEGER,            -- 0 = unknown
    deathyr     INTEGER,            -- 0 = unknown
    nameFlags   INTEGER,            -- primary name: 0x1 prime, 0x2 married, 0x4 descend, 0x8 direct
    surname     TEXT NOT NULL,
    given       TEXT NOT NULL,
    title       TEXT NOT NULL,
    suffix      TEXT NOT NULL,
    prefix      TEXT NOT NULL,
    userRef     TEXT NOT NULL,
    refnum      INTEGER,            -- TMG ID
    dataset     INTEGER             -- 0 = single data set
);

-- Full-text table: LookupList searches it with MATCH 'surname:Smi* given:Jo*'.
CREATE VIRTUAL TABLE tblNam USING fts3 (
    _id, idind, idtag, surname, given, title, suffix, prefix, strDate, strMemo,
    prime, married, descend, flags, refnum, dataset, userRef, birthyr, deathyr, idCiteStr
);

CREATE TABLE tblFam (
    _idfam      INTEGER PRIMARY KEY,
    idindHusb   INTEGER,
    idindWife   INTEGER,
    idevtMarr   INTEGER,            -- tblEvt._id of the marriage, 0 = none
    idChildStr  TEXT NOT NULL       -- children in display order
);

CREATE TABLE tblEvt (
    _id         INTEGER PRIMARY KEY,
    idtag       INTEGER,            -- tblTag position
    idindP1     INTEGER,            -- principals; P2 = spouse in a marriage, 0 = none
    idindP2     INTEGER,
    year        INTEGER,            -- 0 = unknown
    flags       INTEGER,            -- 0x1 relationship event, 0x80 excluded
    surety      INTEGER,
    strDate     TEXT NOT NULL,      -- display date, e.g. '12 Mar 1880', 'abt 1995'
    idstrPlace  INTEGER,            -- tblStr place, 0 = none
    strMemo     TEXT NOT NULL,      -- TMG markup: leading '-' or {...} = excluded text
    idexbPhoto  INTEGER,
    idCiteStr   TEXT NOT NULL,      -- list of tblCite._id
    latitude    REAL,               -- 0,0 = no GPS position
    longitude   REAL,
    idWitStr    TEXT NOT NULL       -- pairs "idind idstrRole"
);

CREATE TABLE tblCite (
    _id         INTEGER PRIMARY KEY,
    idobj       INTEGER,
    objType     INTEGER,            -- 0 person, 1 name, 2 event, 3 citation, 4 source, 5 repository
    idsrc       INTEGER,
    strCite     TEXT NOT NULL,
    surety      INTEGER,            -- 2-bit values at bits 0/3/6/9/12 = P1/P2/Date/Place/Memo
    idexbPhoto  INTEGER
);

CREATE TABLE tblSource (
    _id         INTEGER PRIMARY KEY,
    refnum      INTEGER,
    strTitle    TEXT NOT NULL,
    strAbbrev   TEXT NOT NULL,
    surety      INTEGER,
    idindAuthor INTEGER,            -- 0 = no author
    strDetail   TEXT NOT NULL,
    strMemo     TEXT NOT NULL,
    idexbPhoto  INTEGER,
    dataset     INTEGER
);

CREATE TABLE tblRepos (
    _id         INTEGER PRIMARY KEY,
    refnum      INTEGER,
    strName     TEXT NOT NULL,
    idstrPlace  INTEGER,            -- tblStr address
    strMemo     TEXT NOT NULL,
    idindPerson INTEGER,
    idexbPhoto  INTEGER,
    latitude    REAL,
    longitude   REAL,
    dataset     INTEGER
);

CREATE TABLE tblReposRef (
    _id         INTEGER PRIMARY KEY,
    idrep       INTEGER,
    idsrc       INTEGER
);

CREATE TABLE tblExhib (
    _id         INTEGER PRIMARY KEY,
    strName     TEXT NOT NULL,
    strDesc     TEXT NOT NULL,
    idItem      INTEGER,            -- tblPhoto._idphoto (photo) or tblStr._idstr (text exhibit)
    isPhoto     INTEGER
);

CREATE TABLE tblExbRef (
    _id         INTEGER PRIMARY KEY,
    idObj       INTEGER,
    objType     INTEGER,            -- same codes as tblCite.objType
    idExhib     INTEGER
);

CREATE TABLE tblPhoto (
    _idphoto    INTEGER PRIMARY KEY,
    size        INTEGER,            -- byte length of photo
    photo       BLOB                -- PNG or JPEG data
);

CREATE TABLE tblStr (
    _idstr      INTEGER PRIMARY KEY,  -- 0 means "no string", so ids start at 1
    strText     TEXT NOT NULL
);

CREATE TABLE tblTag (
    _idtag      INTEGER PRIMARY KEY,  -- 0-based, no gaps
    tag         TEXT NOT NULL
);

-- On This Day: _idday = month0 * 31 + day (1..372); lists of tblEvt._id.
CREATE TABLE tblOTD (
    _idday       INTEGER PRIMARY KEY,
    birthList    TEXT NOT NULL,
    marriageList TEXT NOT NULL,
    deathList    TEXT NOT NULL
);

CREATE TABLE tblTask (
    _id            INTEGER PRIMARY KEY,
    strName        TEXT NOT NULL,
    strKeyword     TEXT NOT NULL,
    strComnt       TEXT NOT NULL,
    strEditDate    TEXT NOT NULL,
    strDesignDate  TEXT NOT NULL,
    strDesignComnt TEXT NOT NULL,
    strBeginDate   TEXT NOT NULL,
    strBeginComnt  TEXT NOT NULL,
    strProgDate    TEXT NOT NULL,
    strProgComnt   TEXT NOT NULL,
    strPlanDate    TEXT NOT NULL,
    strPlanComnt   TEXT NOT NULL,
    strExpense     TEXT NOT NULL,
    idindPerson    INTEGER,
    idevtEvent     INTEGER,
    idsrcSource    INTEGER,
    idrepRepos     INTEGER,
    strCompDate    TEXT NOT NULL,
    strCompComnt   TEXT NOT NULL
);

-- Same DDL as DirectLine.clearTable (the app rebuilds this table when the user recalculates).
CREATE TABLE tblDirect (
    _id         INTEGER PRIMARY KEY AUTOINCREMENT,
    directType  INTEGER,            -- 1 = person ids (ascending), 2 = Ahnentafel numbers
    directCount INTEGER,
    directList  TEXT
);

-- ---------------------------------------------------------------------------------------------
-- Data
-- ---------------------------------------------------------------------------------------------

INSERT INTO android_metadata (locale) VALUES ('en_US');

INSERT INTO tblInfo VALUES (
    4,                          -- version
    '2024-01-15 09:30:00',      -- filetime
    '2024-01-15 10:00:00',      -- converted
    6, 7, 14, 1, 1, 1, 1, 5,    -- individuals, names, events, sources, repositories, exhibits, photos, tags
    'TMG',                      -- dbType
    400,                        -- flags = photo size
    'Sample',                   -- name
    '1.0',                      -- winVer
    1,                          -- numDatasets
    1,                          -- numTasks
    3                           -- infFlags: registered + witnesses
);

-- Tags: ids are row positions.
INSERT INTO tblTag (_idtag, tag) VALUES
    (0, 'Birth'),
    (1, 'Death'),
    (2, 'Marriage'),
    (3, 'Name'),
    (4, 'Name-Marr');

-- Strings: places, role names, repository address.
INSERT INTO tblStr (_idstr, strText) VALUES
    (1, 'Springfield, Sangamon County, Illinois, USA'),
    (2, 'Peoria, Peoria County, Illinois, USA'),
    (3, 'Chicago, Cook County, Illinois, USA'),
    (4, 'Principal'),
    (5, 'Witness'),
    (6, '200 South Ninth Street, Springfield, Illinois 62701, USA');

-- Persons.
--   idEvtStr ref flags: 129 primary name, 128 other name, 5 own birth, 9 own death,
--   17 own marriage, 2 witness; role 4 = Principal, 5 = Witness (tblStr).
INSERT INTO tblInd VALUES
--   id nam fam exb flg sort idEvtStr                               idFamStr birth death nflg surname  given        title suffix prefix userRef    refnum dataset
    (1,  4,  0,  1, 11, 4,  '4 129 0 1 5 4 3 17 4 9 9 4',             '1',    1880, 1950, 13, 'Smith', 'John Henry', '',   '',   '',    'JHS-1880', 1,     0),
    (2,  1,  0,  0, 13, 1,  '1 129 0 5 128 0 2 5 4 3 17 4 10 9 4',    '1',    1882, 1960, 13, 'Brown', 'Mary',       '',   '',   '',    '',         2,     0),
    (3,  7,  1,  0, 11, 6,  '7 129 0 4 5 4 7 17 4 11 9 4',            '2',    1906, 1980, 13, 'Smith', 'William',    '',   '',   '',    '',         3,     0),
    (4,  3,  1,  0,  4, 3,  '3 129 0 5 5 4 7 2 5 13 9 4',             '',     1909, 1995,  1, 'Smith', 'Anne',       '',   '',   '',    '',         4,     0),
    (5,  2,  0,  0, 13, 2,  '2 129 0 6 5 4 7 17 4 12 9 4',            '2',    1910, 1990, 13, 'Jones', 'Elizabeth',  '',   '',   '',    '',         5,     0),
    (6,  6,  2,  0, 10, 5,  '6 129 0 8 5 4 14 9 4',                   '',     1935, 2015,  9, 'Smith', 'Robert',     'Dr.', '',   '',    '',         6,     0);

-- Names, _id in alphabetical order (surname, then given). Mary has a second, married name.
--   flags: 0x1 prime, 0x2 married, 0x4 descend, 0x8 direct line, 0x10 nickname.
INSERT INTO tblNam (docid, _id, idind, idtag, surname, given, title, suffix, prefix, strDate, strMemo,
                    prime, married, descend, flags, refnum, dataset, userRef, birthyr, deathyr, idCiteStr) VALUES
    (1, 1, 2, 3, 'Brown', 'Mary',       '',    '', '', '',            '',
     1, 0, 1, 13, 2, 0, '',         1882, 1960, ''),
    (2, 2, 5, 3, 'Jones', 'Elizabeth',  '',    '', '', '',            '',
     1, 0, 1, 13, 5, 0, '',         1910, 1990, ''),
    (3, 3, 4, 3, 'Smith', 'Anne',       '',    '', '', '',            '',
     1, 0, 0,  1, 4, 0, '',         1909, 1995, ''),
    (4, 4, 1, 3, 'Smith', 'John Henry', '',    '', '', '',            '',
     1, 0, 1, 13, 1, 0, 'JHS-1880', 1880, 1950, ''),
    (5, 5, 2, 4, 'Smith', 'Mary',       '',    '', '', '14 Feb 1905', 'Took her husband''s surname at marriage.',
     0, 1, 1, 14, 2, 0, '',         1882, 1960, ''),
    (6, 6, 6, 3, 'Smith', 'Robert',     'Dr.', '', '', '',            '',
     1, 0, 0,  9, 6, 0, '',         1935, 2015, ''),
    (7, 7, 3, 3, 'Smith', 'William',    '',    '', '', '',            '',
     1, 0, 1, 13, 3, 0, '',         1906, 1980, '');

-- Families: 1 = John x Mary, 2 = William x Elizabeth.
INSERT INTO tblFam (_idfam, idindHusb, idindWife, idevtMarr, idChildStr) VALUES
    (1, 1, 2, 3, '3 4'),
    (2, 3, 5, 7, '6');

-- Events, in chronological order. Tags: 0 Birth, 1 Death, 2 Marriage.
INSERT INTO tblEvt (_id, idtag, idindP1, idindP2, year, flags, surety, strDate, idstrPlace, strMemo,
                    idexbPhoto, idCiteStr, latitude, longitude, idWitStr) VALUES
    ( 1, 0, 1, 0, 1880, 0, 0, '12 Mar 1880', 1, '',                                               0, '1', 0, 0, ''),
    ( 2, 0, 2, 0, 1882, 0, 0, '3 Jun 1882',  2, '',                                               0, '',  0, 0, ''),
    ( 3, 2, 1, 2, 1905, 0, 0, '14 Feb 1905', 2, '',                                               0, '',  0, 0, ''),
    ( 4, 0, 3, 0, 1906, 0, 0, '10 Jul 1906', 1, '',                                               0, '',  0, 0, ''),
    ( 5, 0, 4, 0, 1909, 0, 0, '22 Apr 1909', 1, '',                                               0, '',  0, 0, ''),
    ( 6, 0, 5, 0, 1910, 0, 0, '8 Aug 1910',  3, '',                                               0, '',  0, 0, ''),
    ( 7, 2, 3, 5, 1932, 0, 0, '18 Jun 1932', 3, 'Married at St. James Church.',                   0, '',  0, 0, '4 5'),
    ( 8, 0, 6, 0, 1935, 0, 0, '25 Dec 1935', 3, '',                                               0, '',  0, 0, ''),
    ( 9, 1, 1, 0, 1950, 0, 0, '5 Nov 1950',  1, 'Died at home. {Cause of death not confirmed.}',  0, '',  0, 0, ''),
    (10, 1, 2, 0, 1960, 0, 0, '20 Jan 1960', 1, '',                                               0, '',  0, 0, ''),
    (11, 1, 3, 0, 1980, 0, 0, '2 Sep 1980',  3, '',                                               0, '',  0, 0, ''),
    (12, 1, 5, 0, 1990, 0, 0, '15 Mar 1990', 3, '',                                               0, '',  0, 0, ''),
    (13, 1, 4, 0, 1995, 0, 0, 'abt 1995',    0, '',                                               0, '',  0, 0, ''),
    (14, 1, 6, 0, 2015, 0, 0, '12 Mar 2015', 3, '',                                               0, '',  0, 0, '');

-- Source 1 with citation 1 on John's birth (event 1); surety P1:3 D:3 P:2 = 3 + (3<<6) + (2<<9).
INSERT INTO tblSource (_id, refnum, strTitle, strAbbrev, surety, idindAuthor, strDetail, strMemo,
                       idexbPhoto, dataset) VALUES
    (1, 1, 'Register of Births, Springfield, Sangamon County, Illinois, 1875-1885',
        'Springfield Birth Register', 3, 0,
        'Bound volume kept by the Sangamon County Clerk.', '', 0, 0);

INSERT INTO tblCite (_id, idobj, objType, idsrc, strCite, surety, idexbPhoto) VALUES
    (1, 1, 2, 1, 'Page 14, entry 112', 3 + (3 << 6) + (2 << 9), 0);

-- Repository 1 (address in tblStr 6, GPS of the county building), linked to source 1.
INSERT INTO tblRepos (_id, refnum, strName, idstrPlace, strMemo, idindPerson, idexbPhoto,
                      latitude, longitude, dataset) VALUES
    (1, 1, 'Sangamon County Clerk', 6, 'Holds the county''s birth, marriage and death records.',
        0, 0, 39.79920, -89.64450, 0);

INSERT INTO tblReposRef (_id, idrep, idsrc) VALUES (1, 1, 1);

-- Research task on John's death (person 1, event 9, repository 1).
INSERT INTO tblTask VALUES (
    1,
    'Death certificate of John Henry Smith',        -- strName
    'death certificate',                            -- strKeyword
    'Confirm the cause of death.',                  -- strComnt
    '15 Jan 2024',                                  -- strEditDate
    '10 Jan 2024', 'Death in Springfield, 5 Nov 1950; the county clerk holds the record.',
    '12 Jan 2024', 'Request sent to the Sangamon County Clerk.',
    '',            '',                              -- progress
    '1 Feb 2024',  'Follow up if there is no reply.',
    '$15.00',                                       -- strExpense
    1, 9, 0, 1,                                     -- person, event, source, repository
    '',            ''                               -- completed
);

-- Portrait of John: exhibit 1 -> photo 1, a 96x120 plain PNG placeholder (228 bytes).
INSERT INTO tblPhoto (_idphoto, size, photo) VALUES (1, 228, X'89504E470D0A1A0A0000000D4948445200000060000000780802000000827F6099000000AB4944415478DAEDD0310D00000803B0F997800534E00D075C9C4DAAA0A91E0E5120489020418204091284204182040912244810820409122448902041081224489020418204094290204182040912240841820409122448902004091224489020418204214890204182040912842041820409122448108204091224489020418210244890204182040942902041820409122408418204091224489020410812244890204182042148D0A70523BF5F4797FCFEC70000000049454E44AE426082');

INSERT INTO tblExhib (_id, strName, strDesc, idItem, isPhoto) VALUES
    (1, 'John Henry Smith', 'Portrait (placeholder)', 1, 1);

INSERT INTO tblExbRef (_id, idObj, objType, idExhib) VALUES (1, 1, 0, 1);

-- On This Day: one empty row for each of the 372 day keys ...
WITH RECURSIVE day(k) AS (SELECT 1 UNION ALL SELECT k + 1 FROM day WHERE k < 372)
INSERT INTO tblOTD (_idday, birthList, marriageList, deathList)
    SELECT k, '', '', '' FROM day;

-- ... then the days that have events (key = (month - 1) * 31 + day).
UPDATE tblOTD SET deathList    = '10'             WHERE _idday =  20;  -- 20 Jan
UPDATE tblOTD SET marriageList = '3'              WHERE _idday =  45;  -- 14 Feb
UPDATE tblOTD SET birthList    = '1',
                  deathList    = '14'             WHERE _idday =  74;  -- 12 Mar (2 events)
UPDATE tblOTD SET deathList    = '12'             WHERE _idday =  77;  -- 15 Mar
UPDATE tblOTD SET birthList    = '5'              WHERE _idday = 115;  -- 22 Apr
UPDATE tblOTD SET birthList    = '2'              WHERE _idday = 158;  --  3 Jun
UPDATE tblOTD SET marriageList = '7'              WHERE _idday = 173;  -- 18 Jun
UPDATE tblOTD SET birthList    = '4'              WHERE _idday = 196;  -- 10 Jul
UPDATE tblOTD SET birthList    = '6'              WHERE _idday = 225;  --  8 Aug
UPDATE tblOTD SET deathList    = '11'             WHERE _idday = 250;  --  2 Sep
UPDATE tblOTD SET deathList    = '9'              WHERE _idday = 315;  --  5 Nov
UPDATE tblOTD SET birthList    = '8'              WHERE _idday = 366;  -- 25 Dec
-- Anne's death 'abt 1995' has no day, so it is in no OTD row.

-- Direct line from root person 6 (Robert): ids ascending, Ahnentafel numbers in the same order.
-- Lists are written the way DirectLine.putData writes them, with a trailing space.
INSERT INTO tblDirect (directType, directCount, directList) VALUES
    (1, 5, '1 2 3 5 6 '),
    (2, 5, '4 5 2 3 1 ');

COMMIT;

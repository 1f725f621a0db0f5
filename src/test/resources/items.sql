-- items.sql: adds to the sample (run after Sample.sql) photos, sources, repositories, tasks and
-- exhibits for the list and detail screens. Photos are tiny solid-colour PNGs.
BEGIN TRANSACTION;

INSERT INTO tblStr (_idstr, strText) VALUES
    (7, '12 Library Lane, Peoria, Illinois'),
    (8, 'Dear Anne, we arrived safely.{ Private note.}'),
    (9, 'My house goes to my son William.');

INSERT INTO tblPhoto (_idphoto, size, photo) VALUES
    (2, 73, X'89504E470D0A1A0A0000000D49484452000000040000000308020000003B963991000000104944415478DA6338A1A101470C38390007A60D217CB1BC730000000049454E44AE426082'),
    (3, 73, X'89504E470D0A1A0A0000000D4948445200000003000000040802000000C44F1250000000104944415478DA63D058A001410C785900E1280B41AC33760B0000000049454E44AE426082'),
    (4, 73, X'89504E470D0A1A0A0000000D494844520000000400000004080200000026930929000000104944415478DA63D0D03801470CC47100BD431181380C08B10000000049454E44AE426082');

INSERT INTO tblExhib (_id, strName, strDesc, idItem, isPhoto) VALUES
    (2, 'Register page', 'Page 14 of the register', 2, 1),
    (3, 'Courthouse', 'The county building', 3, 1),
    (4, 'Wedding day', 'John and Mary, 1905', 4, 1),
    (5, 'Letter from Mary', 'Letter of 1930', 8, 0),
    (6, 'Will of John', 'Copy of the will', 9, 0);

-- 0 person, 2 event, 3 citation, 4 source, 5 repository
INSERT INTO tblExbRef (_id, idObj, objType, idExhib) VALUES
    (2, 1, 4, 2), (3, 1, 5, 3), (4, 3, 2, 4), (5, 1, 0, 4), (6, 1, 0, 5), (7, 1, 4, 5), (8, 2, 3, 5), (9, 1, 0, 6);

UPDATE tblSource SET idexbPhoto = 2 WHERE _id = 1;
UPDATE tblRepos SET idexbPhoto = 3, idindPerson = 6 WHERE _id = 1;
UPDATE tblEvt SET idexbPhoto = 4, idCiteStr = '2' WHERE _id = 3;

-- Citation 2 on the marriage: surety P1:1 P2:2 D:3 P:0 M:2.
INSERT INTO tblCite (_id, idobj, objType, idsrc, strCite, surety, idexbPhoto) VALUES
    (2, 3, 2, 2, 'Sheet 3A', 1 + (2 << 3) + (3 << 6) + (0 << 9) + (2 << 12), 4);

INSERT INTO tblSource (_id, refnum, strTitle, strAbbrev, surety, idindAuthor, strDetail, strMemo,
                       idexbPhoto, dataset) VALUES
    (2, 7, 'United States Census, 1910, Peoria', 'Census 1910', 2, 5,
        'Sheet 3A, line 12.', 'Household of William Smith.', 0, 2),
    (3, 3, 'Abstract of title to lot 4', 'Abstract of Title', 1, 0, '', '', 0, 0);

INSERT INTO tblRepos (_id, refnum, strName, idstrPlace, strMemo, idindPerson, idexbPhoto,
                      latitude, longitude, dataset) VALUES
    (2, 5, 'Peoria Public Library', 7, 'Local history room.', 5, 0, 0, 0, 0);

INSERT INTO tblReposRef (_id, idrep, idsrc) VALUES (2, 2, 2), (3, 1, 2);

INSERT INTO tblTask VALUES
    (2, 'Census entry of William', 'census', 'Find the household.', '2 Feb 2024',
        '', '', '', '', '3 Feb 2024', 'Searched Peoria wards.', '', '', '', 0, 7, 0, 0, '', ''),
    (3, 'Abstract copy', 'land', '', '', '', '', '', '', '', '', '', '', '', 0, 0, 3, 0,
        '4 Feb 2024', 'Copy received.');

COMMIT;

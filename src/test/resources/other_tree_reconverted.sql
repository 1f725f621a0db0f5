-- other_tree.sql converted again: a new conversion date, persons 3 and 5 renamed, person 6 gone.
UPDATE tblInfo SET converted = '2025-02-02 12:00:00';
UPDATE tblInd SET given = 'Wilhelm' WHERE _idind = 3;
UPDATE tblInd SET given = 'Elisabeth' WHERE _idind = 5;
DELETE FROM tblInd WHERE _idind = 6;

-- Another database made from the sample: its own name, and person 1 with another given name.
UPDATE tblInfo SET name = 'Second Tree';
UPDATE tblInd SET given = 'Johann' WHERE _idind = 1;

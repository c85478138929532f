<?php
// Stand-in for the app's back-end endpoint mjcash_sql_select.php: like sql_rows.php, on the database of
// the mjcash service (here the stand-in's own database 'pockets', which holds its tables).
require __DIR__ . '/../lib.php';
rows(db('pockets'), p(0));

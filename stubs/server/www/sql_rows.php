<?php
// Stand-in for the app's back-end endpoint sql_rows.php: runs the SELECT in p_0 (as sent) on the
// company database and answers the rows as a JSON array of objects (values as text), or null for none.
require __DIR__ . '/../lib.php';
rows(db(), p(0));

<?php
// Stand-in for the app's back-end endpoint sql_exec.php: runs the statement in p_0 (as sent) on the
// company database; answers [ok], after an INSERT [ok];id=<new AUTO_INCREMENT id>;
require __DIR__ . '/../lib.php';
db()->query(p(0));
ok(preg_match('/^\s*insert/i', p(0)) ? ';id=' . (db()->insert_id ?: '') . ';' : '');

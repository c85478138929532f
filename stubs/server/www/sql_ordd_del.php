<?php
// Stand-in for the app's back-end endpoint sql_ordd_del.php: deletes order line p_1 = "<midx>,<seq>"
// (sale_ord_d for p_0=1, buy_ord_d for 0).
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'sale' : 'buy';
[$midx, $seq] = key2(1);
q("DELETE FROM {$t}_ord_d WHERE midx=? AND seq=?", $midx, $seq);
ok();

<?php
// Stand-in for the app's back-end endpoint sql_ordd_del.php: deletes order line p_1 = "<midx>,<seq>"
// (sale_ord_d for p_0=1, buy_ord_d for 0); the older form, only p_0 = "<ordno>,<seq>", deletes from ordbook_d.
require __DIR__ . '/../lib.php';
if (!isset($_POST['p_1'])) {
    [$ordno, $seq] = key2(0);
    q("DELETE FROM ordbook_d WHERE ordno=? AND seq=?", $ordno, $seq);
    return ok();
}
$t = p(0) == 1 ? 'sale' : 'buy';
[$midx, $seq] = key2(1);
q("DELETE FROM {$t}_ord_d WHERE midx=? AND seq=?", $midx, $seq);
ok();

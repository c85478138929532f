<?php
// Stand-in for the app's back-end endpoint sql_ordd_edit.php: rewrites order line p_1 = "<midx>,<seq>" with the
// fields of sql_ordd_ins (sale_ord_d for p_0=1, buy_ord_d for 0); its older 8-field form (p_0 = "<ordno>,<seq>") edits ordbook_d.
require __DIR__ . '/../lib.php';
if (!isset($_POST['p_8'])) {
    [$ordno, $seq] = key2(0);
    q("UPDATE ordbook_d SET pcode=?,pname=?,pnorm=?,ordqnt=?,price=?,remarks=? WHERE ordno=? AND seq=?",
        p(1), p(2), p(3), p(4, 0), p(5, 0), p(6), $ordno, $seq);
    return ok();
}
$t = p(0) == 1 ? 'sale' : 'buy';
[$midx, $seq] = key2(1);
q("UPDATE {$t}_ord_d SET pcode=?,pname=?,pnorm=?,qty=?,price=?,remarks=?,sup_amt=?,vat=?,dc=?,tot_amt=?,tax_type=?,box_qty=?,
    pce_qty=?,data_updated=NOW(),data_updater=? WHERE midx=? AND seq=?",
    p(2), p(3), p(4), p(5, 0), p(6, 0), p(7), p(9, 0), p(10, 0), p(11, 0), p(12, 0), p(13, 0), p(14, 0), p(15, 0), p(16), $midx, $seq);
special((int)p(8), p(0), p(18), p(2), p(6, 0), p(11, 0), p(17));
ok();

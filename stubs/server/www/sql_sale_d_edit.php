<?php
// Stand-in for the app's back-end endpoint sql_sale_d_edit.php: rewrites line p_5 = "<midx>,<seq>" of a sale
// (p_0=1) or purchase slip with the fields of sql_sale_ins; stock and balance move by the difference.
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'sale' : 'buy';
[$midx, $seq] = key2(5);
$o = q("SELECT m.ocode,m.ccode,d.scode,d.pcode,d.qty,d.tot_amt FROM {$t}_m m JOIN {$t}_d d ON d.midx=m.midx
    WHERE d.midx=? AND d.seq=?", $midx, $seq);
if (!$o) exit('전표 내역이 없습니다.');
$o = $o[0];
line_effect(p(0), $o['ocode'], $o['scode'], $o['pcode'], $o['qty'], $o['ccode'], $o['tot_amt'], -1);
q("UPDATE {$t}_d SET scode=?,pcode=?,pname=?,pnorm=?,qty=?,price=?,sup_amt=?,vat=?,dc=?,tot_amt=?,box_qty=?,pce_qty=?,
    remarks=?,tax_type=?,slip_type=?,origin_midx=?,origin_seq=?,data_updated=NOW(),data_updater=? WHERE midx=? AND seq=?",
    p(3), p(6), p(7), p(8), p(9, 0), p(10, 0), p(11, 0), p(12, 0), p(13, 0), p(14, 0), p(16, 0), p(17, 0),
    p(18), p(21, 0), p(22, 0), p(23, 0), p(24, 0), p(15), $midx, $seq);
q("UPDATE {$t}_m SET data_updater=? WHERE midx=?", p(15), $midx);
line_effect(p(0), $o['ocode'], p(3), p(6), p(9, 0), $o['ccode'], p(14, 0));
special((int)p(19), p(0), $o['ccode'], p(6), p(10, 0), p(13, 0), p(1));
ok();

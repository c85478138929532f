<?php
// Stand-in for the app's back-end endpoint sql_sale_d_del.php: deletes line p_1 = "<midx>,<seq>" of a sale
// (p_0=1) or purchase slip and takes it back out of stock and balance (the app removes an empty master itself).
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'sale' : 'buy';
[$midx, $seq] = key2(1);
$o = q("SELECT m.ocode,m.ccode,d.scode,d.pcode,d.qty,d.tot_amt FROM {$t}_m m JOIN {$t}_d d ON d.midx=m.midx
    WHERE d.midx=? AND d.seq=?", $midx, $seq);
if (!$o) exit('전표 내역이 없습니다.');
$o = $o[0];
line_effect(p(0), $o['ocode'], $o['scode'], $o['pcode'], $o['qty'], $o['ccode'], $o['tot_amt'], -1);
q("DELETE FROM {$t}_d WHERE midx=? AND seq=?", $midx, $seq);
ok();

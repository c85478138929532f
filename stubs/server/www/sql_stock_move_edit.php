<?php
// Stand-in for the app's back-end endpoint sql_stock_move_edit.php (and, with $plan, sql_stock_moveplan_edit.php):
// rewrites move p_0 (nidx) with the fields of sql_stock_move_ins; stock moves by the difference.
require_once __DIR__ . '/../lib.php';
$plan = $plan ?? false;
$t = $plan ? 'stock_move_plan' : 'stock_move';
$o = q("SELECT * FROM $t WHERE nidx=?", p(0));
if (!$o) exit('이동 내역이 없습니다.');
$o = $o[0];
q("UPDATE $t SET dealdate=?,ocode_o=?,ocode_i=?,scode_o=?,scode_i=?,pcode=?,qty=?,data_updater=?,qty_box=?,qty_ea=?,remarks=?
    WHERE nidx=?", p(1), p(2), p(3), p(4), p(5), p(6), p(7, 0), p(9), p(10, 0), p(11, 0), p(12), p(0));
if (!$plan) {
    q("UPDATE stock_move SET yyyymm=DATE_FORMAT(dealdate,'%Y%m'),price=? WHERE nidx=?", p(8, 0), p(0));
    stock($o['ocode_o'], $o['scode_o'], $o['pcode'], $o['qty']);
    stock($o['ocode_i'], $o['scode_i'], $o['pcode'], -$o['qty']);
    stock(p(2), p(4), p(6), -p(7, 0));
    stock(p(3), p(5), p(6), p(7, 0));
}
ok();

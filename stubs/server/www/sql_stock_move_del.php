<?php
// Stand-in for the app's back-end endpoint sql_stock_move_del.php (and, with $plan, sql_stock_moveplan_del.php):
// deletes move p_0 (nidx) and puts its quantity back where it came from.
require_once __DIR__ . '/../lib.php';
$plan = $plan ?? false;
$t = $plan ? 'stock_move_plan' : 'stock_move';
$o = q("SELECT * FROM $t WHERE nidx=?", p(0));
if (!$o) exit('이동 내역이 없습니다.');
$o = $o[0];
q("DELETE FROM $t WHERE nidx=?", p(0));
if (!$plan) {
    stock($o['ocode_o'], $o['scode_o'], $o['pcode'], $o['qty']);
    stock($o['ocode_i'], $o['scode_i'], $o['pcode'], -$o['qty']);
}
ok();

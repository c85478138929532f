<?php
// Stand-in for the app's back-end endpoint sql_stock_move_ins.php (and, with $plan, sql_stock_moveplan_ins.php):
// books a move of p_7 of product p_6 from storehouse p_4 to p_5 (stock follows; a plan moves no stock); answers nidx.
require_once __DIR__ . '/../lib.php';
$plan = $plan ?? false;
$id = q('INSERT INTO ' . ($plan ? 'stock_move_plan' : 'stock_move') . ' (dealdate,ocode_o,ocode_i,scode_o,scode_i,pcode,qty,
    data_updater,qty_box,qty_ea,remarks,ismoved) VALUES (?,?,?,?,?,?,?,?,?,?,?,0)',
    p(1), p(2), p(3), p(4), p(5), p(6), p(7, 0), p(9), p(10, 0), p(11, 0), p(12));
if (!$plan) {
    q("UPDATE stock_move SET yyyymm=DATE_FORMAT(dealdate,'%Y%m'),price=? WHERE nidx=?", p(8, 0), $id);
    stock(p(2), p(4), p(6), -p(7, 0));
    stock(p(3), p(5), p(6), p(7, 0));
}
ok(";code=$id;");

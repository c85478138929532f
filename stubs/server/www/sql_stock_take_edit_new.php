<?php
// Stand-in for the app's back-end endpoint sql_stock_take_edit_new.php: changes count row p_0 (stock_check):
// p_8 (the app's 누적여부) 1 adds p_5 to the counted qty, 0 replaces it; answers its nidx and the qty now stored.
require __DIR__ . '/../lib.php';
q('UPDATE stock_check SET qty=IF(?=1,qty,0)+?,remarks=? WHERE nidx=?', p(8, 1), p(5, 0), p(6), p(0));
$r = q('SELECT qty FROM stock_check WHERE nidx=?', p(0));
if (!$r) exit('실사 내역이 없습니다.');
ok(';code=' . p(0) . ";qnt={$r[0]['qty']};");

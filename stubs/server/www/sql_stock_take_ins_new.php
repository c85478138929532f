<?php
// Stand-in for the app's back-end endpoint sql_stock_take_ins_new.php: adds a stock count row (stock_check)
// for product p_4 in office p_2 / storehouse p_3 on p_1; answers its nidx and counted qty.
require __DIR__ . '/../lib.php';
$id = q('INSERT INTO stock_check (dealdate,ocode,scode,pcode,qty,remarks) VALUES (?,?,?,?,?,?)',
    p(1), p(2), p(3), p(4), p(5, 0), p(6));
$qty = q('SELECT qty FROM stock_check WHERE nidx=?', $id)[0]['qty'];
ok(";code=$id;qnt=$qty;");

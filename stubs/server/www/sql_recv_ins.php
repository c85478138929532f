<?php
// Stand-in for the app's back-end endpoint sql_recv_ins.php: books a receipt (p_0=1, receive) or payment
// (0, payment) and lowers the customer's receivable/payable by amount+dc+usepoint; answers the new nidx.
// deallistno is the dealnum of the slip (sale_m / buy_m) whose midx is dealidx.
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'receive' : 'payment';
$m = p(0) == 1 ? 'sale_m' : 'buy_m';
$id = q("INSERT INTO $t (dealdate,ccode,ocode,dealidx,dealtype,subcode,submemo,amount,dc,savepoint,usepoint,data_creator,
    remarks,total,card_code,bankbook_code,deallistno) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,
    IFNULL((SELECT dealnum FROM $m WHERE midx=?),''))",
    p(1), p(2), p(3), p(4, null), p(5, 0), p(6), p(7), p(8, 0), p(9, 0), p(10, 0), p(11, 0), p(12), p(13), p(14, 0),
    p(5) == 1 ? p(6, 0) : 0, p(5) == 2 ? p(6, 0) : 0, p(4, null));
baln(p(0), p(2), -(p(8, 0) + p(9, 0) + p(11, 0)));
ok(";code=$id;");

<?php
// Stand-in for the app's back-end endpoint sql_recv_ins.php: books a receipt (p_0=1, receive) or payment
// (0, payment) and lowers the customer's receivable/payable by amount+dc+usepoint; answers the new nidx.
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'receive' : 'payment';
$id = q("INSERT INTO $t (dealdate,ccode,ocode,dealidx,dealtype,subcode,submemo,amount,dc,savepoint,usepoint,data_creator,
    remarks,total,card_code,bankbook_code) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
    p(1), p(2), p(3), p(4, null), p(5, 0), p(6), p(7), p(8, 0), p(9, 0), p(10, 0), p(11, 0), p(12), p(13), p(14, 0),
    p(5) == 1 ? p(6, 0) : 0, p(5) == 2 ? p(6, 0) : 0);
baln(p(0), p(2), -(p(8, 0) + p(9, 0) + p(11, 0)));
ok(";code=$id;");

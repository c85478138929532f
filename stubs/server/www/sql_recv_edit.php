<?php
// Stand-in for the app's back-end endpoint sql_recv_edit.php: rewrites receipt/payment p_4 (nidx) with the
// fields of sql_recv_ins; the customer's balance moves by the difference.
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'receive' : 'payment';
$o = q("SELECT ccode,amount+dc+usepoint a FROM $t WHERE nidx=?", p(4));
if (!$o) exit('입출금 내역이 없습니다.');
baln(p(0), $o[0]['ccode'], $o[0]['a']);
q("UPDATE $t SET dealdate=?,ccode=?,ocode=?,dealtype=?,subcode=?,submemo=?,amount=?,dc=?,savepoint=?,usepoint=?,remarks=?,
    total=?,card_code=?,bankbook_code=? WHERE nidx=?",
    p(1), p(2), p(3), p(5, 0), p(6), p(7), p(8, 0), p(9, 0), p(10, 0), p(11, 0), p(13), p(14, 0),
    p(5) == 1 ? p(6, 0) : 0, p(5) == 2 ? p(6, 0) : 0, p(4));
baln(p(0), p(2), -(p(8, 0) + p(9, 0) + p(11, 0)));
ok();

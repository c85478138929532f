<?php
// Stand-in for the app's back-end endpoint sql_recv_del.php: deletes receipt (p_0=1) / payment (0) p_1 (nidx)
// and gives its amount+dc+usepoint back to the customer's receivable/payable.
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'receive' : 'payment';
$o = q("SELECT ccode,amount+dc+usepoint a FROM $t WHERE nidx=?", p(1));
if (!$o) exit('입출금 내역이 없습니다.');
baln(p(0), $o[0]['ccode'], $o[0]['a']);
q("DELETE FROM $t WHERE nidx=?", p(1));
ok();

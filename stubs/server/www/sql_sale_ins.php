<?php
// Stand-in for the app's back-end endpoint sql_sale_ins.php: adds a line to a sale (p_0=1) or purchase (0)
// slip, creating the slip when p_5 is no existing midx (-1, "(new)"); stock, balance and special prices follow.
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'sale' : 'buy';
$midx = p(5);
if (!q("SELECT midx FROM {$t}_m WHERE midx=?", $midx)) {
    $num = q("SELECT COUNT(*)+1 n FROM {$t}_m WHERE dealdate=?", p(1))[0]['n'];
    $midx = q("INSERT INTO {$t}_m (dealdate,ccode,ocode,dealnum,receipt_yn,data_updater) VALUES (?,?,?,?,0,?)",
        p(1), p(2), p(4), $num, p(15));
}
$seq = q("SELECT IFNULL(MAX(seq),0)+1 s FROM {$t}_d WHERE midx=?", $midx)[0]['s'];
q("INSERT INTO {$t}_d (midx,seq,scode,pcode,pname,pnorm,qty,price,sup_amt,vat,dc,tot_amt,charge_code,box_qty,pce_qty,
    remarks,tax_type,slip_type,origin_midx,origin_seq,data_created,data_creator) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,NOW(),?)",
    $midx, $seq, p(3), p(6), p(7), p(8), p(9, 0), p(10, 0), p(11, 0), p(12, 0), p(13, 0), p(14, 0), p(15), p(16, 0), p(17, 0),
    p(18), p(21, 0), p(22, 0), p(23, 0), p(24, 0), p(15));
line_effect(p(0), p(4), p(3), p(6), p(9, 0), p(2), p(14, 0));
special((int)p(19), p(0), p(2), p(6), p(10, 0), p(13, 0), p(1));
ok(";midx=$midx;seq=$seq;deno=$midx;");

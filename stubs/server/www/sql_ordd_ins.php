<?php
// Stand-in for the app's back-end endpoint sql_ordd_ins.php: adds a line to order p_1 (sale_ord_d for p_0=1,
// buy_ord_d for 0), keeps special price/dc per the flags in p_8; answers the new seq.
// The older 8-field form (OrdEditOfcProdAct: p_0 ordno, p_1 pcode .. p_6 remarks) adds to the order book ordbook_d.
require __DIR__ . '/../lib.php';
if (!isset($_POST['p_8'])) {
    $seq = q("SELECT IFNULL(MAX(seq),0)+1 s FROM ordbook_d WHERE ordno=?", p(0))[0]['s'];
    q("INSERT INTO ordbook_d (ordno,seq,pcode,pname,pnorm,ordqnt,price,remarks) VALUES (?,?,?,?,?,?,?,?)",
        p(0), $seq, p(1), p(2), p(3), p(4, 0), p(5, 0), p(6));
    return ok(";seq=$seq;");
}
$t = p(0) == 1 ? 'sale' : 'buy';
$seq = q("SELECT IFNULL(MAX(seq),0)+1 s FROM {$t}_ord_d WHERE midx=?", p(1))[0]['s'];
q("INSERT INTO {$t}_ord_d (midx,seq,pcode,pname,pnorm,qty,price,remarks,sup_amt,vat,dc,tot_amt,tax_type,box_qty,pce_qty,
    data_created,data_creator,data_updated,data_updater) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,NOW(),?,NOW(),?)",
    p(1), $seq, p(2), p(3), p(4), p(5, 0), p(6, 0), p(7), p(9, 0), p(10, 0), p(11, 0), p(12, 0), p(13, 0), p(14, 0), p(15, 0),
    p(16), p(16));
special((int)p(8), p(0), p(18), p(2), p(6, 0), p(11, 0), p(17));
ok(";seq=$seq;");

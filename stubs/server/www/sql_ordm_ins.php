<?php
// Stand-in for the app's back-end endpoint sql_ordm_ins.php: creates a sale order (p_0=1, sale_ord_m) or
// purchase order (0, buy_ord_m) master; answers the new midx as ordno.
require __DIR__ . '/../lib.php';
$t = p(0) == 1 ? 'sale' : 'buy';
$id = q("INSERT INTO {$t}_ord_m (orddate,ccode,deliverydate,ocode,charge_code,data_created,data_creator,data_updated,
    data_updater) VALUES (?,?,?,?,?,NOW(),?,NOW(),?)", p(1), p(2), p(3, null), p(4), p(5), p(5), p(5));
ok(";ordno=$id;");

<?php
// Stand-in for the app's back-end endpoint profit_calc_sql_exec.php: queues p_0 (INSERT INTO pok_profit_list), computes
// sale_d.cost_amt of the period (qty x average purchase cost, else product_d.buyprice) and clears the progress option.
require __DIR__ . '/../lib.php';
db()->query(p(0));
$j = q('SELECT * FROM pok_profit_list WHERE nidx=?', db()->insert_id)[0];
q("UPDATE sale_d d JOIN sale_m m ON m.midx=d.midx
    LEFT JOIN (SELECT bd.pcode, SUM(bd.sup_amt+IF(?='1',bd.vat,0))/NULLIF(SUM(bd.qty),0) u FROM buy_d bd
        JOIN buy_m bm ON bm.midx=bd.midx WHERE bm.dealdate BETWEEN ? AND ? GROUP BY bd.pcode) b ON b.pcode=d.pcode
    LEFT JOIN product_d pd ON pd.pcode=d.pcode AND pd.ocode=m.ocode
    SET d.cost_amt=d.qty*COALESCE(b.u,pd.buyprice,0) WHERE m.dealdate BETWEEN ? AND ?",
    $j['vat_yn'], $j['str_date'], $j['end_date'], $j['str_date'], $j['end_date']);
q("DELETE FROM options WHERE optname='원가계산진행상황'");
db()->commit();
echo ' [ok]';

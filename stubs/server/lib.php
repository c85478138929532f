<?php
// Stand-in for the app's PHP back-end: code shared by the endpoints in www/ (connection to the company
// database named by db_name over socket POCKETS_DB_SOCK with sql_mode '', p_n fields, answers, slip effects).
ini_set('display_errors', '0');
mysqli_report(MYSQLI_REPORT_ERROR | MYSQLI_REPORT_STRICT);
set_exception_handler(function ($e) { echo '[err] ' . $e->getMessage(); });

function p($i, $def = '') {
    $v = $_POST["p_$i"] ?? '';
    return $v === '' ? $def : $v;
}

function db($name = null) {
    static $c;
    if (!$c) {
        $c = new mysqli(null, 'root', '', $name ?: ($_POST['db_name'] ?? '') ?: 'pockets', 0,
            getenv('POCKETS_DB_SOCK') ?: '/tmp/pockets-server/db.sock');
        $c->set_charset('utf8mb4');
        $c->query("SET sql_mode=''");
        $c->begin_transaction();
    }
    return $c;
}

// prepared statement: rows of a SELECT, else the new AUTO_INCREMENT id
function q($sql, ...$v) {
    $s = db()->prepare($sql);
    if ($v) $s->bind_param(str_repeat('s', count($v)), ...$v);
    $s->execute();
    $r = $s->get_result();
    return $r ? $r->fetch_all(MYSQLI_ASSOC) : db()->insert_id;
}

function ok($s = '') {
    db()->commit();
    echo '[ok]' . $s;
}

// answer of sql_rows.php and the *_sql_select.php: JSON array of objects, values as text, or null
function rows($c, $sql) {
    $r = $c->query($sql);
    $c->commit();
    $a = $r instanceof mysqli_result ? $r->fetch_all(MYSQLI_ASSOC) : [];
    echo $a ? json_encode($a, JSON_UNESCAPED_UNICODE | JSON_INVALID_UTF8_SUBSTITUTE) : 'null';
}

// "<a>,<b>" key fields
function key2($i) {
    return explode(',', p($i)) + [1 => 0];
}

function stock($ocode, $scode, $pcode, $qty) {
    q('INSERT INTO stock_current (ocode,scode,pcode,qty) VALUES (?,?,?,?) ON DUPLICATE KEY UPDATE qty=qty+VALUES(qty)',
        $ocode, $scode, $pcode, $qty);
}

// bizmode 1 sale/receive: receivable (cur_recvbl), 0 purchase/payment: payable (cur_arrear)
function baln($biz, $ccode, $amt) {
    $f = $biz == 1 ? 'cur_recvbl' : 'cur_arrear';
    q("UPDATE customers SET $f=IFNULL($f,0)+? WHERE code=?", $amt, $ccode);
}

// a slip line: a sale takes qty out of stock and adds tot to the receivable, a purchase the reverse; $k=-1 undoes
function line_effect($biz, $ocode, $scode, $pcode, $qty, $ccode, $tot, $k = 1) {
    stock($ocode, $scode, $pcode, ($biz == 1 ? -$qty : $qty) * $k);
    baln($biz, $ccode, $tot * $k);
}

// price-change flags: +1 keep the price as the customer's special price, +2 the dc as special dc
function special($flags, $biz, $ccode, $pcode, $price, $dc, $date) {
    foreach ([1 => ['special_price', 'price', $price], 2 => ['special_dc', 'dc', $dc]] as $bit => [$t, $f, $v]) {
        if (!($flags & $bit)) continue;
        if (q("SELECT 1 FROM $t WHERE ccode=? AND pcode=? AND biztype=?", $ccode, $pcode, $biz))
            q("UPDATE $t SET $f=? WHERE ccode=? AND pcode=? AND biztype=?", $v, $ccode, $pcode, $biz);
        else
            q("INSERT INTO $t (ccode,pcode,biztype,$f,start_date) VALUES (?,?,?,?,?)", $ccode, $pcode, $biz, $v, $date);
    }
}

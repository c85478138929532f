<?php
// Stand-in for the app's back-end endpoint sql_stock_take_del.php: deletes stock count row p_0 (stock_check);
// the app books count differences into stock itself.
require __DIR__ . '/../lib.php';
q('DELETE FROM stock_check WHERE nidx=?', p(0));
ok();

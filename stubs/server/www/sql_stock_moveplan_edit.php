<?php
// Stand-in for the app's back-end endpoint sql_stock_moveplan_edit.php: sql_stock_move_edit.php on the
// planned moves (stock_move_plan), which move no stock.
$plan = true;
require __DIR__ . '/sql_stock_move_edit.php';

<?php
// Stand-in for the app's back-end endpoint login_user.php (employee sign-in): checks uid and the SHA-256
// of passwd against employees of the company database; answers code, group, office, name, phone, storehouse.
require __DIR__ . '/../lib.php';
$r = q('SELECT * FROM employees WHERE login_id=? AND login_passwd=SHA2(?,256) AND hidden=0',
    $_POST['uid'] ?? '', $_POST['passwd'] ?? '');
if (!$r) exit('사원 아이디 또는 암호가 올바르지 않습니다.');
$r = $r[0];
ok(";ucode=$r[code];gcode=$r[auth_group_code];ocode=$r[ocode];uname=$r[name];hpno=$r[hpno];scode=$r[scode];");

<?php
// Stand-in for the app's back-end endpoint login_corp.php (company sign-in): checks uid/passwd against
// table corp and answers its database and usage end date; a wrong id/password or an ended period is refused.
require __DIR__ . '/../lib.php';
$r = q('SELECT * FROM corp WHERE id=? AND passwd=SHA2(?,256)', $_POST['uid'] ?? '', $_POST['passwd'] ?? '');
if (!$r) exit('아이디 또는 암호가 올바르지 않습니다.');
$r = $r[0];
if ($r['edate'] < date('Y-m-d')) exit("사용기한이 만료되었습니다.\n사용기한: $r[edate]");
ok(";id=$r[id];dbname=$r[dbname];dbip=$r[dbip];edate=$r[edate];hide_emsg=$r[hide_emsg];out_new_user=$r[out_new_user];");

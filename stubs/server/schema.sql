-- Schema of the stand-in back-end: the tables and columns the app's SQL names (shared/inventory),
-- plus `corp` (company sign-in) and columns the stand-in fills: employees.hpno/scode, buy_m.data_updater,
-- buy_d.data_creator/data_updated/data_updater, pok_profit_list.nidx.
SET NAMES utf8mb4;
CREATE TABLE `corp` (
  `id` VARCHAR(30) NOT NULL PRIMARY KEY,
  `passwd` VARCHAR(64) DEFAULT '',
  `dbname` VARCHAR(64) DEFAULT '',
  `dbip` VARCHAR(50) DEFAULT '',
  `edate` DATE DEFAULT NULL,
  `hide_emsg` INT DEFAULT 0,
  `out_new_user` VARCHAR(3) DEFAULT 'no'
);
CREATE TABLE `account_cust` (
  `ccode` INT DEFAULT 0,
  `data_updated` DATETIME DEFAULT NULL,
  `ps_name` VARCHAR(100) DEFAULT '',
  `co_name` VARCHAR(100) DEFAULT '',
  `comp_sn` VARCHAR(50) DEFAULT '',
  `code` VARCHAR(20) DEFAULT '',
  `ocode` INT DEFAULT 0,
  `biztype` INT DEFAULT 0,
  `hidden` INT DEFAULT 0,
  `ccode_type` INT DEFAULT 0,
  KEY `k_ccode` (`ccode`)
);
CREATE TABLE `app_menu` (
  `menuid` VARCHAR(50) NOT NULL DEFAULT '',
  `menuname` VARCHAR(100) DEFAULT '',
  PRIMARY KEY (`menuid`)
);
CREATE TABLE `authority_item` (
  `code` VARCHAR(100) NOT NULL DEFAULT '',
  `use_android` INT DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `authority_set` (
  `auth_group_code` INT NOT NULL DEFAULT 0,
  `auth_item_code` VARCHAR(100) NOT NULL DEFAULT '',
  `view_auth_allow` INT DEFAULT 0,
  `input_auth_allow` INT DEFAULT 0,
  `edit_auth_allow` INT DEFAULT 0,
  `del_auth_allow` INT DEFAULT 0,
  PRIMARY KEY (`auth_group_code`, `auth_item_code`)
);
CREATE TABLE `authority_user_group` (
  `code` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `bank` (
  `code` INT NOT NULL DEFAULT 0,
  `bankalias` VARCHAR(100) DEFAULT '',
  `name` VARCHAR(100) DEFAULT '',
  PRIMARY KEY (`code`)
);
CREATE TABLE `bankbook` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `ocode` INT DEFAULT 0,
  `bankcode` INT DEFAULT 0,
  `name` VARCHAR(100) DEFAULT '',
  `acntnumber` VARCHAR(50) DEFAULT '',
  `accountholder` VARCHAR(50) DEFAULT '',
  `remarks` VARCHAR(255) DEFAULT '',
  `hidden` INT DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`nidx`)
);
CREATE TABLE `bankbook_begin` (
  `bankbook_code` INT NOT NULL DEFAULT 0,
  `yyyymm` CHAR(6) NOT NULL DEFAULT '',
  `begin_amount` DOUBLE DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`bankbook_code`, `yyyymm`)
);
CREATE TABLE `billnote` (
  `ccode` INT DEFAULT 0
);
CREATE TABLE `buy` (
  `code` VARCHAR(20) NOT NULL DEFAULT '',
  `dealdate` DATE DEFAULT NULL,
  `dealtime` VARCHAR(4) DEFAULT '',
  `pcode` VARCHAR(20) DEFAULT '',
  `part` INT DEFAULT 0,
  `pname` VARCHAR(100) DEFAULT '',
  `ordno` INT DEFAULT 0,
  `qnt` DOUBLE DEFAULT 0,
  `ccode` VARCHAR(20) DEFAULT '',
  `deallistno` VARCHAR(20) DEFAULT '',
  `gcode` INT DEFAULT 0,
  `prnbigo` VARCHAR(255) DEFAULT '',
  PRIMARY KEY (`code`)
);
CREATE TABLE `buy_d` (
  `midx` INT NOT NULL DEFAULT 0,
  `seq` INT NOT NULL DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `charge_code` VARCHAR(20) DEFAULT '',
  `pname` VARCHAR(100) DEFAULT '',
  `pnorm` VARCHAR(100) DEFAULT '',
  `price` DOUBLE DEFAULT 0,
  `box_qty` DOUBLE DEFAULT 0,
  `pce_qty` DOUBLE DEFAULT 0,
  `tax_type` INT DEFAULT 0,
  `taxno` VARCHAR(30) DEFAULT '',
  `slip_type` INT DEFAULT 0,
  `origin_midx` INT DEFAULT 0,
  `scode` INT DEFAULT 0,
  `origin_seq` INT DEFAULT 0,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`midx`, `seq`)
);
CREATE TABLE `buy_log` (
  `nidx` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `part` INT DEFAULT 0,
  `logno` INT DEFAULT 0,
  `midx` INT DEFAULT 0,
  `seq` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `ocode` INT DEFAULT 0,
  `scode` INT DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `pc_mac` VARCHAR(50) DEFAULT '',
  `pc_ip` VARCHAR(50) DEFAULT '',
  `pc_name` VARCHAR(100) DEFAULT '',
  `app_ver` VARCHAR(50) DEFAULT '',
  `app_code` VARCHAR(50) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT ''
);
CREATE TABLE `buy_m` (
  `midx` INT NOT NULL AUTO_INCREMENT,
  `dealdate` DATE DEFAULT NULL,
  `ccode` INT DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `dealnum` VARCHAR(30) DEFAULT '',
  `receipt_yn` INT DEFAULT 0,
  `data_updater` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`midx`),
  KEY `k_ocode_ccode_dealdate` (`ocode`, `ccode`, `dealdate`)
);
CREATE TABLE `buy_ord_d` (
  `midx` INT NOT NULL DEFAULT 0,
  `seq` INT NOT NULL DEFAULT 0,
  `pname` VARCHAR(100) DEFAULT '',
  `pnorm` VARCHAR(100) DEFAULT '',
  `qty` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `box_qty` DOUBLE DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `pce_qty` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `tax_type` INT DEFAULT 0,
  `out_tot_qty` DOUBLE DEFAULT 0,
  `delivery_qty` DOUBLE DEFAULT 0,
  `cancel_qty` DOUBLE DEFAULT 0,
  `keep_qtym` DOUBLE DEFAULT 0,
  `delay_qty` DOUBLE DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `input_type` INT DEFAULT 0,
  PRIMARY KEY (`midx`, `seq`)
);
CREATE TABLE `buy_ord_m` (
  `midx` INT NOT NULL AUTO_INCREMENT,
  `orddate` DATE DEFAULT NULL,
  `ccode` INT DEFAULT 0,
  `deliverydate` DATE DEFAULT NULL,
  `remarks` VARCHAR(255) DEFAULT '',
  `ocode` INT DEFAULT 0,
  `charge_code` VARCHAR(20) DEFAULT '',
  `route` VARCHAR(50) DEFAULT '',
  `ordstate` INT DEFAULT 0,
  `gcode` INT DEFAULT 0,
  `consignee_name` VARCHAR(100) DEFAULT '',
  `consignee_zipcode` VARCHAR(50) DEFAULT '',
  `consignee_addr_m` VARCHAR(255) DEFAULT '',
  `consignee_addr_d` VARCHAR(255) DEFAULT '',
  `consignee_telno` VARCHAR(50) DEFAULT '',
  `consignee_hpno` VARCHAR(50) DEFAULT '',
  `transport_msg` VARCHAR(255) DEFAULT '',
  `freight_term` VARCHAR(50) DEFAULT '',
  `tracking_number` VARCHAR(50) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `input_type` INT DEFAULT 0,
  PRIMARY KEY (`midx`)
);
CREATE TABLE `buy_tax_m` (
  `taxno` INT NOT NULL AUTO_INCREMENT,
  `ocode` INT DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `midx` INT DEFAULT 0,
  `taxdate` DATE DEFAULT NULL,
  `pubcode` INT DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`taxno`)
);
CREATE TABLE `cash_price` (
  `use_type_cde` INT NOT NULL DEFAULT 0,
  `usepoint1` DOUBLE DEFAULT 0,
  `usepoint2` DOUBLE DEFAULT 0,
  PRIMARY KEY (`use_type_cde`)
);
CREATE TABLE `code_dictionary` (
  `cate_code` INT NOT NULL DEFAULT 0,
  `code` INT NOT NULL DEFAULT 0,
  `name` VARCHAR(100) DEFAULT '',
  PRIMARY KEY (`cate_code`, `code`)
);
CREATE TABLE `constrt` (
  `code` VARCHAR(20) NOT NULL DEFAULT '',
  `const_name` VARCHAR(100) DEFAULT '',
  PRIMARY KEY (`code`)
);
CREATE TABLE `crcard` (
  `code` INT NOT NULL DEFAULT 0,
  `name` VARCHAR(100) DEFAULT '',
  `hidden` INT DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `credit_card` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `ocode` INT DEFAULT 0,
  `biztype` INT DEFAULT 0,
  `name` VARCHAR(100) DEFAULT '',
  `fee` DOUBLE DEFAULT 0,
  `cardnumber` VARCHAR(50) DEFAULT '',
  `remarks` VARCHAR(255) DEFAULT '',
  `hidden` INT DEFAULT 0,
  `setday` INT DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updater` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`nidx`)
);
CREATE TABLE `custgroup` (
  `code` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `customer` (
  `code` VARCHAR(20) NOT NULL DEFAULT '',
  `curn_baln_sale` DOUBLE DEFAULT 0,
  `lastmodify` DATETIME DEFAULT NULL,
  `taxmode` INT DEFAULT 0,
  `charge` VARCHAR(20) DEFAULT '',
  `biztype` INT DEFAULT 0,
  `part` INT DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `customer_begin_balance` (
  `ccode` INT NOT NULL DEFAULT 0,
  `yyyymm` CHAR(6) NOT NULL DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `begin_arrear` DOUBLE DEFAULT 0,
  `begin_recvbl` DOUBLE DEFAULT 0,
  PRIMARY KEY (`ccode`, `yyyymm`)
);
CREATE TABLE `customer_contact` (
  `ccode` INT DEFAULT 0
);
CREATE TABLE `customer_x_product` (
  `ccode` INT NOT NULL DEFAULT 0,
  `pcode` INT NOT NULL DEFAULT 0,
  `biztype` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`ccode`, `pcode`, `biztype`)
);
CREATE TABLE `customers` (
  `code` INT NOT NULL AUTO_INCREMENT,
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `comp_name` VARCHAR(100) DEFAULT '',
  `cur_recvbl` DOUBLE DEFAULT 0,
  `comp_alias` VARCHAR(100) DEFAULT '',
  `cur_arrear` DOUBLE DEFAULT 0,
  `comp_sn` VARCHAR(50) DEFAULT '',
  `ceo_name` VARCHAR(100) DEFAULT '',
  `biz_status` VARCHAR(50) DEFAULT '',
  `biz_item` VARCHAR(50) DEFAULT '',
  `email` VARCHAR(100) DEFAULT '',
  `addr_m` VARCHAR(255) DEFAULT '',
  `addr_d` VARCHAR(255) DEFAULT '',
  `zipcode` VARCHAR(10) DEFAULT '',
  `telno` VARCHAR(50) DEFAULT '',
  `charge_code` VARCHAR(20) DEFAULT '',
  `hpno` VARCHAR(50) DEFAULT '',
  `vattype` INT DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `memo` VARCHAR(255) DEFAULT '',
  `faxno` VARCHAR(50) DEFAULT '',
  `tax_charge_email` VARCHAR(100) DEFAULT '',
  `tax_charge_name` VARCHAR(100) DEFAULT '',
  `tax_charge_hpno` VARCHAR(50) DEFAULT '',
  `buy_dcrate` DOUBLE DEFAULT 0,
  `sale_dcrate` DOUBLE DEFAULT 0,
  `hidden` INT DEFAULT 0,
  `code1` VARCHAR(20) DEFAULT '',
  `sale_price_no` INT DEFAULT 0,
  `code2` VARCHAR(30) DEFAULT '',
  `tradestop_yn` INT DEFAULT 0,
  `limit_amt` DOUBLE DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `custshare` INT DEFAULT 0,
  `biztype` INT DEFAULT 0,
  `gcode` INT DEFAULT 0,
  `buy_price_no` INT DEFAULT 0,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `limit_amt_off_yn` INT DEFAULT 0,
  PRIMARY KEY (`code`),
  KEY `k_code1` (`code1`)
);
CREATE TABLE `db_version` (
  `code` VARCHAR(20) NOT NULL DEFAULT '',
  `ver` INT DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `employees` (
  `code` INT NOT NULL DEFAULT 0,
  `name` VARCHAR(100) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `login_id` VARCHAR(30) DEFAULT '',
  `ocode` INT DEFAULT 0,
  `login_passwd` VARCHAR(64) DEFAULT '',
  `hidden` INT DEFAULT 0,
  `auth_group_code` INT DEFAULT 0,
  `hpno` VARCHAR(50) DEFAULT '',
  `scode` INT DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `estimate_d` (
  `midx` INT NOT NULL DEFAULT 0,
  `seq` INT NOT NULL DEFAULT 0,
  `mcode` INT AS (`midx`) VIRTUAL, -- = midx: the app deletes lines by mcode and masters by estimate_m.code
  `pcode` INT DEFAULT 0,
  `pname` VARCHAR(100) DEFAULT '',
  `pnorm` VARCHAR(100) DEFAULT '',
  `unit` VARCHAR(50) DEFAULT '',
  `qty` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `tax_type` INT DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`midx`, `seq`),
  KEY `k_mcode` (`mcode`)
);
CREATE TABLE `estimate_m` (
  `midx` INT NOT NULL AUTO_INCREMENT,
  `ccode` INT DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `estidate` DATE DEFAULT NULL,
  `deliverydate` DATE DEFAULT NULL,
  `refer` VARCHAR(50) DEFAULT '',
  `validate` VARCHAR(50) DEFAULT '',
  `title` VARCHAR(255) DEFAULT '',
  `paytype` VARCHAR(50) DEFAULT '',
  `remarks` VARCHAR(255) DEFAULT '',
  `extra1` VARCHAR(255) DEFAULT '',
  `extra2` VARCHAR(255) DEFAULT '',
  `vattype` INT DEFAULT 0,
  `code` INT AS (`midx`) VIRTUAL,
  `amount` DOUBLE DEFAULT 0,
  `deal_state` INT DEFAULT 0,
  `gcode` INT DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`midx`)
);
CREATE TABLE `event_price` (
  `code` INT NOT NULL AUTO_INCREMENT,
  `price` DOUBLE DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `sdate` DATE DEFAULT NULL,
  `edate` DATE DEFAULT NULL,
  PRIMARY KEY (`code`),
  KEY `k_ocode_ccode_pcode` (`ocode`, `ccode`, `pcode`)
);
CREATE TABLE `event_x_product` (
  `pcode` VARCHAR(20) DEFAULT ''
);
CREATE TABLE `invn_real` (
  `ocode` INT NOT NULL DEFAULT 0,
  `scode` INT NOT NULL DEFAULT 0,
  `pcode` VARCHAR(20) NOT NULL DEFAULT '',
  `qnt` DOUBLE DEFAULT 0,
  `lastmodify` DATETIME DEFAULT NULL,
  PRIMARY KEY (`ocode`, `scode`, `pcode`)
);
CREATE TABLE `member` (
  `Mid` VARCHAR(50) NOT NULL DEFAULT '',
  `Mpassword` VARCHAR(100) DEFAULT '',
  PRIMARY KEY (`Mid`)
);
CREATE TABLE `members` (
  `userid` VARCHAR(50) NOT NULL DEFAULT '',
  `pwd` VARCHAR(100) DEFAULT '',
  `companyNum` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`userid`)
);
CREATE TABLE `mj_config` (
  `cde` VARCHAR(50) NOT NULL DEFAULT '',
  `data1` VARCHAR(255) DEFAULT '',
  PRIMARY KEY (`cde`)
);
CREATE TABLE `multi_price` (
  `pcode` INT NOT NULL DEFAULT 0,
  `ocode` INT NOT NULL DEFAULT 0,
  `biztype` INT NOT NULL DEFAULT 0,
  `seq` INT NOT NULL DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `price_type` INT DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  PRIMARY KEY (`pcode`, `ocode`, `biztype`, `seq`)
);
CREATE TABLE `ocustlink` (
  `ccode` INT DEFAULT 0,
  `ocode_to` INT DEFAULT 0,
  `scode` INT DEFAULT 0,
  `ocode_from` INT DEFAULT 0,
  KEY `k_ocode_from_ccode` (`ocode_from`, `ccode`)
);
CREATE TABLE `office_x_storehouse` (
  `ocode` INT NOT NULL DEFAULT 0,
  `scode` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`ocode`, `scode`)
);
CREATE TABLE `offices` (
  `code` INT NOT NULL DEFAULT 0,
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `comp_name` VARCHAR(100) DEFAULT '',
  `ceo_name` VARCHAR(100) DEFAULT '',
  `comp_sn` VARCHAR(50) DEFAULT '',
  `telno1` VARCHAR(50) DEFAULT '',
  `telno2` VARCHAR(50) DEFAULT '',
  `faxno` VARCHAR(50) DEFAULT '',
  `hpno` VARCHAR(50) DEFAULT '',
  `biz_status` VARCHAR(50) DEFAULT '',
  `biz_item` VARCHAR(50) DEFAULT '',
  `email` VARCHAR(100) DEFAULT '',
  `addr_m` VARCHAR(255) DEFAULT '',
  `addr_d` VARCHAR(255) DEFAULT '',
  `zipcode` VARCHAR(10) DEFAULT '',
  `tax_charge_hpno` VARCHAR(50) DEFAULT '',
  `tax_charge_email` VARCHAR(100) DEFAULT '',
  `tax_charge_name` VARCHAR(100) DEFAULT '',
  `remarks` VARCHAR(255) DEFAULT '',
  `sub_comp_sn` VARCHAR(50) DEFAULT '',
  PRIMARY KEY (`code`)
);
CREATE TABLE `options` (
  `optname` VARCHAR(100) NOT NULL DEFAULT '',
  `optvalue` VARCHAR(255) DEFAULT '',
  PRIMARY KEY (`optname`)
);
CREATE TABLE `ordbook_d` (
  `ordno` INT NOT NULL DEFAULT 0,
  `seq` INT NOT NULL DEFAULT 0,
  `pcode` VARCHAR(20) DEFAULT '',
  `delqnt` DOUBLE DEFAULT 0,
  `deltype` INT DEFAULT 0,
  `pname` VARCHAR(100) DEFAULT '',
  `pnorm` VARCHAR(100) DEFAULT '',
  `dealdate` DATE DEFAULT NULL,
  `price` DOUBLE DEFAULT 0,
  `ordqnt` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `parentseq` INT DEFAULT 0,
  PRIMARY KEY (`ordno`, `seq`)
);
CREATE TABLE `ordbook_m` (
  `part` INT DEFAULT 0,
  `code` VARCHAR(20) DEFAULT '',
  `ordno` INT DEFAULT 0,
  `pcode` VARCHAR(20) DEFAULT '',
  `ccode` VARCHAR(20) DEFAULT '',
  `pname` VARCHAR(100) DEFAULT '',
  `qnt` DOUBLE DEFAULT 0,
  `deallistno` VARCHAR(20) DEFAULT '',
  `dealdate` DATE DEFAULT NULL,
  KEY `k_ordno` (`ordno`)
);
CREATE TABLE `payment` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `dealtype` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `dc` DOUBLE DEFAULT 0,
  `fee` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `total` DOUBLE DEFAULT 0,
  `savepoint` DOUBLE DEFAULT 0,
  `usepoint` DOUBLE DEFAULT 0,
  `subcode` VARCHAR(30) DEFAULT '',
  `submemo` VARCHAR(255) DEFAULT '',
  `dealidx` VARCHAR(30) DEFAULT NULL,
  `ocode` INT DEFAULT 0,
  `data_creator` VARCHAR(20) DEFAULT '',
  `deallistno` VARCHAR(30) DEFAULT '',
  `complexnum` VARCHAR(20) DEFAULT '',
  `card_code` INT DEFAULT 0,
  `bankbook_code` INT DEFAULT 0,
  PRIMARY KEY (`nidx`),
  KEY `k_ccode_dealdate` (`ccode`, `dealdate`),
  KEY `k_dealidx` (`dealidx`)
);
CREATE TABLE `payment_log` (
  `part` INT DEFAULT 0,
  `nidx` INT DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `ccode` INT DEFAULT 0,
  `dealtype` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `total` DOUBLE DEFAULT 0,
  `fee` DOUBLE DEFAULT 0,
  `savepoint` DOUBLE DEFAULT 0,
  `usepoint` DOUBLE DEFAULT 0,
  `subcode` VARCHAR(30) DEFAULT '',
  `submemo` VARCHAR(255) DEFAULT '',
  `card_code` INT DEFAULT 0,
  `bankbook_code` INT DEFAULT 0,
  `expiredate` DATE DEFAULT NULL,
  `charge_code` VARCHAR(20) DEFAULT '',
  `remarks` VARCHAR(255) DEFAULT '',
  `dealidx` VARCHAR(30) DEFAULT '',
  `gcode` INT DEFAULT 0,
  `input_type` INT DEFAULT 0,
  `pc_mac` VARCHAR(50) DEFAULT '',
  `pc_ip` VARCHAR(50) DEFAULT '',
  `pc_name` VARCHAR(100) DEFAULT '',
  `app_ver` VARCHAR(50) DEFAULT '',
  `app_code` VARCHAR(50) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `logno` INT NOT NULL AUTO_INCREMENT,
  KEY (`logno`)
);
CREATE TABLE `pclass` (
  `code` INT NOT NULL DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `pok_profit_list` (
  `nidx` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `calc_type` VARCHAR(10) DEFAULT '',
  `user_id` VARCHAR(50) DEFAULT '',
  `db_name` VARCHAR(50) DEFAULT '',
  `db_ip` VARCHAR(50) DEFAULT '',
  `str_date` DATE DEFAULT NULL,
  `end_date` DATE DEFAULT NULL,
  `vat_yn` VARCHAR(1) DEFAULT '',
  `state` INT DEFAULT 0
);
CREATE TABLE `priv_menu` (
  `ucode` INT NOT NULL DEFAULT 0,
  `menuid` VARCHAR(50) NOT NULL DEFAULT '',
  PRIMARY KEY (`ucode`, `menuid`)
);
CREATE TABLE `product_category` (
  `code` INT NOT NULL AUTO_INCREMENT,
  `code2` VARCHAR(20) DEFAULT '',
  `name` VARCHAR(100) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `parent_code` INT DEFAULT 0,
  `lv` INT DEFAULT 0,
  `cate1_name` VARCHAR(100) DEFAULT '',
  `cate2_name` VARCHAR(100) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`code`)
);
-- the server refuses to delete a category its products still use
DELIMITER //
CREATE TRIGGER `product_category_in_use` BEFORE DELETE ON `product_category` FOR EACH ROW
  IF EXISTS (SELECT 1 FROM product_m WHERE prod_cate_code = OLD.code) THEN
    SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'category in use';
  END IF//
DELIMITER ;
CREATE TABLE `product_category_dc` (
  `ccode` INT NOT NULL DEFAULT 0,
  `prod_cate_code` INT NOT NULL DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  PRIMARY KEY (`ccode`, `prod_cate_code`)
);
CREATE TABLE `product_d` (
  `pcode` INT NOT NULL DEFAULT 0,
  `ocode` INT NOT NULL DEFAULT 0,
  `cust_buy_code_d` INT DEFAULT 0,
  `buyprice` DOUBLE DEFAULT 0,
  `saleprice` DOUBLE DEFAULT 0,
  `data_updater` VARCHAR(20) DEFAULT '',
  `baseprice` DOUBLE DEFAULT 0,
  `loadplace` VARCHAR(100) DEFAULT '',
  PRIMARY KEY (`pcode`, `ocode`)
);
CREATE TABLE `product_m` (
  `code` INT NOT NULL AUTO_INCREMENT,
  `code2` VARCHAR(30) DEFAULT '',
  `pce_bcode1` VARCHAR(50) DEFAULT '',
  `cust_buy_code` INT DEFAULT 0,
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `name` VARCHAR(100) DEFAULT '',
  `box_bcode1` VARCHAR(50) DEFAULT '',
  `norm` VARCHAR(100) DEFAULT '',
  `tax_yn` INT DEFAULT 0,
  `packqty` DOUBLE DEFAULT 0,
  `unit` VARCHAR(50) DEFAULT '',
  `hidden` INT DEFAULT 0,
  `code1` VARCHAR(20) DEFAULT '',
  `set_yn` INT DEFAULT 0,
  `ptype` INT DEFAULT 0,
  `prod_cate_code` INT DEFAULT 0,
  `classcode` INT DEFAULT 0,
  `pce_bcode2` VARCHAR(50) DEFAULT '',
  `pce_bcode3` VARCHAR(50) DEFAULT '',
  `box_bcode2` VARCHAR(50) DEFAULT '',
  `box_bcode3` VARCHAR(50) DEFAULT '',
  `bcode2` VARCHAR(50) DEFAULT '',
  `bcode3` VARCHAR(50) DEFAULT '',
  `bcode4` VARCHAR(50) DEFAULT '',
  `bcode5` VARCHAR(50) DEFAULT '',
  `bcode6` VARCHAR(50) DEFAULT '',
  `remarks` VARCHAR(255) DEFAULT '',
  `taxmode` INT AS (`tax_yn`),
  `packqnt` DOUBLE AS (`packqty`),
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `stock_mng_yn` INT DEFAULT 1,
  PRIMARY KEY (`code`),
  KEY `k_code1` (`code1`)
);
CREATE TABLE `product_set` (
  `pcode` INT DEFAULT 0,
  `parent_pcode` INT DEFAULT 0,
  `child_qty` DOUBLE DEFAULT 0,
  `child_pcode` INT DEFAULT 0,
  `pscode` INT DEFAULT 0,
  `child_seq` INT DEFAULT 0,
  KEY `k_parent_pcode` (`parent_pcode`),
  KEY `k_child_pcode` (`child_pcode`)
);
CREATE TABLE `receive` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `dealtype` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `dc` DOUBLE DEFAULT 0,
  `fee` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `total` DOUBLE DEFAULT 0,
  `savepoint` DOUBLE DEFAULT 0,
  `usepoint` DOUBLE DEFAULT 0,
  `subcode` VARCHAR(30) DEFAULT '',
  `submemo` VARCHAR(255) DEFAULT '',
  `dealidx` VARCHAR(30) DEFAULT NULL,
  `ocode` INT DEFAULT 0,
  `data_creator` VARCHAR(20) DEFAULT '',
  `deallistno` VARCHAR(30) DEFAULT '',
  `complexnum` VARCHAR(20) DEFAULT '',
  `card_code` INT DEFAULT 0,
  `bankbook_code` INT DEFAULT 0,
  PRIMARY KEY (`nidx`),
  KEY `k_ccode_dealdate` (`ccode`, `dealdate`),
  KEY `k_dealidx` (`dealidx`)
);
CREATE TABLE `receive_log` (
  `part` INT DEFAULT 0,
  `nidx` INT DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `ccode` INT DEFAULT 0,
  `dealtype` INT DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `total` DOUBLE DEFAULT 0,
  `fee` DOUBLE DEFAULT 0,
  `savepoint` DOUBLE DEFAULT 0,
  `usepoint` DOUBLE DEFAULT 0,
  `subcode` VARCHAR(30) DEFAULT '',
  `submemo` VARCHAR(255) DEFAULT '',
  `card_code` INT DEFAULT 0,
  `bankbook_code` INT DEFAULT 0,
  `expiredate` DATE DEFAULT NULL,
  `charge_code` VARCHAR(20) DEFAULT '',
  `remarks` VARCHAR(255) DEFAULT '',
  `dealidx` VARCHAR(30) DEFAULT '',
  `gcode` INT DEFAULT 0,
  `input_type` INT DEFAULT 0,
  `pc_mac` VARCHAR(50) DEFAULT '',
  `pc_ip` VARCHAR(50) DEFAULT '',
  `pc_name` VARCHAR(100) DEFAULT '',
  `app_ver` VARCHAR(50) DEFAULT '',
  `app_code` VARCHAR(50) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `logno` INT NOT NULL AUTO_INCREMENT,
  KEY (`logno`)
);
CREATE TABLE `sale` (
  `code` VARCHAR(20) NOT NULL DEFAULT '',
  `pcode` VARCHAR(20) DEFAULT '',
  `dealdate` DATE DEFAULT NULL,
  `ccode` VARCHAR(20) DEFAULT '',
  `pname` VARCHAR(100) DEFAULT '',
  `part` INT DEFAULT 0,
  `qnt` DOUBLE DEFAULT 0,
  `ordno` INT DEFAULT 0,
  `deallistno` VARCHAR(20) DEFAULT '',
  `charge` VARCHAR(20) DEFAULT '',
  `regucode` VARCHAR(20) DEFAULT '',
  `boxqnt` DOUBLE DEFAULT 0,
  `piceqnt` DOUBLE DEFAULT 0,
  `gcode` INT DEFAULT 0,
  `dealtime` VARCHAR(4) DEFAULT '',
  `prnbigo` VARCHAR(255) DEFAULT '',
  `input_type` INT DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `scode` INT DEFAULT 0,
  `pnorm` VARCHAR(100) DEFAULT '',
  `price` DOUBLE DEFAULT 0,
  `amount` DOUBLE DEFAULT 0,
  `tax` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `total` DOUBLE DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `sale_d` (
  `midx` INT NOT NULL DEFAULT 0,
  `seq` INT NOT NULL DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `scode` INT DEFAULT 0,
  `charge_code` VARCHAR(20) DEFAULT '',
  `pname` VARCHAR(100) DEFAULT '',
  `pnorm` VARCHAR(100) DEFAULT '',
  `box_qty` DOUBLE DEFAULT 0,
  `pce_qty` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `cost_amt` DOUBLE DEFAULT 0,
  `origin_midx` INT DEFAULT 0,
  `tax_type` INT DEFAULT 0,
  `slip_type` INT DEFAULT 0,
  `gcode` INT DEFAULT 0,
  `origin_seq` INT DEFAULT 0,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `taxno` VARCHAR(30) DEFAULT '',
  PRIMARY KEY (`midx`, `seq`)
);
CREATE TABLE `sale_log` (
  `nidx` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  `part` INT DEFAULT 0,
  `logno` INT DEFAULT 0,
  `midx` INT DEFAULT 0,
  `seq` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `ocode` INT DEFAULT 0,
  `scode` INT DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `pc_mac` VARCHAR(50) DEFAULT '',
  `pc_ip` VARCHAR(50) DEFAULT '',
  `pc_name` VARCHAR(100) DEFAULT '',
  `app_ver` VARCHAR(50) DEFAULT '',
  `app_code` VARCHAR(50) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT ''
);
CREATE TABLE `sale_m` (
  `midx` INT NOT NULL AUTO_INCREMENT,
  `dealdate` DATE DEFAULT NULL,
  `receipt_yn` INT DEFAULT 0,
  `dealnum` VARCHAR(30) DEFAULT '',
  `ocode` INT DEFAULT 0,
  `data_updater` VARCHAR(20) DEFAULT '',
  `ccode` INT DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  PRIMARY KEY (`midx`),
  KEY `k_ocode_ccode_dealdate` (`ocode`, `ccode`, `dealdate`)
);
CREATE TABLE `sale_ord_d` (
  `midx` INT NOT NULL DEFAULT 0,
  `seq` INT NOT NULL DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `pname` VARCHAR(100) DEFAULT '',
  `pnorm` VARCHAR(100) DEFAULT '',
  `price` DOUBLE DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `box_qty` DOUBLE DEFAULT 0,
  `pce_qty` DOUBLE DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `dc` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `out_tot_qty` DOUBLE DEFAULT 0,
  `tax_type` INT DEFAULT 0,
  `delivery_qty` DOUBLE DEFAULT 0,
  `cancel_qty` DOUBLE DEFAULT 0,
  `keep_qtym` DOUBLE DEFAULT 0,
  `delay_qty` DOUBLE DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `input_type` INT DEFAULT 0,
  PRIMARY KEY (`midx`, `seq`)
);
CREATE TABLE `sale_ord_m` (
  `midx` INT NOT NULL AUTO_INCREMENT,
  `orddate` DATE DEFAULT NULL,
  `ccode` INT DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `deliverydate` DATE DEFAULT NULL,
  `ocode` INT DEFAULT 0,
  `charge_code` VARCHAR(20) DEFAULT '',
  `route` VARCHAR(50) DEFAULT '',
  `ordstate` INT DEFAULT 0,
  `gcode` INT DEFAULT 0,
  `consignee_name` VARCHAR(100) DEFAULT '',
  `consignee_zipcode` VARCHAR(50) DEFAULT '',
  `consignee_addr_m` VARCHAR(255) DEFAULT '',
  `consignee_addr_d` VARCHAR(255) DEFAULT '',
  `consignee_telno` VARCHAR(50) DEFAULT '',
  `consignee_hpno` VARCHAR(50) DEFAULT '',
  `transport_msg` VARCHAR(255) DEFAULT '',
  `freight_term` VARCHAR(50) DEFAULT '',
  `tracking_number` VARCHAR(50) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  `input_type` INT DEFAULT 0,
  PRIMARY KEY (`midx`)
);
CREATE TABLE `sale_tax_m` (
  `taxno` INT NOT NULL AUTO_INCREMENT,
  `ocode` INT DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `midx` INT DEFAULT 0,
  `taxdate` DATE DEFAULT NULL,
  `pubcode` INT DEFAULT 0,
  `sup_amt` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `tot_amt` DOUBLE DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`taxno`)
);
CREATE TABLE `salehold` (
  `pcode` VARCHAR(20) DEFAULT ''
);
CREATE TABLE `special_dc` (
  `dc` DOUBLE DEFAULT 0,
  `start_date` DATE DEFAULT NULL,
  `end_date` DATE DEFAULT NULL,
  `ccode` INT DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `biztype` INT DEFAULT 0,
  KEY `k_ccode_pcode_biztype` (`ccode`, `pcode`, `biztype`)
);
CREATE TABLE `special_price` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `pcode` INT DEFAULT 0,
  `ccode` INT DEFAULT 0,
  `biztype` INT DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `start_date` DATE DEFAULT NULL,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updated` DATETIME DEFAULT NULL,
  `end_date` DATE DEFAULT NULL,
  `data_updater` VARCHAR(20) DEFAULT '',
  PRIMARY KEY (`nidx`),
  KEY `k_ccode_pcode_biztype` (`ccode`, `pcode`, `biztype`)
);
CREATE TABLE `stock_begin` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `qty` DOUBLE DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `price` DOUBLE DEFAULT 0,
  `ocode` INT DEFAULT 0,
  `scode` INT DEFAULT 0,
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `yyyymm` CHAR(6) DEFAULT '000000',
  PRIMARY KEY (`nidx`),
  KEY `k_pcode_ocode_scode` (`pcode`, `ocode`, `scode`)
);
CREATE TABLE `stock_check` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `scode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `pcode` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `remarks` VARCHAR(255) DEFAULT '',
  `ocode` INT DEFAULT 0,
  PRIMARY KEY (`nidx`)
);
CREATE TABLE `stock_current` (
  `ocode` INT NOT NULL DEFAULT 0,
  `scode` INT NOT NULL DEFAULT 0,
  `pcode` INT NOT NULL DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  PRIMARY KEY (`ocode`, `scode`, `pcode`)
);
CREATE TABLE `stock_edit` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `scode` INT DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `pcode` INT DEFAULT 0,
  `yyyymm` CHAR(6) DEFAULT '',
  `ocode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updater` VARCHAR(20) DEFAULT '',
  `price` DOUBLE DEFAULT 0,
  PRIMARY KEY (`nidx`),
  KEY `k_pcode_ocode_scode_dealdate` (`pcode`, `ocode`, `scode`, `dealdate`)
);
CREATE TABLE `stock_move` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `yyyymm` CHAR(6) DEFAULT '',
  `pcode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `qty_box` DOUBLE DEFAULT 0,
  `qty_ea` DOUBLE DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `ocode_o` INT DEFAULT 0,
  `ocode_i` INT DEFAULT 0,
  `scode_o` INT DEFAULT 0,
  `scode_i` INT DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  `ismoved` INT DEFAULT 0,
  `data_updater` VARCHAR(20) DEFAULT '',
  `price` DOUBLE DEFAULT 0,
  PRIMARY KEY (`nidx`)
);
CREATE TABLE `stock_move_plan` (
  `nidx` INT NOT NULL AUTO_INCREMENT,
  `pcode` INT DEFAULT 0,
  `qty` DOUBLE DEFAULT 0,
  `qty_box` DOUBLE DEFAULT 0,
  `qty_ea` DOUBLE DEFAULT 0,
  `dealdate` DATE DEFAULT NULL,
  `ocode_o` INT DEFAULT 0,
  `scode_o` INT DEFAULT 0,
  `scode_i` INT DEFAULT 0,
  `ocode_i` INT DEFAULT 0,
  `data_updater` VARCHAR(20) DEFAULT '',
  `ismoved` INT DEFAULT 0,
  `remarks` VARCHAR(255) DEFAULT '',
  PRIMARY KEY (`nidx`)
);
CREATE TABLE `storehouses` (
  `code` INT NOT NULL DEFAULT 0,
  `name` VARCHAR(100) DEFAULT '',
  `hidden` INT DEFAULT 0,
  PRIMARY KEY (`code`)
);
CREATE TABLE `tn_aaaa` (
  `BUSNID` VARCHAR(20) NOT NULL DEFAULT '',
  `BUSNID_ID` BIGINT DEFAULT 0,
  PRIMARY KEY (`BUSNID`)
);
CREATE TABLE `vanindata` (
  `code` INT NOT NULL AUTO_INCREMENT,
  `ocode` INT DEFAULT 0,
  `fcode` VARCHAR(50) DEFAULT '',
  `dealidx` VARCHAR(30) DEFAULT '',
  `cashcard` VARCHAR(50) DEFAULT '',
  `sno` VARCHAR(50) DEFAULT '',
  `danno` VARCHAR(50) DEFAULT '',
  `cardgu` VARCHAR(50) DEFAULT '',
  `cardno` VARCHAR(50) DEFAULT '',
  `yearmon` VARCHAR(50) DEFAULT '',
  `price` DOUBLE DEFAULT 0,
  `vat` DOUBLE DEFAULT 0,
  `allot` VARCHAR(50) DEFAULT '',
  `agreeno` VARCHAR(50) DEFAULT '',
  `agreedate` VARCHAR(20) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updater` VARCHAR(20) DEFAULT '',
  `dealdate` DATE DEFAULT NULL,
  `dealtime` VARCHAR(10) DEFAULT '',
  PRIMARY KEY (`code`)
);
CREATE TABLE `vanoutdata` (
  `ocode` INT DEFAULT 0,
  `fcode` VARCHAR(50) DEFAULT '',
  `dealidx` VARCHAR(30) DEFAULT '',
  `response` VARCHAR(255) DEFAULT '',
  `agreedate` VARCHAR(20) DEFAULT '',
  `agreeweek` VARCHAR(50) DEFAULT '',
  `agreeno` VARCHAR(50) DEFAULT '',
  `outcom` VARCHAR(50) DEFAULT '',
  `memno` VARCHAR(50) DEFAULT '',
  `memcom` VARCHAR(50) DEFAULT '',
  `tradeno` VARCHAR(50) DEFAULT '',
  `data_created` DATETIME DEFAULT NULL,
  `data_creator` VARCHAR(20) DEFAULT '',
  `data_updater` VARCHAR(20) DEFAULT '',
  `dealdate` DATE DEFAULT NULL,
  `dealtime` VARCHAR(10) DEFAULT ''
);
-- tables only data initialisation (InitializationAct) names: the column its statements read
CREATE TABLE `sale_d_set` (`nidx` INT);
CREATE TABLE `buy_d_set` (`nidx` INT);
CREATE TABLE `accountbook_m` (`nidx` INT);
CREATE TABLE `accountbook_d` (`nidx` INT);
CREATE TABLE `billnote_begin` (`nidx` INT);
CREATE TABLE `cashbook` (`nidx` INT);
CREATE TABLE `point_edit` (`nidx` INT);
CREATE TABLE `sale_ord_sd` (`nidx` INT);
CREATE TABLE `buy_ord_sd` (`nidx` INT);
CREATE TABLE `ordnotice` (`nidx` INT);
CREATE TABLE `sale_tax_d` (`nidx` INT);
CREATE TABLE `sale_tax_dumy` (`nidx` INT);
CREATE TABLE `buy_tax_d` (`nidx` INT);
CREATE TABLE `posmoney` (`nidx` INT);
CREATE TABLE `workshift` (`nidx` INT);
CREATE TABLE `receipt_m` (`nidx` INT);
CREATE TABLE `receipt_d` (`nidx` INT);
CREATE TABLE `customer_x_constrt` (`nidx` INT);
CREATE TABLE `constrt_begin_balance` (`nidx` INT);
CREATE TABLE `customer_x_product_category` (`nidx` INT);
CREATE TABLE `customer_category` (`code` INT);
CREATE TABLE `customer_category2` (`code` INT);
CREATE TABLE `customer_category3` (`code` INT);
CREATE TABLE `product_loadplace` (`nidx` INT);
CREATE TABLE `product_buy` (`nidx` INT);

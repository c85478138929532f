-- Seed data of the stand-in back-end: what a first login needs (company testcorp/corp1234, employee ADMIN/1234;
-- CLERK/5678 in group 3 may only view the stock)
-- plus a few products, customers and e-tax service rows for tests.
SET NAMES utf8mb4;
INSERT INTO corp VALUES ('testcorp', SHA2('corp1234',256), 'pockets', '127.0.0.1', '2099-12-31', 0, 'no');
INSERT INTO offices (code,comp_name,ceo_name,comp_sn,telno1,faxno,hpno,biz_status,biz_item,email,addr_m,addr_d,zipcode)
  VALUES (1,'테스트상사','홍길동','123-45-67890','02-555-0101','02-555-0102','010-5555-0101','도소매','잡화',
  'office@test.example','서울시 강남구 테헤란로 1','101호','06234');
INSERT INTO storehouses VALUES (1,'본창고',0),(2,'제2창고',0);
INSERT INTO office_x_storehouse VALUES (1,1),(1,2);
INSERT INTO employees (code,name,login_id,ocode,login_passwd,hidden,auth_group_code,hpno,scode)
  VALUES (1,'관리자','ADMIN',1,SHA2('1234',256),0,1,'010-5555-0103',1);
INSERT INTO authority_user_group VALUES (1),(2),(3);
INSERT INTO employees (code,name,login_id,ocode,login_passwd,hidden,auth_group_code,hpno,scode)
  VALUES (2,'점원','CLERK',1,SHA2('5678',256),0,3,'010-5555-0104',1);
INSERT INTO authority_item (code,use_android) VALUES ('(GV)BuyPriceShow',1),('(GV)OtherCustCharge',1),
  ('(PDA)BuySalePriceModify',1),('BuySaleTypeReportUC_BUY',1),('BuySaleTypeReportUC_SALE',1),
  ('CustomerBalanceReportUC_BUY',1),('CustomerBalanceReportUC_SALE',1),('CustomerLedgerReportUC_BUY',1),
  ('CustomerLedgerReportUC_SALE',1),('CustomersManageUC',1),('DealAnalysisGraphUC_BUY',1),('EstimateSaveUC',1),
  ('OrderDailyReportUC_BUY',1),('OrderDailyReportUC_SALE',1),('ProductManageUC',1),('RecvPayManageUC_BUY',1),
  ('RecvPayManageUC_SALE',1),('RecvPayReportUC_BUY',1),('RecvPayReportUC_SALE',1),('SaleOrderSaveUC_BUY',1),
  ('SaleOrderSaveUC_SALE',1),('SaleSaveUC_BUY',1),('SaleSaveUC_CLOSED_EDIT',1),('SaleSaveUC_SALE',1),
  ('SaleTaxManageUC',1),('StockCheckManageUC',1),('StockFinalReportUC',1),('StockMoveManageUC',1),
  ('StockMovePlanManageUC',1);
INSERT INTO authority_set SELECT g.code, i.code, 1, 1, 1, 1 FROM authority_user_group g, authority_item i WHERE g.code IN (1,2);
INSERT INTO authority_set VALUES (3,'StockFinalReportUC',1,0,0,0);
INSERT INTO product_category (code,code2,name,parent_code,lv,cate1_name,cate2_name) VALUES
  (1,'00','기본 대분류',0,0,'',''),(2,'0000','기본 중분류',1,1,'기본 대분류',''),
  (3,'000000001','식품',2,2,'기본 대분류','기본 중분류'),(4,'000000002','생활용품',2,2,'기본 대분류','기본 중분류');
INSERT INTO code_dictionary VALUES (23,0,'일반'),(23,10,'반품'),(23,11,'폐기'),(23,20,'샘플'),(23,21,'증정'),(23,22,'견본');
INSERT INTO constrt VALUES ('0','');
INSERT INTO options VALUES ('특별단가사용','1'),('단가소수점수','0'),('수량소수점수','0'),('금액소수점수','0'),
  ('전표수정로그기록','0'),('매입상품검색필터','7'),('매출상품검색필터','7'),('M사업장출고','4276');
INSERT INTO db_version VALUES ('main',1);
INSERT INTO bank (code,bankalias,name) VALUES (4,'국민','국민은행'),(88,'신한','신한은행');
INSERT INTO bankbook (nidx,ocode,bankcode,name,acntnumber,accountholder) VALUES (1,1,4,'운영계좌','123-45-678901','테스트상사');
INSERT INTO credit_card (nidx,ocode,biztype,name,fee,cardnumber) VALUES (1,1,1,'BC카드',2.5,'');
INSERT INTO product_m (code,code1,pce_bcode1,name,norm,tax_yn,packqty,unit,hidden,set_yn,ptype,prod_cate_code,stock_mng_yn,data_created)
  VALUES (1,'000011','8800000000011','생수','500ml',1,20,'EA',0,0,0,3,1,NOW()),
  (2,'000012','8800000000028','라면','120g',1,40,'EA',0,0,0,3,1,NOW()),
  (3,'000013','8800000000035','세제','1kg',1,10,'EA',0,0,0,4,1,NOW());
INSERT INTO product_d (pcode,ocode,buyprice,saleprice,baseprice) VALUES (1,1,300,500,500),(2,1,700,1000,1000),(3,1,4000,6000,6000);
INSERT INTO stock_begin (pcode,ocode,scode,qty,price,data_created,data_creator) VALUES
  (1,1,1,100,300,NOW(),'1'),(2,1,1,100,700,NOW(),'1');
INSERT INTO stock_current VALUES (1,1,1,100),(1,1,2,100);
INSERT INTO customers (code,code1,comp_name,comp_alias,ceo_name,comp_sn,telno,hpno,vattype,ocode,biztype,charge_code,hidden,data_created)
  VALUES (1,'000011','(주)가나상사','가나상사','김가나','111-11-11111','02-555-0201','010-5555-0201',2,1,2,'1',0,NOW()),
  (2,'000012','다라마유통','다라마유통','이다라','222-22-22222','02-555-0202','010-5555-0202',2,1,2,'1',0,NOW());
INSERT INTO customer_begin_balance (ccode,yyyymm) VALUES (1,'000000'),(2,'000000');
INSERT INTO mj_config VALUES ('AppVersion','1.0');
INSERT INTO cash_price VALUES (1,100,200);
INSERT INTO member VALUES ('etaxuser','etax1234');
INSERT INTO members VALUES ('etaxuser','cert1234','1234567890');
INSERT INTO tn_aaaa VALUES ('1234567890',1001);

/*
 * Holds the per-product values used in a check: selection flag, count, sequence, product code,
 * name, spec, up to six barcodes, price, pack quantity, customer and product tax modes, and
 * system, checked and error quantities, both in total and split into boxes and pieces. Every field
 * is private with a plain getter and setter. No method derives or checks one value from another,
 * so keeping errorQty consistent with qty and checkQty, or box and piece figures consistent with
 * packQty, is up to the caller. String fields start as empty strings, both tax modes start at 1,
 * and all other numbers start at zero.
 */
package co.briberix.pockets.tbl;

/*점검에 필요한 컬럼들만 추가*/
public class TblProdChecking {

    private boolean mIsSelect = false;  //선택 체크박스
    private int mCount = 0;             //수량
    private int mSeq = 0;               //seq
    /**
     * Starts as an empty string, but the setters store whatever they receive, so a null passed in
     * comes back out of the getter as null; the same holds for every String field here.
     */
    private String mPcode = "";         //상품 코드1
    private String mPname = "";         //상품명
    private String mPnorm = "";         //규격명
    private String mBarcode = "";       //바코드
    private double mPrice = 0.0;        //가격
    private double mQty = 0.0;          //시스템 수량
    private double mCheckQty = 0.0;     //점검 수량
    /**
     * Stored exactly as given; nothing here computes it from mQty and mCheckQty.
     */
    private double mErrorQty = 0.0;     //오차 수량
    private boolean mAgreement = false; //동의 여부
    /**
     * Both tax modes default to 1 rather than 0, so an object whose setters were never called
     * reports 1 for each.
     */
    private int    mCustTaxmode = 1;    //고객 과세구분
    private int    mProdTaxmode = 1;    //상품 과세구분
    /**
     * Nothing in this class relates it to the box and piece quantities; any conversion between
     * them happens outside.
     */
    private double mPackQty = 0.0;      //입수량
    private String mBcode2 = "";        //바코드2
    private String mBcode3 = "";        //바코드3
    private String mBcode4 = "";        //바코드4
    private String mBcode5 = "";        //바코드5
    private String mBcode6 = "";        //바코드6
    private double mBoxQty = 0.0;       //박스 수량
    private double mPieceQty = 0.0;     //낱개 수량
    private double mCheckBoxQty = 0.0;  //박스 점검수량
    private double mCheckPieceQty = 0.0;//낱개 점검수량

    /**
     * Only stores the flag; no other field changes with selection.
     */
    public void setSelected(boolean isSelect) {
        mIsSelect = isSelect;
    }

    public boolean getSelected() {
        return mIsSelect;
    }

    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void setSeq(int seq) {
        mSeq = seq;
    }

    public int getSeq() {
        return mSeq;
    }

    public void setPcode(String pcode) {
        mPcode = pcode;
    }

    public String getPcode() {
        return mPcode;
    }

    public void setPname(String pname) {
        mPname = pname;
    }

    public String getPname() {
        return mPname;
    }

    public void setPnorm(String pnorm) {
        mPnorm = pnorm;
    }

    public String getPnorm() {
        return mPnorm;
    }

    public void setBarcode(String barcode) {
        mBarcode = barcode;
    }

    public String getBarcode() {
        return mBarcode;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public double getPrice() {
        return mPrice;
    }

    public void setQty(double qty) {
        mQty = qty;
    }

    public double getQty() {
        return mQty;
    }

    public void setCheckQty(double checkQty) {
        mCheckQty = checkQty;
    }

    public double getCheckQty() {
        return mCheckQty;
    }

    public void setErrorQty(double errorQty) {
        mErrorQty = errorQty;
    }

    public double getErrorQty() {
        return mErrorQty;
    }

    public void setAgreement(boolean agreement) {
        mAgreement = agreement;
    }

    public boolean getAgreement() {
        return mAgreement;
    }

    public void setCustTaxmode(int custTaxmode) {
        mCustTaxmode = custTaxmode;
    }

    public int getCustTaxmode() {
        return mCustTaxmode;
    }

    public void setProdTaxmode(int prodTaxmode) {
        mProdTaxmode = prodTaxmode;
    }

    public int getProdTaxmode() {
        return mProdTaxmode;
    }

    public void setPackQty(double packQty) {
        mPackQty = packQty;
    }

    public double getPackQty() {
        return mPackQty;
    }

    public void setBarcode2(String barcode) {
        mBcode2 = barcode;
    }

    public String getBarcode2() {
        return mBcode2;
    }

    public void setBarcode3(String barcode) {
        mBcode3 = barcode;
    }

    public String getBarcode3() {
        return mBcode3;
    }

    public void setBarcode4(String barcode) {
        mBcode4 = barcode;
    }

    public String getBarcode4() {
        return mBcode4;
    }

    public void setBarcode5(String barcode) {
        mBcode5 = barcode;
    }

    public String getBarcode5() {
        return mBcode5;
    }

    public void setBarcode6(String barcode) {
        mBcode6 = barcode;
    }

    public String getBarcode6() {
        return mBcode6;
    }

    public void setBoxQty(double boxQty) {
        mBoxQty = boxQty;
    }

    public double getBoxQty() {
        return mBoxQty;
    }

    public void setPieceQty(double pieceQty) {
        mPieceQty = pieceQty;
    }

    public double getPieceQty() {
        return mPieceQty;
    }

    public void setCheckBoxQty(double checkBoxQty) {
        mCheckBoxQty = checkBoxQty;
    }

    public double getCheckBoxQty() {
        return mCheckBoxQty;
    }

    public void setCheckPieceQty(double checkPieceQty) {
        mCheckPieceQty = checkPieceQty;
    }

    public double getCheckPieceQty() {
        return mCheckPieceQty;
    }
}

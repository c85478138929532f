/*
 * Names the SQLite file, the schema version and the approval_list columns, and builds the CREATE
 * TABLE statement that DBManager runs. Other classes use the column constants as ContentValues
 * keys, so renaming a constant changes both the insert keys and the schema.
 */
package co.briberix.pockets.db;

public class DBInfo {

    // Table approval_list
    public static String DB_NAME = "mijin_jego1.db";
    /**
     * The activity passes this as the helper version, and DBManager's onUpgrade drops and
     * recreates approval_list when an installed database has a lower version, so raising it
     * discards stored approvals.
     */
    public static int DB_VERSION = 3;
    public static final String APPROVAL_LIST_TABLE = "approval_list";
    public static final String APPROVAL_LIST_CODE = "code";
    public static final String APPROVAL_LIST_TRADE_NUMBER = "trade_number";
    public static final String APPROVAL_LIST_LICENSEE_NAME = "licensee_name";
    public static final String APPROVAL_LIST_LICENSEE_NUMBER = "licensee_number";
    public static final String APPROVAL_LIST_LICENSEE_OWNER = "licensee_owner";
    public static final String APPROVAL_LIST_LICENSEE_ADDRESS = "licensee_address";
    public static final String APPROVAL_LIST_LICENSEE_PHONE = "licensee_phone";
    public static final String APPROVAL_LIST_TRADE_TYPE = "trade_type"; // 거래유형
    public static final String APPROVAL_LIST_CARD_NAME = "card_name"; // 카드결제 카드명
    public static final String APPROVAL_LIST_CARD_NUMBER = "card_number"; // 카드번호 또는 핸드폰번호
    public static final String APPROVAL_LIST_INSTRALLMENT = "installment"; // 할부개월
    public static final String APPROVAL_LIST_AUTH_NUMBER = "auth_number"; // 승인번호
    public static final String APPROVAL_LIST_AUTH_DATE = "auth_date";
    public static final String APPROVAL_LIST_CARD_COMPANY = "card_comp"; // 카드사
    public static final String APPROVAL_LIST_CANCEL_FLAG = "cancel_flag";
    public static final String APPROVAL_LIST_FRANCHISE_NUMBER = "franchise_number"; // 가맹점번호
    public static final String APPROVAL_LIST_AUTH_TAXMODE ="tax_mode";
    public static final String APPROVAL_LIST_AUTH_SUM = "auth_sum";
    /**
     * Every column but code is NOT NULL, so an insert must supply each text column; tax_mode falls
     * back to -1, and code is assigned by AUTOINCREMENT.
     */
    public static final String APPROVAL_LIST_CREAD_TABLE =
            "CREATE TABLE " + APPROVAL_LIST_TABLE + " ("
                    + APPROVAL_LIST_CODE + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                    + APPROVAL_LIST_TRADE_NUMBER + " TEXT NOT NULL , "
                    + APPROVAL_LIST_LICENSEE_NAME + " TEXT NOT NULL , "
                    + APPROVAL_LIST_LICENSEE_NUMBER + " TEXT NOT NULL , "
                    + APPROVAL_LIST_LICENSEE_OWNER + " TEXT NOT NULL , "
                    + APPROVAL_LIST_LICENSEE_ADDRESS + " TEXT NOT NULL , "
                    + APPROVAL_LIST_LICENSEE_PHONE + " TEXT NOT NULL , "
                    + APPROVAL_LIST_TRADE_TYPE + " TEXT NOT NULL , "
                    + APPROVAL_LIST_CARD_NAME + " TEXT NOT NULL , "
                    + APPROVAL_LIST_CARD_NUMBER + " TEXT NOT NULL , "
                    + APPROVAL_LIST_INSTRALLMENT + " TEXT NOT NULL , "
                    + APPROVAL_LIST_AUTH_NUMBER + " TEXT NOT NULL , "
                    + APPROVAL_LIST_AUTH_DATE + " TEXT NOT NULL , "
                    + APPROVAL_LIST_CARD_COMPANY + " TEXT NOT NULL , "
                    + APPROVAL_LIST_CANCEL_FLAG + " TEXT NOT NULL , "
                    + APPROVAL_LIST_FRANCHISE_NUMBER + " TEXT NOT NULL , "
                    + APPROVAL_LIST_AUTH_TAXMODE +" INTEGER NOT NULL DEFAULT -1 , "
                    + APPROVAL_LIST_AUTH_SUM +" TEXT NOT NULL "
                    +");";

}

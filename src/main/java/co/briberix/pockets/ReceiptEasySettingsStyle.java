package co.briberix.pockets;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * 영수증 양식 선택: receiptset_index(0~4)와 그 양식의 receiptset_lineN_head/_fM/_fM_size 를 쓴다.
 * 각 줄은 {머리글, 항목1, 글자수1, 항목2, 글자수2, ...}; 글자수 합 + 항목 사이 빈칸이 32 이하.
 */
public class ReceiptEasySettingsStyle extends AppCompatActivity {
    private static final String[][][] STYLES = {
        {   // 0 기본
            {"상품명(규격)               단가", "seq", "2", "pnamepnorm", "19", "price", "9"},
            {"바코드           수량      금액", "bcode", "13", "qnt", "7", "total", "10"},
            {""}},
        {   // 1 양식1 (2줄)
            {"상품명(규격)", "pnamepnorm", "32"},
            {"      단가      수량        금액", "price", "10", "qnt", "9", "total", "11"},
            {""}},
        {   // 2 양식2 (2줄)
            {"No  상품명(규격)", "seq", "3", "pnamepnorm", "28"},
            {"바코드           수량      금액", "bcode", "13", "qnt", "7", "total", "10"},
            {""}},
        {   // 3 양식3 (3줄)
            {"상품명(규격)", "pnamepnorm", "32"},
            {"바코드", "bcode", "32"},
            {"      단가      수량        금액", "price", "10", "qnt", "9", "total", "11"}},
        {   // 4 박스 양식 (2줄)
            {"상품명(규격)", "pnamepnorm", "32"},
            {"박스/낱개           단가    금액", "boxpieceqnt", "17", "price", "6", "total", "7"},
            {""}}
    };
    private static final int[] RBTN_IDS = {R.id.rbtn_style0, R.id.rbtn_style1, R.id.rbtn_style2,
            R.id.rbtn_style3, R.id.rbtn_style4};

    private SharedPreferences mSharePref;
    private RadioGroup mRgStyle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_easy_settings_style);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        mRgStyle = (RadioGroup) findViewById(R.id.rg_style);
        int index = mSharePref.getInt("receiptset_index", 0);
        // A stored index outside 0 to 4 is ignored instead of being used to check a button.
        if (index >= 0 && index < RBTN_IDS.length) mRgStyle.check(RBTN_IDS[index]);
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                // If no button id matches the checked id (for example when none is checked), index
                // stays 0 and layout 0 is saved.
                int index = 0;
                for (int i = 0; i < RBTN_IDS.length; i++) {
                    if (RBTN_IDS[i] == mRgStyle.getCheckedRadioButtonId()) index = i;
                }
                SharedPreferences.Editor edit = mSharePref.edit();
                edit.putInt("receiptset_index", index);
                for (int i = 0; i < 3; i++) {
                    String[] line = STYLES[index][i];
                    String key = "receiptset_line" + (i + 1);
                    edit.putString(key + "_head", line[0]);
                    for (int j = 0; j < 4; j++) {
                        // Field j is at 1+2j and its width at 2+2j; a slot past the end of the
                        // line is written as none with size 0. Example: a one-element line clears
                        // all four slots and writes an empty head, while a pnamepnorm/32 line
                        // fills f1 and clears f2 to f4.
                        boolean used = 1 + j * 2 < line.length;
                        edit.putString(key + "_f" + (j + 1), used ? line[1 + j * 2] : "none");
                        edit.putString(key + "_f" + (j + 1) + "_size", used ? line[2 + j * 2] : "0");
                    }
                }
                edit.commit();
                MyApp.requestBackup(getApplicationContext());
                Toast.makeText(this, "영수증 양식이 적용되었습니다.", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}

/*
 * Edits the receipt title and nine footer lines kept in default shared preferences. onCreate fills
 * every field from the stored values. mOnClick writes them all back on save, asks MyApp for a
 * backup and closes the screen.
 */
package co.briberix.pockets;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * 영수증 문구 입력: 인쇄 코드가 읽는 receiptset_title(제목)과 receiptset_memo1~9(하단 문구).
 */
public class ReceiptEasySettingsInput extends AppCompatActivity {
    /**
     * The order is the key mapping: position i is stored as receiptset_memo(i+1), so position 0 is
     * memo1 and position 8 is memo9. Adding an id here adds a key.
     */
    private static final int[] MEMO_IDS = {R.id.txt_memo1, R.id.txt_memo2, R.id.txt_memo3,
            R.id.txt_memo4, R.id.txt_memo5, R.id.txt_memo6, R.id.txt_memo7, R.id.txt_memo8, R.id.txt_memo9};

    private SharedPreferences mSharePref;
    private EditText mEdtTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.receipt_easy_settings_input);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        mSharePref = PreferenceManager.getDefaultSharedPreferences(this);
        mEdtTitle = (EditText) findViewById(R.id.txt_title);
        // A missing title falls back to the given default text, and missing memos fall back to
        // empty strings.
        mEdtTitle.setText(mSharePref.getString("receiptset_title", "영 수 증"));
        for (int i = 0; i < MEMO_IDS.length; i++) {
            ((EditText) findViewById(MEMO_IDS[i])).setText(mSharePref.getString("receiptset_memo" + (i + 1), ""));
        }
    }

    public void mOnClick(View v) {
        switch (v.getId()) {
            // Only the save button is handled; any other view routed to mOnClick does nothing.
            case R.id.btn_save:
                SharedPreferences.Editor edit = mSharePref.edit();
                edit.putString("receiptset_title", mEdtTitle.getText().toString());
                for (int i = 0; i < MEMO_IDS.length; i++) {
                    edit.putString("receiptset_memo" + (i + 1), ((EditText) findViewById(MEMO_IDS[i])).getText().toString());
                }
                // commit writes synchronously, so the values are stored before the backup request
                // and before finish.
                edit.commit();
                MyApp.requestBackup(getApplicationContext());
                Toast.makeText(this, "저장되었습니다.", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}

/*
 * Lets the user edit the header and remark fields of one estimate and hands the edited values back
 * to the screen that opened it. Each field is filled from the launching intent, and its original
 * value is also stored in the view's tag. On save, isValidate compares every field with its tag
 * and only continues when at least one differs. saveBigo then returns all fields under the same
 * extra keys, plus saveFlag, with RESULT_OK. The validity period is chosen from a three-option
 * dialog, and the derive date comes from a date picker that expects yyyy-MM-dd text.
 */
package co.briberix.pockets;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pub.util.DrawableClickListener;

public class EstimateEditBigoAct extends AppCompatActivity {

    /**
     * Each of these views carries its launch value in its tag, and that tag is the baseline for
     * change detection in isValidate.
     */
    private EditText mEtxtRefer;
    private EditText mEtxtValidate;
    private EditText mEtxtTitle;
    private EditText mEtxtBigo;
    private EditText mEtxtPayType;
    private EditText mEtxtExtra1;
    private EditText mEtxtExtra2;
    private Spinner mSpinVatType;
    private TextView mTxtDeriveDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.estimate_edit_bigo);
        // initViews must run before initGetIntent, because initGetIntent writes into the fields
        // that initViews assigns.
        initViews();
        initGetIntent();

        // Tapping the right-hand drawable of the validity field opens the period dialog, and
        // returning true consumes the touch.
        mEtxtValidate.setOnTouchListener(new DrawableClickListener.RightDrawableClickListener(mEtxtValidate) {
            @Override
            public boolean onDrawableClick() {
                showInputDialog();
                return true;
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so only its two buttons close it.
     * Confirming with no radio button checked leaves the field unchanged.
     */
    private void showInputDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.input_estimate_date, null);
        final RadioButton rbtn1 = (RadioButton) dialogView.findViewById(R.id.rbtn_date_1);
        final RadioButton rbtn2 = (RadioButton) dialogView.findViewById(R.id.rbtn_date_2);
        final RadioButton rbtn3 = (RadioButton) dialogView.findViewById(R.id.rbtn_date_3);

        try {
            // getCurrentFocus returns null when no view has focus; the exception is swallowed so
            // focus still moves to the validity field below.
            this.getCurrentFocus().clearFocus();
        } catch (Exception ignored) {
        }
        mEtxtValidate.requestFocus();
        AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(dialogView)
                .setTitle("유효 기간 입력")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (rbtn1.isChecked()) {
                            mEtxtValidate.setText("1 개월");
                        } else if (rbtn2.isChecked()) {
                            mEtxtValidate.setText("2 개월");
                        } else if (rbtn3.isChecked()) {
                            mEtxtValidate.setText("3 개월");
                        }
                    }
                }).setNegativeButton("취소", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        dlg.create().show();
    }

    @Override
    public void onResume() {
        super.onResume();

        MyApp myapp = (MyApp) getApplication();

        // Checked on every resume, so the screen closes whenever no employee code is held by the
        // application.
        if (myapp.getEmpCode() == null || TextUtils.isEmpty(myapp.getEmpCode())) {
            finish();
        }
    }

    private void initViews() {
        mTxtDeriveDate = (TextView) findViewById(R.id.txt_date);
        mTxtDeriveDate.setOnClickListener(dateClick);
        mEtxtRefer = (EditText) findViewById(R.id.txt_refer);
        mEtxtValidate = (EditText) findViewById(R.id.txt_validate);
        mEtxtTitle = (EditText) findViewById(R.id.txt_title);
        mEtxtPayType = (EditText) findViewById(R.id.txt_paytype);
        mEtxtBigo = (EditText) findViewById(R.id.txt_bigo);
        mEtxtExtra1 = (EditText) findViewById(R.id.txt_extra1);
        mEtxtExtra2 = (EditText) findViewById(R.id.txt_extra2);
        mSpinVatType = (Spinner) findViewById(R.id.spin_vat);
    }

    private void initGetIntent() {
        // Text and tag receive the same extra, so an untouched field compares equal on save.
        mTxtDeriveDate.setText(getIntent().getStringExtra("derive_date"));
        mTxtDeriveDate.setTag(getIntent().getStringExtra("derive_date"));
        mEtxtRefer.setText(getIntent().getStringExtra("refer"));
        mEtxtRefer.setTag(getIntent().getStringExtra("refer"));
        mEtxtValidate.setText(getIntent().getStringExtra("validate"));
        mEtxtValidate.setTag(getIntent().getStringExtra("validate"));
        mEtxtTitle.setText(getIntent().getStringExtra("title"));
        mEtxtTitle.setTag(getIntent().getStringExtra("title"));
        mEtxtPayType.setText(getIntent().getStringExtra("paytype"));
        mEtxtPayType.setTag(getIntent().getStringExtra("paytype"));
        mEtxtBigo.setText(getIntent().getStringExtra("remarks"));
        mEtxtBigo.setTag(getIntent().getStringExtra("remarks"));
        mEtxtExtra1.setText(getIntent().getStringExtra("extra1"));
        mEtxtExtra1.setTag(getIntent().getStringExtra("extra1"));
        mEtxtExtra2.setText(getIntent().getStringExtra("extra2"));
        mEtxtExtra2.setTag(getIntent().getStringExtra("extra2"));
        // A missing vat_type falls back to position 0. The tag holds an Integer, which isValidate
        // reads back through toString.
        mSpinVatType.setSelection(getIntent().getIntExtra("vat_type", 0));
        mSpinVatType.setTag(getIntent().getIntExtra("vat_type", 0));
    }

    /**
     * Only the save button is handled here, and saving happens only when some field has changed.
     */
    public void mOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                if (isValidate()) {
                    saveBigo();
                }
                break;
            default:
                break;
        }
    }

    private boolean isValidate() {
        // Returns false with a toast only when every field still equals its original value. For
        // example, if only the spinner moves from position 0 to 1, the last comparison fails and
        // the method returns true.
        if (mTxtDeriveDate.getText().toString().equals(mTxtDeriveDate.getTag().toString()) &&
                mEtxtRefer.getText().toString().equals(mEtxtRefer.getTag().toString()) &&
                mEtxtValidate.getText().toString().equals(mEtxtValidate.getTag().toString()) &&
                mEtxtTitle.getText().toString().equals(mEtxtTitle.getTag().toString()) &&
                mEtxtPayType.getText().toString().equals(mEtxtPayType.getTag().toString()) &&
                mEtxtBigo.getText().toString().equals(mEtxtBigo.getTag().toString()) &&
                mEtxtExtra1.getText().toString().equals(mEtxtExtra1.getTag().toString()) &&
                mEtxtExtra2.getText().toString().equals(mEtxtExtra2.getTag().toString()) &&
                mSpinVatType.getSelectedItemPosition() == Integer.valueOf(mSpinVatType.getTag().toString())) {
            Toast.makeText(this, "변경된 내용이 없습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void saveBigo() {
        // All fields are sent back, not just the changed ones, and the caller reads them under the
        // same keys it supplied.
        Intent it = new Intent();
        it.putExtra("derive_date", mTxtDeriveDate.getText().toString());
        it.putExtra("refer", mEtxtRefer.getText().toString());
        it.putExtra("validate", mEtxtValidate.getText().toString());
        it.putExtra("title", mEtxtTitle.getText().toString());
        it.putExtra("paytype", mEtxtPayType.getText().toString());
        it.putExtra("remarks", mEtxtBigo.getText().toString());
        it.putExtra("extra1", mEtxtExtra1.getText().toString());
        it.putExtra("extra2", mEtxtExtra2.getText().toString());
        it.putExtra("vat_type", mSpinVatType.getSelectedItemPosition());
        it.putExtra("saveFlag", true);
        setResult(RESULT_OK, it);
        finish();
    }

    private View.OnClickListener dateClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // The text must have the form yyyy-MM-dd, taken as substrings 0–4, 5–7 and 8–10. The
            // month is reduced by one because DatePickerDialog months are zero-based.
            int vY = Integer.parseInt(mTxtDeriveDate.getText().toString().substring(0, 4));
            int vM = Integer.parseInt(mTxtDeriveDate.getText().toString().substring(5, 7)) - 1;
            int vD = Integer.parseInt(mTxtDeriveDate.getText().toString().substring(8, 10));

            new DatePickerDialog(EstimateEditBigoAct.this, setToCalendar, vY, vM, vD).show();

        }

    };

    private DatePickerDialog.OnDateSetListener setToCalendar = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Adds the month offset back and zero-pads each part. For example, monthOfYear 2 and
            // dayOfMonth 5 produce month 03 and day 05.
            String myDate = String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth).toString();

            mTxtDeriveDate.setText(myDate);

        }

    };

}

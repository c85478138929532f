/*
 * Shows a checkbox preference screen for choosing favorite menu items, and requests a backup
 * whenever any default shared preference changes while the screen is in the foreground. After
 * creation it reads twelve authorization flags from the application's newAuthz object into static
 * fields, and only then places the preference fragment as the content. The screen closes on resume
 * when no employee code is set.
 */
package co.briberix.pockets;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class FavoriteManuAct extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    MyApp mMyApp;
    /**
     * These are static, so every instance shares them and each onPostCreate overwrites them, and
     * each flag comes from newAuthz by key with a second argument of 0 or 1.
     */
    static Boolean mSaleManage, mSaleReport, mBuyManage, mBuyReport;
    static Boolean mObtManage, mObtReport, mOrdManage, mOrdReport;
    static Boolean mStockReport, mStockMove, mGraph, mEstimate;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mMyApp = (MyApp) getApplication();
        mSaleManage = mMyApp.newAuthz.GetValue("SaleSaveUC_SALE", 1);
        mSaleReport = mMyApp.newAuthz.GetValue("SaleSaveUC_BUY", 1);
        mBuyManage = mMyApp.newAuthz.GetValue("BuySaleTypeReportUC_SALE", 0);
        mBuyReport = mMyApp.newAuthz.GetValue("BuySaleTypeReportUC_BUY", 0);
        mObtManage = mMyApp.newAuthz.GetValue("SaleOrderSaveUC_SALE", 1);
        mObtReport = mMyApp.newAuthz.GetValue("SaleOrderSaveUC_BUY", 1);
        mOrdManage = mMyApp.newAuthz.GetValue("OrderDailyReportUC_SALE", 0);
        mOrdReport = mMyApp.newAuthz.GetValue("OrderDailyReportUC_BUY", 0);
        mStockReport = mMyApp.newAuthz.GetValue("StockFinalReportUC", 0);
        mStockMove = mMyApp.newAuthz.GetValue("StockMoveManageUC", 1);
        mGraph = mMyApp.newAuthz.GetValue("DealAnalysisGraphUC_BUY", 0);
        mEstimate = mMyApp.newAuthz.GetValue("EstimateSaveUC", 1);
        // Using replace rather than add keeps a single fragment in the content view even when the
        // activity is recreated.
        getFragmentManager().beginTransaction().replace(android.R.id.content, new MyPreFerenceFragment()).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(this.mMyApp.getEmpCode() == null || TextUtils.isEmpty(this.mMyApp.getEmpCode())) finish();
        // The listener is registered here and removed in onPause, so backups are requested only
        // for changes made while this screen is visible.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every changed key sends its own request, so toggling three checkboxes requests three
        // backups.
        MyApp.requestBackup(this);
    }

    /**
     * The class is static so the framework can recreate the fragment through its no-argument
     * constructor.
     */
    public static class MyPreFerenceFragment extends PreferenceFragment{
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.favorite_menu);

            // findPreference returns null for a key that is absent from favorite_menu, and a cast
            // fails if a key names a different preference type.
            PreferenceCategory cat = (PreferenceCategory)findPreference("favorite_category");
            CheckBoxPreference pref1 = (CheckBoxPreference)findPreference("sale_manage");
            CheckBoxPreference pref2 = (CheckBoxPreference)findPreference("sale_report");
            CheckBoxPreference pref3 = (CheckBoxPreference)findPreference("buy_manage");
            CheckBoxPreference pref4 = (CheckBoxPreference)findPreference("buy_report");
            CheckBoxPreference pref5 = (CheckBoxPreference)findPreference("customer_report");
            CheckBoxPreference pref9 = (CheckBoxPreference)findPreference("receive_report");
            CheckBoxPreference pref6 = (CheckBoxPreference)findPreference("payment_report");
            CheckBoxPreference pref7 = (CheckBoxPreference)findPreference("product_report");
            CheckBoxPreference pref10 = (CheckBoxPreference)findPreference("stock_report");
            CheckBoxPreference pref11 = (CheckBoxPreference)findPreference("stock_check");
            CheckBoxPreference pref12 = (CheckBoxPreference)findPreference("estimate");
        }
    }
}

/*
 * Shows a bar chart of buy or sale figures for the filters passed in as intent extras. onCreate
 * reads the extras and sets up the chart with an empty data set. It then runs TaskSelectData,
 * which shows a progress dialog and builds one SQL SELECT from the filters. The task fetches the
 * result rows as JSON through WebUtil on a background thread. Each row's x_value becomes a bar
 * label and its y_value the bar height, and the chart's data is replaced with a data set named
 * after the filters. When no rows come back, a toast is shown and the screen closes.
 */
package co.briberix.pockets;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import co.briberix.pub.util.WebUtil;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphViewAct extends AppCompatActivity {

	private ProgressDialog mProgressDialog;
	private MyApp mMyApp;

	private int mCondition;
	private	int mBiztype;
	private int mData1;
	private int mData2;
	private String mCustName;
	private String mCustCode;
	private String mProdName;
	private String mProdCode;
	private String mFromDate;
	private String mToDate;
	
    /**
     * Chart state shared between initLayout and the task. The task fills BARENTRY and
     * BarEntryLabels and then wraps them in new data set objects.
     */
    BarChart chart ;
    BarData BARDATA ;
    BarDataSet Bardataset ;
    ArrayList<BarEntry> BARENTRY ;
    ArrayList<String> BarEntryLabels ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph_view);
		// The query task starts only after initVariables has read the extras and initLayout has
		// created the lists the task fills.
		initVariables();
		initLayout();

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        (new TaskSelectData()).execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Closes the screen when the application has no employee code.
		if( this.mMyApp.getEmpCode() == null || TextUtils.isEmpty( this.mMyApp.getEmpCode() ) ) {
			finish();
		}
	}
	
	private void initLayout() {
		chart = (BarChart) findViewById(R.id.chart1);
        chart.getLegend();
        XAxis xLabels = chart.getXAxis();
        xLabels.setPosition(XAxis.XAxisPosition.BOTTOM);
        
        chart.setMaxVisibleValueCount(100);
        
        chart.setDrawValueAboveBar(true);
        chart.setDrawHighlightArrow(true);
        
        chart.getAxisLeft().setEnabled(true);
        // Bars are measured from zero on the left axis, and the right axis is hidden.
        chart.getAxisLeft().setStartAtZero(true);
        chart.setDescription("");
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        
        chart.setPinchZoom(false);
         
        chart.getAxisRight().setEnabled(false);
		
		// An empty placeholder data set gives the chart something to draw before the query
		// finishes. makeChartData later fills these same lists.
		BARENTRY = new ArrayList<>();
	    BarEntryLabels = new ArrayList<>();
	    Bardataset = new BarDataSet(BARENTRY, "Projects");
	    BARDATA = new BarData(BarEntryLabels, Bardataset);
	    
	    Bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
	    chart.setData(BARDATA);
	    chart.animateY(3000);
	}
	
	private void initVariables() {
		this.mMyApp = (MyApp)getApplication();
		
		Intent intent = getIntent();

		mCondition = intent.getIntExtra("condition", 0);
		// Missing extras fall back to condition 0, amount and SUM, and biztype 1, which selects
		// the sale tables.
		mBiztype = intent.getIntExtra("biztype", 1);
		mData1 = intent.getIntExtra("data1", 0);
		mData2 = intent.getIntExtra("data2", 0);
		mCustName = intent.getStringExtra("cust_name");
		mCustCode = intent.getStringExtra("cust_code");
		mProdName = intent.getStringExtra("prod_name");
		mProdCode = intent.getStringExtra("prod_code");
		mFromDate = intent.getStringExtra("from_date");
		mToDate = intent.getStringExtra("to_date");
		
		setTitle(getTitle() + " - 그래프");
	}
	
	// Escapes quotes and backslashes for use inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Backslashes are doubled, then single quotes are doubled, so a'b\c becomes a''b\\c. Null
		// passes through as null.
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	private class TaskSelectData extends AsyncTask<Void, Void, Boolean> {

		JSONArray mJsonArray;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(GraphViewAct.this);
			mProgressDialog.setTitle("검색중");
			mProgressDialog.setMessage("그래프 데이터를 검색중입니다.");
			mProgressDialog.show();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs off the UI thread. A null or empty array is reported as false so that
			// onPostExecute closes the screen.
			mJsonArray = WebUtil.getJSArraySQL(getSelectQuery());
			if (mJsonArray == null || mJsonArray.length() == 0) {
		        return false;
		    }
			return true;
		}
		
		private String getSelectQuery() {
			String tblMaster;
			String tblSub;
			// biztype 0 reads the buy tables and any other value reads the sale tables. Both are
			// aliased a (master) and d (detail), so the rest of the query text is shared.
			if (mBiztype == 0) {
				tblMaster = " buy_m a ";
				tblSub = " buy_d d ";
			} else {
				tblMaster = " sale_m a ";
				tblSub = " sale_d d ";
			}
			String colData1;
			// data1 picks the column (0 amount, otherwise quantity) and data2 the aggregate (0
			// SUM, otherwise AVG). For example, 1 and 1 give AVG(d.qty).
			if (mData1 == 0) {
				colData1 = "d.tot_amt";
			} else {
				colData1 = "d.qty";
			}
			String funcData2;
			if (mData2 == 0) {
				funcData2 = "SUM";
			} else {
				funcData2 = "AVG";
			}
			
			// Filter values pass through escapeSql before going into quoted literals. The office
			// code from MyApp is appended without quotes.
			String fromDate = escapeSql(mFromDate);
			String toDate = escapeSql(mToDate);
			String custCode = escapeSql(mCustCode);
			String prodCode = escapeSql(mProdCode);
			String prodName = escapeSql(mProdName);
			
			String strSelect = "SELECT ";
    		
    		// The cases differ only in the x_value expression used in SELECT, GROUP BY and ORDER
    		// BY. Any other condition returns just "SELECT ".
    		switch (mCondition) {
			// Conditions 0 and 3 both group by the full deal date.
			case 0:
			case 3:
				strSelect = "SELECT  a.dealdate AS x_value, "
						+ funcData2 + "(" + colData1 + ") AS y_value";
				strSelect += " FROM " + tblMaster;
				strSelect += " INNER JOIN " + tblSub;
				strSelect += " ON a.midx = d.midx";
				strSelect += " INNER JOIN customers AS b ON a.ccode = b.code ";
				strSelect += " INNER JOIN product_m AS c ON d.pcode = c.code";
				strSelect += " WHERE  a.dealdate BETWEEN '"+fromDate+"' AND '"+toDate+"' ";
				// The customer filter uses only the code, so a typed customer name without a
				// picked code adds no customer condition.
				if (!TextUtils.isEmpty(mCustCode)) {
					strSelect += " AND a.ccode = '"+custCode+"' ";
				}
				strSelect += " AND a.ocode = " + mMyApp.getOfcCode();
				// A product code takes priority. Without one, a typed name matches any product
				// name that contains it.
				if (!TextUtils.isEmpty(mProdCode)) {
					strSelect += " AND d.pcode = '"+prodCode+"' ";
				} else if (!TextUtils.isEmpty(mProdName)) {
					strSelect += " AND d.pname LIKE '%"+prodName+"%' ";
				}
				strSelect += " GROUP BY a.dealdate ";
				strSelect += " ORDER BY a.dealdate ";
				break;
				
			case 1:
				// LEFT(a.dealdate, 7) groups by the year-month prefix of the date text, and case 2
				// uses LEFT(a.dealdate, 4) to group by year.
				strSelect = "SELECT  LEFT(a.dealdate, 7) AS x_value, "
						+ funcData2 + "(" + colData1 + ") AS y_value";
				strSelect += " FROM " + tblMaster;
				strSelect += " INNER JOIN " + tblSub;
				strSelect += " ON a.midx = d.midx";
				strSelect += " INNER JOIN customers AS b ON a.ccode = b.code ";
				strSelect += " INNER JOIN product_m AS c ON d.pcode = c.code";
				strSelect += " WHERE  a.dealdate BETWEEN '"+fromDate+"' AND '"+toDate+"' ";
				if (!TextUtils.isEmpty(mCustCode)) {
					strSelect += " AND a.ccode = '"+custCode+"' ";
				}
				strSelect += " AND a.ocode = " + mMyApp.getOfcCode();
				if (!TextUtils.isEmpty(mProdCode)) {
					strSelect += " AND d.pcode = '"+prodCode+"' ";
				} else if (!TextUtils.isEmpty(mProdName)) {
					strSelect += " AND d.pname LIKE '%"+prodName+"%' ";
				}
				strSelect += " GROUP BY LEFT(a.dealdate, 7) ";
				strSelect += " ORDER BY LEFT(a.dealdate, 7) ";
				break;
				
			case 2:
				strSelect = "SELECT  LEFT(a.dealdate, 4) AS x_value, "
						+ funcData2 + "(" + colData1 + ") AS y_value";
				strSelect += " FROM " + tblMaster;
				strSelect += " INNER JOIN " + tblSub;
				strSelect += " ON a.midx = d.midx";
				strSelect += " INNER JOIN customers AS b ON a.ccode = b.code ";
				strSelect += " INNER JOIN product_m AS c ON d.pcode = c.code";
				strSelect += " WHERE  a.dealdate BETWEEN '"+fromDate+"' AND '"+toDate+"' ";
				if (!TextUtils.isEmpty(mCustCode)) {
					strSelect += " AND a.ccode = '"+custCode+"' ";
				}
				strSelect += " AND a.ocode = " + mMyApp.getOfcCode();
				if (!TextUtils.isEmpty(mProdCode)) {
					strSelect += " AND d.pcode = '"+prodCode+"' ";
				} else if (!TextUtils.isEmpty(mProdName)) {
					strSelect += " AND d.pname LIKE '%"+prodName+"%' ";
				}
				strSelect += " GROUP BY LEFT(a.dealdate, 4) ";
				strSelect += " ORDER BY LEFT(a.dealdate, 4) ";
				break;
				
			case 4:
				// DATE_FORMAT with '%a' yields the abbreviated weekday name. Rows for the same
				// weekday merge across the whole range and are sorted by that name in descending
				// text order.
				strSelect = "SELECT  DATE_FORMAT(a.dealdate,'%a') AS x_value, "
						+ funcData2 + "(" + colData1 + ") AS y_value";
				strSelect += " FROM " + tblMaster;
				strSelect += " INNER JOIN " + tblSub;
				strSelect += " ON a.midx = d.midx";
				strSelect += " INNER JOIN customers AS b ON a.ccode = b.code ";
				strSelect += " INNER JOIN product_m AS c ON d.pcode = c.code";
				strSelect += " WHERE  a.dealdate BETWEEN '"+fromDate+"' AND '"+toDate+"' ";
				if (!TextUtils.isEmpty(mCustCode)) {
					strSelect += " AND a.ccode = '"+custCode+"' ";
				}
				strSelect += " AND a.ocode = " + mMyApp.getOfcCode();
				if (!TextUtils.isEmpty(mProdCode)) {
					strSelect += " AND d.pcode = '"+prodCode+"' ";
				} else if (!TextUtils.isEmpty(mProdName)) {
					strSelect += " AND d.pname LIKE '%"+prodName+"%' ";
				}
				strSelect += " GROUP BY DATE_FORMAT(a.dealdate,'%a') ";
				strSelect += " ORDER BY DATE_FORMAT(a.dealdate,'%a') desc";
				break;
				
			case 5:
				// One bar per customer, labelled with its code and alias.
				strSelect = "SELECT  CONCAT(a.ccode, ' ', b.comp_alias) AS x_value, "
						+ funcData2 + "(" + colData1 + ") AS y_value";
				strSelect += " FROM " + tblMaster;
				strSelect += " INNER JOIN " + tblSub;
				strSelect += " ON a.midx = d.midx";
				strSelect += " INNER JOIN customers AS b ON a.ccode = b.code ";
				strSelect += " INNER JOIN product_m AS c ON d.pcode = c.code";
				strSelect += " WHERE  a.dealdate BETWEEN '"+fromDate+"' AND '"+toDate+"' ";
				if (!TextUtils.isEmpty(mCustCode)) {
					strSelect += " AND a.ccode = '"+custCode+"' ";
				}
				strSelect += " AND a.ocode = " + mMyApp.getOfcCode();
				if (!TextUtils.isEmpty(mProdCode)) {
					strSelect += " AND d.pcode = '"+prodCode+"' ";
				} else if (!TextUtils.isEmpty(mProdName)) {
					strSelect += " AND d.pname LIKE '%"+prodName+"%' ";
				}
				strSelect += " GROUP BY CONCAT(a.ccode, ' ', b.comp_alias) ";
				strSelect += " ORDER BY CONCAT(a.ccode, ' ', b.comp_alias) ";
				break;
				
			case 6:
				// One bar per product, labelled with its code and name.
				strSelect = "SELECT  CONCAT(d.pcode, ' ', c.name) AS x_value, "
						+ funcData2 + "(" + colData1 + ") AS y_value";
				strSelect += " FROM " + tblMaster;
				strSelect += " INNER JOIN " + tblSub;
				strSelect += " ON a.midx = d.midx";
				strSelect += " INNER JOIN customers AS b ON a.ccode = b.code ";
				strSelect += " INNER JOIN product_m AS c ON d.pcode = c.code";
				strSelect += " WHERE  a.dealdate BETWEEN '"+fromDate+"' AND '"+toDate+"' ";
				if (!TextUtils.isEmpty(mCustCode)) {
					strSelect += " AND a.ccode = '"+custCode+"' ";
				}
				strSelect += " AND a.ocode = " + mMyApp.getOfcCode();
				if (!TextUtils.isEmpty(mProdCode)) {
					strSelect += " AND d.pcode = '"+prodCode+"' ";
				} else if (!TextUtils.isEmpty(mProdName)) {
					strSelect += " AND d.pname LIKE '%"+prodName+"%' ";
				}
				strSelect += " GROUP BY CONCAT(d.pcode, ' ', c.name) ";
				strSelect += " ORDER BY CONCAT(d.pcode, ' ', c.name) ";
				break;
				
			default:
				break;
			}
			return strSelect;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// finish is called before the dialog is dismissed, but dismiss still runs in both
			// branches.
			if (!result) {
				Toast.makeText(GraphViewAct.this, "검색 결과가 한건도 없습니다.", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				makeChartData();
				setChartData();
			}
			mProgressDialog.dismiss();
		}
		
		private void makeChartData() {
	        try {
	            // The row index i is the bar's x position and matches the label added at the same
	            // index.
	            for (int i = 0; i < mJsonArray.length(); i++) {
	                JSONObject jsonData = mJsonArray.getJSONObject(i);
	                /******** Fill The Bar Entry Labels with server Labels(xvalues) **********/
	                BarEntryLabels.add(jsonData.getString("x_value"));
	                /******** Fill The Bar Entry with server Values(yvalues) **********/
	                BARENTRY.add(new BarEntry((float) jsonData.getDouble("y_value"), i));
	            }
	        } catch (JSONException e) {
	            // A JSONException stops the loop, and rows already added stay in the lists.
	            e.printStackTrace();
	        }
		}
		
		private void setChartData() {
			// mCondition indexes the same array the menu spinner used, so the positions must
			// match. The three suffixes name buy or sale, amount or quantity, and sum or average.
			String strCondition = getResources().getStringArray(R.array.graph_condition_type)[mCondition];
			String strBiztype = strCondition+((mBiztype == 0) ? " 매입" : " 매출");
			String strData1 = strBiztype+((mData1 == 0) ? " 금액" : " 수량");
			String strData2 = strData1+((mData2 == 0) ? " 합계" : " 평균");
			
			// New data set objects wrap the filled lists so the legend shows the filter
			// description instead of the placeholder label.
			Bardataset = new BarDataSet(BARENTRY, strData2);
	        BARDATA = new BarData(BarEntryLabels, Bardataset);
			
	        Bardataset.setColors(ColorTemplate.COLORFUL_COLORS);
	        BARDATA.setValueTextSize(11);
	        chart.setData(BARDATA);
	        chart.animateY(3000);
		}
	}
}

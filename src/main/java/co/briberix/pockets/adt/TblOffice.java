/*
 * Holds one business office's profile as public strings, fills it from an offices row fetched
 * through WebUtil by office code, and lets it pass between Android components as a Parcelable.
 * loadData overwrites only the fields whose columns come back, so a fresh instance keeps null for
 * any column that is missing. The Parcel constructor and writeToParcel must keep the same
 * eighteen-field order, and CREATOR joins them so the framework can rebuild an instance from a
 * Parcel.
 */
package co.briberix.pockets.adt;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import co.briberix.pub.util.WebUtil;

import org.json.JSONObject;

public class  TblOffice implements Parcelable
{
	/**
	 * Each field mirrors one offices column set in loadData; for example compSn2 comes from
	 * sub_comp_sn, addr1 and addr2 from addr_m and addr_d, and bigo from remarks.
	 */
	public String officeName	;
	public String ceoName		;
	public String compSn1		;
	public String compSn2		;
	public String compTelno1	;
	public String compTelno2	;
	public String faxNo			;
	public String hpNo			;
	public String bizStatus		;
	public String bizItem		;
	public String email			;
	public String addr1			;
	public String addr2			;
	public String zipcode		;
	public String taxCharge		;
	public String taxHpNo		;
	public String taxEmail		;
	public String bigo			;

	// 생성자
	public TblOffice () {
	}

	/**
	 * Reads in exactly the order writeToParcel writes. Every entry is a plain string, so swapping
	 * two reads would quietly put one value into the other field.
	 */
	public TblOffice (Parcel src) {
		officeName  = src.readString();
		ceoName		= src.readString();
		compSn1		= src.readString();
		compSn2		= src.readString();
		compTelno1	= src.readString();
		compTelno2	= src.readString();
		faxNo		= src.readString();
		hpNo		= src.readString();
		bizStatus	= src.readString();
		bizItem		= src.readString();
		email		= src.readString();
		addr1		= src.readString();
		addr2		= src.readString();
		zipcode		= src.readString();
		taxCharge   = src.readString();
		taxHpNo		= src.readString();
		taxEmail	= src.readString();
		bigo		= src.readString();
	}

	/**
	 * 0 because no field holds a file descriptor.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes all eighteen fields, nulls included, in the order the Parcel constructor reads them.
	 * A new field must be added at the same position in both methods.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(officeName);
		dest.writeString(ceoName);
		dest.writeString(compSn1);
		dest.writeString(compSn2);
		dest.writeString(compTelno1);
		dest.writeString(compTelno2);
		dest.writeString(faxNo);
		dest.writeString(hpNo);
		dest.writeString(bizStatus);
		dest.writeString(bizItem);
		dest.writeString(email);
		dest.writeString(addr1);
		dest.writeString(addr2);
		dest.writeString(zipcode);
		dest.writeString(taxCharge);
		dest.writeString(taxHpNo);
		dest.writeString(taxEmail);
		dest.writeString(bigo);
	}

	/** 사업장 데이터 로딩 루틴
	 * @param ocode 읽을 사업장 코드 (로그인한 사원의 사업장)
	 * @return 데이터 로딩 성공여부를 T/F로 반환.
	 */
	public boolean loadData(int ocode) {
		// The SELECT lists the columns in field order. The office code is appended as a number, so
		// ocode 7 yields WHERE code=7.
		StringBuilder sql = new StringBuilder("SELECT comp_name,ceo_name,comp_sn,sub_comp_sn,telno1,telno2,faxno,hpno," +
				"biz_status,biz_item,email,addr_m,      addr_d,zipcode," +
				"tax_charge_name,tax_charge_hpno,tax_charge_email,remarks");
		sql.append("  FROM offices WHERE code=" + ocode);

		JSONObject jsob = WebUtil.getJSObjectSQL(sql.toString());
		// A null result means the query gave nothing back; every field stays as it was and false
		// is returned.
		if (jsob == null) {
			Log.e("mj", "loadData(): 사업장 정보 쿼리실패!");
			return false;
		}

		try {
			// Each field is set only when its column is present, so a missing column keeps the
			// field's earlier value instead of clearing it.
			if (jsob.has("comp_name" )) officeName  = jsob.getString("comp_name" );
			if (jsob.has("ceo_name"  )) ceoName     = jsob.getString("ceo_name"  );
			if (jsob.has("comp_sn"   )) compSn1     = jsob.getString("comp_sn"   );
			if (jsob.has("sub_comp_sn"   )) compSn2     = jsob.getString("sub_comp_sn"   );
			if (jsob.has("telno1"    )) compTelno1  = jsob.getString("telno1"    );
			if (jsob.has("telno2"    )) compTelno2  = jsob.getString("telno2"    );
			if (jsob.has("faxno"     )) faxNo       = jsob.getString("faxno"     );
			if (jsob.has("hpno"      )) hpNo        = jsob.getString("hpno"      );
			if (jsob.has("biz_status")) bizStatus   = jsob.getString("biz_status");
			if (jsob.has("biz_item"  )) bizItem     = jsob.getString("biz_item"  );
			if (jsob.has("email"     )) email       = jsob.getString("email"     );
			if (jsob.has("addr_m"    )) addr1       = jsob.getString("addr_m"    );
			if (jsob.has("addr_d"    )) addr2       = jsob.getString("addr_d"    );
			if (jsob.has("zipcode"   )) zipcode     = jsob.getString("zipcode"   );
			if (jsob.has("tax_charge_name"  )) taxCharge = jsob.getString("tax_charge_name");
			if (jsob.has("tax_charge_hpno"  )) taxHpNo   = jsob.getString("tax_charge_hpno");
			if (jsob.has("tax_charge_email" )) taxEmail  = jsob.getString("tax_charge_email");
			if (jsob.has("remarks")) bigo        = jsob.getString("remarks");

			return true;
		} catch (Exception e) {
			// If any getString throws, fields assigned before it keep their new values while the
			// rest stay unchanged, so the object can be partly loaded when false comes back.
			e.printStackTrace();
			return false;
		}
	}

	// Parcel 복원에 필요한 CREATOR 변수
	public static final Creator<TblOffice> CREATOR = new Creator<TblOffice>() {
		// Called by the framework to rebuild an instance through the Parcel constructor.
		public TblOffice createFromParcel(Parcel src) {
			return new TblOffice(src);
		}
		public TblOffice[] newArray(int size) {
			return new TblOffice[size];
		}
	};
}

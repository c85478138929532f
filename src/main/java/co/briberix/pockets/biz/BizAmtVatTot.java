package co.briberix.pockets.biz;

import co.briberix.pub.util.MathUtil;

public class BizAmtVatTot {
	private double amt;		// 공급가액
	private double tax;		// 세액
	private double tot;		// 합계

	/**
	 * 객체 생성과 동시에 계산을 하고 싶을 때 사용하는 생성자
	 * @param totAmt
	 * @param vatType - 0:부가세없음 1:부가세포함 2:부가세별도
	 * @param taxKind - 0 또는 2이면 부가세없음으로 처리
	 */
	public BizAmtVatTot(double totAmt, int vatType, int taxKind) {
		Calc(totAmt, vatType, taxKind);
	}

	/**
	 * 계산 없이 객체만 생성하는 생성자
	 */
	public BizAmtVatTot() {	}

	/**
	 * 객체 생성 후 계산을 하고 싶을 때 사용하는 method
	 * @param totAmt
	 * @param vatType - 0:부가세없음 1:부가세포함 2:부가세별도
	 * @param taxKind - 0 또는 2이면 부가세없음으로 처리
	 */
	public void Calc(double totAmt, int vatType, int taxKind) {
		vatType = GetVatType(vatType, taxKind);
		switch (vatType) {
			case 0 : // 부가세없음
				amt = totAmt;
				tax = 0;
				break;
			// 부가세 포함: 합계에서 공급가액을 역산
			case 1 : // 부가세포함
				amt = MathUtil.roundDouble(totAmt/1.1, 5);
				switch (OptTaxRoundType) {
					case 0: amt = MathUtil.floorDouble(amt, 0);   break;
					case 1: amt = MathUtil.roundDouble(amt, 0); break;
					case 2: amt = MathUtil.ceilDouble(amt, 0);  break;
				}
				tax = totAmt - amt;
				break;
			// 부가세 별도: 공급가액에 세액을 더함
			case 2 : // 부가세별도
				amt = totAmt;
				switch (OptTaxRoundType) {
					case 0: tax = MathUtil.floorDouble(totAmt*0.1, 0);   break;
					case 1: tax = MathUtil.roundDouble(totAmt*0.1, 0); break;
					case 2: tax = MathUtil.ceilDouble (totAmt*0.1, 0);  break;
				}
				break;
		}
		tot = amt + tax;
	}

	public double getAmt() {
		return amt;
	}

	public double getTax() {
		return tax;
	}

	public double getTot() {
		return tot;
	}

	/** 부가세계산  0:down 1:roundup 2:up
	 * @param roundType
	 */
	public static void setTaxRoundType(int roundType) { OptTaxRoundType = roundType; }

	private static int OptTaxRoundType;;

	/** taxKind가 0 또는 2이면 부가세없음, 그 외에는 vatType을 그대로 사용
	 * @param vatType
	 * @param taxKind
	 * @return vatType  - 0:부가세없음 1:부가세포함 2:부가세별도
	 */
	private int GetVatType(int vatType, int taxKind) {
		if (taxKind == 0 || taxKind == 2) vatType = 0;
		return vatType;
	}
}

package co.briberix.pockets.adt;

/**
 * 기능 :  애플리케이션과 주고받을 JSON에 사용되는 키등의 값이 설정
 */

public interface JSONData {
	
	/**
	 * 애플리케이션 설정 정보
	 */
	public static final String _PAYMENT_CONTENTS_CONFIG		= "Contents.config";
	/**
	 * 사용자 지정 DSC
	 */
	public static final String _PAYMENT_ATTRIBUTE_CUSTOMDSC		= "Attributes.customDSC";
	/**
	 * 카드번호 가져오기
	 */
	public static final String _PAYMENT_APP_ATTRIBUTE_DO_GET_CARDNUMBER				= "Attributes.doGetCardNumber";
	/**
	 * 서명 가져오기
	 */
	public static final String _PAYMENT_APP_ATTRIBUTE_DO_GET_USERSIGN				= "Attributes.doGetUserSign";
	/**
	 * 기능 : config관련 boolean 정보값 - NO
	 */
	public static final String _PAYMENT_APP_BOOL_NO		= "NO";
	/**
	 * 기능 : config관련 boolean 정보값 - YES
	 */
	public static final String _PAYMENT_APP_BOOL_YES	= "YES";
	
	/**
	 * 기능 :  config관련 : 좌정렬
	 */
	public static final String _PAYMENT_APP_ALIGN_LEFT 	= "left";
	/**
	 * 기능 :  config관련 : 가운데정렬
	 */
	public static final String _PAYMENT_APP_ALIGN_CENTER = "center";
	/**
	 * 기능 : config관련 : 우정렬
	 */
	public static final String _PAYMENT_APP_ALIGN_RIGHT	= "right";
	/**
	 * 기능 : 결제앱에서만 사용되는 Direct승인 관련 상세 값(지정)
	 */
	public static final String _PAYMENT_APP_CONTENTS_DIRECT_APPROVAL = "contents.directApproval";
	
	/**
	 * 기능 :  Config에서 마지막 사용된 DSC
	 */
	public static final String _LAST_DSC	= "lastDsc";
	/**
	 * 기능 : 애플리케이션 최종 에러 체크 날짜
	 */
	public static final String _CONFIG_ATTRIBUTE_ERROR_CHECK = "Attributes.lastErrorCheck";
	/**
	 * 기능 : 카드리더 자동 시작 설정
	 */
	public static final String _CONFIG_ATTRIBUTE_CARD_READER_AUTO_START = "Attribute.cardReaderAutoStart";
	/**
	 * 기능 : 배터리 체크 설정
	 */
	public static final String _CONFIG_ATTRIBUTE_CHECK_BATT_LEVEL = "Attributes.checkBattery";
	/**
	 * 기능 : 일반모드(real) 및 테스트모드(Test)
	 */
	public static final String _MODE_CONTENTS		= "Contents.mode";
	/**
	 * 기능 : 일반결제를 위한 모드 
	 */
	public static final String _MODE_ATTRIBUTE_REAL = "Attributes.real";
	/**
	 * 기능 : 테스트를 위한 모드 
	 */
	public static final String _MODE_ATTRIBUTE_TEST	= "Attributes.test";
	
	/**
	 * 기능 : 2매 인쇄 여부
	 */
	public static final String _PRINT_ATTRIBUTE_DO_PRINT_TWO_COPIES 				= "Attributes.doPrintTwoCopies";
	/**
	 * 기능 : 에러정보를 보여주는 팝업사용여부
	 */
	public static final String _CONFIG_ATTRIBUTE_USE_ERROR_POPUP = "Attributes.useErrorPopup";
	
	/**
	 * 기능 : 카드결제 : 서명 이미지 data
	 */
	public static final String _PAYMENT_ATTRIBUTE_DIGITAL_SIGN		= "Attributes.digitalSign";
	/**
	 * 기능 : 카드결제 : 추가 필드
	 */
	public static final String _PAYMENT_ATTRIBUTE_ADDITIONAL_FIELD 	= "Attributes.additionalField";
	/**
	 * 기능 : 할부기능을 이 값을 이용해 DEFAULT 값으로 세팅하여 사용
	 */
	public static final String _PAYMENT_ATTRIBUTE_INSTRUMMENTPLAN 	= "Attributes.instrummentPlan";
	/**
	 * 기능 : 승인전에 값을 Edit할수 있는지 설정할수 있도록
	 */
	public static final String _PAYMENT_ATTRIBUTE_ISEDITABLE 		= "Attributes.isEditAble";
	/**
	 * 기능 : 할부만 edit가 가능하도록 하고 그외 값은 edit가 불가능하도록 설정
	 */
	public static final String _PAYMENT_ATTRIBUTE_ISEDITABLE_ONLY_INSTRUMMENTPLAN 		= "Attributes.isEditAbleOnlyInstrummentPlan";
	
	/**
	 * 기능 : Rollback기능 사용을 위해 설정
	 */
	public static final String _PAYMENT_ATTRIBUTE_ISROLLBACK 		= "Attributes.isRollBack";
	/**
	 * 기능 : VAN사 기능 사용을 위해 설정
	 */
	public static final String _PAYMENT_ATTRIBUTE_VANTR				= "Attributes.vantr";
	/**
	 * 기능 : 에이전트 사용 여부
	 */
	public static final String _PAYMENT_ATTRIBUTE_USE_AGENT			= "Attributes.useAgent"; 
	
	/**
	 * 기능 : 부가세
	 */
	public static final String _PAYMENT_ATTRIBUTE_VAT					= "Attributes.VAT";
	/**
	 * 기능 : 사업자 번호
	 */
	public static final String _PAYMENT_ATTRIBUTE_BUSINESSNO				= "Attributes.businessNumber"; 
	
	/**
	 * 기능 : 승인번호
	 */
	public static final String _PAYMENT_ATTRIBUTE_APPROVAL_NO				= "Attributes.approvalNo"; 

	/**
	 * 기능 : 현금 영수증 - 개인 식별 정보
	 */
	public static final String _PAYMENT_ATTRIBUTE_IDENTITY_INFO				= "Attributes.identityInfo";
	/**
	 * 기능 : 현금 영수증 - 사업자 정보
	 */
	public static final String _PAYMENT_ATTRIBUTE_BUSINESS_INFO				= "Attributes.businessInfo";
	/**
	 * 기능 : 결제 일자
	 */
	public static final String _PAYMENT_ATTRIBUTE_DATE_OF_PAYMENT			= "Attributes.dateOfPayment";
	
	/**
	 * 기능 : 사업자 여부
	 */
	public static final String _PAYMENT_ATTRIBUTE_IS_BUSINESS				= "Attributes.isBusiness";
	
	/**
	 * 기능 : 현금영수증 취소 사유
	 */
	public static final String _PAYMENT_ATTRIBUTE_CASH_CANCEL_REASON		= "Attributes.CancelReason";
	/**
	 * 기능 : 단말기 ID
	 */
	public static final String _PAYMENT_ATTRIBUTE_TID 				= "Attributes.terminalID";
	/**
	 * 기능 : 전문번호
	 */
	public static final String _PAYMENT_ATTRIBUTE_TELEGRAM_NUMBER 	= "Attributes.telegramNumber";
	
	/**
	 * 기능 : 카드번호
	 */
	public static final String _PAYMENT_ATTRIBUTE_CARD_NUMBER 	= "Attributes.cardNumber";
	
	
	/**
	 * 기능 : 결제 금액
	 */
	public static final String _PAYMENT_ATTRIBUTE_AMOUNT 	= "Attributes.amount";
	
	/**
	 * 기능 : 신용카드 결제 Key값
	 */
	public static final String _PAYMENT_CONTENTS_CREDIT    		= "Contents.paymentCredit";
	
	/**
	 * 기능 : 현금 결제 Key값
	 */
	public static final String _PAYMENT_CONTENTS_CASH    	= "Contents.paymentCash";
	
	
	
	/**
	 * Top-level blocks use the "Contents." prefix and values inside them use "Attributes.". These
	 * strings are exchanged as JSON keys with another application. Editing any value breaks that
	 * exchange unless both sides change together. This key marks a credit card cancellation
	 * request, next to the credit payment block.
	 */
	public static final String _PAYMENT_CONTENTS_CREDIT_CANCEL    	= "Contents.paymentCreditCancel";
	
	
	
	/**
	 * This is the cash cancellation counterpart of the cash payment block. It follows the same
	 * "Contents." naming rule as the other request blocks.
	 */
	public static final String _PAYMENT_CONTENTS_CASH_CANCEL    	= "Contents.paymentCashCancel";
	
	/**
	 * 기능 :  결과 값 정보의 대상 결제 App의 Package Name지정을 위한 키
	 */
	public static final String _RESULT_ATTRIBUTE_PACKAGE_NAME	 		= "Attributes.resultForPakageName";
	
	/**
	 * 기능 :  액션바 배경 경로 키
	 */
	public static final String _RESULT_ATTRIBUTE_PATH_ACTIONBAR_BACKGROUND	= "Attributes.pathOfactionbarBackground";
	
	/**
	 * 기능 :  결과 값 정보의 대상 UTI App의 Package Name지정을 위한 키
	 */
	public static final String _RESULT_ATTRIBUTE_UTI		 			= "Attributes.resultForUTI";
	
	/**
	 * 기능 :  프린터 연결 결과 키
	 */
	public static final String _RESULT_ATTRIBUTE_PRINTER_CONNECTION 	= "Attributes.resultOfConnection";
	
	
	/**
	 * This is the result key under which the printer MAC address is returned. It uses the
	 * "Attributes." prefix like the other result values.
	 */
	public static final String _RESULT_ATTRIBUTE_PRINTER_MACADDRESS = "Attributes.printerMacAddress";
	/**
	 * 기능 : 바코드 종류
	 */
	
	public static final String _PRINT_ATTRIBUTE_BARCODE_TYPE 			= "Attributes.barcodeType";
	
	/**
	 * 기능 :  연결 결과 키
	 */
	public static final String _RESULT_ATTRIBUTE_CONNECTED_RESULT	 	= "Attributes.resultOfConnect";
	
	/**
	 * 기능 : 결제 요청 정보를 얻기 위한 결과키
	 */
	public static final String _RESULT_ATTRIBUTE_PAYMENT_REQUEST		= "Attributes.resultOfRequest";
	
	/**
	 * 기능 : 응답정보(승인 결과)를 얻기 위한 결과키
	 */
	public static final String _RESULT_ATTRIBUTE_PAYMENT_RESPONSE		= "Attributes.resultOfResponseInPayment";
	/**
	 * 기능 : 결제 EMV방식 여부를 얻기 위한 결과키
	 */
	public static final String _RESULT_ATTRIBUTE_EMV					= "Attributes.resultOfEMV";
	/**
	 * 기능 : 프린터 관련 요청 정보를 얻기 위한 결과키
	 */
	public static final String _RESULT_ATTRIBUTE_PRINT					= "Attributes.resultOfPrint";
	
	/**
	 * 기능 :  결제 호출용 전체 결제 요청 결과를 얻기 위한 결과키
	 */
	public static final String _RESULT_ATTRIBUTE_PAYMENT				= "Attributes.resultOfPayment";
	
	/**
	 * 기능 : 매출 전달 결과키
	 */
	public static final String _RESULT_ATTRIBUTE_SEND_REPORT			= "Attributes.sendReport";
	
	/**
	 * 기능 : 전체 결과 컨텐츠
	 */
	public static final String _RESULT_CONTENTS							= "Contents.resultContents";
	/**
	 * 기능 : 최종결과(성공인지 실패인지에 대한) 키
	 */
	public static final String _RESULT_ATTRIBUTE_LAST_RESULT	 						= "Attributes.LastResult";
	/**
	 * 기능 : 인쇄할 텍스트를 담을 key
	 */
	public static final String _PRINT_CONTENTS_TEXT 					= "Contents.printText";
	/**
	 * 기능 : 인쇄할 바코드를 담을 key
	 */
	public static final String _PRINT_CONTENTS_BARCODE 					= "Contents.printBarcode";
	/**
	 * 기능 : 인쇄할 이미지를 담을 key
	 */
	public static final String _PRINT_CONTENTS_IMAGE 					= "Contents.printImage";
	/**
	 * 기능 : 인쇄할 하단 로고를 담을 key
	 */
	public static final String _PRINT_CONTENTS_BOTTOM_LOGO 				= "Contents.printBottomLogo";
	/**
	 * 기능 : 인쇄할 상단 로고를 담을 key
	 */
	public static final String _PRINT_CONTENTS_TOP_LOGO 				= "Contents.printTopLogo";
	/**
	 * 기능 : 인쇄할 텍스트 크기
	 */
	public static final String _PRINT_ATTRIBUTE_FONT_SIZE						= "Attributes.fontSize";
	/**
	 * 기능 : 정렬
	 */
	public static final String _PRINT_ATTRIBUTE_ALIGNMENT 				= "Attributes.alignment";
	/**
	 * 기능 : Bold 체 사용 여부
	 */
	public static final String _PRINT_ATTRIBUTE_BOLD 					= "Attributes.isBold";
	/**
	 * 기능 : 밑줄 사용 여부
	 */
	public static final String _PRINT_ATTRIBUTE_UNDERLINE 				= "Attributes.isUnderline";
	/**
	 * 기능 : 인쇄할 버퍼를 담을 key
	 */
	public static final String _PRINT_ATTRIBUTE_CONTENTS_BUFFER 		= "Attributes.contents";
	/**
	 * 기능 : 바코드 높이 지정
	 */
	public static final String _PRINT_ATTRIBUTE_BARCODE_HEIGHT 			= "Attributes.barHeight";
	/**
	 * 기능 : 바코드 넓이 지정
	 */
	public static final String _PRINT_ATTRIBUTE_BARCODE_WIDTH 			= "Attributes.barWidth";
	/**
	 * 기능 : HRI 정보 표시
	 */
	public static final String _PRINT_ATTRIBUTE_HRI						= "Attributes.hri";
	
	/**
	 * 기능 : 프린트 지연을 지정하게 해주어 프린터 속도 보완지원
	 */
	public static final String _PRINT_ATTRIBUTE_DELAY_PRINT 			= "Attributes.delayPrint";
	
	/**
	 * 기능 : 한번에 2매 이상 인쇄시 지연시간을 지정하게 해주어 프린터 속도 보완지원
	 */
	public static final String _PRINT_ATTRIBUTE_DELAY_TIME_FOR_NEXT_COPIES 		= "Attributes.DelayTimesForNextCopies";
	
	/**
	 * 기능 : 결제성공시에 인쇄 요청
	 */
	public static final String _PRINT_ATTRIBUTE_DO_PRINT_IF_PAYMENT_SUCCESS		= "Attributes.doPrintIfPaymentSuccess";
	/**
	 * 기능 : 결제실패시에 인쇄 요청
	 */
	public static final String _PRINT_ATTRIBUTE_DO_PRINT_IF_PAYMENT_FAIL 		= "Attributes.doPrintIfPaymentFail";
	
	/**
	 * 기능 : 신용카드 결제시 - 카드결제 관련 정보 아래 부문의 텍스트
	 */
	public static final String _PRINT_CONTENTS_TEXT_BELLOW_CARDINFO  = "Contents.BellowCardInfoText";
	
	/**
	 * 기능 : 카드 정보 출력 여부
	 */
	public static final String _PRINT_ATTRIBUTE_INCLUDE_CARDINFO = "Attributes.doPrintCardInfo";
	
	/**
	 * 기능 : 서명 출력 여부
	 */
	public static final String _PRINT_ATTRIBUTE_INCLUDE_SIGN = "Attributes.doPrintSign";
	
	/**
	 * 기능 : 포함 출력 컨텐츠
	 */
	public static final String _PRINT_CONTENTS_DO_INCLUDE =  "Contents.doInclude";
	
	/**
	 * 기능 : 2매 출력시 서명 반복 여부
	 */
	public static final String _PRINT_ATTRIBUTE_DO_PRINT_TWO_COPIES_REPEAT_SIGN = "Attributes.doPrintTwoCopiesWithRepeatSign";
	
	/**
	 * 기능 : 제한앱 해제 설정 키값
	 */
	public static final String _CONFIG_ATTRIBUTE_FREE_RESTRICTION = "Attribute.freeFromRestrictionApp";
	/**
	 * 기능 : 제한앱 설정 키값
	 */
	public static final String _CONFIG_ATTRIBUTE_RESTRICTION = "Attribute.restrictionApp";
	/**
	 * 기능 : 정보 컨텐츠 키값
	 */
	public static final String _INFO_CONTENTS 					= "Contents.Info";
	/**
	 * 기능 : 카드리더 구동시 표시할 문자열 지정 
	 */
	public static final String _INFO_ATTRIBUTE_DISPLAY_CARD_STRING 		= "Attribute.Info.displayCardString";
	/**
	 * 기능 : 카드리더 구동시 표시할 문자열 정보 돌려 받기
	 */
	public static final String _RESULT_ATTRIBUTE_INFO_DISPLAY_CARD_STRING				= "Attribute.ResultOfDiplayString";
	
	/**
	 * 기능 : 프린트 요청 Timeout 시간 지정
	 */
	public static final String _CONFIG_ATTRIBUTE_PRINT_TIMEOUT					= "Attribute.printTiemout";
}

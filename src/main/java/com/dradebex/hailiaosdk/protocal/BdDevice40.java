/*
 * Converts hex-string frames to and from card DTOs: it parses received message, location,
 * card-info, power-status and feedback frames, and builds an outgoing send frame. Every parser
 * reads fields at fixed hex-character offsets, two characters per byte, often advancing a running
 * cursor `intSign`. Each field is converted through `BdCommonMethod` and copied into a new DTO.
 * The message and location entry points first read the header and user-address fields and then
 * hand the frame to `parseTxxx` or `parseDwxx`. Only the message path verifies the check code, and
 * no state is kept between calls.
 */
package com.dradebex.hailiaosdk.protocal;

import com.dradebex.hailiaosdk.constant.CardType;
import com.dradebex.hailiaosdk.constant.FkxxType;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardGlzkDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.util.BdCommonMethod;

import java.util.Calendar;

public class BdDevice40 {
	private static final String CMD_REV_TXHZ = "245458485A";// 接收通信汇总码

	private static final String CMD_REV_DWXX = "2444575858";// 接收定位信息码

	private static final String CMD_REV_TXXX = "2454585858";// 接收通信信息码

	private static final String CMD_SEND_TXSQ = "2454585351";//信息发送授权

	protected static final String INFORTYPE_HANZI = "44";
	protected static final String INFORTYPE_CODE = "46";

	/**
	 * Returns null when the check code does not match or the header is not the message code;
	 * otherwise it returns whatever `parseTxxx` produces.
	 */
	public static CardMessageDto parseHexToCardMessageDto(String dataHex)
			throws Exception {
		CardMessageDto cardMessageDto = null;

		// Drops the last two hex characters, the one-byte check code, so it can be recomputed over
		// the rest and compared with the whole received frame.
		String dataNoCrcHex = dataHex.substring(0, dataHex.length() - 2);

		if (dataHex.equals(BdCommonMethod.getCheckCode(dataNoCrcHex))) {

			int intSign = 0;
			int intHeadLen = 10;
			int intUserLen = 6;

			String strHexHead = dataHex.substring(intSign, intSign += intHeadLen);

			// Skips the two-byte field after the header, which `parseCardMessageDtoToHex` fills
			// with the frame length.
			intSign += 4;

			String strHexUser = dataHex.substring(intSign, intSign += intUserLen);
			String strCard = BdCommonMethod.castHexStringToDcmString(strHexUser);

			if (strHexHead.equals(CMD_REV_TXXX)) {
				cardMessageDto = parseTxxx(dataHex, strCard);
			}

		}

		return cardMessageDto;
	}
	/**
	 * Unlike the message path, no check code is verified here; a frame whose header is not the
	 * location code yields null.
	 */
	public static CardLocationDto parseHexToCardLocationDto(String dataHex)
			throws Exception {
		CardLocationDto cardLocationDto = null;

		int intSign = 0;
		int intHeadLen = 10;
		int intUserLen = 6;	
		String strHexHead = dataHex.substring(intSign, intSign += intHeadLen);
		intSign += 4;
		String strHexUser = dataHex.substring(intSign, intSign += intUserLen);
		String strCard = BdCommonMethod.castHexStringToDcmString(strHexUser);
		if (strHexHead.equals(CMD_REV_DWXX)) {
			cardLocationDto = parseDwxx(dataHex, strCard);
		} 

		return cardLocationDto;
	}

	

	public static String parseCardMessageDtoToHex(CardMessageDto cardMessageDto)
			throws Exception {
		String strHexInfoType = INFORTYPE_CODE;
		// Content is hex, so two characters make one byte; an odd-length content string is rounded
		// down here.
		int intContentLen = cardMessageDto.getContent().length() / 2;

		// The content-length field is counted in bits, so 10 content bytes are written as 80.
		String strHexContentLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen * 8), 2);
		String strHexSend = BdCommonMethod.castDcmStringToHexString(
				cardMessageDto.getFromCardNumber(), 3);
		String strHexRev = BdCommonMethod.castDcmStringToHexString(
				cardMessageDto.getToCardNumber(), 3);

		// The 18 fixed bytes are header 5, length 2, sender 3, info type 1, receiver 3, bit length
		// 2, the literal 00 byte 1 and the check code 1; 10 content bytes give a length of 28.
		int intlen = intContentLen + 18;

		String strHexLen = BdCommonMethod.castDcmStringToHexString(String.valueOf(intlen), 2);

		String strTemp = CMD_SEND_TXSQ + strHexLen + strHexSend + strHexInfoType
				+ strHexRev + strHexContentLen + "00"
				+ cardMessageDto.getContent();
		// `getCheckCode` returns the whole frame with the check code appended, which is why
		// `parseHexToCardMessageDto` compares its result with the full input.
		return BdCommonMethod.getCheckCode(strTemp);
	}

	private static CardLocationDto parseDwxx(String strData,
			String strCardSender) throws Exception {
		// Offset 28 passes the 20 characters of header, length and user address plus four more
		// bytes that this parser does not read.
		int intSign = 28;
		int intTimeLen = 8;
		int intLgtLen = 8;
		int intLttLen = 8;
		int intHgtSymLen = 2;
		int intHgtLen = 2;
		int intErrorSymLen=2;
		int intErrorHgtLen=2;

		// 跳过时间字段
		strData.substring(intSign, intSign += intTimeLen);
		// Longitude and latitude are four bytes each and go through the `NormTude` conversion
		// rather than the plain one.
		String strHexLgt = strData.substring(intSign, intSign += intLgtLen);
		String strHexLtt = strData.substring(intSign, intSign += intLttLen);

		String strHexHgtSym = strData.substring(intSign, intSign
				+= intHgtSymLen);
		String strHexHgt = strData.substring(intSign, intSign += intHgtLen);
		String strHexErrorSym=strData.substring(intSign, intSign+=intErrorSymLen);
		String strHexError=strData.substring(intSign, intSign+=intErrorHgtLen);

		// 暂时
		String strHexRate = "0000";
		String strHexDirect = "0000";

		String strDcmLgt = BdCommonMethod
				.castHexStringToDcmStringNormTude(strHexLgt);
		String strDcmLtt = BdCommonMethod
				.castHexStringToDcmStringNormTude(strHexLtt);
		String strHgtTmp = null;
		String strErrorHgt=null;
		// A sign byte of 01 makes the value negative; any other value leaves it positive. Height
		// and error magnitudes are one byte each.
		if (strHexHgtSym.equals("01")) {
			strHgtTmp = "-"
					+ BdCommonMethod.castHexStringToDcmString(strHexHgt);
		} else {
			strHgtTmp = BdCommonMethod.castHexStringToDcmString(strHexHgt);
		}
		if(strHexErrorSym.equals("01")){
			strErrorHgt ="-"+ BdCommonMethod.castHexStringToDcmString(strHexError);
		}else{
			strErrorHgt = BdCommonMethod.castHexStringToDcmString(strHexError);
		}
		// Altitude is height plus signed error: height magnitude 10 with sign 00 and error
		// magnitude 2 with sign 01 gives 10 + (-2) = 8.
		int intDcmHgt=Integer.parseInt(strHgtTmp)+Integer.parseInt(strErrorHgt);
		String strDcmHgt = String.valueOf(intDcmHgt);
		String strDcmRate = BdCommonMethod
				.castHexStringToDcmString(strHexRate);
		String strDcmDirect = BdCommonMethod
				.castHexStringToDcmString(strHexDirect);

		CardLocationDto cardLocation = new CardLocationDto();
		cardLocation.setAltitude(Double.valueOf(strDcmHgt));
		// The timestamp is taken when the frame is parsed; the time field in the frame is skipped.
		cardLocation.setCreatedTime(Calendar.getInstance());
		cardLocation.setFromCardNumber(strCardSender);
		cardLocation.setLatitude(Double.valueOf(strDcmLtt));
		cardLocation.setLongitude(Double.valueOf(strDcmLgt));
		cardLocation.setSpeed(Double.valueOf(strDcmRate));
		cardLocation.setDirection(Double.valueOf(strDcmDirect));

		// The card number is checked only after the DTO is filled, and the exception message
		// carries the raw frame.
		if (!BdCommonMethod.isCardNumberOk(cardLocation.getFromCardNumber())) {
			throw new Exception("遇到错误的北斗卡号："
					+ cardLocation.getFromCardNumber() + " 原始协议:" + strData);
		}

		return cardLocation;
	}

	private static CardMessageDto parseTxxx(String strData, String strCardRev)
			throws Exception {
		// Offset 22 is the 20 characters of header, length and receiver address plus one unread
		// byte. The sender takes 3 bytes, then 2 bytes are skipped before the 2-byte bit length.
		int intSign = 22;
		int intSenderLen = 6;
		int intWCIDLen = 4;
		int intContentLen = 4;

		String strHexSender = strData.substring(intSign, intSign += intSenderLen);
		intSign += intWCIDLen;
		String strHexContentLen = strData.substring(intSign,
				intSign += intContentLen);

		//截取内容
		String strDecContentLen = BdCommonMethod.castHexStringToDcmString(strHexContentLen);
		
		// Converts bits to hex characters: 80 bits give 10 bytes, which is 20 characters. A bit
		// count that is not a multiple of 8 is rounded down.
		int intDcmContentLen = Integer.valueOf(strDecContentLen) / 8 * 2;
		
		String strHexContent = strData.substring(intSign, intSign += intDcmContentLen);
		// A leading A4 byte is stripped, so the message id below comes from the byte after it. At
		// least one byte must remain, or the next substring call throws.
		if("A4".equals(strHexContent.substring(0, 2))){
			strHexContent = strHexContent.substring(2);
		}
		String strCardSender = BdCommonMethod
				.castHexStringToDcmString(strHexSender);

		CardMessageDto cardMessageDto = new CardMessageDto();
		cardMessageDto.setContent(strHexContent);
		cardMessageDto.setCreatedTime(Calendar.getInstance());
		cardMessageDto.setFromCardNumber(strCardSender);
		cardMessageDto.setToCardNumber(strCardRev);

		String msgIdStr = BdCommonMethod.castHexStringToDcmString(strHexContent
				.substring(0, 2));
		cardMessageDto.setMsgId(Integer.valueOf(msgIdStr));

		if (!BdCommonMethod.isCardNumberOk(cardMessageDto.getFromCardNumber())) {
			throw new Exception("遇到错误的北斗卡号："
					+ cardMessageDto.getFromCardNumber() + " 原始协议:" + strData);
		}

		return cardMessageDto;
	}

	/**
	 * No header or check code is checked, so the caller must pass the right frame type. The card
	 * number is at bytes 7–9, the send frequency is 2 bytes at characters 30–33, and the card
	 * level is 1 byte mapped through `CardType.getFromVal`.
	 */
	public static CardInfoDto parseHexToCardInfo(String dataHex) throws Exception {
		String cardIdHex = dataHex.substring(14, 20);
		String cardNumber = BdCommonMethod.castHexStringToDcmString(cardIdHex);
		String freqHex = dataHex.substring(30, 34);
		String freq = BdCommonMethod.castHexStringToDcmString(freqHex);
		String cardLevelHex = dataHex.substring(34, 36);
		String cardLevel = BdCommonMethod.castHexStringToDcmString(cardLevelHex);
		CardInfoDto cardInfoDto = new CardInfoDto();
		cardInfoDto.setCardNumber(cardNumber);
		cardInfoDto.setSendFreq(Integer.valueOf(freq));
		cardInfoDto.setCardType(CardType.getFromVal(Integer.valueOf(cardLevel)));
		return cardInfoDto;
	}

	/**
	 * After the card number come six one-byte values at characters 20–31, stored in order into
	 * `Bs1` to `Bs6`.
	 */
	public static CardGlzkDto parseHexToCardGlzkDto(String dataHex) throws Exception {
		String cardIdHex = dataHex.substring(14, 20);
		String cardNumber = BdCommonMethod.castHexStringToDcmString(cardIdHex);
		int gl1 = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(dataHex.substring(20, 22)));
		int gl2 = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(dataHex.substring(22, 24)));
		int gl3 = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(dataHex.substring(24, 26)));
		int gl4 = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(dataHex.substring(26, 28)));
		int gl5 = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(dataHex.substring(28, 30)));
		int gl6 = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(dataHex.substring(30, 32)));
		CardGlzkDto cardGlzkDto = new CardGlzkDto();
		cardGlzkDto.setCardNumber(cardNumber);
		cardGlzkDto.setBs1(gl1);
		cardGlzkDto.setBs2(gl2);
		cardGlzkDto.setBs3(gl3);
		cardGlzkDto.setBs4(gl4);
		cardGlzkDto.setBs5(gl5);
		cardGlzkDto.setBs6(gl6);
		return cardGlzkDto;
	}

	public static CardFkxxDto parseHexToCardFkxxDto(String dataHex) throws Exception{
		String lenthHex = dataHex.substring(10, 14);
		String statusHex = dataHex.substring(20, 22);
		int status = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(statusHex));
		int lenth = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(lenthHex));
		// The length field counts bytes of the whole frame, and the description ends one byte
		// short of it, leaving out the check code. With a length of 20 the end is 38, so
		// characters 22–37 give an 8-byte description.
		String statusDescritionHex = dataHex.substring(22, (lenth-1)*2);
		String statusDescrition = BdCommonMethod.castHexStringToHanziString(statusDescritionHex);
		FkxxType fkxxType = FkxxType.getFromVal(status);
		CardFkxxDto cardFkxxDto = new CardFkxxDto();
		cardFkxxDto.setDescrition(statusDescrition);
		cardFkxxDto.setFkxxType(fkxxType);
		return cardFkxxDto;
	}

}

/*
 * Converts hex frames from a Beidou terminal into the SDK's DTOs and builds outgoing text
 * messages. Inbound parsers cut fields at fixed hex offsets, two hex characters per byte, and
 * decode them with BdCommonMethod; some variants decode the whole frame to text and walk its
 * comma-separated fields instead. The message and location entry points check the first 12 hex
 * characters against a header constant and return null when it does not match. Message parsing
 * picks its layout from the global BaseHandler.mDradebexProtocalType. The class keeps no mutable
 * state; each call reads its argument, that global and the current time.
 */
package com.dradebex.hailiaosdk.protocal;

import com.dradebex.hailiaosdk.constant.CardType;
import com.dradebex.hailiaosdk.constant.FkxxType;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardGlzkDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.BdCommonMethod;

import java.util.Calendar;

public class BdDevice21 {
    /**
     * Header constants are six bytes written as 12 hex digits, so they can be compared directly
     * with dataHex.substring(0, 12).
     */
    private static final String CMD_REV_DWXX21 = "244244" + "4457" + "52";//定位信息
    private static final String CMD_REV_BDTXR_21 = "244244" + "5458" + "52";//普通短信
    private static final String CMD_REV_TXHZ = "245458" + "485A";//通信回执
    /**
     * parseCardMessageDtoToHex2 writes INFORTYPE_CODE_21 as the second field and
     * MESSAGE_MODE_NORMAL as the third field of the outgoing sentence.
     */
    protected static final String MESSAGE_MODE_QUICK = "0";//快码
    protected static final String MESSAGE_MODE_NORMAL = "1";//慢码
    protected static final String INFORTYPE_CODE_21 = "1";//定向代码类型
    protected static final String INFORTYPE_HANZI_21 = "0";//汉字
    protected static final String INFORTYPE_MIX_21 = "2";//混码
    protected static final String MESSAGE_COMPLEMENT = "A4";//补齐字符
    private static final String CMD_SEND_TXSQ = "245458" + "5351";//发送短信请求
    private static final String FEEDBACK_TXA = "TXA";


    /**
     * Both substrings are taken before the header check, so any input shorter than 32 hex
     * characters throws StringIndexOutOfBoundsException instead of returning null. Hex 18..32 is
     * seven bytes decoded as text, and the result is passed on as the receiving card number.
     */
    public static CardMessageDto parseHexToCardMessageDto2(String dataHex) throws Exception {
        String strHexHead = dataHex.substring(0, 12);
        String strHexUser = dataHex.substring(18, 32);
        String strCard = BdCommonMethod.castHexStringToHanziString(strHexUser);
        if(strHexHead.equals(CMD_REV_BDTXR_21)) {
            // The H2 type selects the fixed-offset layout. Every other protocol type falls through
            // to the comma-separated H3 layout.
            if (BaseHandler.mDradebexProtocalType == BaseHandler.DradebexProtocalType.DRADEBEX_PROTOCAL_H2) {
                return parseTxxx21(dataHex, strCard);
            } else {
                return parseTxxx21_H3(dataHex, strCard);
            }
        }
        return null;
    }

    /**
     * Returns a location only for the location header and null for any other header. The same
     * 32-character minimum applies here as in the message parser.
     */
    public static CardLocationDto parseHexToCardLocationDto2(String dataHex) throws Exception {
        int intSign = 0;
        int intHeadLen = 12;
        String strHexHead = dataHex.substring(intSign, intSign+=intHeadLen);
        String strHexUser = dataHex.substring(18, 32);
        String strCard = BdCommonMethod.castHexStringToHanziString(strHexUser);

        if(strHexHead.equals(CMD_REV_DWXX21)) {
            return parseDwxx21(dataHex, strCard);
        }

        return null;
    }

    public static String parseCardMessageDtoToHex2(CardMessageDto cardMessageDto) throws Exception {
        // Prepends '0' up to seven digits, so "123456" becomes "0123456". This changes the caller's DTO.
        while(cardMessageDto.getToCardNumber().length() < 7) {
            cardMessageDto.setToCardNumber("0" + cardMessageDto.getToCardNumber());
        }
        // Example: card "0123456" and content "hi" give "$CCTXA,0123456,1,1,hi". The content is
        // inserted verbatim as the last field.
        String rawcheckSum = "$CCTXA," + cardMessageDto.getToCardNumber() + "," + INFORTYPE_CODE_21 + "," + MESSAGE_MODE_NORMAL + "," + cardMessageDto.getContent();
		String checkSum = BdCommonMethod.getCheckSum(rawcheckSum);
		// The checksum follows a "*" and the sentence ends with CRLF, so the result is ready to
		// write to the device as it stands.
		return rawcheckSum+"*"+checkSum+"\r\n";
    }

    /**
     * Mixes two ways of slicing. A running cursor starts at hex 28 and advances by each field
     * length, while some fields use absolute offsets. The result's created time is the moment of
     * parsing, not a time read from the frame.
     */
    private static CardLocationDto parseDwxx21(String strData,String strCardSender) throws Exception {
        int intSign = 28;
        int intTimeLen = 8;
        int intLgtLen = 8;
        int intLttLen = 8;
        int intHgtSymLen = 2;
        int intHgtLen = 2;
        int intErrorSymLen = 2;
        int intErrorHgtLen = 2;
        // Cursor trace: 28..36 is read here, then 36..44, 44..46, 46..48 and 48..50 in the later
        // cursor reads. The fixed slices 54..78 and 80..106 lie beyond these, so the frame needs
        // at least 106 hex characters.
        String strHexTime = strData.substring(intSign, intSign+=intTimeLen);
        String strHexLgt = strData.substring(80, 102);
        String strHexLgtDirection = strData.substring(104, 106);
        String strHexLtt = strData.substring(intSign, intSign+=intLttLen);
        String strHexHgtSym = strData.substring(intSign, intSign+=intHgtSymLen);
        String strHexHgt = strData.substring(54, 74);
        String strHexHgtDirection = strData.substring(76, 78);
        String strHexErrorSym = strData.substring(intSign, intSign+=intErrorSymLen);
        String strHexError = strData.substring(intSign, intSign+=intErrorHgtLen);
        String strHexRate = "0000";
        String strHexDirect = "0000";
        // 取值
        String strDcmLgt = BdCommonMethod.castHexStringToHanziString(strHexLgt);
        String strDcmLtt = BdCommonMethod.castHexStringToDcmStringNormTude(strHexLtt);
        String strHgtTmp = null;
        String strErrorHgt = null;
        // A sign byte of exactly "01" prefixes a minus to the decoded text. Any other value leaves
        // it unsigned.
        if(strHexHgtSym.equals("01")) {
            strHgtTmp = "-" + BdCommonMethod.castHexStringToHanziString(strHexHgt);
        } else {
            strHgtTmp = BdCommonMethod.castHexStringToHanziString(strHexHgt);
        }
        if(strHexErrorSym.equals("01")) {
            strErrorHgt = "-" + BdCommonMethod.castHexStringToDcmString(strHexError);
        } else {
            strErrorHgt = BdCommonMethod.castHexStringToDcmString(strHexError);
        }
        String strDcmRate = BdCommonMethod.castHexStringToDcmString(strHexRate);
        String strDcmDirect = BdCommonMethod.castHexStringToDcmString(strHexDirect);
        // 装载信息
        CardLocationDto cardLocation = new CardLocationDto();
        cardLocation.setCreatedTime(Calendar.getInstance());
        cardLocation.setFromCardNumber(strCardSender);
        cardLocation.setLatitude_21(strHgtTmp);
        cardLocation.setLongitude_21(strDcmLgt);
        cardLocation.setDirectionLa(BdCommonMethod.castHexStringToHanziString(strHexHgtDirection));
        cardLocation.setDirectionLo(BdCommonMethod.castHexStringToHanziString(strHexLgtDirection));
        // The card number is validated only after the DTO is filled. A bad number throws, and the
        // message carries the full hex frame.
        if (!BdCommonMethod.isCardNumberOk(cardLocation.getFromCardNumber())) {
            throw new Exception("遇到错误的北斗卡号：" + cardLocation.getFromCardNumber() +
                    " " + "原始协议:" + strData);
        }
        return cardLocation;
    }

    /**
     * Hex 18..32 is read again here as the sender, the same slice the caller decoded for the
     * receiver. Content runs from hex 40 up to the last five bytes. For example, a 60-character
     * frame gives hex 40..50, which is five bytes of text.
     */
    private static CardMessageDto parseTxxx21(String strData,String strCardRev) throws Exception {
        String strHexSender = strData.substring(18, 32);
        String strHexContent = strData.substring(40, strData.length()-10);
        String strCardSender = BdCommonMethod.castHexStringToHanziString(strHexSender);
        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setContent(BdCommonMethod.castHexStringToHanziString(strHexContent));
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setFromCardNumber(strCardSender);
        cardMessageDto.setToCardNumber(strCardRev);
        // 设置消息ID
        String msgIdStr = BdCommonMethod.castHexStringToDcmString(cardMessageDto.getContent().substring(0, 4));
        cardMessageDto.setMsgId(Integer.valueOf(msgIdStr));
        if (!BdCommonMethod.isCardNumberOk(cardMessageDto.getFromCardNumber())) {
            throw new Exception("遇到错误的北斗卡号：" + cardMessageDto.getFromCardNumber() +
                    " " + "原始协议:" + strData);
        }
        return cardMessageDto;
    }

    /**
     * 收到H3短信
     */
    private static CardMessageDto parseTxxx21_H3(String strHexData,String strCardRev) throws Exception {
        // 长短报文标记，2:长报文；1:短报文
        BdCommonMethod.castHexStringToHanziString(strHexData.substring(34, 36));
        // 短信发送方北斗卡号
        String strHexSender = strHexData.substring(18, 32);
        // Drops the first 19 bytes and decodes the rest as text. Later error messages therefore
        // show only this tail, not the whole frame.
        strHexData = strHexData.substring(38);
        String hanziData = BdCommonMethod.castHexStringToHanziString(strHexData);
        // Skips the first field. If there is no comma, indexOf returns -1 and the +1 keeps the
        // whole string, so parsing goes on from the start instead of failing here.
        hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
        // 消息内容长度
        int lenDcmStr = Integer.parseInt(hanziData.substring(0, hanziData.indexOf(",")));
        hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
        // 消息内容
        String hanziContent = hanziData.substring(0, hanziData.indexOf("*"));

        // 发送方北斗卡号
        String strCardSender = BdCommonMethod.castHexStringToHanziString(strHexSender);
        // Compares the declared length with the number of decoded characters between the second
        // comma and "*". A mismatch rejects the message even though its framing parsed.
        if (lenDcmStr != hanziContent.length()) {
            throw new Exception("收到的短报文协议不正确，校验和正确但长度不对：" + strCardSender + " 原始协议:" + strHexData);
        }

        CardMessageDto cardMessageDto = new CardMessageDto();
        cardMessageDto.setContent(hanziContent);
        cardMessageDto.setCreatedTime(Calendar.getInstance());
        cardMessageDto.setFromCardNumber(strCardSender);
        cardMessageDto.setToCardNumber(strCardRev);
        // 设置消息ID
        String msgIdStr = BdCommonMethod.castHexStringToDcmString(hanziContent.substring(0, 4));
        cardMessageDto.setMsgId(Integer.valueOf(msgIdStr));
        if (!BdCommonMethod.isCardNumberOk(cardMessageDto.getFromCardNumber())) {
            throw new Exception("遇到错误的北斗卡号：" + cardMessageDto.getFromCardNumber() +
                    " " + "原始协议:" + strHexData);
        }
        return cardMessageDto;
    }

    /**
     * Fixed layout: a 3-byte card number at hex 14..20, a 2-byte send frequency at 30..34 and a
     * 1-byte card level at 34..36. All three are decoded numerically, and CardType.getFromVal maps
     * the level.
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
     * The card number is text at hex 14..28. The rest comes from the whole frame decoded as text:
     * the first 31 characters are dropped, then the field up to the next comma is skipped.
     * Example: "a,60,3,..." gives frequency "60" and level "3". The level needs a comma after it,
     * or substring throws.
     */
    public static CardInfoDto parseHexToCardInfo2(String dataHex) throws Exception {
        String cardIdHex = dataHex.substring(14, 28);
        String cardNumber = BdCommonMethod.castHexStringToHanziString(cardIdHex);

        String dataHanzi = BdCommonMethod.castHexStringToHanziString(dataHex);
        dataHanzi = dataHanzi.substring(31);
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        String freq = dataHanzi.substring(0, dataHanzi.indexOf(","));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        String cardLevel = dataHanzi.substring(0, dataHanzi.indexOf(","));

        CardInfoDto cardInfoDto = new CardInfoDto();
        cardInfoDto.setCardNumber(cardNumber);
        cardInfoDto.setSendFreq(Integer.valueOf(freq));
        cardInfoDto.setCardType(CardType.getFromVal(Integer.valueOf(cardLevel)));
        return cardInfoDto;
    }

    /**
     * Six one-byte values at hex 20..32 fill Bs1..Bs6 in order. The card number is the 3-byte
     * numeric field at 14..20, the same layout parseHexToCardInfo uses.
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

    /**
     * Text layout: the first field is skipped, then come the respond and jetlag values and ten
     * values for Bs1..Bs10. The last value ends at "*" rather than a comma. Example:
     * "H,1,2,3,4,5,6,7,8,9,10,11,12*" gives respond 1, jetlag 2 and Bs1..Bs10 = 3..12. An empty
     * field makes Integer.parseInt throw.
     */
    public static CardGlzkDto parseHexToCardGlzkDto2(String dataHex) throws Exception {
        String dataHanzi = BdCommonMethod.castHexStringToHanziString(dataHex);
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int respondBs = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int jetlagBs = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl1 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl2 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl3 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl4 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl5 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl6 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl7 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl8 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl9 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf(",")));
        dataHanzi = dataHanzi.substring(dataHanzi.indexOf(",") + 1);
        int gl10 = Integer.parseInt(dataHanzi.substring(0, dataHanzi.indexOf("*")));

        CardGlzkDto cardGlzkDto = new CardGlzkDto();
        cardGlzkDto.setRespondSignal(respondBs);
        cardGlzkDto.setJetlagSignal(jetlagBs);
        cardGlzkDto.setBs1(gl1);
        cardGlzkDto.setBs2(gl2);
        cardGlzkDto.setBs3(gl3);
        cardGlzkDto.setBs4(gl4);
        cardGlzkDto.setBs5(gl5);
        cardGlzkDto.setBs6(gl6);
        cardGlzkDto.setBs7(gl7);
        cardGlzkDto.setBs8(gl8);
        cardGlzkDto.setBs9(gl9);
        cardGlzkDto.setBs10(gl10);
        return cardGlzkDto;
    }

    /**
     * The 2-byte field at hex 10..14 is the frame length in bytes. The status byte at hex 20..22
     * is mapped through FkxxType.getFromVal.
     */
    public static CardFkxxDto parseHexToCardFkxxDto(String dataHex) throws Exception {
        String lenthHex = dataHex.substring(10, 14);
        String statusHex = dataHex.substring(20, 22);
        int status = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(statusHex));
        int lenth = Integer.valueOf(BdCommonMethod.castHexStringToDcmString(lenthHex));

        // The description runs from byte 11 up to but not including byte lenth-1, so the last byte
        // is left out. Example: lenth 20 gives hex 22..38, which is eight bytes of text. A lenth
        // below 12 makes the end fall before 22 and throws.
        String statusDescritionHex = dataHex.substring(22, (lenth - 1) * 2);
        String statusDescrition = BdCommonMethod.castHexStringToHanziString(statusDescritionHex);

        FkxxType fkxxType = FkxxType.getFromVal(status);
        CardFkxxDto cardFkxxDto = new CardFkxxDto();
        cardFkxxDto.setDescrition(statusDescrition);
        cardFkxxDto.setFkxxType(fkxxType);
        return cardFkxxDto;
    }
}

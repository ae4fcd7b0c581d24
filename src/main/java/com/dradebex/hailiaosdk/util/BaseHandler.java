/*
 * Builds the command frames sent to a Bluetooth-connected BeiDou terminal and parses the frames it
 * returns into DTOs handed to a BDBLEListener. Two wire forms coexist: binary frames written as
 * hex text and turned into bytes, and comma-separated text commands closed by '*', a checksum and
 * END. Each builder assembles one frame, passes it to the subclass's send and usually returns what
 * it built. Incoming complete frames enter onMessageReceivered, which chooses a branch from the
 * static BDProtocol value and from marker substrings. A version reply parsed there rewrites
 * BDProtocol and the protocol type for every later call on every instance, so it should come
 * before protocol-dependent calls.
 */
package com.dradebex.hailiaosdk.util;

import android.util.Log;

import com.dradebex.hailiaosdk.constant.FkxxType;
import com.dradebex.hailiaosdk.constant.FkxxType21;
import com.dradebex.hailiaosdk.constant.PowerStatusType;
import com.dradebex.hailiaosdk.constant.YDIType;
import com.dradebex.hailiaosdk.dto.CardFkxxDto;
import com.dradebex.hailiaosdk.dto.CardGlzkDto;
import com.dradebex.hailiaosdk.dto.CardInfoDto;
import com.dradebex.hailiaosdk.dto.CardLocationDto;
import com.dradebex.hailiaosdk.dto.CardMessageDto;
import com.dradebex.hailiaosdk.dto.CardZdxxDto;
import com.dradebex.hailiaosdk.dto.GpsSatelliteDto;
import com.dradebex.hailiaosdk.dto.TrailCacheDto;
import com.dradebex.hailiaosdk.dto.TrailCatalogDto;
import com.dradebex.hailiaosdk.dto.TrailParamsDto;
import com.dradebex.hailiaosdk.fragment.BDBLEHandler;
import com.dradebex.hailiaosdk.listener.BDBLEListener;
import com.dradebex.hailiaosdk.protocal.BdDevice21;
import com.dradebex.hailiaosdk.protocal.BdDevice40;
import com.dradebex.hailiaosdk.protocal.H3Encrypt;

import java.util.Calendar;

/**
 * 海聊BD机基础处理器 提供蓝牙通讯指令，和数据解析
 */
public abstract class BaseHandler {

	/**
	 * Delivers one finished frame to the device; the builders below end by calling it once with
	 * the bytes they assembled, so the subclass alone decides how and over which connection those
	 * bytes are written.
	 */
	protected abstract void send(byte[] data);

	/**
	 * Terminator appended after the checksum of text commands; several builders write the same two
	 * characters as a literal carriage return and line feed instead of using this constant.
	 */
	public static final String END = "\r\n"; // 通讯结束标识
	// 协议类型分成H1 H2 H3 L600
	public enum DradebexProtocalType {
		/**
		 * Protocol families; mDradebexProtocalType holds the current one, starts at H2 and is
		 * rewritten whenever a version frame is parsed in onMessageReceivered.
		 */
		DRADEBEX_PROTOCAL_H1, DRADEBEX_PROTOCAL_H2, DRADEBEX_PROTOCAL_H3, L600;

		/**
		 * Compares the text with the names of the three H constants in order and returns the first
		 * match; any other string gives null, and a null argument throws NullPointerException from
		 * equals.
		 */
		public static DradebexProtocalType getFromString(String data) {
			if (data.equals(DRADEBEX_PROTOCAL_H1.toString())) {
				return DRADEBEX_PROTOCAL_H1;
			} else if (data.equals(DRADEBEX_PROTOCAL_H2.toString())) {
				return DRADEBEX_PROTOCAL_H2;
			} else if (data.equals(DRADEBEX_PROTOCAL_H3.toString())) {
				return DRADEBEX_PROTOCAL_H3;
			}
			return null;
		}
	}

	// 标识当前bd连接状态
	protected boolean mConnected = false;

	/**
	 * Tag for the DebugLogs calls in this class; the android Log calls in the catch block of
	 * onMessageReceivered use their own fixed tag.
	 */
	private static final String TAG = BaseHandler.class.getSimpleName();

	// isHLPSCP 是否是HLPSCP类型的蓝牙基站
	boolean isHLPSCP = false;
	// 蓝牙报文协议类型，默认H2，收到系统版本后重新设置
	public static DradebexProtocalType mDradebexProtocalType = DradebexProtocalType.DRADEBEX_PROTOCAL_H2;

	// BDProtocol标识蓝牙数据通讯使用协议，4为H1，2为H2、H3
	public static int BDProtocol = 2;

	/**
	 * Binary commands are hex text turned into bytes by SendByteUtil.stringTObyte. The text commands are
	 * sent as characters with '*', a checksum and END appended.
	 */
	public final static String CMD_CARDINFO_OUT = "2449434A43000C000000002B";
	/**
	 * The _2 variants serve BDProtocol 2: outgoing ones are plain text that gets '*', a checksum
	 * and END appended, while incoming ones such as CMD_CARDINFO_IN_2 are hex text compared
	 * against the raw hex of a received frame.
	 */
	public final static String CMD_CARDINFO_OUT_2 = "$CCICA,0,00";
	/**
	 * Incoming markers are searched anywhere in the received hex with indexOf or contains, and
	 * parsing then starts at the match, so any bytes in front of the marker are ignored.
	 */
	public final static String CMD_CARDINFO_IN = "2449435858";
	public final static String CMD_CARDINFO_IN_2 = "244244494349";

	public final static String CMD_GL_OUT = "24474C4A43";
	public final static String CMD_GL_OUT_2 = "$CCRMO,BSI,2,0";
	public final static String CMD_GL_IN = "24474C5A4B";
	public final static String CMD_GL_IN_2 = "244244425349";

	/**
	 * 22 hex characters, that is 11 bytes, which matches the length field 000B it holds at hex
	 * offset 10 to 14; like the other complete binary requests it is sent unchanged, so its check
	 * byte is already part of the constant.
	 */
	public final static String CMD_ZDZJ_OUT = "245A445A4A000B00000021";
	public final static String CMD_ZDZJ_OUT_2 = "$CCHDA";
	public final static String CMD_ZDZJ_IN = "245A445858";
	public final static String CMD_ZDZJ_IN_2 = "244244484458";

	public final static String CMD_RDMESSAGE_OUT = "2454585351";
	public final static String CMD_RDMESSAGE_OUT_2 = "$CCTXA,";
	public final static String CMD_RDMESSAGE_IN = "2454585858";
	public final static String CMD_RDMESSAGE_IN_2 = "244244545852";
	/**
	 * Prefix of the acknowledgment that receivedRdMessageConfig sends back, followed by a
	 * four-character message id, after a text message arrives in H3 mode.
	 */
	public final static String CMD_RDMESSAGE_IN_2_CONFIG = "$CCTXG,";

	public final static String CMD_RDLOCATION_OUT = "24445753510016000000000000000000000000000023";
	/**
	 * Already ends with '*' and a checksum, so sendCardLocation2 appends only END instead of
	 * computing getCheckSum.
	 */
	public final static String CMD_RDLOCATION_OUT_2 = "$CCDWA,0000000,V,1,L,,0,,,0*65";

	public final static String CMD_RDLOCATION_IN = "2444575858";
	public final static String CMD_RDLOCATION_IN_2 = "244244445752";

	public final static String CMD_BLESETNAME_OUT = "244254535A";
	public final static String CMD_BLESETNAME_OUT_2 = "$CCBTS,";
	public final static String CMD_BLESETNAME_IN = "2442545858";

	public final static String CMD_SETUSERID_OUT = "244944535A";
	public final static String CMD_SETUSERID_OUT_2 = "$CCIDS";

	public final static String CMD_SETLZ_OUT = "244C5A535A";
	public final static String CMD_SETLZ_OUT_2 = "$CCLZM,2,";

	public final static String CMD_CHECKLZ_OUT = "244C5A4451";
	public final static String CMD_CHECKLZ_OUT_2 = "$CCLZM,1,";

	public final static String CMD_LZ_IN = "244C5A5858";
	public final static String CMD_LZ_IN_2 = "2442444C5A4D";

	/**
	 * Reply to the binary user-id request; the parser reads the id from the five bytes at hex
	 * offset 20 to 30, the same width setUserId4 writes.
	 */
	public final static String CMD_SETUSERID_IN = "2449445858";

	public final static String CMD_ZJXX_IN = "245A4A5858";

	public final static String CMD_SETSOS_OUT = "24535A484D";
	public final static String CMD_SETSOS_OUT_2 = "$CCSOS";

	public final static String CMD_CHECKSOS_OUT = "$CCSOA";
	public final static String CMD_CHECKSOS_IN = "244244534F58";

	public final static String CMD_SOS_IN = "24484D5858";

	public final static String CMD_SETLOCATION_OUT = "24575A5342";
	public final static String CMD_SETLOCATION_OUT_2 = "$CCSBS";
	public final static String CMD_READLOCATION_OUT = "$CCSBA";
	public final static String CMD_READLOCATION_IN = "244244534258";
	public final static String CMD_SETLOCATION_IN = "24575A4353";

	public final static String CMD_STARTUPLOADLOCATION_OUT = "$CCWZA";
	public final static String CMD_STOPUPLOADLOCATION_OUT = "$CCWZB";

	public final static String CMD_SETMODULE_OUT = "$CCMKS";
	public final static String CMD_CHECKMODULE_OUT = "$CCMKA";
	public final static String CMD_CHECKMODULE_IN = "2442444D4B58";

	public final static String CMD_OPENSOS_OUT = "2451444A59000B00000029";
	public final static String CMD_OPENSOS_IN = "2451445858";

	public final static String CMD_STARTEMSOS_OUT = "$CCJYA";
	public final static String CMD_STOPEMSOS_OUT = "$CCJYB";

	public final static String CMD_CLOSE_OUT = "245A58474A000B00000020";
	public final static String CMD_CLOSE_OUT_2 = "$CCPWA";
	public final static String CMD_CLOSE_IN = "245A585A54";

	/**
	 * Marker of the text-mode execution acknowledgment; the parser takes the command name after
	 * the first comma and treats a leading 'Y' in the next field as success.
	 */
	public final static String CMD_YDI_IN = "244244594449";

	public final static String CMD_VERSION_OUT = "2456455251000B0000003F";
	public final static String CMD_VERSION_IN = "2456455258";

	public final static String CMD_FKXX_IN = "24464B5858";
	/**
	 * Text-mode feedback marker; its fields are taken at fixed hex offsets rather than by
	 * splitting on commas.
	 */
	public final static String CMD_BDFKI_IN_21 = "244244464B49";

	public final static String CMD_CWXX_OUT = "2447455252000C000000002A";
	public final static String CMD_CWXXRESET_OUT = "2447455252000C000000012B";
	/**
	 * Thirteen bytes, as its length 000D says, one byte longer than CMD_CWXX_OUT and
	 * CMD_CWXXRESET_OUT, which are twelve bytes each and carry 000C.
	 */
	public final static String CMD_CWXXSET_OUT = "2447455252000D00000002042D";

	public final static String CMD_CWXX_IN = "2443575858";

	public final static String CMD_SJSC_OUT = "24534A5343";
	public final static String CMD_SJSC_OUT_2 = "$CCRMO,ZDA,2,";
	public final static String CMD_SJSC_IN = "24534A5858";
	public final static String CMD_SJSC_IN_2 = "2442445A4441";

	public final static String CMD_PARAMS1_OUT = "245031535A";
	public final static String CMD_PARAMS1_IN = "2450315858";

	public final static String CMD_HCDQ_OUT = "$CCHCA,";

	public final static String CMD_HCSY_OUT = "$CCHCQ";
	public final static String CMD_HCSY_OUT_H3 = "$CCHCP";
	/**
	 * Both cache-count replies, this one and CMD_HCSY_INT_H3, are parsed the same way: decoded to
	 * text, with the count taken from between the first comma and '*'.
	 */
	public final static String CMD_HCSY_INT = "24424448434E";
	public final static String CMD_HCSY_INT_H3 = "24424448434D";

	public final static String CMD_HCQC_OUT = "$CCHCD,";

	public final static String CMD_GJDQ_OUT = "$CCGJA,";
	public final static String CMD_GJDQ_IN = "244244474A58";
	public final static String CMD_GJDQH3_IN = "24474A5858";

	public final static String CMD_GJSZ_OUT = "$CCGJS,";

	public final static String CMD_GJSY_OUT = "$CCGJQ";
	public final static String CMD_GJP_OUT = "$CCGJP";
	public final static String CMD_GJSY_IN = "244244474A4E";
	public final static String CMD_GJM_IN = "244244474A4D";

	public final static String CMD_GJQC_OUT = "$CCGJD,";
	public final static String CMD_DWMODESZ_OUT = "$CCMSS,Z,";

	public final static String CMD_BSSZ_OUT = "$CCBSS,";
	public final static String CMD_SDSZ_OUT = "$CCLPM,";

	public final static String CMD_IDSZ_OUT = "$CCIDS,000000000000000000000000";
	public final static String CMD_ZDGJ_OUT = "$CCGJB";
	public final static String CMD_OKGJ_OUT = "$CCGJC";
	public final static String CMD_WENYA_OUT = "$CCWYA";
	public final static String CMD_GLA_OUT = "$CCGLA,";
	public final static String CMD_RDS_OUT = "$CCRDS,";
	public final static String CMD_BPA_OUT = "$CCBPA";
	public final static String CMD_BPS_OUT = "$CCBPS,";
	public final static String CMD_PDS_OUT = "$CCPDS,";
	public final static String CMD_AJSET_OUT = "$CCAJS,";
	public final static String CMD_SENDJUDGE_OUT = "$CCFSS,";
	public final static String CMD_YYS_OUT = "$CCYYS,";
	public final static String CMD_YBS_OUT = "$CCYBS,";
	public final static String CMD_ZDS_OUT = "$CCZDS,";
	public final static String CMD_BTUP_OUT = "2442545550";
	public final static String CMD_READGPS_OUT = "$CCGPA,";
	public final static String CMD_SETNAME_OUT = "$CCMZS,";
	public final static String CMD_HCC_OUT = "$CCHCC,";
	public final static String CMD_HCC_IN = "244244484349"; // $BDHCI
	public final static String CMD_GLA_IN = "244244474C52";
	public final static String CMD_WENYA_IN = "244244575958";
	public final static String CMD_AJSET_IN = "244244414A4D";
	/**
	 * These five markers are compared against the decoded text of a frame, not against its hex,
	 * unlike the hex markers around them.
	 */
	public final static String CMD_YYS_IN = "$BDYYS";
	public final static String CMD_YBS_IN = "$BDYBS";
	public final static String CMD_ZDS_IN = "$BDZDS";
	public final static String CMD_IDS_IN = "$BDIDR";
	public final static String CMD_LOG_IN = "$BDDBG";
	public final static String CMD_LOG_OUT = "$CCDBG,";
	public final static String CMD_READGPS_IN = "244750474A";
	public final static String CMD_GJML_IN = "24474A4D4C";
	public final static String CMD_READGPSVIEW_IN = "244750475357";

	/**
	 * Receives every parsed result and every error report; it is set once by the constructor and
	 * called without null checks throughout the class.
	 */
	protected BDBLEListener bdbleListener;

	/**
	 * Replaced with the current time at the start of every onMessageReceivered call, before any
	 * parsing, so it records the arrival of frames even when they later fail to parse.
	 */
	public Calendar lastDataTimeForBeat = Calendar.getInstance();// 上一次收到数据的时间

	/**
	 * The listener given here is the one all callbacks go to for the life of the handler.
	 */
	public BaseHandler(BDBLEListener listener) {
		super();
		bdbleListener = listener;
	}

	/**
	 * 接收到了一个完整命令，需要进行业务解析
	 * 
	 * @param allDataHex
	 *            命令的16进制字符串
	 */
	public void onMessageReceivered(String allDataHex) {
		// Everything below runs inside one try: a missing field, a bad number or an unknown frame
		// throws, and the catch at the end logs the raw hex and reports it through
		// onBeidouErrorReceived instead of letting the exception escape.
		try {

			// Updated before any branch is chosen, so even frames that end in the error callback
			// count as received data.
			lastDataTimeForBeat = Calendar.getInstance();

			// 以下是BDProtocol为4的协议，以及版本、轨迹、GPS、缓存ID等报文
			if (BDProtocol == 4
					|| allDataHex.contains(CMD_VERSION_IN)
					|| allDataHex.contains(CMD_GJDQH3_IN)
					|| allDataHex.contains(CMD_READGPS_IN)
					|| allDataHex.contains(CMD_GJML_IN)
					|| allDataHex.contains(CMD_HCC_IN)) {

				// Binary branch, entered in BDProtocol 4 or in any mode when one of the five
				// listed markers is present; the version reply is among them, which is how a
				// device in text mode still gets its version parsed. Checks run in order and the
				// first match returns. Here the cache count is read from hex 20 to 24 of the frame
				// starting at the marker, its bytes 10 and 11, and passed on as text.
				if (allDataHex.contains(CMD_HCC_IN)) {
					// $BDHCI
					int dataHexStart = allDataHex.indexOf(CMD_HCC_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String totalHex = dataHex.substring(20, 24);

					int total = Integer.parseInt(BdCommonMethod
							.castHexStringToDcmString(totalHex));

					bdbleListener.onBeidouCacheQuantityReceived(total + "");
					return;
				}

				// 查卡收到的信息
				if (allDataHex.indexOf(CMD_CARDINFO_IN) != -1) {
					// Card-info parsing is left to BdDevice40; whatever it returns is forwarded
					// without a null check, unlike the message and location cases further down.
					int dataHexStart = allDataHex.indexOf(CMD_CARDINFO_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					CardInfoDto cardInfoDto = BdDevice40
							.parseHexToCardInfo(dataHex);
					bdbleListener.onBeidouCardInfoReceived(cardInfoDto);
					return;
				}

				// 查询波束功率收到的信息
				if (allDataHex.indexOf(CMD_GL_IN) != -1) {

					// Beam-power parsing is delegated the same way and the result is forwarded as
					// returned.
					int dataHexStart = allDataHex.indexOf(CMD_GL_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					CardGlzkDto cardGlzkDto = BdDevice40
							.parseHexToCardGlzkDto(dataHex);
					bdbleListener.onBeidouCardGlzkReceived(cardGlzkDto);
					return;
				}

				// 查询终端收到的信息
				if (allDataHex.indexOf(CMD_ZDZJ_IN) != -1) {

					// Terminal self-check reply. Layout by hex offset: 14 to 20 card number, 20 to
					// 22 IC status bits, 22 to 24 device status bits, 24 to 26 battery, 26 to 28
					// inbound flags, 28 to 40 six beam powers, 40 to 42 power status, 42 to 44
					// Bluetooth, 44 to 46 RD. The frame must reach offset 46 or a substring throws
					// and the whole frame becomes an error callback.
					int dataHexStart = allDataHex.indexOf(CMD_ZDZJ_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String cardNumberHex = dataHex.substring(14, 20);

					String cardNumber = BdCommonMethod
							.castHexStringToDcmString(cardNumberHex);

					String icStatusHex = dataHex.substring(20, 22);
					// Each flag is one character of the binary text, read at indices 1 to 7 from
					// the left, so the text needs at least eight characters; substring(7, 8) is
					// the rightmost. For the IC flags a '0' means normal, while icType keeps the
					// raw digit.
					String icStatusBinary = BdCommonMethod
							.castHexStringToBinary(icStatusHex);
					boolean icCardClStatusNormal = Integer
							.valueOf(icStatusBinary.substring(7, 8)) == 0;
					boolean idNumberStatusNormal = Integer
							.valueOf(icStatusBinary.substring(6, 7)) == 0;
					boolean crcStatusNormal = Integer
							.valueOf(icStatusBinary.substring(5, 6)) == 0;
					boolean serialNumberStatusNormal = Integer
							.valueOf(icStatusBinary.substring(4, 5)) == 0;
					int icType = Integer
							.valueOf(icStatusBinary.substring(3, 4));
					boolean icCardDataStatusNormal = Integer
							.valueOf(icStatusBinary.substring(2, 3)) == 0;
					boolean icCardStatusNormal = Integer
							.valueOf(icStatusBinary.substring(1, 2)) == 0;

					String deviceStatusHex = dataHex.substring(22, 24);
					String deviceStatusBinary = BdCommonMethod
							.castHexStringToBinary(deviceStatusHex);
					boolean antStatusNormal = Integer
							.valueOf(deviceStatusBinary.substring(7, 8)) == 0;
					boolean channelStatuNormal = Integer
							.valueOf(deviceStatusBinary.substring(6, 7)) == 0;
					boolean msiStatusNormal = Integer
							.valueOf(deviceStatusBinary.substring(5, 6)) == 0;

					String kWhHex = dataHex.substring(24, 26);
					int kWh = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(kWhHex));

					String inBoundHex = dataHex.substring(26, 28);
					String inBoundHexBinary = BdCommonMethod
							.castHexStringToBinary(inBoundHex);
					// The polarity differs here: restrain is true when the last bit is non-zero,
					// while silent is true when the bit before it is zero.
					boolean restrain = Integer.valueOf(inBoundHexBinary
							.substring(7, 8)) != 0;
					boolean silent = Integer.valueOf(inBoundHexBinary
							.substring(6, 7)) == 0;

					// Six one-byte beam powers at consecutive offsets 28, 30, 32, 34, 36 and 38,
					// two hex characters each, converted to int one by one.
					int gl1 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(28, 30)));
					int gl2 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(30, 32)));
					int gl3 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(32, 34)));
					int gl4 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(34, 36)));
					int gl5 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(36, 38)));
					int gl6 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(38, 40)));

					// The beam powers are packed into their own DTO with the card number and then
					// embedded in the terminal DTO built below.
					CardGlzkDto cardGlzkDto = new CardGlzkDto();
					cardGlzkDto.setCardNumber(cardNumber);
					cardGlzkDto.setBs1(gl1);
					cardGlzkDto.setBs2(gl2);
					cardGlzkDto.setBs3(gl3);
					cardGlzkDto.setBs4(gl4);
					cardGlzkDto.setBs5(gl5);
					cardGlzkDto.setBs6(gl6);

					String powerStatusTypeHex = dataHex.substring(40, 42);
					int powerStatus = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(powerStatusTypeHex));
					PowerStatusType powerStatusType = PowerStatusType
							.getFromVal(powerStatus);
					// An unmapped power-status value aborts the whole frame: the exception reaches
					// the catch, and the listener gets an error report instead of a partial
					// terminal result.
					if (powerStatusType == null) {
						throw new Exception("读取电源状态参数失败，电源状态参数断："
								+ powerStatusTypeHex + ",完整数据段：" + dataHex);
					}

					String blueToothOpenHex = dataHex.substring(42, 44);
					// Only a converted value of exactly 1 counts as open; 0, 2 or anything else is
					// reported as closed, and the RD flag below follows the same rule.
					boolean blueToothOpen = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(blueToothOpenHex)) == 1;

					String rdOpenHex = dataHex.substring(44, 46);
					boolean rdOpen = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(rdOpenHex)) == 1;

					// Argument order follows the CardZdxxDto constructor, which takes silent
					// before restrain although they were read the other way round.
					CardZdxxDto cardZdxxDto = new CardZdxxDto(cardNumber,
							icCardClStatusNormal, idNumberStatusNormal,
							crcStatusNormal, serialNumberStatusNormal, icType,
							icCardDataStatusNormal, icCardStatusNormal,
							antStatusNormal, channelStatuNormal,
							msiStatusNormal, silent, restrain, kWh,
							cardGlzkDto, powerStatusType, blueToothOpen,
							rdOpen);

					bdbleListener.onBeidouCardZdxxReceived(cardZdxxDto);
					return;
				}

				// 短信收到的信息
				if (allDataHex.indexOf(CMD_RDMESSAGE_IN) != -1) {
					// Only a non-null parse result is forwarded; a null from BdDevice40 ends the
					// frame without any callback, error or otherwise.
					int dataHexStart = allDataHex.indexOf(CMD_RDMESSAGE_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					CardMessageDto cardMessageDto = BdDevice40
							.parseHexToCardMessageDto(dataHex);
					if (cardMessageDto != null) {
						bdbleListener.onBeidouCardMessageReceived(cardMessageDto);
					}
					return;
				}

				// 定位信息
				if (allDataHex.indexOf(CMD_RDLOCATION_IN) != -1) {
					// Same handling as the message reply: BdDevice40 parses from the marker onward
					// and a null result is dropped silently.
					int dataHexStart = allDataHex.indexOf(CMD_RDLOCATION_IN);
					String dataHex = allDataHex.substring(dataHexStart);
					
					CardLocationDto cardLocationDto = BdDevice40
							.parseHexToCardLocationDto(dataHex);
					if (cardLocationDto != null) {
						bdbleListener.onBeidouCardLocationReceived(cardLocationDto);
					}
					return;

				}

				// 蓝牙收到的设置情况
				if (allDataHex.indexOf(CMD_BLESETNAME_IN) != -1) {
					// The result byte sits at hex offset 22 to 24, one byte later than the other
					// single-byte results in this branch; 0 means success and any other value
					// failure.
					int dataHexStart = allDataHex.indexOf(CMD_BLESETNAME_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String resultHex = dataHex.substring(22, 24);
					String resultStr = BdCommonMethod
							.castHexStringToDcmString(resultHex);
					int result = Integer.valueOf(resultStr);
					boolean bleSetResult = (result == 0) ? true : false;
					bdbleListener.onBeidouBleSetResultReceived(bleSetResult);
					return;
				}

				// 收到设置了用户id
				if (allDataHex.indexOf(CMD_SETUSERID_IN) != -1) {
					// The five-byte id is converted and passed on as text, so leading zeros of the
					// original input are not reproduced unless the conversion keeps them.
					int dataHexStart = allDataHex.indexOf(CMD_SETUSERID_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String resultHex = dataHex.substring(20, 30);
					String userIdStr = BdCommonMethod
							.castHexStringToDcmString(resultHex);

					bdbleListener.onBeidouUserIdReceived(userIdStr);
					return;
				}

				// sos收到应答
				if (allDataHex.indexOf(CMD_SOS_IN) != -1) {
					// Server number is three bytes at 20 to 26 and frequency two bytes at 26 to
					// 30, the same widths setSosParams4 writes; both go to the listener as text.
					int dataHexStart = allDataHex.indexOf(CMD_SOS_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String serverNumberHex = dataHex.substring(20, 26);
					String freqHex = dataHex.substring(26, 30);

					String serverNumber = BdCommonMethod
							.castHexStringToDcmString(serverNumberHex);
					String freq = BdCommonMethod
							.castHexStringToDcmString(freqHex);
					bdbleListener.onBeidouSOSReceived(serverNumber, freq);
					return;
				}

				// 轨迹定位参数设置信息
				if (allDataHex.indexOf(CMD_SETLOCATION_IN) != -1) {
					// Same layout as the SOS reply, but the frequency must parse as an int to fill
					// the DTO, and the uploading flag is set to false here.
					int dataHexStart = allDataHex.indexOf(CMD_SETLOCATION_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String serverNumberHex = dataHex.substring(20, 26);
					String freqHex = dataHex.substring(26, 30);

					String serverNumber = BdCommonMethod
							.castHexStringToDcmString(serverNumberHex);
					String freq = BdCommonMethod
							.castHexStringToDcmString(freqHex);

					TrailParamsDto trailParamsDto = new TrailParamsDto();
					trailParamsDto.setLocationUploadFreq(Integer
							.parseInt(freq));
					trailParamsDto.setServerCardNumber(serverNumber);
					trailParamsDto.setLocationUploading(false);

					bdbleListener.onBeidouLocationReceived(trailParamsDto);
					return;
				}

				// 开启sos应答
				if (allDataHex.indexOf(CMD_OPENSOS_IN) != -1) {
					// A single result byte at 20 to 22; 0 means the SOS was opened, any other
					// value that it was not.
					int dataHexStart = allDataHex.indexOf(CMD_OPENSOS_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String openResult = dataHex.substring(20, 22);
					String intResult = BdCommonMethod
							.castHexStringToDcmString(openResult);

					boolean result = (Integer.valueOf(intResult) == 0);
					bdbleListener.onBeidouOpenSosReceived(result);
					return;
				}

				// 关机应答
				if (allDataHex.indexOf(CMD_CLOSE_IN) != -1) {
					// 接收到关闭消息，直接返回该回执
					bdbleListener.onBeidouCloseReceived(true);
					return;
				}

				// 系统版本
				if (allDataHex.indexOf(CMD_VERSION_IN) != -1) {

					// Version reply, checked late in the chain but reachable in any mode because
					// its marker forces this branch.
					int dataHexStart = allDataHex.indexOf(CMD_VERSION_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					// The length field counts the whole frame including its check byte, so the
					// text runs from hex 20 to (length − 1) × 2; a length of 30 gives characters
					// 20 to 58, bytes 10 to 28.
					String lenthHex = dataHex.substring(10, 14);
					int lenth = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(lenthHex));

					String versionHex = dataHex.substring(20, (lenth - 1) * 2);
					String version = BdCommonMethod
							.castHexStringToHanziString(versionHex);

					// The order of these tests decides the protocol: any of the four H3 markers
					// selects H3 with BDProtocol 2, otherwise the H2 marker selects H2 with
					// BDProtocol 2, and any other version text falls to H1 with BDProtocol 4. Both
					// fields are static, so the change reaches every handler instance and every
					// later send and parse.
					if (version.contains("HLH3")
							|| version.contains("HLPSCP1")
							|| version.contains("IVH3")
							|| version.contains("HLH4")) {

						mDradebexProtocalType = DradebexProtocalType.DRADEBEX_PROTOCAL_H3;
						BDProtocol = 2;
						// HLPSCP的蓝牙版本区分开
						if (version.contains("HLPSCP1")
								|| version.contains("IVH3")) {
							// isHLPSCP decides the last argument to H3Encrypt in
							// setUserIdAndServerNumber, so that call encrypts differently before
							// and after this version reply has been parsed.
							isHLPSCP = true;
						}
						// BONARF_E_H系统版本是H2
					} else if (version.contains("BONARF_E_H")) {
						mDradebexProtocalType = DradebexProtocalType.DRADEBEX_PROTOCAL_H2;
						BDProtocol = 2;
					} else {
						mDradebexProtocalType = DradebexProtocalType.DRADEBEX_PROTOCAL_H1;
						BDProtocol = 4;
					}
					bdbleListener.onBeidouVersionReceived(version);
					return;
				}

				// 反馈信息
				if (allDataHex.indexOf(CMD_FKXX_IN) != -1) {
					// Feedback: the status byte at 20 to 22 picks the FkxxType, and the rest up to
					// the check byte is either a wait time, when the type is FREQ, converted as a
					// number, or a description decoded as text in every other case.
					int dataHexStart = allDataHex.indexOf(CMD_FKXX_IN);
					CardFkxxDto cardFkxxDto = new CardFkxxDto();

					String dataHex = allDataHex.substring(dataHexStart);

					String lenthHex = dataHex.substring(10, 14);
					String statusHex = dataHex.substring(20, 22);

					int status = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(statusHex));
					// 减1是因为收到的长度包括了CRC校验码的长度
					int lenth = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(lenthHex));

					// An unmapped status gives null here, which is not FREQ, so the tail is
					// decoded as text and the DTO carries a null type.
					FkxxType fkxxType = FkxxType.getFromVal(status);
					String statusDescritionHex = dataHex.substring(22,
							(lenth - 1) * 2);

					if (FkxxType.FREQ == fkxxType) {
						String statusDescrition = BdCommonMethod
								.castHexStringToDcmString(statusDescritionHex);
						cardFkxxDto.setFreqTime(statusDescrition);
						cardFkxxDto.setDescrition(FkxxType.FREQ.toString());
					} else {
						String statusDescrition = BdCommonMethod
								.castHexStringToHanziString(statusDescritionHex);
						cardFkxxDto.setDescrition(statusDescrition);
					}
					cardFkxxDto.setFkxxType(fkxxType);

					bdbleListener.onBeidouFkxxReceived(cardFkxxDto);
					return;
				}
				// 错误信息
				if (allDataHex.indexOf(CMD_CWXX_IN) != -1) {
					// Error information is forwarded as raw hex, undecoded, between offset 20 and
					// the check byte.
					int dataHexStart = allDataHex.indexOf(CMD_CWXX_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String lenthHex = dataHex.substring(10, 14);
					// 减1是因为收到的长度包括了CRC校验码的长度
					int lenth = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(lenthHex));

					String cwxxHex = dataHex.substring(20, (lenth - 1) * 2);
					bdbleListener.onBeidouCwxxReceived(cwxxHex);
					return;
				}

				// 设置或者查询临时密码
				if (allDataHex.indexOf(CMD_LZ_IN) != -1) {
					// Four bytes at 20 to 28, the same width setLzsz writes with
					// castDcmStringToHexString(paramLz, 4).
					int dataHexStart = allDataHex.indexOf(CMD_LZ_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String resultHex = dataHex.substring(20, 28);
					String lzStr = BdCommonMethod
							.castHexStringToDcmString(resultHex);

					bdbleListener.onBeidouLzReceived(lzStr);
					return;
				}

				// 时间信息
				if (allDataHex.indexOf(CMD_SJSC_IN) != -1) {
					// The time bytes between offset 20 and the check byte are turned into a time
					// string by castHexTimeToTimeStr and passed on unchanged.
					int dataHexStart = allDataHex.indexOf(CMD_SJSC_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String lenthHex = dataHex.substring(10, 14);
					// 减1是因为收到的长度包括了CRC校验码的长度
					int lenth = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(lenthHex));

					String sjxxHex = dataHex.substring(20, (lenth - 1) * 2);
					String sjxxDcm = BdCommonMethod
							.castHexTimeToTimeStr(sjxxHex);
					bdbleListener.onBeidouSjxxReceived(sjxxDcm);
					return;
				}

				// 通讯设置
				if (allDataHex.indexOf(CMD_PARAMS1_IN) != -1) {
					// The parameter bytes are decoded to text as a whole; their format is left to
					// the listener.
					int dataHexStart = allDataHex.indexOf(CMD_PARAMS1_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String lenthHex = dataHex.substring(10, 14);
					// 减1是因为收到的长度包括了CRC校验码的长度
					int lenth = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(lenthHex));

					String paramsHex = dataHex.substring(20, (lenth - 1) * 2);
					String params1 = BdCommonMethod
							.castHexStringToHanziString(paramsHex);
					bdbleListener.onBeidouParams1Received(params1);
					return;
				}

				// H3轨迹点
				if (allDataHex.indexOf(CMD_GJDQH3_IN) != -1) {

					// H3 trail point. Layout by hex offset: 14 to 26 time kept as raw hex, 26 to
					// 34 longitude, 34 to 42 latitude, 42 to 46 speed, 46 to 50 heading, 50 to 54
					// altitude.
					int dataHexStart = allDataHex.indexOf(CMD_GJDQH3_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					// The raw frame is written to a file before parsing, so frames that then fail
					// are still recorded.
					BDBLEHandler.saveFile("\n原始轨迹信息:" + dataHex);
					// 时间
					String timeHex = dataHex.substring(14, 26);
					// 经纬度
					String strHexLgt = dataHex.substring(26, 34);
					String strHexLtt = dataHex.substring(34, 42);
					// 速度
					String speedHex = dataHex.substring(42, 46);
					// 航向 hex-dcm
					String directionHex = dataHex.substring(46, 50);

					// H3的航高需要特殊处理，F开头表示负值
					String heightHex = dataHex.substring(50, 54);
					String heightDcm;
					// A leading F nibble marks a negative altitude: the remaining three hex digits
					// are converted and a minus sign is prefixed, so F00A is treated as the
					// magnitude of 00A made negative; any other first digit uses all four.
					if ("F".equals(heightHex.substring(0, 1))) {
						heightDcm = BdCommonMethod
								.castHexStringToDcmString(heightHex
										.substring(1));
						heightDcm = "-" + heightDcm;
					} else {
						heightDcm = BdCommonMethod
								.castHexStringToDcmString(heightHex);
					}

					// Both coordinates go through the same conversion with 7 as its second
					// argument; Double.valueOf then needs a numeric result, otherwise
					// NumberFormatException sends the frame to the error callback.
					String strDcmLgt = BdCommonMethod
							.castHexStringToDcmStringGalaxyTude(strHexLgt, 7);

					String strDcmLtt = BdCommonMethod
							.castHexStringToDcmStringGalaxyTude(strHexLtt, 7);

					String speedDcm = BdCommonMethod
							.castHexStringToDcmString(speedHex);
					String directionDcm = BdCommonMethod
							.castHexStringToDcmString(directionHex);

					CardLocationDto cardLocationDto = new CardLocationDto();

					cardLocationDto.setTimeHex(timeHex);
					cardLocationDto.setLongitude(Double.valueOf(strDcmLgt));
					cardLocationDto.setLatitude(Double.valueOf(strDcmLtt));
					cardLocationDto.setSpeed(Double.valueOf(speedDcm));
					cardLocationDto.setDirection(Double.valueOf(directionDcm));
					cardLocationDto.setAltitude(Double.valueOf(heightDcm));
					bdbleListener.onTrailReceived(cardLocationDto);
					return;
				}

				// 读取GPS
				if (allDataHex.indexOf(CMD_READGPS_IN) != -1) {

					// Same layout and altitude rule as the H3 trail point, but delivered as a live
					// position through onBeidouCardLocationReceived instead of onTrailReceived,
					// with optional accuracy fields.
					int dataHexStart = allDataHex.indexOf(CMD_READGPS_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					BDBLEHandler.saveFile("\n原始GPS定位信息:" + dataHex);
					// 时间
					String timeHex = dataHex.substring(14, 26);
					// 经纬度
					String strHexLgt = dataHex.substring(26, 34);
					String strHexLtt = dataHex.substring(34, 42);
					// 速度
					String speedHex = dataHex.substring(42, 46);
					// 航向 hex-dcm
					String directionHex = dataHex.substring(46, 50);

					// H3的航高需要特殊处理，F开头表示负值
					String heightHex = dataHex.substring(50, 54);
					String heightDcm;
					if ("F".equals(heightHex.substring(0, 1))) {
						heightDcm = BdCommonMethod
								.castHexStringToDcmString(heightHex
										.substring(1));
						heightDcm = "-" + heightDcm;
					} else {
						heightDcm = BdCommonMethod
								.castHexStringToDcmString(heightHex);
					}

					CardLocationDto cardLocationDto = new CardLocationDto();

					// 水平定位精度和垂直精度
					if (dataHex.length() >= 72) {
						// Accuracy fields occupy hex 54 to 70; the guard asks for 72 characters,
						// one byte more, and shorter frames leave both accuracies unset. The
						// millimetre values are divided by 1000 in int arithmetic, so 2500 becomes
						// 2 and anything under 1000 becomes 0.
						String horizonAccracyHex = dataHex.substring(54, 62);
						String verticalAccracyHex = dataHex.substring(62, 70);
						int horizonAccracyDcm = Integer
								.parseInt(BdCommonMethod
										.castHexStringToDcmString(horizonAccracyHex));
						int verticalAccracyDcm = Integer
								.parseInt(BdCommonMethod
										.castHexStringToDcmString(verticalAccracyHex));
						// mm单位转m
						cardLocationDto.setHorizonAccracy(horizonAccracyDcm / 1000);
						cardLocationDto.setVerticalAccracy(verticalAccracyDcm / 1000);
					}

					String strDcmLgt = BdCommonMethod
							.castHexStringToDcmStringGalaxyTude(strHexLgt, 7);

					String strDcmLtt = BdCommonMethod
							.castHexStringToDcmStringGalaxyTude(strHexLtt, 7);

					String speedDcm = BdCommonMethod
							.castHexStringToDcmString(speedHex);
					String directionDcm = BdCommonMethod
							.castHexStringToDcmString(directionHex);

					cardLocationDto.setTimeHex(timeHex);
					cardLocationDto.setLongitude(Double.valueOf(strDcmLgt));
					cardLocationDto.setLatitude(Double.valueOf(strDcmLtt));
					cardLocationDto.setSpeed(Double.valueOf(speedDcm));
					cardLocationDto.setDirection(Double.valueOf(directionDcm));
					cardLocationDto.setAltitude(Double.valueOf(heightDcm));
					bdbleListener.onBeidouCardLocationReceived(cardLocationDto);
					return;
				}

				// 轨迹目录信息收到
				if (allDataHex.indexOf(CMD_GJML_IN) != -1) {
					// Binary catalog entry: 14 to 16 id, 16 to 26 owner phone, 26 to 38 start time
					// and 38 to 50 end time kept as raw hex, 50 to 56 point count.
					int dataHexStart = allDataHex.indexOf(CMD_GJML_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					TrailCatalogDto trailCatalogDto = new TrailCatalogDto();

					// Only the id, phone and count are converted; the two times stay as hex text
					// for the listener.
					String idHex = dataHex.substring(14, 16);
					String ownerPhoneHex = dataHex.substring(16, 26);
					String startTimeHex = dataHex.substring(26, 38);
					String endTimeHex = dataHex.substring(38, 50);
					String countsHex = dataHex.substring(50, 56);

					String idDcm = BdCommonMethod.castHexStringToDcmString(idHex);
					String ownerPhoneDcm = BdCommonMethod
							.castHexStringToDcmString(ownerPhoneHex);
					String countsDcm = BdCommonMethod
							.castHexStringToDcmString(countsHex);

					trailCatalogDto.setTrailId(idDcm);
					trailCatalogDto.setOwnerPhone(ownerPhoneDcm);
					trailCatalogDto.setTrailStartTime(startTimeHex);
					trailCatalogDto.setTraiEndTime(endTimeHex);
					trailCatalogDto.setTrailAccounts(countsDcm);
					bdbleListener.onBeidouCatalogReceived(trailCatalogDto);
					return;
				}

				// 自检信息，没有电源和蓝牙状态
				if (allDataHex.contains(CMD_ZJXX_IN)) {
					// Same bit layout as the terminal reply above up to the beam powers, but this
					// frame stops there, so power status is fixed to PowerStatusType.ERROR and
					// Bluetooth and RD to false.
					int dataHexStart = allDataHex.indexOf(CMD_ZJXX_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String cardNumberHex = dataHex.substring(14, 20);
					String cardNumber = BdCommonMethod
							.castHexStringToDcmString(cardNumberHex);

					String icStatusHex = dataHex.substring(20, 22);
					String icStatusBinary = BdCommonMethod
							.castHexStringToBinary(icStatusHex);
					boolean icCardClStatusNormal = Integer
							.valueOf(icStatusBinary.substring(7, 8)) == 0;
					boolean idNumberStatusNormal = Integer
							.valueOf(icStatusBinary.substring(6, 7)) == 0;
					boolean crcStatusNormal = Integer
							.valueOf(icStatusBinary.substring(5, 6)) == 0;
					boolean serialNumberStatusNormal = Integer
							.valueOf(icStatusBinary.substring(4, 5)) == 0;
					int icType = Integer
							.valueOf(icStatusBinary.substring(3, 4));
					boolean icCardDataStatusNormal = Integer
							.valueOf(icStatusBinary.substring(2, 3)) == 0;
					boolean icCardStatusNormal = Integer
							.valueOf(icStatusBinary.substring(1, 2)) == 0;

					String deviceStatusHex = dataHex.substring(22, 24);
					String deviceStatusBinary = BdCommonMethod
							.castHexStringToBinary(deviceStatusHex);
					boolean antStatusNormal = Integer
							.valueOf(deviceStatusBinary.substring(7, 8)) == 0;
					boolean channelStatuNormal = Integer
							.valueOf(deviceStatusBinary.substring(6, 7)) == 0;
					boolean msiStatusNormal = Integer
							.valueOf(deviceStatusBinary.substring(5, 6)) == 0;

					String kWhHex = dataHex.substring(24, 26);
					int kWh = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(kWhHex));

					String inBoundHex = dataHex.substring(26, 28);
					String inBoundHexBinary = BdCommonMethod
							.castHexStringToBinary(inBoundHex);
					boolean restrain = Integer.valueOf(inBoundHexBinary
							.substring(7, 8)) != 0;
					boolean silent = Integer.valueOf(inBoundHexBinary
							.substring(6, 7)) == 0;

					int gl1 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(28, 30)));
					int gl2 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(30, 32)));
					int gl3 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(32, 34)));
					int gl4 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(34, 36)));
					int gl5 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(36, 38)));
					int gl6 = Integer.valueOf(BdCommonMethod
							.castHexStringToDcmString(dataHex
									.substring(38, 40)));

					CardGlzkDto cardGlzkDto = new CardGlzkDto();
					cardGlzkDto.setCardNumber(cardNumber);
					cardGlzkDto.setBs1(gl1);
					cardGlzkDto.setBs2(gl2);
					cardGlzkDto.setBs3(gl3);
					cardGlzkDto.setBs4(gl4);
					cardGlzkDto.setBs5(gl5);
					cardGlzkDto.setBs6(gl6);

					// Uses the long CardZdxxDto constructor so both self-check replies reach the
					// listener in the same shape.
					CardZdxxDto cardZdxxDto = new CardZdxxDto(cardNumber,
							icCardClStatusNormal, idNumberStatusNormal,
							crcStatusNormal, serialNumberStatusNormal, icType,
							icCardDataStatusNormal, icCardStatusNormal,
							antStatusNormal, channelStatuNormal,
							msiStatusNormal, silent, restrain, kWh,
							cardGlzkDto, PowerStatusType.ERROR, false,
							false);

					bdbleListener.onBeidouCardZdxxReceived(cardZdxxDto);
					return;
				}

				// Reached only when the binary branch was entered and no marker matched; the catch
				// turns it into an error callback.
				throw new Exception("接收到未知短报文");

			} else if (BDProtocol == 2) {

				// Text branch: the whole hex is decoded to text once, the first four checks search
				// that text for text markers, and the later ones still search the raw hex for hex
				// markers. If BDProtocol is neither 4 nor 2 and no forcing marker is present, the
				// method returns without any callback.
				String hanziData = BdCommonMethod
						.castHexStringToHanziString(allDataHex);

				// Debug log line: the text after the first comma up to '*' is passed through
				// StringTransferUtil.reverseH3 and appended to the H3 log file; no listener method
				// is called.
				if (hanziData.contains(CMD_LOG_IN)) {

					int dataStart = hanziData.indexOf(CMD_LOG_IN);
					hanziData = hanziData.substring(dataStart);

					// The first comma after the marker separates the marker from the payload; a
					// missing '*' makes indexOf return -1 and the next substring throw.
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					hanziData = hanziData.substring(0, hanziData.indexOf("*"));
					hanziData = StringTransferUtil.reverseH3(hanziData);
					BDBLEHandler.saveH3LogFile("\n" + hanziData);
					return;
				}

				else if (hanziData.contains(CMD_YYS_IN)) {

					// Sound switches: after the marker the first field is the mode, which is
					// skipped, then ten fields in fixed order, the last ending at '*'. A missing
					// comma makes indexOf return -1 and substring throw, which becomes an error
					// callback.
					int dataStart = hanziData.indexOf(CMD_YYS_IN);
					hanziData = hanziData.substring(dataStart);
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					// 跳过模式字段
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String overAll = hanziData.substring(0,
							hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String newMsg = hanziData
							.substring(0, hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String autoRead = hanziData.substring(0,
							hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String safe = hanziData.substring(0,
							hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String sos = hanziData.substring(0, hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String signal = hanziData.substring(0,
							hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String lowPower = hanziData.substring(0,
							hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String powerOnCheck = hanziData.substring(0,
							hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String trail = hanziData.substring(0,
							hanziData.indexOf(","));
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String locationUpload = hanziData.substring(0,
							hanziData.indexOf("*"));

					// Each switch is true only for the exact text 1; 0, an empty field or any
					// other value reads as off.
					boolean overallSwitch = overAll.equals("1");
					boolean newMsgSwitch = newMsg.equals("1");
					boolean autoReadSwitch = autoRead.equals("1");
					boolean safeSwitch = safe.equals("1");
					boolean sosSwitch = sos.equals("1");
					boolean signalSwitch = signal.equals("1");
					boolean lowPowerSwitch = lowPower.equals("1");
					boolean powerOnCheckSwitch = powerOnCheck.equals("1");
					boolean trailSwitch = trail.equals("1");
					boolean locationUploadSwitch = locationUpload.equals("1");

					bdbleListener.onSoundSwitchReceived(overallSwitch,
							newMsgSwitch, autoReadSwitch, safeSwitch,
							sosSwitch, signalSwitch, lowPowerSwitch,
							powerOnCheckSwitch, trailSwitch,
							locationUploadSwitch);

					return;
				}

				else if (hanziData.contains(CMD_YBS_IN)) {
					// The volume is passed on as the raw text between the first comma and '*',
					// without conversion.
					int dataStart = hanziData.indexOf(CMD_YBS_IN);
					hanziData = hanziData.substring(dataStart);
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String volume = hanziData
							.substring(0, hanziData.indexOf("*"));
					bdbleListener.onSoundVolumeReceived(volume);
					return;
				}

				else if (hanziData.contains(CMD_ZDS_IN)) {
					// Vibration is on only when the single field is exactly 1.
					int dataStart = hanziData.indexOf(CMD_ZDS_IN);
					hanziData = hanziData.substring(dataStart);
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1);
					String vibrate = hanziData
							.substring(0, hanziData.indexOf("*"));
					boolean isOpen = vibrate.equals("1");
					bdbleListener.onVibrationReceived(isOpen);
					return;
				}

				else if (hanziData.contains(CMD_IDS_IN)) {
					// The payload between the first comma and '*' is decrypted before use.
					int dataStart = hanziData.indexOf(CMD_IDS_IN);
					hanziData = hanziData.substring(dataStart);
					hanziData = hanziData.substring(hanziData.indexOf(",") + 1,
							hanziData.indexOf("*"));

					hanziData = H3Encrypt.decUseridAndServernumber(hanziData);

					// The decrypted text must hold at least 22 characters: the first 15 are the
					// user id and the next 7 the server number.
					String id = hanziData.substring(0, 15);
					String serverNumber = hanziData.substring(15, 22);

					bdbleListener.onH3UseridAndServerNumberReceived(id, serverNumber);
					return;
				}

				// H3查询收到信息返回
				else if (allDataHex.indexOf(CMD_CARDINFO_IN_2) != -1) {

					// From here the text branch compares hex markers again; BdDevice21 parses from
					// the marker onward.
					int dataHexStart = allDataHex.indexOf(CMD_CARDINFO_IN_2);
					String dataHex = allDataHex.substring(dataHexStart);

					CardInfoDto cardInfoDto = BdDevice21
							.parseHexToCardInfo2(dataHex);
					bdbleListener.onBeidouCardInfoReceived(cardInfoDto);
					return;
				}

				// H3查波束功率信息返回
				else if (allDataHex.indexOf(CMD_GL_IN_2) != -1) {

					int dataHexStart = allDataHex.indexOf(CMD_GL_IN_2);
					String dataHex = allDataHex.substring(dataHexStart);

					CardGlzkDto cardGlzkDto = BdDevice21
							.parseHexToCardGlzkDto2(dataHex);
					bdbleListener.onBeidouCardGlzkReceived(cardGlzkDto);
					return;
				}

				// H3的短信接收
				else if (allDataHex.indexOf(CMD_RDMESSAGE_IN_2) != -1) {

					// Text-mode message; BdDevice21 returns null when it cannot build a message,
					// and then neither the acknowledgment nor the callback happens.
					int dataHexStart = allDataHex.indexOf(CMD_RDMESSAGE_IN_2);
					String dataHex = allDataHex.substring(dataHexStart);

					CardMessageDto cardMessageDto = BdDevice21
							.parseHexToCardMessageDto2(dataHex);
					// 只有H3的蓝牙需要回复收到短信
					if (cardMessageDto != null && mDradebexProtocalType == DradebexProtocalType.DRADEBEX_PROTOCAL_H3) {
						// Only in H3 mode and only for content of at least four characters, the
						// first four are echoed back through receivedRdMessageConfig; the
						// acknowledgment is sent before the listener sees the message.
						if (cardMessageDto.getContent().length() >= 4) {
							String messageId = cardMessageDto.getContent()
									.substring(0, 4);
							receivedRdMessageConfig(messageId);
						}
					}
					if (cardMessageDto != null) {
						bdbleListener.onBeidouCardMessageReceived(cardMessageDto);
					}

					return;
				}

				// H3查询收到的缓存数
				else if (allDataHex.indexOf(CMD_HCSY_INT) != -1) {
					// Decoded to text, the count is everything between the first comma and '*',
					// passed on as text without numeric conversion.
					int dataHexStart = allDataHex.indexOf(CMD_HCSY_INT);
					String dataHex = allDataHex.substring(dataHexStart);
					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String cacheQuantity = data.substring(
							data.indexOf(",") + 1, data.indexOf("*"));

					if (cacheQuantity != null) {
						bdbleListener.onBeidouCacheQuantityReceived(cacheQuantity);
					}
					return;
				}

				// H3查询收到的缓存数
				else if (allDataHex.indexOf(CMD_HCSY_INT_H3) != -1) {
					// Same parse as the reply above, for the H3 variant of the cache-count
					// request.
					int dataHexStart = allDataHex.indexOf(CMD_HCSY_INT_H3);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);
					String cacheQuantity = data.substring(
							data.indexOf(",") + 1, data.indexOf("*"));

					if (cacheQuantity != null) {
						bdbleListener.onBeidouCacheQuantityReceived(cacheQuantity);
					}
					return;
				}

				// H3的反馈信息
				else if (allDataHex.indexOf(CMD_BDFKI_IN_21) != -1) {
					// H3 feedback, read at fixed hex offsets of the text frame rather than by
					// commas.
					int dataHexStart = allDataHex.indexOf(CMD_BDFKI_IN_21);
					String dataHex = allDataHex.substring(dataHexStart);

					String dataHanzi = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					// Offsets 14 to 20 give three characters of description, 26 to 28 one
					// character for whether a frequency limit is set, and 34 to 42 four characters
					// of wait time; each slice is decoded to text and the fully decoded frame goes
					// into content.
					String statusDescritionHex = dataHex.substring(14, 20);
					String isFreqSetHex = dataHex.substring(26, 28);
					String freqTimeHex = dataHex.substring(34, 42);

					// 各字段都转成字符串处理
					String freqTime = BdCommonMethod
							.castHexStringToHanziString(freqTimeHex);
					String isFreqSet = BdCommonMethod
							.castHexStringToHanziString(isFreqSetHex);
					String statusDescrition = BdCommonMethod
							.castHexStringToHanziString(statusDescritionHex);

					// The type lookup receives the whole hex from the marker on, not one extracted
					// field.
					FkxxType21 fkxxType21 = FkxxType21.getFromVal(dataHex);

					CardFkxxDto cardFkxxDto = new CardFkxxDto();

					cardFkxxDto.setDescrition(statusDescrition);
					cardFkxxDto.setFkxxType21(fkxxType21);
					cardFkxxDto.setIsFreqSet(isFreqSet);
					cardFkxxDto.setFreqTime(freqTime);
					cardFkxxDto.setContent(dataHanzi);

					DebugLogs.e(TAG, "onBeidouFkxxReceived");
					bdbleListener.onBeidouFkxxReceived(cardFkxxDto);
					return;
				}

				// H3查询定位
				else if (allDataHex.indexOf(CMD_RDLOCATION_IN_2) != -1) {

					// Location parsing is delegated to BdDevice21; a null result ends the frame
					// without a callback.
					int dataHexStart = allDataHex
							.indexOf(CMD_RDLOCATION_IN_2);
					String dataHex = allDataHex.substring(dataHexStart);

					CardLocationDto cardLocationDto = BdDevice21
							.parseHexToCardLocationDto2(dataHex);
					if (cardLocationDto != null) {
						bdbleListener.onBeidouCardLocationReceived(cardLocationDto);
					}
					return;
				}

				// H3查询或者设置临时密码
				else if (allDataHex.indexOf(CMD_LZ_IN_2) != -1) {
					int dataHexStart = allDataHex.indexOf(CMD_LZ_IN_2);
					String dataHex = allDataHex.substring(dataHexStart);
					// Only one byte, hex 18 to 20, is decoded, so lzStr holds a single character.
					String resultHex = dataHex.substring(18, 20);
					String lzStr = BdCommonMethod
							.castHexStringToHanziString(resultHex);

					bdbleListener.onBeidouLzReceived(lzStr);
					return;
				}

				// H3的时间信息
				else if (allDataHex.indexOf(CMD_SJSC_IN_2) != -1) {
					// The whole received hex, not a slice from the marker, is handed to
					// beidouTime.
					String strData = BdCommonMethod.beidouTime(allDataHex);
					bdbleListener.onBeidouSjxxReceived(strData);
					return;
				}

				// H3的用户终端信息查询
				else if (allDataHex.indexOf(CMD_ZDZJ_IN_2) != -1) {

					// Terminal reply in text form. After the first comma the fields run: card
					// number, device id, positioning mode, battery, power status, Bluetooth,
					// response signal, time-difference signal, ten beam powers and the message
					// cache count. Numbers go through Integer.parseInt or valueOf, so an empty or
					// non-numeric field aborts the frame into the error callback.
					int dataHexStart = allDataHex.indexOf(CMD_ZDZJ_IN_2);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;

					valueData = data.substring(data.indexOf(",") + 1);

					// 海聊通卡号
					String cardNumber = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 设备ID
					String deviceId = valueData.substring(0,
							valueData.indexOf(","));
					// A device id of 15 or more characters loses its first four, so 19 characters
					// become 15; shorter ids are kept whole.
					if (deviceId != null && deviceId.length() >= 15) {
						deviceId = deviceId.substring(4);
					}
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 定位模式
					String dwMode = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 电池电量
					int kWh = Integer.parseInt(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 电源状态
					String powerState = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);
					int powerStatus = Integer.valueOf(powerState);
					PowerStatusType powerStatusType = PowerStatusType
							.getFromVal(powerStatus);
					// An unknown power status throws with both the field and the frame, and no
					// terminal result is delivered.
					if (powerStatusType == null) {
						throw new Exception("读取电源状态参数失败，电源状态参数断："
								+ powerState + ",完整数据段：" + dataHex);
					}

					// 蓝牙状态
					String buleToothState = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);
					// Bluetooth is open only for exactly 1, the same rule the binary reply uses.
					boolean blueToothOpen = Integer.valueOf(buleToothState) == 1;

					// 响应信号强度
					int respondSignal = Integer.parseInt(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 时差信号强度
					int jetlagSignal = Integer.parseInt(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束1功率
					int gl1 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束2功率
					int gl2 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束3功率
					int gl3 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束4功率
					int gl4 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束5功率
					int gl5 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束6功率
					int gl6 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束7功率
					int gl7 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束8功率
					int gl8 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束9功率
					int gl9 = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// 波束10功率
					int gl10 = Integer.valueOf(valueData.substring(0, 1));
					// The tenth beam power was read as a single character, so it is taken as one
					// digit; this step then moves past the next comma to the cache count.
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					CardGlzkDto cardGlzkDto = new CardGlzkDto();
					cardGlzkDto.setCardNumber(cardNumber);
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
					cardGlzkDto.setRespondSignal(respondSignal);
					cardGlzkDto.setJetlagSignal(jetlagSignal);

					// The short constructor takes the text-mode fields; the IC and antenna flags
					// of the binary reply have no counterpart here.
					CardZdxxDto cardZdxxDto = new CardZdxxDto(cardNumber,
							deviceId, dwMode, kWh, powerStatusType,
							blueToothOpen, cardGlzkDto);

					// If another comma follows the cache count, the count ends there and later
					// fields are not used; otherwise it ends at '*'.
					int endindex = valueData.indexOf(",");
					String msgCache;
					if (endindex != -1) { // 兼容缓存数后面还有其他字段的回执
						msgCache = valueData.substring(0, valueData.indexOf(","));
						valueData = valueData.substring(endindex + 1);
						String lianStr = valueData.substring(0, endindex);
					} else {
						msgCache = valueData.substring(0,
								valueData.indexOf("*"));
					}

					// The cache count must parse as an int, or the frame becomes an error report
					// even though all other fields were read.
					cardZdxxDto.setMsgCache(Integer.parseInt(msgCache));
					bdbleListener.onBeidouCardZdxxReceived(cardZdxxDto);
					return;
				}

				// H3的确定执行查询信息
				else if (allDataHex.indexOf(CMD_YDI_IN) != -1) {
					// Execution acknowledgment: each known command name maps to its own listener
					// method, with true only for 'Y'. An unlisted name leaves this block without
					// returning, so control moves on to the read-location chain below, which ends
					// in the unknown-frame exception unless another marker matches.
					int dataHexStart = allDataHex.indexOf(CMD_YDI_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;

					valueData = data.substring(data.indexOf(",") + 1);

					// The command name is the text between the first and second commas.
					String orderName = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);
					// Only the first character of the next field is read as the outcome.
					String orderSituation = valueData.substring(0, 1);

					if (orderName.equals("PWA")) {
						bdbleListener.onBeidouCloseReceived(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("GJS")) {
						bdbleListener
								.onBeidouSetTrailParamsReceived(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("SOS")) {
						bdbleListener
								.onBeidouSOSReceived2(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("SBS")) {
						bdbleListener
								.onBeidouLocationReceived2(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("JYA")) {
						bdbleListener.onBeidouStartEmSosReceived(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("JYB")) {
						bdbleListener.onBeidouStopEmSosReceived(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("IDS")) {
						bdbleListener
								.onBeidouUserIdReceived2(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("BTS")) {
						bdbleListener
								.onBeidouBleSetResultReceived(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("WZA")) {
						bdbleListener.onBeidouStartUpLoadLocationReceived(orderSituation
								.equals("Y"));
						return;
					} else if (orderName.equals("WZB")) {
						bdbleListener.onBeidouStopUpLoadLocationReceived(orderSituation
								.equals("Y"));
						return;
					} else if (orderName.equals("MKS")) {
						// 模块设置成功
						bdbleListener.onBeidouSetModuleReceived(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("HCD")) {
						// 删除缓存消息结果接收
						bdbleListener.onDeleteCacheMessageReceived(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals("TUP")) {
						// H3蓝牙升级模块的反馈
						bdbleListener.onH3LevelUpFeedBack(orderSituation.equals("Y"));
						return;
					} else if (orderName.equals(YDIType.RDS.toString())) {
						bdbleListener.onYDIReceived(YDIType.RDS,
								orderSituation.equals("Y"));
						return;

					} else if (orderName.equals(YDIType.FSS.toString())) {
						bdbleListener.onYDIReceived(YDIType.FSS,
								orderSituation.equals("Y"));
						return;
					} else if (orderName.equals(YDIType.BPS.toString())) {
						bdbleListener.onYDIReceived(YDIType.BPS,
								orderSituation.equals("Y"));
						return;
					} else if (orderName.equals(YDIType.BPA.toString())) {
						bdbleListener.onYDIReceived(YDIType.BPA,
								orderSituation.equals("Y"));
						return;
					} else if (orderName.equals(YDIType.LPM.toString())) {
						bdbleListener.onYDIReceived(YDIType.LPM,
								orderSituation.equals("Y"));
						return;
					} else if (orderName.equals(YDIType.GJB.toString())) {
						bdbleListener.onYDIReceived(YDIType.GJB,
								orderSituation.equals("Y"));
						return;
					} else if (orderName.equals(YDIType.GJD.toString())) {
						bdbleListener.onYDIReceived(YDIType.GJD,
								orderSituation.equals("Y"));
						return;
					} else if (orderName.equals(YDIType.MZS.toString())) {
						bdbleListener.onYDIReceived(YDIType.MZS,
								orderSituation.equals("Y"));
						return;
					}
				}

				// 未识别的确定执行信息继续按其他报文处理
				// 设置或者查询定位
				if (allDataHex.indexOf(CMD_READLOCATION_IN) != -1) {
					// Location-upload settings: after the first comma come server number, upload
					// frequency, point count and a one-character upload flag, true only for 1.
					TrailParamsDto trailParamsDto = new TrailParamsDto();

					int dataHexStart = allDataHex.indexOf(CMD_READLOCATION_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;

					valueData = data.substring(data.indexOf(",") + 1);

					String serverNumber = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					String locationUploadFreq = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					String locationCount = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					// Only one character is taken, so valueData still starts at the flag when the
					// extended fields are read below.
					String uploadStatus = valueData.substring(0, 1);

					boolean isUploading = false;
					if (uploadStatus.equals("1")) {
						isUploading = true;
					}

					trailParamsDto.setServerCardNumber(serverNumber);
					trailParamsDto.setLocationUploadFreq(Integer
							.parseInt(locationUploadFreq));
					trailParamsDto.setLocationUploadPoins(Integer
							.parseInt(locationCount));
					trailParamsDto.setLocationUploading(isUploading);

					// More than ten characters left after the flag means the extended form:
					// low-power upload mode, trail record interval, trail low-power mode,
					// recording flag, SOS frequency and SOS state, optionally followed by
					// safe-communication state and wait time. Each endIndex is taken from the
					// remaining text, and a missing comma gives -1, which makes substring throw.
					if (valueData.length() > 10) {
						int endIndex = -1;
						valueData = valueData.substring(valueData
								.indexOf(",") + 1);
						endIndex = valueData.indexOf(",");
						// 回传低电量模式，1为开启
						String uploadMode = valueData.substring(0, endIndex);

						valueData = valueData.substring(endIndex + 1);
						endIndex = valueData.indexOf(",");
						// 轨迹记录时间间隔
						String trailRecordFreq = valueData
								.substring(0, endIndex);

						valueData = valueData.substring(endIndex + 1);
						endIndex = valueData.indexOf(",");
						// 轨迹低电量模式，1为开启
						String trailRecordMode = valueData
								.substring(0, endIndex);

						valueData = valueData.substring(endIndex + 1);
						endIndex = valueData.indexOf(",");
						// 1为录制轨迹在开启中
						String trailRecording = valueData
								.substring(0, endIndex);

						valueData = valueData.substring(endIndex + 1);
						endIndex = valueData.indexOf(",");
						// SOS频度
						String sosFreq = valueData.substring(0, endIndex);

						valueData = valueData.substring(endIndex + 1);
						endIndex = valueData.indexOf(",");

						// A comma after the SOS state selects the longer reply with two more
						// fields; without one, the SOS state runs to '*'.
						String sosIng;

						// 兼容带安全通讯状态和等待时间的回执
						if (endIndex != -1) {
							sosIng = valueData.substring(0, endIndex);

							valueData = valueData.substring(endIndex + 1);
							endIndex = valueData.indexOf(",");
							String safeIng = valueData.substring(0, endIndex);

							valueData = valueData.substring(endIndex + 1);
							String waitFreqTime = valueData.substring(0,
									valueData.indexOf("*"));

							trailParamsDto.setSafeIng("1".equals(safeIng));
							trailParamsDto.setTrailFreq(Integer
									.parseInt(waitFreqTime));

						} else {
							sosIng = valueData.substring(0,
									valueData.indexOf("*"));
						}

						trailParamsDto.setUploadLowpower("1".equals(uploadMode));
						trailParamsDto.setTrailFreq(Integer
								.parseInt(trailRecordFreq));
						trailParamsDto.setTrailLowpower(trailRecordMode
								.equals("1"));
						trailParamsDto.setTrailRecording("1".equals(trailRecording));
						trailParamsDto.setSosFreq(Integer.parseInt(sosFreq));
						trailParamsDto.setSosing("1".equals(sosIng));

					}

					DebugLogs.e(TAG, "onBeidouLocationReceived");
					bdbleListener.onBeidouLocationReceived(trailParamsDto);
					return;
				}

				// 接收轨迹点
				else if (allDataHex.indexOf(CMD_GJDQ_IN) != -1) {
					// The whole decoded text is stored as fromCardNumber and passed to
					// onTrailReceived; its fields are not split here.
					int dataHexStart = allDataHex.indexOf(CMD_GJDQ_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					CardLocationDto cardLocationDto = new CardLocationDto();
					cardLocationDto.setFromCardNumber(data);
					bdbleListener.onTrailReceived(cardLocationDto);

					return;
				}

				// 实时轨迹返回
				else if (allDataHex.indexOf(CMD_GJSY_IN) != -1) {
					// Two fields: the trail count and then the trail frequency up to '*', both
					// parsed as int.
					int dataHexStart = allDataHex.indexOf(CMD_GJSY_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;
					valueData = data.substring(data.indexOf(",") + 1);

					String trailAccounts = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					String trailFreq = valueData
							.substring(0, valueData.indexOf("*"));

					TrailCacheDto trailCacheDto = new TrailCacheDto();
					trailCacheDto.setTrailAccounts(Integer
							.parseInt(trailAccounts));
					trailCacheDto.setTrailFreq(Integer.parseInt(trailFreq));

					if (trailCacheDto != null) {
						bdbleListener.onBeidouTrailQuantityReceived(trailCacheDto);
					}
					return;
				}

				// 详细实时轨迹返回
				else if (allDataHex.indexOf(CMD_GJM_IN) != -1) {

					// Three fields: trail count, catalog count and frequency up to '*', all parsed
					// as int and delivered through the same callback as the two-field reply.
					int dataHexStart = allDataHex.indexOf(CMD_GJM_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;
					valueData = data.substring(data.indexOf(",") + 1);

					String trailAccounts = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					String trailCatalogAccounts = valueData.substring(0,
							valueData.indexOf(","));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					String trailFreq = valueData
							.substring(0, valueData.indexOf("*"));

					TrailCacheDto trailCacheDto = new TrailCacheDto();
					trailCacheDto.setTrailAccounts(Integer
							.parseInt(trailAccounts));
					trailCacheDto.setTrailCatalogAccounts(Integer
							.parseInt(trailCatalogAccounts));
					trailCacheDto.setTrailFreq(Integer.parseInt(trailFreq));
					if (trailCacheDto != null) {
						bdbleListener.onBeidouTrailQuantityReceived(trailCacheDto);
					}
					return;
				}

				// 轨迹目录
				else if (allDataHex.indexOf(CMD_GLA_IN) != -1) {
					// Catalog list: after the first comma, five-field records repeat: id, owner
					// phone, start time, end time and count. Each record gives its own
					// onBeidouCatalogReceived call, so two records mean two callbacks.
					int dataHexStart = allDataHex.indexOf(CMD_GLA_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;
					valueData = data.substring(data.indexOf(",") + 1);

					// The loop runs while a comma remains; the last record's count ends at '*',
					// after which the remainder has no comma and the loop stops.
					while (valueData.contains(",")) {

						TrailCatalogDto trailCatalogDto = new TrailCatalogDto();

						String trailID = valueData.substring(0,
								valueData.indexOf(","));

						valueData = valueData.substring(valueData.indexOf(",") + 1);
						// The owner phone drops its first four characters, so the field must be at
						// least four characters long or substring throws.
						String ownerPhone = valueData.substring(4,
								valueData.indexOf(","));

						valueData = valueData.substring(valueData.indexOf(",") + 1);
						String trailStartTime = valueData.substring(0,
								valueData.indexOf(","));

						valueData = valueData.substring(valueData.indexOf(",") + 1);
						String trailEndTime = valueData.substring(0,
								valueData.indexOf(","));

						valueData = valueData.substring(valueData.indexOf(",") + 1);
						String trailAccounts = null;
						// A following comma means another record comes after this count; otherwise
						// the count is the last field before '*'.
						if (valueData.contains(",")) {
							trailAccounts = valueData.substring(0,
									valueData.indexOf(","));
							valueData = valueData.substring(valueData.indexOf(",") + 1);
						} else {
							trailAccounts = valueData.substring(0,
									valueData.indexOf("*"));
							valueData = valueData.substring(valueData.indexOf("*") + 1);
						}

						trailCatalogDto.setTrailId(trailID);
						trailCatalogDto.setOwnerPhone(ownerPhone);
						trailCatalogDto.setTrailStartTime(trailStartTime);
						trailCatalogDto.setTraiEndTime(trailEndTime);
						trailCatalogDto.setTrailAccounts(trailAccounts);

						bdbleListener.onBeidouCatalogReceived(trailCatalogDto);
					}
					return;
				}

				else if (allDataHex.contains(CMD_WENYA_IN)) {
					// Temperature and pressure arrive as one text between the first comma and '*'
					// and are passed on unsplit.
					int dataHexStart = allDataHex.indexOf(CMD_WENYA_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);
					String temperateAndPressure = data.substring(
							data.indexOf(",") + 1, data.indexOf("*"));
					bdbleListener.onTemperateAndPressureReceived(temperateAndPressure);
					return;
				}

				else if (allDataHex.contains(CMD_AJSET_IN)) {
					// The key mode is the text between the first comma and '*', passed on as is.
					int dataHexStart = allDataHex.indexOf(CMD_AJSET_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);
					String mode = data.substring(data.indexOf(",") + 1,
							data.indexOf("*"));

					bdbleListener.onAnjianModeReceived(mode);
					return;
				}

				// 紧急情况下返回的信息
				else if (allDataHex.indexOf(CMD_CHECKSOS_IN) != -1) {
					// Text-mode SOS settings: the server number up to the next comma and the
					// frequency up to '*', both as text, through the same callback as the binary
					// SOS reply.
					int dataHexStart = allDataHex.indexOf(CMD_CHECKSOS_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;
					valueData = data.substring(data.indexOf(",") + 1);
					String serverNumber = valueData.substring(0,
							valueData.indexOf(","));

					valueData = valueData.substring(valueData.indexOf(",") + 1);
					String freq = valueData.substring(0, valueData.indexOf("*"));

					bdbleListener.onBeidouSOSReceived(serverNumber, freq);
					return;
				}

				// 模块回执
				else if (allDataHex.indexOf(CMD_CHECKMODULE_IN) != -1) {
					// Three module states in order, the last ending at '*'; each must parse as an
					// int.
					int dataHexStart = allDataHex.indexOf(CMD_CHECKMODULE_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					String valueData = null;
					valueData = data.substring(data.indexOf(",") + 1);
					// 回复的报文是三个模块的状态 RDSS RNSS 和 BLE
					int rdssModule = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));

					valueData = valueData.substring(valueData.indexOf(",") + 1);
					int rnssModule = Integer.valueOf(valueData.substring(0,
							valueData.indexOf(",")));

					valueData = valueData.substring(valueData.indexOf(",") + 1);
					int bleModule = Integer.valueOf(valueData.substring(0,
							valueData.indexOf("*")));

					bdbleListener.onBeidouCheckModuleReceived(rdssModule, rnssModule,
							bleModule);
					return;
				} else if (allDataHex.contains(CMD_READGPSVIEW_IN)) {

					// Five counts in order: all satellites, then weak, normal, strong and best
					// SNR, the last ending at '*'; the setters run in another order, but each
					// receives its own value.
					int dataHexStart = allDataHex.indexOf(CMD_READGPSVIEW_IN);
					String dataHex = allDataHex.substring(dataHexStart);

					String data = BdCommonMethod
							.castHexStringToHanziString(dataHex);

					GpsSatelliteDto gpsSatelliteDto = new GpsSatelliteDto();

					String valueData = null;
					valueData = data.substring(data.indexOf(",") + 1);

					int allSatelliteNumber = Integer.parseInt(
							valueData.substring(0, valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					int weakSnrSatelliteNumber = Integer.parseInt(
							valueData.substring(0, valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					int normalSnrSatelliteNumber = Integer.parseInt(
							valueData.substring(0, valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					int strongSnrSatelliteNumber = Integer.parseInt(
							valueData.substring(0, valueData.indexOf(",")));
					valueData = valueData.substring(valueData.indexOf(",") + 1);

					int bestSnrallSatelliteNumber = Integer.parseInt(
							valueData.substring(0, valueData.indexOf("*")));

					gpsSatelliteDto.setAllSatelliteNumber(allSatelliteNumber);
					gpsSatelliteDto.setWeakSnrSatelliteNumber(weakSnrSatelliteNumber);
					gpsSatelliteDto.setStrongSnrSatelliteNumber(strongSnrSatelliteNumber);
					gpsSatelliteDto.setBestSnrallSatelliteNumber(bestSnrallSatelliteNumber);
					gpsSatelliteDto.setNormalSnrSatelliteNumber(normalSnrSatelliteNumber);

					bdbleListener.onGpsSatelliteInfoReceived(gpsSatelliteDto);
					return;
				} else {
					// Any text-mode frame matching none of the markers ends here and is reported
					// through the catch.
					throw new Exception("接收到未知短报文");
				}
			}

		} catch (Exception e) {
			// The raw hex is logged first so the failing frame can be seen alongside the exception
			// text.
			Log.e("dradebexSdkBaseHandler","接收到协议:"+allDataHex);
			Log.e("dradebexSdkBaseHandler",e.toString());
			DebugLogs.e(TAG, e.toString());
			e.printStackTrace();
			// The first argument is a fixed message and the second the raw hex of the failing
			// frame; nothing is rethrown to the caller.
			bdbleListener.onBeidouErrorReceived("收到错误的协议", allDataHex);
		}

	}

	/**
	 * 断开连接
	 */
	public void disconnect() {

	}

	/**
	 * 连接BLE成功
	 */
	public void onConnectBleSuccess() {
		// Connection events are forwarded to the listener without changing any state in this
		// class.
		bdbleListener.onConnectBleSuccess();
	}

	/**
	 * 断开BLE成功
	 */
	public void onDisConnectBleSuccess() {
		// Forwards the disconnect event; mConnected is not touched here.
		bdbleListener.onDisConnectBleSuccess();
	}

	/**
	 * 设置临时密码
	 * 
	 * @param paramLz
	 *            临时密码
	 * @return 透传的报文
	 */
	public String setLzsz(String paramLz) {
		// Binary frame: name, two-byte length, three zero bytes and the password as four bytes.
		// The length 15 counts 5 + 2 + 3 + 4 plus one byte left for the check code.
		String lzIdHex = BdCommonMethod.castDcmStringToHexString(paramLz, 4);

		int intContentLen = 15;// 指令内容长度
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字 临时密码
		String strTemp = CMD_SETLZ_OUT + strHexLen + "000000" + lzIdHex;
		// The returned hex is what was sent, so callers can log the exact frame.
		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 设置临时密码2
	 * 
	 * @param paramLz
	 *            临时密码
	 * @return
	 */
	public String setLzsz2(String paramLz) {
		// Text form: the prefix plus the password, then '*', getCheckSum of everything before it,
		// and a carriage return and line feed.
		String data = CMD_SETLZ_OUT_2 + paramLz;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 查询临时密码
	 * 
	 * @return 透传的报文
	 */
	public String checkLz4() {

		// Eleven bytes: 5 name, 2 length, 3 zero bytes and 1 check byte, with no parameter.
		int intContentLen = 11;// 指令内容长度
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字
		String strTemp = CMD_CHECKLZ_OUT + strHexLen + "000000";
		String strHex = BdCommonMethod.getCheckCode(strTemp);

		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 查询临时密码2
	 * 
	 * @return 透传的报文
	 */
	public String checkLz2() {
		// The query prefix is sent with no value after its trailing comma.
		String data = CMD_CHECKLZ_OUT_2;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 查询IC卡信息快捷指令
	 */
	public void checkCardInfo() {
		// Dispatch tests for 2 here; the chosen builder's return value is dropped.
		if (BDProtocol == 2) {
			checkCardInfo2();
		} else {
			checkCardInfo4();
		}
	}

	/**
	 * 查询IC卡信息快捷指令4
	 * 
	 * @return 透传的报文
	 */
	public String checkCardInfo4() {
		// The constant is a complete binary frame, so it is sent without computing a check code.
		byte[] bdata = SendByteUtil.stringTObyte(CMD_CARDINFO_OUT);
		send(bdata);
		return CMD_CARDINFO_OUT;
	}

	/**
	 * 查询IC卡信息快捷指令2
	 * 
	 * @return 透传的报文
	 */
	public String checkCardInfo2() {
		String data = CMD_CARDINFO_OUT_2;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 查询终端信息快捷指令
	 * 
	 * @throws Exception
	 */
	public void checkCardZdxx() throws Exception {
		// Tests for 4 where checkCardInfo tests for 2; with the values 2 and 4 assigned in this
		// class both pick the same form.
		if (BDProtocol == 4) {
			checkCardZdxx4();
		} else {
			checkCardZdxx2();
		}
	}

	/**
	 * 查询终端信息快捷指令4
	 * 
	 * @return 透传的报文
	 */
	public String checkCardZdxx4() {

		// Sent as the fixed binary frame; its reply is the self-check layout parsed in the binary
		// branch.
		byte[] bdata = SendByteUtil.stringTObyte(CMD_ZDZJ_OUT);
		send(bdata);
		return CMD_ZDZJ_OUT;
	}

	/**
	 * 查询终端信息快捷指令2
	 * 
	 * @return 透传的报文
	 */
	public String checkCardZdxx2() {
		// Text query with no fields; its reply is the comma-separated terminal record parsed in
		// the text branch.
		String data = CMD_ZDZJ_OUT_2;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置BLE的蓝牙名称
	 * 
	 * @param bleName
	 * @return 透传的报文
	 */
	public String setBleName(String bleName) {
		// Length is 12 fixed bytes (5 name, 2 length, 4 zero bytes, 1 check) plus one per name
		// byte; bleNameHex holds two hex characters per byte, so a name encoding to 4 bytes gives
		// 8 characters and a length of 16.
		String bleNameHex = BdCommonMethod.castHanziStringToHexString(bleName);
		int intContentLen = 12 + bleNameHex.getBytes().length / 2;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字 设置参数0 设置蓝牙名称0
		String strTemp = CMD_BLESETNAME_OUT + strHexLen + "00000000"
				+ bleNameHex;
		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);

		send(bdata);
		return strHex;
	}

	/**
	 * 设置BLE的蓝牙名称2
	 * 
	 * @param bleName
	 * @return
	 */
	public String setBleName2(String bleName) {
		// The field 1 precedes the name; the outcome comes back as a YDI reply named BTS.
		String data = CMD_BLESETNAME_OUT_2 + "1," + bleName;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 初始化蓝牙
	 * 
	 * @return 透传的报文
	 */
	public String setBleInit() {
		// Thirteen bytes: 5 name, 2 length, the five bytes written after it, and 1 check byte.
		int intContentLen = 13;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字 初始化参数
		String strTemp = CMD_BLESETNAME_OUT + strHexLen + "0000000201";
		String strHex = BdCommonMethod.getCheckCode(strTemp);

		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 设置用户id
	 * 
	 * @param userIdStr
	 * @throws Exception
	 */
	public void setUserId(String userIdStr) throws Exception {
		// Dispatch follows BDProtocol at call time; both builders' return values are dropped.
		if (BDProtocol == 4) {
			setUserId4(userIdStr);
		} else {
			setUserId2(userIdStr);
		}
	}

	/**
	 * 设置用户id 4
	 * 
	 * @param userIdStr
	 * @return 透传的报文
	 */
	public String setUserId4(String userIdStr) {

		// Seventeen bytes: 5 name, 2 length, 4 control and setting bytes, the id as 5 bytes, and 1
		// check byte.
		String userIdHex = BdCommonMethod.castDcmStringToHexString(userIdStr, 5);
		int intContentLen = 17;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字 设置参数 设置用户ID
		String strTemp = CMD_SETUSERID_OUT + strHexLen + "00000001" + userIdHex;
		String strHex = BdCommonMethod.getCheckCode(strTemp);

		byte[] bdata = SendByteUtil.stringTObyte(strHex);

		send(bdata);
		return strHex;
	}

	/**
	 * 设置用户id(海聊卡号)
	 * 
	 * @param userIdStr
	 * @return 透传的报文
	 */
	public String setUserId2(String userIdStr) {
		// The id is sent as plain text after a comma, without the encryption
		// setUserIdAndServerNumber applies.
		String data = CMD_SETUSERID_OUT_2 + "," + userIdStr;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置用户id和服务号
	 * 
	 * @param userIdStr
	 * @param serverNumber
	 * @param isHLH3
	 * @return 透传的报文
	 */
	public String setUserIdAndServerNumber(String userIdStr, String serverNumber,
			boolean isHLH3) {

		String enyStr;

		// When the id and the server number equal the zero strings tested here, encryption is
		// skipped and a fixed 24-character zero field is sent; otherwise the pair is encrypted
		// with !isHLPSCP as the third argument, so the result depends on whether an earlier
		// version reply set isHLPSCP.
		if (userIdStr.equals("00000000000") && serverNumber.equals("0000000")) {

			//清空
			enyStr = "000000000000000000000000";
		} else {

			//加密用户ID和服务号
			enyStr = H3Encrypt.encUserIdAndServerNumber(userIdStr,
					serverNumber, !isHLPSCP);
		}

		// The encrypted or zero field follows the same prefix and comma as the plain setUserId2
		// frame.
		String data = CMD_SETUSERID_OUT_2 + "," + enyStr;

		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 查询用户id
	 * 
	 * @return 透传的报文
	 */
	public String checkUserIdParams() {
		// Twelve bytes: 5 name, 2 length, 4 zero bytes and 1 check byte; the all-zero setting
		// field is what makes this a query.
		int intContentLen = 12;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字 设置参数 查询用户ID设置参数
		String strTemp = CMD_SETUSERID_OUT + strHexLen + "00000000";
		String strHex = BdCommonMethod.getCheckCode(strTemp);

		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 查询用户id2
	 * 
	 * @return
	 */
	public String checkUserIdParams2() {
		// The trailing field 0 turns the id command into a query.
		String data = CMD_SETUSERID_OUT_2 + "," + "0,";
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 查询sos参数
	 * 
	 * @throws Exception
	 */
	public void checkSosParams() throws Exception {
		// Dispatch follows BDProtocol; the binary form reuses the SOS set command with a query
		// setting.
		if (BDProtocol == 4) {
			checkSosParams4();
		} else {
			checkSosParams2();
		}
	}

	/**
	 * 查询sos参数4
	 * 
	 * @return 透传的报文
	 */
	public String checkSosParams4() {
		// Twelve bytes, as in the other binary queries: 5 name, 2 length, 4 zero bytes, 1 check
		// byte.
		int intContentLen = 12;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字 查询参数
		String strTemp = CMD_SETSOS_OUT + strHexLen + "00000000";
		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 查询sos参数2
	 * 
	 * @return
	 */
	public String checkSosParams2() {
		// Text query with no fields; its reply is the text SOS record parsed in the text branch.
		String data = CMD_CHECKSOS_OUT;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		send(strData.getBytes());
		return strData;
	}

	/**
	 * 设置紧急SOS参数
	 * 
	 * @param serverNumber
	 * @param freq
	 * @throws Exception
	 */
	public void setSosParams(String serverNumber, String freq) throws Exception {
		// Dispatch follows BDProtocol; the frame built by the chosen method is not returned.
		if (BDProtocol == 4) {
			setSosParams4(serverNumber, freq);
		} else {
			setSosParams2(serverNumber, freq);
		}
	}

	/**
	 * 设置sos参数
	 * 
	 * @param serverNumber
	 * @param freq
	 * @return 透传的报文
	 */
	public String setSosParams4(String serverNumber, String freq) {
		// Seventeen bytes: 5 name, 2 length, 4 control and setting bytes, 3-byte server number,
		// 2-byte frequency, 1 check byte.
		int intContentLen = 17;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);
		String serverNumberHex = BdCommonMethod.castDcmStringToHexString(
				serverNumber, 3);
		String freqHex = BdCommonMethod.castDcmStringToHexString(freq, 2);

		// 指令名称 指令内容长度 控制字 设置参数 服务号 频度
		String strTemp = CMD_SETSOS_OUT + strHexLen + "00000001"
				+ serverNumberHex + freqHex;

		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 设置sos参数2
	 * 
	 * @param serverNumber
	 * @param freq
	 * @return
	 */
	public String setSosParams2(String serverNumber, String freq) {
		// Server number and frequency are sent as given, separated by commas.
		String data = CMD_SETSOS_OUT_2 + "," + serverNumber + "," + freq;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";

		send(strData.getBytes());
		return strData;
	}

	/**
	 * 查询轨迹定位回传参数
	 * 
	 * @return 透传的报文
	 */
	public String checkLocationUploadParams() {
		// Same frame shape as the SOS query but under the location command name.
		int intContentLen = 12;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);

		// 指令名称 指令内容长度 控制字 查询参数
		String strTemp = CMD_SETLOCATION_OUT + strHexLen + "00000000";

		String strHex = BdCommonMethod.getCheckCode(strTemp);

		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 查询轨迹定位回传参数2
	 * 
	 * @return 透传的报文
	 */
	public String checkLocationUploadParams2() {
		// Its reply is the location-settings record parsed under CMD_READLOCATION_IN.
		String data = CMD_READLOCATION_OUT;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		send(strData.getBytes());
		return strData;
	}

	/**
	 * 设置轨迹定位回传参数
	 * 
	 * @param serverNumber
	 * @param freq
	 * @return 透传的报文
	 */
	public String setLocationUploadParams(String serverNumber, String freq) {
		// Same widths as setSosParams4: server number 3 bytes and frequency 2 bytes, total length
		// 17.
		int intContentLen = 17;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);
		String serverNumberHex = BdCommonMethod.castDcmStringToHexString(
				serverNumber, 3);
		String freqHex = BdCommonMethod.castDcmStringToHexString(freq, 2);

		// 指令名称 指令内容长度 控制字 设置参数 服务号 频度
		String strTemp = CMD_SETLOCATION_OUT + strHexLen + "00000001"
				+ serverNumberHex + freqHex;

		String strHex = BdCommonMethod.getCheckCode(strTemp);

		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 设置轨迹定位回传参数2
	 * 
	 * @param serverNumber
	 * @param freq
	 * @param number
	 * @param isLowpower
	 * @param isOpen
	 * @return 透传的报文
	 */
	public String setLocationUploadParams2(String serverNumber, String freq,
			String number, boolean isLowpower, boolean isOpen) {
		// Fields in order: server number, frequency, point count, low-power flag and upload
		// switch, each flag written as 1 or 0; for example ("123", "60", "10", true, false)
		// appends ,123,60,10,1,0 to the prefix.
		String data = CMD_SETLOCATION_OUT_2 + "," + serverNumber + "," + freq
				+ "," + number;

		// 低电量开关
		if (isLowpower) {
			data = data + "," + "1";
		} else {
			data = data + "," + "0";
		}

		// 回传开关
		if (isOpen) {
			data = data + "," + "1";
		} else {
			data = data + "," + "0";
		}

		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		send(strData.getBytes());
		return strData;
	}

	/**
	 * 启动轨迹回传
	 * 
	 * @return 透传的报文
	 */
	public String startUpLoadLocation() {
		// Fixed text command; success or failure comes back as a YDI reply named WZA.
		String strData = CMD_STARTUPLOADLOCATION_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_STARTUPLOADLOCATION_OUT)
				+ "\r\n";

		send(strData.getBytes());
		return strData;
	}

	/**
	 * 停止轨迹回传
	 * 
	 * @return 透传的报文
	 */
	public String stopUpLoadLocation() {
		// Fixed text command; the outcome arrives as a YDI reply named WZB.
		String strData = CMD_STOPUPLOADLOCATION_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_STOPUPLOADLOCATION_OUT)
				+ "\r\n";

		send(strData.getBytes());
		return strData;
	}

	/**
	 * 设置模块开关，BLE固定为开启
	 * 
	 * @return 透传的报文
	 */
	public String setModule(String rdss, String rnss, String ble) {

		// Fields are rdss, rnss and the BLE switch, separated by commas; the outcome returns as a
		// YDI reply named MKS.
		String data = CMD_SETMODULE_OUT + "," + rdss + "," + rnss + ","
				+ "1";

		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		send(strData.getBytes());
		return strData;
	}

	/**
	 * 查询模块开关状态
	 * 
	 * @return 透传的报文
	 */
	public String checkModule() {

		// Its reply carries three module states parsed under CMD_CHECKMODULE_IN.
		String strData = CMD_CHECKMODULE_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_CHECKMODULE_OUT) + "\r\n";

		send(strData.getBytes());
		return strData;
	}

	// 开启sos
	public String startSos() {
		// The constant is a complete binary frame and is returned unchanged.
		String strHex = CMD_OPENSOS_OUT;
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	// 开启紧急通讯
	public String startEmergencySos() {

		// The checksum is computed over the bare command name; the outcome returns as a YDI reply
		// named JYA.
		String strData = CMD_STARTEMSOS_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_STARTEMSOS_OUT) + "\r\n";
		send(strData.getBytes());
		return CMD_STARTEMSOS_OUT;

	}

	/**
	 * 停止紧急通讯
	 * 
	 * @return
	 */
	public String stopEmergencySos() {
		String strData = CMD_STOPEMSOS_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_STOPEMSOS_OUT) + "\r\n";
		send(strData.getBytes());
		return CMD_STOPEMSOS_OUT;

	}

	/**
	 * 查询时间
	 * 
	 * @param freq
	 */
	public void checksjsc(int freq) {

		// Dispatch tests for 2; any other BDProtocol value uses the binary form.
		if (BDProtocol == 2) {
			checksjsc2(freq);
		} else {
			checksjsc4(freq);
		}
	}

	/**
	 * 查询时间4
	 * 
	 * @param freq
	 * @return 透传的报文
	 */
	public String checksjsc4(int freq) {
		// Length 000D is 13 bytes: 5 name, 2 length, 3 zero bytes, 2 frequency bytes and 1 check
		// byte.
		String freqHex = BdCommonMethod
				.castDcmStringToHexString(String.valueOf(freq), 2);
		String strTemp = CMD_SJSC_OUT + "000D000000" + freqHex;
		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * The frequency is appended as decimal text after the fixed prefix, whose last field ends in a
	 * comma.
	 */
	public String checksjsc2(int freq) {
		String data = CMD_SJSC_OUT_2 + String.valueOf(freq);
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 关机
	 * 
	 * @return 透传的报文
	 */
	public String closeSystem() {
		// Fixed binary frame; its reply carries CMD_CLOSE_IN, which the parser reports as success
		// without reading any field.
		byte[] bdata = SendByteUtil.stringTObyte(CMD_CLOSE_OUT);
		send(bdata);
		return CMD_CLOSE_OUT;
	}

	/**
	 * 关机2
	 * 
	 * @return
	 */
	public String closeSystem2() {
		// Text form; the result returns as a YDI reply named PWA with its Y or other outcome.
		String strData = CMD_CLOSE_OUT_2 + "*"
				+ BdCommonMethod.getCheckSum(CMD_CLOSE_OUT_2) + "\r\n";
		send(strData.getBytes());
		return strData;
	}

	/**
	 * 设置电源模式
	 * 
	 * @param mode
	 * @return 透传的报文
	 */
	public String setPowerMode(String mode) {
		// The mode is appended as given; the device replies with a YDI entry handled through the
		// LPM type.
		String data = CMD_SDSZ_OUT + mode;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		send(strData.getBytes());
		return strData;
	}

	/**
	 * 查询系统版本
	 * 
	 * @return 透传的报文
	 */
	public String checkVersion() {
		// Always binary, whatever BDProtocol holds; its reply carries CMD_VERSION_IN, which
		// onMessageReceivered parses in any mode and uses to set BDProtocol, so it is the request
		// to make before protocol-dependent calls.
		byte[] bdata = SendByteUtil.stringTObyte(CMD_VERSION_OUT);
		send(bdata);
		return CMD_VERSION_OUT;
	}

	/**
	 * 查询波束功率
	 */
	public void checkGL() {
		// In binary mode the frequency argument is fixed at 0.
		if (BDProtocol == 4) {
			checkGL4(0);
		} else {
			checkGL2();
		}
	}

	/**
	 * 查询波束功率4
	 * 
	 * @return 透传的报文
	 */
	public String checkGL4(int freq) {
		// Twelve bytes: 5 name, 2 length, 3 zero bytes, the one-byte frequency and 1 check byte.
		String freqHex = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(freq), 1);
		String strTemp = CMD_GL_OUT + "000C000000" + freqHex;
		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 查询波束功率2
	 * 
	 * @return
	 */
	public String checkGL2() {
		// Text query with its parameters fixed in the constant.
		String data = CMD_GL_OUT_2;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + "\r\n";
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 查询错误信息
	 * 
	 * @return
	 */
	public String checkCWXX() {
		// Fixed twelve-byte binary frame; its reply is forwarded as raw hex by the CMD_CWXX_IN
		// handler.
		byte[] bdata = SendByteUtil.stringTObyte(CMD_CWXX_OUT);
		send(bdata);
		return CMD_CWXX_OUT;
	}

	/**
	 * 清除错误信息
	 * 
	 * @return
	 */
	public String resetCWXX() {
		// Same twelve-byte frame shape as the query, differing only in the parameter byte and
		// therefore in the check byte.
		byte[] bdata = SendByteUtil.stringTObyte(CMD_CWXXRESET_OUT);
		send(bdata);
		return CMD_CWXXRESET_OUT;
	}

	/**
	 * 设置错误信息
	 * 
	 * @return
	 */
	public String setCWXX() {
		// Thirteen-byte fixed frame sent as is.
		byte[] bdata = SendByteUtil.stringTObyte(CMD_CWXXSET_OUT);
		send(bdata);
		return CMD_CWXXSET_OUT;
	}

	/**
	 * 设置通讯设置参数1
	 * 
	 * @param params1
	 * @return 透传的报文
	 * @throws Exception
	 */
	public String setParams1(String params1) throws Exception {
		// Length is 12 plus the byte count of params1Hex; getBytes("gbk") of the hex text gives
		// one byte per character, so dividing by 2 yields the encoded parameter's size. The
		// charset lookup is why the method declares Exception.
		String params1Hex = BdCommonMethod.castHanziStringToHexString(params1);
		int intContentLen = 12 + params1Hex.getBytes("gbk").length / 2;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);
		String strTemp = CMD_PARAMS1_OUT + strHexLen + "00000001" + params1Hex;
		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 获取通讯设置参数1
	 * 
	 * @return 透传的报文
	 * @throws Exception
	 */
	public String checkParams1() throws Exception {
		// Twelve bytes with an all-zero setting field, which makes this the query form of
		// setParams1.
		int intContentLen = 12;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(intContentLen), 2);
		String strTemp = CMD_PARAMS1_OUT + strHexLen + "00000000";
		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);
		return strHex;
	}

	/**
	 * 发送短报文
	 * 
	 * @return
	 * @throws Exception
	 */
	public String sendCardMessage(CardMessageDto cardMessageDto)
			throws Exception {
		// The encoding follows BDProtocol at call time: 4 builds a hex frame with BdDevice40 and
		// sends its bytes, anything else builds text with BdDevice21 and sends its characters; the
		// built text is returned either way.
		String contentHex = null;
		if (BDProtocol == 4) {
			contentHex = BdDevice40.parseCardMessageDtoToHex(cardMessageDto);
			send(SendByteUtil.stringTObyte(contentHex));
		} else {
			contentHex = BdDevice21.parseCardMessageDtoToHex2(cardMessageDto);
			send(contentHex.getBytes());
		}
		return contentHex;
	}

	/**
	 * 发送定位信息
	 * 
	 * @throws Exception
	 */
	public void sendCardLocation() throws Exception {
		// Dispatch follows BDProtocol; both forms request the device's location with fixed
		// content.
		if (BDProtocol == 4) {
			sendCardLocation4();
		} else {
			sendCardLocation2();
		}
	}

	public String sendCardLocation4() throws Exception {

		// The constant is already a complete binary frame, check byte included.
		byte[] bdata = SendByteUtil
				.stringTObyte(CMD_RDLOCATION_OUT);
		send(bdata);
		return CMD_RDLOCATION_OUT;
	}

	public String sendCardLocation2() throws Exception {
		// The constant already holds its '*' and checksum, so only END is added.
		String strData = CMD_RDLOCATION_OUT_2 + END;
		send(strData.getBytes());
		return strData;
	}

	/**
	 * 查询缓存消息
	 * 
	 * @param phone
	 */
	public void getBufferMessage(String phone) {
		// 查询缓存信息
		String data = CMD_HCDQ_OUT + "2," + phone;
		// The field 2 precedes the phone number in the cache request.
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 删除缓存消息
	 * 
	 * @param phone
	 */
	public void deleteMesageCache(String phone, String lastestMsgId) {
		// Phone number and latest message id are sent in that order; the result returns as a YDI
		// reply named HCD.
		String data = CMD_HCQC_OUT + phone + "," + lastestMsgId;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 删除轨迹
	 * 
	 * @param phone
	 */
	public void deleteTrail(String phone) {
		// The phone number is the only field; the outcome returns as a YDI reply handled through
		// the GJD type.
		String data = CMD_GJQC_OUT + phone;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 查询缓存消息数量
	 */
	public void getCacheQuantity() {
		// Its reply carries CMD_HCSY_INT and reaches onBeidouCacheQuantityReceived.
		String data = CMD_HCSY_OUT;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 查询缓存消息数量H3
	 */
	public void getCacheQuantityH3() {
		// The H3 variant's reply carries CMD_HCSY_INT_H3 and ends up in the same callback as
		// getCacheQuantity.
		String data = CMD_HCSY_OUT_H3;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 查询轨迹的数量
	 */
	public void getTrailQuantity() {
		// The replies parsed under CMD_GJSY_IN and CMD_GJM_IN both reach
		// onBeidouTrailQuantityReceived.
		String data = CMD_GJSY_OUT;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 查询轨迹的数量H3
	 */
	public void getTrailQuantityH3() {
		// Fixed text query, framed the same way as getTrailQuantity.
		String data = CMD_GJP_OUT;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 查询轨迹
	 * 
	 * @param phone
	 */
	public void getTrail(String phone) {
		// The phone number is the only field after the prefix.
		String data = CMD_GJDQ_OUT + phone;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 查询轨迹H3
	 * 
	 * @param number
	 * @param date
	 */
	public void getTrailH3(String number, String date) {
		// Number and date are sent in that order after the same prefix getTrail uses.
		String data = CMD_GJDQ_OUT + number + "," + date;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 设置轨迹参数(H2)
	 * 
	 * @param freq
	 *            轨迹频度
	 */
	public void setTrailParamsH2(String freq) {
		// A single frequency field; the H3 form below adds a switch and a mode.
		String data = CMD_GJSZ_OUT + freq;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 设置轨迹参数(H3)
	 * 
	 * @param freq
	 *            轨迹频度
	 * @param open
	 *            开关
	 * @param mode
	 *            模式
	 */
	public void setTrailParamsH3(String freq, String open, String mode) {
		// Frequency, switch and mode are sent in that order; the result returns as a YDI reply
		// named GJS.
		String data = CMD_GJSZ_OUT + freq + "," + open + "," + mode;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 设置定位模式H3
	 */
	public String setDwmode(String dwmode) {
		// The chosen mode fills the first field and the remaining fields are fixed.
		String data = CMD_DWMODESZ_OUT + dwmode + ",,C,,C,,C";
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 直接发送指令内容，自动加校验和与END
	 */
	public void sendCmdContent(String cmdcontent) {
		// Caller text is sent as given apart from the appended '*', checksum and END, so it must
		// already hold the command prefix and fields.
		String strData = cmdcontent + "*"
				+ BdCommonMethod.getCheckSum(cmdcontent) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
	}

	/**
	 * 设置响应波束和时差波束
	 * 
	 * @param respondBs
	 *            响应波束
	 * @param jetlagBs
	 *            时差波束
	 * @return
	 */
	public String setRespondAndJetlagBs(String respondBs, String jetlagBs) {

		// Pads a one-character beam number to two, so 3 becomes 03; longer values pass unchanged,
		// and an empty string becomes 0.
		if (respondBs.length() < 2) {
			respondBs = "0" + respondBs;
		}
		if (jetlagBs.length() < 2) {
			jetlagBs = "0" + jetlagBs;
		}
		String data = CMD_BSSZ_OUT + respondBs + "," + jetlagBs;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 清除用户ID
	 */
	public String setId() {
		// The constant already holds the field, so only the checksum and END are added.
		String strData = CMD_IDSZ_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_IDSZ_OUT) + END;
		send(strData.getBytes());

		return strData;
	}

	/**
	 * 停止轨迹传送
	 */
	public String stopTrailTransfer() {
		// Fixed text command; the result returns as a YDI reply handled through the GJB type.
		String strData = CMD_ZDGJ_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_ZDGJ_OUT) + END;

		send(strData.getBytes());
		return strData;
	}

	/**
	 * 轨迹配置信息
	 */
	public String getLastTrailConfig() {

		// Fixed text command with no fields.
		String strData = CMD_OKGJ_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_OKGJ_OUT) + END;

		send(strData.getBytes());
		return strData;
	}

	/**
	 * 获取温度和压力信息
	 */
	public String getTemperateAndPressure() {

		// Its reply is parsed under CMD_WENYA_IN and delivered as one text.
		String strData = CMD_WENYA_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_WENYA_OUT) + END;

		send(strData.getBytes());
		return strData;
	}

	/**
	 * 开启安全通讯
	 */
	public String startUploadSafe() {

		// Fixed text command; the result returns as a YDI reply handled through the BPA type.
		String strData = CMD_BPA_OUT + "*"
				+ BdCommonMethod.getCheckSum(CMD_BPA_OUT) + END;

		send(strData.getBytes());
		return strData;
	}

	/**
	 * 获取轨迹目录
	 */
	public String getTrailCatalog(String number) {
		// Its reply is the repeating catalog list parsed under CMD_GLA_IN, which calls the
		// listener once per record.
		String data = CMD_GLA_OUT + number;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}
	
	/**
	 * 收到H3短信给回复
	 */
	public String receivedRdMessageConfig(String id) {
		// Called by the parser for each H3 text message with at least four characters of content,
		// using those four characters as the id.
		String data = CMD_RDMESSAGE_IN_2_CONFIG + id;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置安全内容
	 */
	public String setSafeContent(String content) {
		// The content is hex-encoded before being placed after the fixed first field, so the
		// device receives it as hex text; the result returns through the BPS type.
		String data = CMD_BPS_OUT + "000000,"
				+ BdCommonMethod.castHanziStringToHexString(content);
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置rd信号强度
	 */
	public String setRd(String weak, String good) {
		// Weak and good thresholds are sent in that order; the result returns through the RDS
		// type.
		String data = CMD_RDS_OUT + weak + "," + good;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置功率判定
	 */
	public String setPowerJudge(String good) {
		// The single threshold is sent as given; the result returns through the FSS type.
		String data = CMD_SENDJUDGE_OUT + good;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置音量
	 */
	public String setSoundVolume(String volume) {
		// Its value is echoed in the text reply parsed under CMD_YBS_IN.
		String data = CMD_YBS_OUT + volume;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置震动
	 */
	public String setVibration(String vibrate) {
		// The text reply parsed under CMD_ZDS_IN treats 1 as vibration on.
		String data = CMD_ZDS_OUT + vibrate;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * H3蓝牙升级
	 */
	public String sendLevelUpFile(String all, String number, byte[] file) {
		// Binary frame for one upgrade chunk: name, length, total and index as two bytes each,
		// then the file bytes as hex; the outcome arrives as a YDI reply named TUP.
		String fileStrHex = BdCommonMethod.castBytesToHexString(file);
		String allHex = BdCommonMethod.castDcmStringToHexString(all, 2);
		String numberHex = BdCommonMethod.castDcmStringToHexString(number, 2);

		// 12 covers 5 name + 2 length + 2 total + 2 index + 1 check byte, and each file byte adds
		// one, so a 100-byte chunk gives 112.
		int len = 12 + fileStrHex.length() / 2;
		String strHexLen = BdCommonMethod.castDcmStringToHexString(
				String.valueOf(len), 2);
		String strTemp = CMD_BTUP_OUT + strHexLen + allHex + numberHex
				+ fileStrHex;

		String strHex = BdCommonMethod.getCheckCode(strTemp);
		byte[] bdata = SendByteUtil.stringTObyte(strHex);
		send(bdata);

		return strHex;
	}

	/**
	 * 语音设置
	 */
	public String checkYuyin(String mode, String soundSwitch, String newMsg,
			String aotuRead, String safe, String sos, String signal,
			String lowPower, String powerOnCheck, String trail,
			String locationUpload) {
		// Eleven fields in the order the CMD_YYS_IN parser reads them back, mode first; values are
		// sent exactly as given.
		String data = CMD_YYS_OUT + mode + "," + soundSwitch + "," + newMsg
				+ "," + aotuRead + "," + safe + "," + sos + "," + signal
				+ "," + lowPower + "," + powerOnCheck + "," + trail + ","
				+ locationUpload;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 设置按键模式
	 */
	public String setAnjianMode(String mode) {
		// The mode is appended as given and echoed in the reply parsed under CMD_AJSET_IN.
		String data = CMD_AJSET_OUT + mode;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 密码修改
	 */
	public String setPwd(String pwdOld, String pwdNew) {
		// Old and new passwords go in the command text in that order, separated by a comma.
		String data = CMD_PDS_OUT + pwdOld + "," + pwdNew;

		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 获取GPS定位
	 * 
	 * @param freq
	 */
	public String getGPSLocation(int freq) {
		// The frequency is written as decimal text after the prefix.
		String data = CMD_READGPS_OUT + String.valueOf(freq);
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 编辑联系人姓名
	 * 
	 * @param mode
	 * @param phoneNumber
	 *            电话号码
	 * @param name
	 *            汉字名称
	 */
	public String editContatcName(String mode, String phoneNumber, String name) {
		// The name is hex-encoded while the mode and phone number are sent as plain text.
		String data = CMD_SETNAME_OUT + mode + "," + phoneNumber + ","
				+ BdCommonMethod.castHanziStringToHexString(name);
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	/**
	 * 获取缓存的ID
	 * 
	 * @param phoneNumber
	 */
	public String getCacheMsgIds(String phoneNumber) {
		// Its reply carries CMD_HCC_IN, which forces the binary branch of onMessageReceivered in
		// any mode; there only a count is read and passed to onBeidouCacheQuantityReceived.
		String data = CMD_HCC_OUT + phoneNumber;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;

		byte[] bdata = strData.getBytes();
		send(bdata);
		return strData;
	}

	// 蓝牙测试
	public String openBleTest(String freq, String size) {
		// The prefix is written inline rather than as a constant; frequency and size are sent as
		// given.
		String data = "$CCBTA," + freq + "," + size;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		send(strData.getBytes());
		return strData;
	}

	// 获取H3日志
	public String getH3Log(String type) {
		// Replies carrying CMD_LOG_IN are appended to the H3 log file by the parser instead of
		// reaching the listener.
		String data = CMD_LOG_OUT + type;
		String strData = data + "*" + BdCommonMethod.getCheckSum(data) + END;
		send(strData.getBytes());
		return strData;
	}

	// 收到错误信息
	public void onErrorMessageReceivered(String data, String errormessage) {
		// Both arguments are forwarded in the same order to onBeidouErrorReceived.
		bdbleListener.onBeidouErrorReceived(data, errormessage);
	}

}

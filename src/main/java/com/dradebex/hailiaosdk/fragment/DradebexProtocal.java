/*
 * Defines the command strings for talking to a Beidou hardware unit, plus one method that builds
 * and sends a track-parameter sentence. Most values come in _OUT/_IN pairs: the _OUT value is what
 * goes to the device and the _IN value is what incoming data is compared against. Sending works
 * only when the instance was created with the BaseHandler constructor, which stores the handler
 * that setTrailParamsH3 writes bytes to. setTrailParamsH3 assembles a "$CC" text sentence, adds an
 * asterisk, a checksum and CRLF, then passes the bytes to the handler in a single call.
 */
package com.dradebex.hailiaosdk.fragment;

import com.dradebex.hailiaosdk.util.BaseHandler;
import com.dradebex.hailiaosdk.util.BaseProtocal;
import com.dradebex.hailiaosdk.util.BdCommonMethod;

/**
 * h3与硬件交互协议
 */
public class DradebexProtocal implements BaseProtocal {

    /**
     * Line terminator used by the text-sentence form of the protocol.
     */
    public static final String END = "\r\n";
    protected boolean mConnected = false;
    /**
     * Two encodings sit side by side here: values starting with "$" are readable text sentences,
     * and the others are runs of hexadecimal digit pairs; a _2 suffix marks the text form of the
     * same command.
     */
    public static final String CMD_CARDINFO_OUT = "2449434A43000C000000002B";
    public static final String CMD_CARDINFO_OUT_2 = "$CCICA,0,00";
    public static final String CMD_CARDINFO_IN = "2449435858";
    public static final String CMD_CARDINFO_IN_2 = "244244494349";

    public static final String CMD_GL_OUT = "24474C4A43";
    public static final String CMD_GL_OUT_2 = "$CCRMO,BSI,2,0";
    public static final String CMD_GL_IN = "24474C5A4B";
    public static final String CMD_GL_IN_2 = "244244425349";

    public static final String CMD_ZDZJ_OUT = "245A445A4A000B00000021";
    public static final String CMD_ZDZJ_OUT_2 = "$CCHDA";
    public static final String CMD_ZDZJ_IN = "245A445858";
    public static final String CMD_ZDZJ_IN_2 = "244244484458";

    public static final String CMD_RDMESSAGE_OUT = "2454585351";
    public static final String CMD_RDMESSAGE_OUT_2 = "$CCTXA,";
    public static final String CMD_RDMESSAGE_IN = "2454585858";
    public static final String CMD_RDMESSAGE_IN_2 = "244244545852";
    public static final String CMD_RDMESSAGE_IN_2_CONFIG = "$CCTXG,";

    /**
     * Unlike most "$CC" values, which stop at a comma and leave room for fields, this text
     * sentence already carries its own "*" checksum suffix and can be sent as it stands.
     */
    public static final String CMD_RDLOCATION_OUT = "24445753510016000000000000000000000000000023";
    public static final String CMD_RDLOCATION_OUT_2 = "$CCDWA,0000000,V,1,L,,0,,,0*65";
    public static final String CMD_RDLOCATION_IN = "2444575858";
    public static final String CMD_RDLOCATION_IN_2 = "244244445752";

    public static final String CMD_BLESETNAME_OUT = "244254535A";
    public static final String CMD_BLESETNAME_OUT_2 = "$CCBTS,";
    public static final String CMD_BLESETNAME_IN = "2442545858";

    public static final String CMD_SETUSERID_OUT = "244944535A";
    public static final String CMD_SETUSERID_OUT_2 = "$CCIDS";
    public static final String CMD_SETLZ_OUT ="244C5A535A";
    public static final String CMD_SETLZ_OUT_2 ="$CCLZM,2,";
    public static final String CMD_CHECKLZ_OUT = "244C5A4451";
    public static final String CMD_CHECKLZ_OUT_2 = "$CCLZM,1,";
    public static final String CMD_LZ_IN ="244C5A5858";
    public static final String CMD_LZ_IN_2 ="2442444C5A4D";
    public static final String CMD_SETUSERID_IN = "2449445858";
    public static final String CMD_SETSOS_OUT = "24535A484D";
    public static final String CMD_SETSOS_OUT_2 = "$CCSOS";
    public static final String CMD_CHECKSOS_OUT = "$CCSOA";
    public static final String CMD_CHECKSOS_IN = "244244534F58";
    public static final String CMD_SOS_IN = "24484D5858";
    public static final String CMD_SETLOCATION_OUT = "24575A5342";
    public static final String CMD_SETLOCATION_OUT_2 = "$CCSBS";
    public static final String CMD_READLOCATION_OUT ="$CCSBA";
    public static final String CMD_READLOCATION_IN ="244244534258";
    public static final String CMD_SETLOCATION_IN = "24575A4353";

    public static final String CMD_STARTUPLOADLOCATION_OUT = "$CCWZA";
    public static final String CMD_STOPUPLOADLOCATION_OUT= "$CCWZB";

    public static final String CMD_SETMODULE_OUT= "$CCMKS";
    public static final String CMD_CHECKMODULE_OUT = "$CCMKA";
    public static final String CMD_CHECKMODULE_IN = "2442444D4B58";
    public static final String CMD_OPENSOS_OUT = "2451444A59000B00000029";
    public static final String CMD_OPENSOS_IN = "2451445858";
    public static final String CMD_STARTEMSOS_OUT = "$CCJYA";
    public static final String CMD_STOPEMSOS_OUT = "$CCJYB";
    public static final String CMD_CLOSE_OUT = "245A58474A000B00000020";
    public static final String CMD_CLOSE_OUT_2 = "$CCPWA";
    public static final String CMD_CLOSE_IN = "245A585A54";
    public static final String CMD_YDI_IN = "244244594449";

    public static final String CMD_VERSION_OUT = "2456455251000B0000003F";
    public static final String CMD_VERSION_IN = "2456455258";
    public static final String CMD_FKXX_IN = "24464B5858";
    public static final String CMD_BDFKI_IN_21 = "244244464B49";
    public static final String CMD_CWXX_OUT = "2447455252000C000000002A";
    public static final String CMD_CWXXRESET_OUT = "2447455252000C000000012B";
    public static final String CMD_CWXXSET_OUT = "2447455252000D00000002042D";

    public static final String CMD_CWXX_IN = "2443575858";
    public static final String CMD_SJSC_OUT = "24534A5343";
    public static final String CMD_SJSC_OUT_2 = "$CCRMO,ZDA,2,";
    public static final String CMD_SJSC_IN = "24534A5858";
    public static final String CMD_SJSC_IN_2 = "2442445A4441";

    public static final String CMD_PARAMS1_OUT = "245031535A";
    public static final String CMD_PARAMS1_IN = "2450315858";

    public final static String CMD_HCDQ_OUT="$CCHCA,";
    public final static String CMD_HCSY_OUT="$CCHCQ";
    public final static String CMD_HCSY_OUT_H3="$CCHCP";
    public final static String CMD_HCSY_INT="24424448434E";
    public final static String CMD_HCSY_INT_H3="24424448434D";
    public final static String CMD_HCQC_OUT="$CCHCD,";

    public final static String CMD_GJDQ_OUT="$CCGJA,";
    public final static String CMD_GJDQ_IN="244244474A58";
    public final static String CMD_GJDQH3_IN="24474A5858";
    public final static String CMD_GJSZ_OUT="$CCGJS,";
    public final static String CMD_GJSY_OUT="$CCGJQ";
    public final static String CMD_GJP_OUT="$CCGJP";
    public final static String CMD_GJSY_IN="244244474A4E";
    public final static String CMD_GJM_IN="244244474A4D";
    public final static String CMD_GJQC_OUT="$CCGJD,";

    public final static String CMD_DWMODESZ_OUT ="$CCMSS,Z,";
    public final static String CMD_BSSZ_OUT ="$CCBSS,";
    public final static String CMD_SDSZ_OUT ="$CCLPM,";
    public final static String CMD_IDSZ_OUT ="$CCIDS,000000000000000000000000";
    public final static String CMD_ZDGJ_OUT = "$CCGJB";
    public final static String CMD_OKGJ_OUT = "$CCGJC";
    public final static String CMD_WENYA_OUT="$CCWYA";
    public final static String CMD_GLA_OUT ="$CCGLA,";
    public final static String CMD_RDS_OUT="$CCRDS,";
    public final static String CMD_BPA_OUT="$CCBPA";
    public final static String CMD_BPS_OUT="$CCBPS,";
    public final static String CMD_PDS_OUT="$CCPDS,";
    public final static String CMD_AJSET_OUT="$CCAJS,";
    public final static String CMD_SENDJUDGE_OUT = "$CCFSS,";
    public final static String CMD_YYS_OUT = "$CCYYS,";
    public final static String CMD_YBS_OUT = "$CCYBS,";
    public final static String CMD_ZDS_OUT = "$CCZDS,";
    public final static String CMD_BTUP_OUT="2442545550";

    public final static String CMD_READGPS_OUT="$CCGPA,";
    public final static String CMD_GLA_IN="244244474C52";
    public final static String CMD_WENYA_IN="244244575958";
    public final static String CMD_AJSET_IN="244244414A4D";

    /**
     * These incoming values are plain "$BD" text rather than hex digit strings, so they are
     * matched against received sentences in text form.
     */
    public final static String CMD_YYS_IN="$BDYYS";
    public final static String CMD_YBS_IN="$BDYBS";
    public final static String CMD_ZDS_IN="$BDZDS";
    public final static String CMD_IDS_IN="$BDIDR";

    public final static String CMD_READGPS_IN="244750474A58";

    /**
     * Handler that outgoing bytes are written to; only the BaseHandler constructor sets it, so it
     * stays null after the no-argument constructor.
     */
    BDBLEHandler mBdbleHandler;

    public DradebexProtocal() {
    }

    public DradebexProtocal(BaseHandler baseHandler) {
        // The cast throws ClassCastException if the handler passed in is not a BDBLEHandler.
        mBdbleHandler = (BDBLEHandler) baseHandler;
    }



    @Override
    public void setTrailParamsH3(String freq, String open)
    {
        // Uses the same prefix as CMD_GJSZ_OUT; for freq "60" and open "1" this gives
        // "$CCGJS,60,1".
        String strData = "$CCGJS," + freq+","+open;
        // The checksum from BdCommonMethod.getCheckSum is taken over the sentence before the
        // asterisk, so the result is "$CCGJS,60,1*" followed by that checksum and CRLF.
        String strSendData=strData+"*"+BdCommonMethod.getCheckSum(strData)+"\r\n";
        // Encoded with the platform default charset, which leaves the ASCII-only sentence
        // unchanged.
        byte[] bdata = strSendData.getBytes();
        mBdbleHandler.send(bdata);
    }
}

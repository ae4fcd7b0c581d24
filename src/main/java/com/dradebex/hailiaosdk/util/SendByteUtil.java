/*
 * Holds byte-array command frames, text command strings and serial device paths as shared
 * constants, and converts hex text into bytes. The arrays are public and referenced directly
 * rather than built per call. stringTObyte turns each pair of hex characters into one byte.
 */
package com.dradebex.hailiaosdk.util;

/**
 * 发送字节流的工具类
 */
public class SendByteUtil
{
	private static final String TAG = "SendByteUtil";
	
	static final int BUFFER_SIZE = 512;
	/**
	 * Five-byte arrays such as this one hold only leading bytes. OUT_ICCHECK_ICJC, for instance,
	 * starts with the same five bytes as OUT_XITONGZIJIAN_XTZJ and continues with seven more.
	 */
	public static final byte[] OUT_GONGLVJIANCE_GLJC =
	    {
	        0x24, 0x47, 0x4C, 0x4A, 0x43
	    };// 功率检测$GLJC
	public static final byte[] OUT_POSITION_DWSQ =
	    {
	        0x24, 0x44, 0x57, 0x53, 0x51
	    };// 定位申请$DWSQ
	public static final byte[] OUT_MESSAGE_TXSQ =
	    {
	        0x24, 0x54, 0x58, 0x53, 0x51
	    };// 通信申请$TXSQ
	public static final byte[] OUT_ICCHECK_ICJC ={0x24, 0x49, 0x43, 0x4A, 0x43,0x00,0x0C,0x00,0x00,0x00,0x00,0x2B};//IC检测$ICJC
	public static final byte[] OUT_ICCHECK_TEST ={0x24, 0x49, 0x43, 0x4A, 0x43,0x0F,0x0C,0x0F,0x0F,0x0F,0x0F,0x2B};//IC测试$ICJC
	public static final byte[] OUT_HWACHECK_CRTX ={0x24,0x43,0x52,0x54,0x58,0x00,0x08,0x31};// 硬件状态查询$CRTX
	public static final byte[] OUT_SYSTEM_XTZJ ={0x24, 0x58, 0x54, 0x5A, 0x4A,0x00,0x0D,0x00,0x00,0x00,0x00,0x03,0x36};//系统自检$XTZJ
	public static final byte[] OUT_XITONGZIJIAN_XTZJ =
	    {
	        0x24, 0x49, 0x43, 0x4A, 0x43
	    };// 系统自检


	public static final byte[] OUT_GONGLVZHUANGTAI_GLZT_ =
			{
					0x24, 0x47, 0x4C, 0x5A, 0x54
			};// 功率状态$GLZT

	public static final byte[] OUT_DINGWEIXINXI_DWXX_ =
			{
					0x24, 0x44, 0x57, 0x58, 0x58
			};// 定位信息$DWXX

	public static final byte[] OUT_ICXINXI_ICXX_ =
			{
					0x24, 0x49, 0x43, 0x58, 0x58
			};// IC信息$ICXX

	public static final byte[] OUT_ZIJIANXINXI_ZJXX_ =
			{
					0x24, 0x5A, 0x4A, 0x58, 0x58
			};// 自检信息$ZJXX
	/**
	 * Written as explicit byte casts, but every value fits in a signed byte, so the casts do not
	 * change any value.
	 */
	public static final byte[] OUT_TXTQ=
	    {
	        (byte)0x24,
	        (byte)0x54,
	        (byte)0x58,
	        (byte)0x54,
	        (byte)0x51,
	        (byte)0x00,
	        (byte)0x0B,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x26
	    };
	// 0x24 0x54 0x58 0x46 0x4B 0x00 0x0C 0x00 0x00 0x00 0x01 0x28
	public static final byte[] OUT_TXFKGOON=
	    {
	        (byte)0x24,
	        (byte)0x54,
	        (byte)0x58,
	        (byte)0x46,
	        (byte)0x4B,
	        (byte)0x00,
	        (byte)0x0C,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x01,
	        (byte)0x28
	    };
	public static final byte[] OUT_TXFKNOMAL=
	    {
	        (byte)0x24, 
	        (byte)0x54, 
	        (byte)0x58,
	        (byte)0x46,
	        (byte)0x4B,
	        (byte)0x00,
	        (byte)0x0C,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x29
	    };
	public static final byte[] OUT_QKTX=
	    {
	        (byte)0x24,
	        (byte)0x51,
	        (byte)0x4B,
	        (byte)0x54,
	        (byte)0x58,
	        (byte)0x00,
	        (byte)0x0B,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x00,
	        (byte)0x39
	    };
	public static final byte[] OUT_ZTCX=
	    {
	        0x24, 0x5A, 0x54, 0x43, 0x58, 0x00, 0x0B, 0x00, 0x00, 0x00, 0x3A
	    };

	/**
	 * These three strings differ only in the first field after the command name.
	 */
	public static final String ONLY_BD="$CCSIR,1,1*FF\r\n";
	public static final String ONLY_GPS="$CCSIR,2,1*FF\r\n";
	public static final String TWINS_BDANDGPS="$CCSIR,3,1*FF\r\n";
	//添加路径为了区分两个串口
	public static final String PATH_SERIALPORT_DEV="/dev/ttyMT0";
	/**
	 * Paired with PATH_SERIALPORT_DEV so that callers can open the two serial ports separately.
	 */
	public static final String PATH_BDANDGPS_DEV="/dev/ttyMT2";

	/**
	 * 十六进制字符串转化为byte数组
	 * 
	 * @param str_para
	 *            每两个字符转化为一个byte字节，不能有分隔符；长度为奇数时返回null
	 */
	public static byte[] stringTObyte(String str_para)
	{

		String str_in = str_para.toUpperCase();
		int str_len;
		byte[] byte_out = null;
		str_len = str_in.length();
		// Odd-length input leaves byte_out null, so callers must check for null.
		if (str_len % 2 == 0)
		{
			// For example, "1aFF" gives 2 bytes, {0x1A, (byte)0xFF}.
			int str_len_even = str_len / 2;
			byte_out = new byte[str_len_even];
			for (int i = 0; i < str_len_even; i++)
			{
				// parseInt returns 0 to 255 for two hex digits, and the cast wraps values above
				// 127, so "FF" gives 255 and then -1. A non-hex pair throws NumberFormatException.
				byte_out[i] =
				    (byte)Integer.parseInt(str_in.substring(i * 2, i * 2 + 2), 16);
			}
		}
		return byte_out;

	}

}

/*
 * Builds the message header from a command's id and length, a BCD terminal phone number and a
 * serial number. GetHeadStream emits id, body property, phone and serial in that order, and JT808
 * places the result ahead of the body.
 */
package com.dradebex.hailiaosdk.zhongdou;

public class InstHead {
	private short instID;
	/**
	 * 消息体属性
	 */
	private short instBodyProp;

	/**
	 * 终端手机号,以BCD码写入消息头
	 */
	private String tdPhoneNumber;
	/**
	 * 消息流水号
	 */
	private int instSN;

	public InstHead(CmdPowerStream cmd, String tdPhoneNumber) {
		this.instID = cmd.GetCmdID();
		this.instBodyProp = cmd.GetLength();
		this.tdPhoneNumber = tdPhoneNumber;
		// The power command header always carries serial 0.
		this.instSN = 0;
	}

	/**
	 * @param tdPhoneNumber,
	 *            终端手机
	 * @param instSN，消息流水号
	 */
	public InstHead(CmdGpsStream cmd, String tdPhoneNumber, int instSN) {
		this.instID = cmd.GetCmdID();
		this.instBodyProp = cmd.GetLength();
		this.tdPhoneNumber = tdPhoneNumber;
		this.instSN = instSN;
	}

	public short GetInstID() {
		return instID;
	}

	public byte[] GetHeadStream() {
		int offset = 0;
		if(tdPhoneNumber == null)
			tdPhoneNumber = "";
		
		byte[] bcdCode = Binary.str2Bcd(tdPhoneNumber);

		// Twelve bytes are written, reading bcdCode[0..5] in reverse order, so str2Bcd must return
		// at least six bytes.
		byte[] stream = new byte[6 + bcdCode.length];

		stream[offset++] = (byte) (instID >> 8);
		stream[offset++] = (byte) instID;
		stream[offset++] = (byte) (instBodyProp >> 8);
		stream[offset++] = (byte) instBodyProp;
		stream[offset++] = bcdCode[5];
		stream[offset++] = bcdCode[4];
		stream[offset++] = bcdCode[3];
		stream[offset++] = bcdCode[2];
		stream[offset++] = bcdCode[1];
		stream[offset++] = bcdCode[0];
		// Only the low 16 bits of instSN are sent: 0x012345 becomes 0x23 0x45.
		stream[offset++] = (byte) (instSN >> 8);
		stream[offset++] = (byte) instSN;
		return stream;
	}
}

/*
 * Command 0x0102 with no body: generation returns null and the length is 0.
 */
package com.dradebex.hailiaosdk.zhongdou;

public class CmdPowerStream{
	private short instID;

	public CmdPowerStream() {
		this.instID = 0x0102;
	}

	public byte[] GenerateInstructionBody() {
		return null;
	}

	public short GetLength() {
		return 0;
	}

	public short GetCmdID() {
		return instID;
	}
}

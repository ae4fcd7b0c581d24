/*
 * Wraps an InstHead and an optional body into one framed message. GenerateInstructionStream joins
 * header and body, appends their XOR check byte, escapes the result and adds the start and end
 * markers.
 */
package com.dradebex.hailiaosdk.zhongdou;

import java.io.ByteArrayOutputStream;

/**
 * Frame layout: 0x7E, header, body, XOR check byte, 0x7E. Between the markers 0x7E is sent as
 * 0x7D 0x02 and 0x7D as 0x7D 0x01.
 */
public class JT808 {
	private final byte[] instHBPrefix = { 0x7E };
	private final byte[] instHBSuffix = { 0x7E };
	private short instID;
	private byte checkCode;
	private byte[] headAndBody;
	private InstHead instHeadInfo;
	private byte[] instBodyData;

	public JT808(InstHead head , byte[] instBodyData) {
		this.instID = head.GetInstID();
		this.checkCode = -1;
		this.headAndBody = null;
		// The body is copied, so later changes to the caller's array don't alter the frame; a null
		// body means a header-only message.
		if (instBodyData != null) {
			this.instBodyData = new byte[instBodyData.length];

			System.arraycopy(instBodyData, 0, this.instBodyData, 0,
					instBodyData.length);
		}else
			this.instBodyData=null;

		this.instHeadInfo = head;
	}

	public byte[] GenerateInstructionStream() {
		int offset = 0;
		// The check byte is computed over the unescaped header and body, then escaped along with
		// them, so a check value of 0x7E is also sent as 0x7D 0x02.
		byte[] checkBody = Escape(GenerateInstHBInstructionCheckBody());
		// Two extra bytes hold the 0x7E markers, which are added after escaping so they stay
		// literal.
		byte[] inst = new byte[checkBody.length + 2];

		System.arraycopy(instHBPrefix, 0, inst, offset, instHBPrefix.length);
		offset += instHBPrefix.length;

		System.arraycopy(checkBody, 0, inst, offset, checkBody.length);
		offset += checkBody.length;

		System.arraycopy(instHBSuffix, 0, inst, offset, instHBSuffix.length);
		offset += instHBSuffix.length;
		return inst;
	}

	private byte[] GenerateInstHBInstructionCheckBody() {
		byte[] instSub = GeneratInstructionHBHeadAndBody();
		byte[] inst = new byte[instSub.length + 1];
		byte checkCode = StreamXOR(instSub);
		System.arraycopy(instSub, 0, inst, 0, instSub.length);
		// 校验位
		inst[inst.length - 1] = checkCode;
		return inst;
	}

	/**
	 * 转义：0x7E写成0x7D 0x02，0x7D写成0x7D 0x01
	 */
	private byte[] Escape(byte[] data) {
		// The buffer grows as needed, and each escaped byte adds one: 0x30 0x7E 0x7D becomes 0x30
		// 0x7D 0x02 0x7D 0x01.
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 2);
		for (byte b : data) {
			if (b == 0x7E || b == 0x7D) {
				out.write(0x7D);
				out.write(b == 0x7E ? 0x02 : 0x01);
			} else {
				out.write(b);
			}
		}
		return out.toByteArray();
	}

	private byte StreamXOR(byte[] data) {
		// Starts from data[0], so the input must be non-empty; the header supplies at least twelve
		// bytes.
		byte result = data[0];
		for (int i = 1; i < data.length; ++i) {
			result ^= data[i];
		}
		return result;
	}

	private byte[] GeneratInstructionHBHeadAndBody() {
		int offset = 0;
		// 头
		byte[] head = instHeadInfo.GetHeadStream();
		byte[] inst;
		if(instBodyData != null){
			inst = new byte[head.length + instBodyData.length];
		}else{
			inst = new byte[head.length];
		}
		System.arraycopy(head, 0, inst, offset, head.length);
		offset += head.length;
		if(instBodyData != null){
			// 本体
			System.arraycopy(instBodyData, 0, inst, offset, instBodyData.length);
			offset += instBodyData.length;
		}

		return inst;
	}
}

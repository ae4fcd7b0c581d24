/*
 * Location report command with id 0x0200 and a fixed 30-byte body. The constructor stores the fix;
 * GenerateInstructionBody packs it in order as status, alarm flags, latitude, longitude, height,
 * speed, bearing and a BCD time, and GetLength and GetCmdID supply the values InstHead writes into
 * the header.
 */
package com.dradebex.hailiaosdk.zhongdou;

public class CmdGpsStream{
	private short instID;
	private short InstBodyLength;
	private double latitude;
	private double longitude;
	private String time;

	/**
	 * 海拔高度
	 */
	private int height;
	/**
	 * 速度
	 */
	private int speed;
	/**
	 * 方向
	 */
	private int bearing;

	/**
	 * @param latitude,纬度
	 * @param longitude,经度
	 * @param height,海拔高度
	 * @param time,时间
	 * @param speed,速度
	 * @param bearing,方向
	 */
	public CmdGpsStream(double latitude, double longitude, int height,
			String time, int speed, int bearing) {
		//位置汇报id
		this.instID = 0x0200;

		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.height = height;
		this.speed = speed;
		this.bearing = bearing;

		// Must equal the bytes written below: 4 status + 4 alarm + 4 + 4 coordinates + 2 + 2 + 2 +
		// 8 time = 30.
		this.InstBodyLength = 30;
	}

	public byte[] GenerateInstructionBody() {
		byte[] instBodyData = new byte[InstBodyLength];
		int offset = 0;
		// 以下为指令本体->位置信息汇报

		// 状态
		instBodyData[offset++] = 0x1;
		instBodyData[offset++] = 0x00;
		instBodyData[offset++] = 0x00;
		instBodyData[offset++] = 0x00;
		// 报警标志
		instBodyData[offset++] = 0x0;
		instBodyData[offset++] = 0x4;
		instBodyData[offset++] = 0x0;
		instBodyData[offset++] = 0x3;
		// 纬度，乘以10的6次方取整
		byte[] latitudeb = Binary.intToBytes((int)
				(latitude * Math.pow(10, 6)));
		instBodyData[offset++] = latitudeb[0];
		instBodyData[offset++] = latitudeb[1];
		instBodyData[offset++] = latitudeb[2];
		instBodyData[offset++] = latitudeb[3];
		// 经度，乘以10的6次方取整
		byte[] longitudeb = Binary
				.intToBytes((int) (longitude * Math.pow(10, 6)));
		instBodyData[offset++] = longitudeb[0];
		instBodyData[offset++] = longitudeb[1];
		instBodyData[offset++] = longitudeb[2];
		instBodyData[offset++] = longitudeb[3];
		// 高度
		byte[] heightb = Binary.shortToBytes(height);
		instBodyData[offset++] = heightb[0];
		instBodyData[offset++] = heightb[1];
		// 速度
		byte[] speedb = Binary.shortToBytes(speed);
		instBodyData[offset++] = speedb[0];
		instBodyData[offset++] = speedb[1];
		// 方向
		byte[] bearingb = Binary.shortToBytes(bearing);
		instBodyData[offset++] = bearingb[0];
		instBodyData[offset++] = bearingb[1];
		// 日期时间
		byte[] timeb = Binary.str2Bcd8(time);
		instBodyData[offset++] = timeb[0];
		instBodyData[offset++] = timeb[1];
		instBodyData[offset++] = timeb[2];
		instBodyData[offset++] = timeb[3];
		instBodyData[offset++] = timeb[4];
		instBodyData[offset++] = timeb[5];
		instBodyData[offset++] = timeb[6];
		instBodyData[offset++] = timeb[7];

		return instBodyData;
	}

	public short GetLength() {
		return InstBodyLength;
	}

	public short GetCmdID() {
		return instID;
	}
}

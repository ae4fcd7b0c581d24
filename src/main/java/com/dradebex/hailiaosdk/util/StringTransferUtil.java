/*
 * Turns each literal backslash-r or backslash-n into <CR> or <LF>; a doubled backslash instead
 * leaves a single backslash-r or backslash-n.
 */
package com.dradebex.hailiaosdk.util;

/**
 * 转换成符合usb底层的字符串
 */
public class StringTransferUtil
{
	public static String reverseH3(String content)
	{
		String transferContent = content.replaceAll("\\\\r", "<CR>");
		transferContent = transferContent.replaceAll("\\\\n", "<LF>");
		transferContent = transferContent.replaceAll("\\\\<CR>", "\\\\r");
		transferContent = transferContent.replaceAll("\\\\<LF>", "\\\\n");
		return transferContent;
	}

}

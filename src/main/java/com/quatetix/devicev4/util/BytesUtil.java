/*
 * Turns each byte into two uppercase hex digits, high half first.
 */
package com.quatetix.devicev4.util;

/**
 * 字节工具类
 */
public class BytesUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转大写十六进制字符串，null 返回空串
	 */
	public static String bytes2hex(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masking drops the sign bits: (byte) 0xAB >> 4 is -6, which masks to 0xA.
			sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
		}
		return sb.toString();
	}
}

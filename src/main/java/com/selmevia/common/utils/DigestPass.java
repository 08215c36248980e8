/*
 * Hashes a password with MD5 over its GBK-encoded bytes and returns the 16-byte digest as a
 * 32-character lowercase hex string, reusing field state on each call.
 */
package com.selmevia.common.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestPass
{
	/**
	 * 摘要对象
	 */
	private MessageDigest messageDigest;
	/**
	 * 摘要字符串
	 */
	private String result = "";
	private byte[] digestBytes=null;
	/** 获取摘要值 */
	public String getDigestPassWord(String passWord)
	{
		try
		{
			messageDigest = MessageDigest.getInstance("MD5");
			// 添加消息字节
			messageDigest.update(passWord.getBytes("GBK"));
			// 计算摘要结果
			digestBytes = messageDigest.digest();
		} catch (NoSuchAlgorithmException nsaex)
		{
			nsaex.printStackTrace();
			throw new RuntimeException();

		} catch (UnsupportedEncodingException uee)
		{
			uee.printStackTrace();
			throw new RuntimeException();

		} finally
		// 摘要对象的内容重置
		{
			messageDigest.reset();
		}

		result = "";
		// Each byte is masked to 0..255 and OR'd with 0xFFFFFF00 so toHexString always gives eight
		// digits; e.g. 0x0A becomes ffffff0a, and substring(6) keeps "0a" with its leading zero.
		for (int i = 0; i < digestBytes.length; i++)
			result += Integer.toHexString((0x000000FF & digestBytes[i]) | 0xFFFFFF00).substring(6);

		return result;
	}

}

/*
 * Reads a whole feed into memory and picks a charset index from the bytes: first a BOM, then the
 * encoding named in the XML declaration, then whether all the bytes are valid UTF-8, with GBK as
 * the fallback.
 */
package com.selmevia.appbuilder.module.rss;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 判断RSS源的编码。依次看：BOM、XML声明中的encoding、是否为合法UTF-8，否则按GBK。
 * detectEncoding返回nicename中的下标。
 */
public class BytesEncodingDetect {
	/** 下标对应的Java字符集名 */
	public static String[] nicename = { "GBK", "UTF-8", "UTF-16", "GB18030", "Big5", "ISO-8859-1" };

	private static final int GBK = 0;
	private static final int UTF8 = 1;
	private static final int UTF16 = 2;

	private static final Pattern PROLOG = Pattern.compile("<\\?xml[^>]*encoding\\s*=\\s*[\"']([^\"']+)[\"']");

	public int detectEncoding(URL url) throws IOException {
		InputStream in = url.openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		// The whole body is read before detection, so the UTF-8 test sees every byte; the full
		// feed is held in memory.
		return detectEncoding(out.toByteArray());
	}

	private int detectEncoding(byte[] b) {
		// BOM
		if (b.length >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
			return UTF8;
		}
		// Either two-byte order is accepted, and both map to the UTF-16 index.
		if (b.length >= 2 && (((b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) || ((b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE))) {
			return UTF16; // "UTF-16"按BOM判断字节序
		}
		// XML声明 <?xml ... encoding="..."?>
		Matcher m = PROLOG.matcher(new String(b, 0, Math.min(b.length, 256), Charset.forName("ISO-8859-1")));
		if (m.find()) {
			String enc = m.group(1).trim();
			if (enc.equalsIgnoreCase("GB2312")) {
				return GBK; // GBK兼容GB2312
			}
			// Matching ignores case; a declared name not in nicename, such as "windows-1252",
			// falls through to the UTF-8 test.
			for (int i = 0; i < nicename.length; i++) {
				if (nicename[i].equalsIgnoreCase(enc)) {
					return i;
				}
			}
		}
		// 合法的UTF-8
		try {
			// A fresh decoder reports malformed input by throwing, so any invalid sequence selects
			// GBK; an empty array decodes cleanly and yields the UTF-8 index.
			Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(b));
			return UTF8;
		} catch (CharacterCodingException e) {
			return GBK;
		}
	}
}

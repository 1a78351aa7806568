/*
 * Reads an update descriptor XML with a pull parser and fills an UpdataInfo from its version,
 * apkurl and description elements, which are matched by name at any depth. version and apkurl keep
 * their last occurrence. Every description is appended with a trailing newline, so entries "a" and
 * "b" give "a\nb\n", and no entries give an empty string.
 */
package com.pelvolix.updata;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/* 
 *  类说明: 解析xml
 * 
 */

public class UpdataInfoParser {
	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		UpdataInfo info = new UpdataInfo();
		String Desc = "";

		try {
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				switch (type) {

				case XmlPullParser.START_TAG:
					if ("version".equals(parser.getName())) {
						// nextText returns the element's text and leaves the parser on its end
						// tag, so the next() at the bottom of the loop moves past it.
						String version = parser.nextText();
						info.setVersion(version);
						Log.i("TAG", version);
					} else if ("description".equals(parser.getName())) {
						String detail = parser.nextText();
						Desc = Desc + detail + "\n";
					} else if ("apkurl".equals(parser.getName())) {
						String apkurl = parser.nextText();
						info.setApkurl(apkurl);
						Log.i("TAG", apkurl);
					}
					break;
				}
				type = parser.next();
			}
			info.setDescription(Desc);
			Log.i("TAG", Desc);
		} catch (Exception e) {
			// Parse and I/O failures reach the caller unchanged.
			throw e;
		}
		return info;
	}

}

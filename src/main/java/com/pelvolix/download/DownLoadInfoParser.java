/*
 * Reads an update description from an XML stream with a pull parser and returns a DownLoadInfo
 * holding the text of any version, description and apkurl elements found.
 */
package com.pelvolix.download;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

public class DownLoadInfoParser {

	public static DownLoadInfo getUpdataInfo(InputStream is) throws Exception
	{ 
			XmlPullParser  parser = Xml.newPullParser(); 
			DownLoadInfo info = new DownLoadInfo();
			parser.setInput(is, "utf-8");
			int type = parser.getEventType();
			while(type != XmlPullParser.END_DOCUMENT ){
				
				switch (type) {
				case XmlPullParser.START_TAG:
					// nextText moves the parser to the element's end tag; a repeated tag
					// overwrites the earlier value, and an absent one leaves that field as a new
					// DownLoadInfo has it.
					if("version".equals(parser.getName())){
						String version=parser.nextText();
						info.setVersion(version);
						Log.i("TAG",version);
					}
					else if ("description".equals(parser.getName())){
						String description=parser.nextText();
						info.setDescription(description);
						Log.i("TAG",description);
					}
					else if ("apkurl".equals(parser.getName())){
						String apkurl=parser.nextText();
						info.setApkurl(apkurl);
						Log.i("TAG",apkurl);
					}
					break;
				}
				type=parser.next();
			}
			return info;
		}
}

// Stand-in for xUtils 2's StringBody (not served by any registry here), on httpmime's; text goes
// as UTF-8.
package com.lidroid.xutils.http.client.multipart.content;

import org.apache.http.entity.ContentType;

import java.io.UnsupportedEncodingException;

public class StringBody extends org.apache.http.entity.mime.content.StringBody implements ContentBody {
	public StringBody(String text) throws UnsupportedEncodingException {
		super(text, ContentType.create("text/plain", "UTF-8"));
	}
}

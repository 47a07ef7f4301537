// Stand-in for xUtils 2's MultipartEntity (not served by any registry here): parts collected and
// handed to httpmime's builder when the request is sent.
package com.lidroid.xutils.http.client.multipart;

import com.lidroid.xutils.http.client.multipart.content.ContentBody;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.nio.charset.StandardCharsets;

/**
 * Not itself an HttpEntity as xUtils's is; build() gives one.
 */
public class MultipartEntity {
	private final MultipartEntityBuilder builder = MultipartEntityBuilder.create()
			.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);

	public void addPart(String name, ContentBody body) {
		builder.addPart(name, body);
	}

	public HttpEntity build() {
		return builder.build();
	}
}

// Stand-in for xUtils 2's RequestParams (not served by any registry here): query parameters,
// form fields or files, or a whole multipart body.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no addHeader, unlike xUtils's RequestParams, so a request carries only the client's own
 * headers.
 */
public class RequestParams {
	private final List<NameValuePair> queryParams = new ArrayList<NameValuePair>();
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
	private final Map<String, File> files = new LinkedHashMap<String, File>();
	private MultipartEntity bodyEntity;

	public void addQueryStringParameter(String name, String value) {
		queryParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		files.put(name, file);
	}

	/**
	 * Takes only a MultipartEntity; xUtils's setBodyEntity accepts any HttpEntity.
	 */
	public void setBodyEntity(MultipartEntity bodyEntity) {
		this.bodyEntity = bodyEntity;
	}

	public List<NameValuePair> getQueryStringParams() {
		return queryParams;
	}

	/** The body to send: the set multipart entity, a multipart one with files, else a form. */
	public HttpEntity getEntity() {
		if (bodyEntity != null) {
			return bodyEntity.build();
		}
		if (!files.isEmpty()) {
			MultipartEntityBuilder builder = MultipartEntityBuilder.create()
					.setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(StandardCharsets.UTF_8);
			for (NameValuePair pair : bodyParams) {
				builder.addTextBody(pair.getName(), pair.getValue() == null ? "" : pair.getValue(),
						org.apache.http.entity.ContentType.create("text/plain", "UTF-8"));
			}
			for (Map.Entry<String, File> file : files.entrySet()) {
				builder.addBinaryBody(file.getKey(), file.getValue());
			}
			return builder.build();
		}
		return new UrlEncodedFormEntity(bodyParams, StandardCharsets.UTF_8);
	}
}

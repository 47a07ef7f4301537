// Stand-in for xUtils 2's FileBody (not served by any registry here), on httpmime's.
package com.lidroid.xutils.http.client.multipart.content;

import java.io.File;

public class FileBody extends org.apache.http.entity.mime.content.FileBody implements ContentBody {
	public FileBody(File file) {
		super(file);
	}
}

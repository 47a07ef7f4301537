// Stand-in for xUtils 2's ContentBody (not served by any registry here), on httpmime's.
package com.lidroid.xutils.http.client.multipart.content;

public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}

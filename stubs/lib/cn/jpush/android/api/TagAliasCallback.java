// Stand-in for JPush's TagAliasCallback (a push service; no registry serves its SDK).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}

// Stand-in for the Baidu search SDK's SearchResult (no registry serves the SDK).
package com.baidu.mapapi.search.core;

public class SearchResult {
	public ERRORNO error = ERRORNO.NO_ERROR;

	/**
	 * Only two codes; Baidu's enum has more, such as NETWORK_ERROR.
	 */
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}
}

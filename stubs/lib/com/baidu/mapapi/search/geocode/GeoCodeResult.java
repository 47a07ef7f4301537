// Stand-in for the Baidu search SDK's GeoCodeResult (no registry serves the SDK); the stand-in
// geocoder only answers reverse queries.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Empty here; Baidu's result holds the found location and address.
 */
public class GeoCodeResult extends SearchResult {
}

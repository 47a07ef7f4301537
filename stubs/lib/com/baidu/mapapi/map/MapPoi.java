// Stand-in for the Baidu map SDK's MapPoi (no registry serves the SDK); the stand-in map has no
// points of interest.
package com.baidu.mapapi.map;

public class MapPoi {
}

// Stand-in for the Baidu map SDK: something added to a BaiduMap (here only Marker).
package com.baidu.mapapi.map;

public abstract class Overlay {
}

// Stand-in for the Baidu Map SDK's Polyline overlay (only named by click listeners; nothing makes one).
package com.baidu.mapapi.map;

public final class Polyline extends Overlay {
}

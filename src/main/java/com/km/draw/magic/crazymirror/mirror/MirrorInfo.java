/*
 * One mirror entry built by MirrorParser; absent JSON keys leave fields null.
 */
package com.km.draw.magic.crazymirror.mirror;

import java.util.ArrayList;

public class MirrorInfo{
	public String type;
	public String background;
	public ArrayList<MirrorRect> rects;
}

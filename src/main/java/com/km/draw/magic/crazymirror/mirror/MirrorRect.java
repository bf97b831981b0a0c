/*
 * One "rect" item of a mirror entry; absent keys leave fields null.
 */
package com.km.draw.magic.crazymirror.mirror;

public class MirrorRect{
	public String type;
	public String position;
}

/*
 * Builds MirrorInfo objects from a JSON template that TemplateLoader reads. The root must hold a
 * "Mirrors" array. Each entry may carry "type", "background" and a "rect" array of objects with
 * "type" and "position", and any absent key leaves the matching field null.
 */
package com.km.draw.magic.crazymirror.mirror;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MirrorParser {

	public static ArrayList<MirrorInfo> parseMirrors(String strJson) {
		ArrayList<MirrorInfo> mirrors = new ArrayList<MirrorInfo>();
		// Any failure ends parsing and returns the entries finished so far, possibly none, so
		// callers get a list rather than an exception.
		try {
			JSONObject root = new JSONObject(strJson);
			JSONArray mirrorArray = root.getJSONArray("Mirrors");
			for(int idx=0; idx<mirrorArray.length(); idx++){
				JSONObject jsonItem = mirrorArray.getJSONObject(idx);
				
				MirrorInfo mirror = new MirrorInfo();
				
				if(jsonItem.has("type")){
					mirror.type = jsonItem.getString("type");
				}
				
				if(jsonItem.has("background")){
					mirror.background = jsonItem.getString("background");
				}
				
				// Without a "rect" key, the entry's rects stays null rather than becoming an empty
				// list.
				if(jsonItem.has("rect")){
					JSONArray items = jsonItem.getJSONArray("rect");
					ArrayList<MirrorRect> itemArray = new ArrayList<MirrorRect>();
					for(int inIdx=0; inIdx<items.length(); inIdx++){
						JSONObject jsonInItem = items.getJSONObject(inIdx);
						MirrorRect itemRect = new MirrorRect();
						
						if(jsonInItem.has("type")){
							itemRect.type = jsonInItem.getString("type");
						}
						if(jsonInItem.has("position")){
							itemRect.position = jsonInItem.getString("position");
						}
						itemArray.add(itemRect);
					}
					
					mirror.rects = itemArray;
				}
				
				mirrors.add(mirror);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mirrors;
	}

	public static ArrayList<MirrorInfo> loadMirrors(Context context, String templateName){
		String strJson = TemplateLoader.loadTemplate(context, templateName);
		return parseMirrors(strJson);
	}
}

/*
 * Plain holder of a template's region and parts, built from a parsed JSON map by fromMap and read
 * field by field by MessageResolver.
 */
package com.galvavik.themeservice.domain;

import java.util.List;
import java.util.Map;

/**
 * A message template as the room's resources and messages carry it: the region it is shown in
 * and its parts, each a type ("Text"/"Image"), a value with "$name" placeholders or a resource
 * key, and a style (a map, or a resource key naming one).
 */
public class MessageTemplateDef {

	public String region;
	public List<PartDef> messageParts;

	public static class PartDef {
		public String type;
		public String value;
		public Object style;
	}

	/** Builds a template from a parsed JSON map (as a message body holds it). */
	public static MessageTemplateDef fromMap(Map<String, Object> map) {
		MessageTemplateDef def = new MessageTemplateDef();
		Object region = map.get("region");
		def.region = region == null ? null : region.toString();
		Object parts = map.get("messageParts");
		// messageParts stays null unless the map holds a list there, and the resolver then returns
		// null for the template.
		if (parts instanceof List) {
			def.messageParts = new java.util.ArrayList<PartDef>();
			for (Object item : (List) parts) {
				// List items that are not maps are skipped; the others keep their order.
				if (item instanceof Map) {
					Map partMap = (Map) item;
					PartDef part = new PartDef();
					// type and value are turned into text, so a number 5 becomes "5"; style stays
					// whatever object the JSON held, a map or a key string.
					part.type = partMap.get("type") == null ? null : partMap.get("type").toString();
					part.value = partMap.get("value") == null ? null : partMap.get("value").toString();
					part.style = partMap.get("style");
					def.messageParts.add(part);
				}
			}
		}
		return def;
	}
}

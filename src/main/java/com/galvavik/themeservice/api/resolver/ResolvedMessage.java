/*
 * Holds the outcome of resolving one template: a region, public by default, and a growing list of
 * fragments that the resolver appends to through getFragments.
 */
package com.galvavik.themeservice.api.resolver;

import java.util.ArrayList;
import java.util.List;

/** A message with its template filled in: where it shows and its pieces in order. */
public class ResolvedMessage {

	/** Where in the room a message shows; a template without a known region is public. */
	public enum Region {
		PublicMessage, PrivateMessage, GlobalMessage, Banner;

		public static Region of(String name) {
			for (Region region : values()) {
				// Matching is case-sensitive, unlike FragmentType, so "banner" or null gives
				// PublicMessage.
				if (region.name().equals(name)) {
					return region;
				}
			}
			return PublicMessage;
		}
	}

	private Region region = Region.PublicMessage;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	public Region getRegion() {
		return region;
	}

	public void setRegion(Region region) {
		this.region = region;
	}

	/**
	 * Returns the live list, not a copy; the resolver adds fragments to it directly.
	 */
	public List<Fragment> getFragments() {
		return fragments;
	}

	/** One piece: its type, its value (text, or an image's address or path) and its style. */
	public static class Fragment {
		private FragmentType type = FragmentType.Text;
		private Object value;
		private Object style;
		/**
		 * Set once, from the first string value; later values leave it unchanged.
		 */
		private String url;

		public FragmentType getType() {
			return type;
		}

		public void setType(FragmentType type) {
			this.type = type;
		}

		public Object getValue() {
			return value;
		}

		/** Also keeps the first value as the fragment's address, before a cache path replaces it. */
		public void setValue(Object value) {
			// E.g. an image address and then a local path: value ends as the path while url keeps
			// the address; a non-string first value leaves url null until a string comes.
			if (url == null && value instanceof String) {
				url = (String) value;
			}
			this.value = value;
		}

		public Object getStyle() {
			return style;
		}

		public void setStyle(Object style) {
			this.style = style;
		}

		public String getUrl() {
			return url;
		}
	}
}

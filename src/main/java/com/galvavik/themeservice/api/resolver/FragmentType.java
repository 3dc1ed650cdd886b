/*
 * Maps a template part's type name to a fragment type.
 */
package com.galvavik.themeservice.api.resolver;

/** What one piece of a resolved message shows: text, or an image (its value is the image's address). */
public enum FragmentType {
	Text, Image;

	/** The type named by a template; anything unknown is shown as text. */
	public static FragmentType of(String name) {
		for (FragmentType type : values()) {
			// Case is ignored, so "image" and "IMAGE" both give Image.
			if (type.name().equalsIgnoreCase(name)) {
				return type;
			}
		}
		// Null names end here too, since equalsIgnoreCase(null) is false.
		return Text;
	}
}

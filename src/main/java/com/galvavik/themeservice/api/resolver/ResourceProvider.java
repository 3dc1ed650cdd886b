package com.galvavik.themeservice.api.resolver;

import java.util.List;

/** Looks up the values a message template names: resource keys and "$name" placeholders. */
public interface ResourceProvider {

	/** The resource a key names (a JSON resource key), or the value itself when it is no key. */
	Object getResource(String value);

	/** The value with its "$name" placeholders filled from vars, one result per combination. */
	List<Object> getResource(String value, Object vars);
}

/*
 * Turns templates into resolved messages: each part's value is expanded by the provider into zero
 * or more values, and every non-null value becomes one fragment with the part's type and style.
 * Fragments keep the order of parts, then of values. The map entry point splits a body into
 * templates and variables and resolves every template with the same variables. The provider must
 * be set before either resolve is called.
 */
package com.galvavik.themeservice.api.resolver;

import com.galvavik.themeservice.domain.MessageTemplateDef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fills message templates with a message's values through a ResourceProvider. A part whose value
 * names a missing resource is left out; a part with several values gives one fragment each.
 */
public class MessageResolver {

	private ResourceProvider provider;

	public void setResourceProvider(ResourceProvider provider) {
		this.provider = provider;
	}

	/** Null when the template has no parts or none of them resolves. */
	public ResolvedMessage resolve(MessageTemplateDef template, Map<String, Object> vars) {
		if (template == null || template.messageParts == null) {
			return null;
		}
		ResolvedMessage message = new ResolvedMessage();
		message.setRegion(ResolvedMessage.Region.of(template.region));
		for (MessageTemplateDef.PartDef part : template.messageParts) {
			if (part == null || part.value == null) {
				continue;
			}
			// A null list skips the part; an empty list gives no fragments either.
			List<Object> values = provider.getResource(part.value, vars);
			if (values == null) {
				continue;
			}
			// A string style is looked up once per part as a resource key; any other style is used
			// as it stands.
			Object style = part.style instanceof String ? provider.getResource((String) part.style) : part.style;
			for (Object value : values) {
				if (value == null) {
					continue;
				}
				ResolvedMessage.Fragment fragment = new ResolvedMessage.Fragment();
				fragment.setType(FragmentType.of(part.type));
				// Non-string values are turned into text, so 42 becomes "42".
				fragment.setValue(value instanceof String ? value : String.valueOf(value));
				// Each fragment gets its own copy of a map style, so changing one leaves the
				// others alone; a style that is not a map is dropped.
				fragment.setStyle(style instanceof Map ? new HashMap((Map) style) : null);
				message.getFragments().add(fragment);
			}
		}
		return message.getFragments().isEmpty() ? null : message;
	}

	/**
	 * A message body: one template ("messageParts", "region") or several under "messages", filled
	 * from the body's "vars" (or from the body itself when it has none).
	 */
	public List<ResolvedMessage> resolve(Map<String, Object> message) {
		List<ResolvedMessage> result = new ArrayList<ResolvedMessage>();
		if (message == null) {
			return result;
		}
		// Without a "vars" map the whole body serves as the variables, its "messageParts" and
		// "region" entries included.
		Map<String, Object> vars = message.get("vars") instanceof Map ? (Map<String, Object>) message.get("vars") : message;
		List<Object> templates = new ArrayList<Object>();
		if (message.get("messages") instanceof List) {
			templates.addAll((List) message.get("messages"));
		} else {
			templates.add(message);
		}
		for (Object template : templates) {
			if (template instanceof Map) {
				// A template that resolves to nothing adds null, so the list holds one entry for
				// every map template; entries that are not maps are skipped.
				result.add(resolve(MessageTemplateDef.fromMap((Map<String, Object>) template), vars));
			}
		}
		return result;
	}
}

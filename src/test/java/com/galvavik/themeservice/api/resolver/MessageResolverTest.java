/*
 * Parses JSON bodies into Maps with JsonUtil and runs them through a MessageResolver fitted with a
 * hand-written ResourceProvider. The first test resolves one message whose fields sit at the top
 * level, filling an image from a named resource, its style from another, and text from the
 * message's own nick. The second test resolves a list of messages with shared vars, checking the
 * default region, that parts whose resource resolves to null are dropped, and that a message left
 * with no parts becomes a null entry.
 */
package com.galvavik.themeservice.api.resolver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galvavik.core.util.JsonUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's chat lines: a message body filled through its template. */
@RunWith(RobolectricTestRunner.class)
public class MessageResolverTest {

	/** Resources: "{vip}" names an image, "{none}" names nothing; "$name" comes from the vars. */
	private final ResourceProvider provider = new ResourceProvider() {
		// A brace name it knows resolves to a value, any other brace name resolves to null, and
		// any other text comes back unchanged, so plain text parts pass through.
		@Override
		public Object getResource(String value) {
			if (value.equals("{vip}")) {
				return "http://res/vip.png";
			}
			if (value.equals("{style}")) {
				Map<String, Object> style = new HashMap<String, Object>();
				style.put("color", "#ff0000");
				return style;
			}
			return value.startsWith("{") ? null : value;
		}

		@Override
		public List<Object> getResource(String value, Object vars) {
			String filled = value;
			for (Map.Entry<String, Object> e : ((Map<String, Object>) vars).entrySet()) {
				filled = filled.replace("$" + e.getKey(), String.valueOf(e.getValue()));
			}
			return Arrays.asList(getResource(filled));
		}
	};

	private List<ResolvedMessage> resolve(String body) {
		// A new resolver is built for each body, so no state carries over between calls.
		MessageResolver resolver = new MessageResolver();
		resolver.setResourceProvider(provider);
		return resolver.resolve(JsonUtil.fromJson(body, Map.class));
	}

	@Test
	public void fillsPartsFromTheMessageAndItsResources() {
		List<ResolvedMessage> messages = resolve("{\"region\":\"GlobalMessage\",\"nick\":\"amy\",\"messageParts\":["
				+ "{\"type\":\"Image\",\"value\":\"{vip}\",\"style\":\"{style}\"},"
				+ "{\"type\":\"Text\",\"value\":\"$nick entered\",\"style\":{\"color\":\"#fff\"}}]}");
		ResolvedMessage message = messages.get(0);
		assertEquals(ResolvedMessage.Region.GlobalMessage, message.getRegion());
		assertEquals(2, message.getFragments().size());
		ResolvedMessage.Fragment image = message.getFragments().get(0);
		assertEquals(FragmentType.Image, image.getType());
		assertEquals("http://res/vip.png", image.getValue());
		assertEquals("#ff0000", ((Map) image.getStyle()).get("color"));
		assertEquals("amy entered", message.getFragments().get(1).getValue());
	}

	@Test
	public void dropsPartsNamingMissingResources() {
		List<ResolvedMessage> messages = resolve("{\"vars\":{\"n\":1},\"messages\":["
				+ "{\"messageParts\":[{\"type\":\"Image\",\"value\":\"{none}\"},{\"type\":\"Text\",\"value\":\"x$n\"}]},"
				+ "{\"messageParts\":[{\"type\":\"Image\",\"value\":\"{none}\"}]}]}");
		assertEquals(2, messages.size());
		// A message without a region comes back as PublicMessage.
		assertEquals(ResolvedMessage.Region.PublicMessage, messages.get(0).getRegion());
		assertEquals(1, messages.get(0).getFragments().size());
		assertEquals("x1", messages.get(0).getFragments().get(0).getValue());
		// The message whose only part was dropped keeps its place as null, so the list still has
		// two entries.
		assertNull(messages.get(1));
	}
}

package com.jalnolix.raptorxml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * What JSONMap and JSONArray write, JSONParser reads back unchanged; it reads compact number arrays too.
 */
class JSONRoundTripTest {

	@Test
	void writtenJsonReadsBackTheSame() throws Exception {
		JSONArray strings = new JSONArray();
		strings.add("say \"hi\"");
		strings.add("C:\\temp\\a.xml");
		strings.add("line\nnext\ttab\rcr\bback\fform\u0001ctl");
		strings.add("Grüße, élan, 日本");
		strings.add("");
		strings.add(null);

		JSONMap inner = new JSONMap();
		inner.put("flag", true);
		inner.put("off", false);
		inner.put("nothing", null);
		inner.put("empty", new JSONMap());
		inner.put("none", new JSONArray());

		JSONArray nested = new JSONArray();
		nested.add(inner);
		nested.add(strings);

		JSONMap map = new JSONMap();
		map.put("strings", strings);
		map.put("nested", nested);
		map.put("text", "a/b \\\" end");

		Object read = new JSONParser(map.toString()).readValue();
		assertEquals(map, read);
		assertEquals(strings, new JSONParser(strings.toString()).readValue());

		JSONArray numbers = new JSONArray();
		numbers.add(1L);
		numbers.add(2L);
		numbers.add(-3.5);
		assertEquals(numbers, new JSONParser("[1,2,-3.5]").readValue());
	}
}

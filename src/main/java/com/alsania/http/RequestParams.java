/*
 * Collects one request's URL, named parameters and form parts. Parameters go in a HashMap where a
 * repeated name replaces the earlier value, while form parts keep insertion order and may repeat.
 */
package com.alsania.http;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 网络参数类
 */
public class RequestParams {
	/**
	 * One form part: field name, file name, content type and string value.
	 */
	public class FormEntry {
		public String name;
		public String fileName;
		public String contentType;
		public String value;
	}

	// 键值对参数
	private HashMap<String, Object> params = null;
	// 文件上传等参数
	private LinkedList<FormEntry> entries = null;
	// 网络链接
	private String url = null;

	/**
	 * Both collections are created here, so puts and adds never meet null.
	 */
	public RequestParams() {
		params = new HashMap<String, Object>();
		entries = new LinkedList<FormEntry>();
	}

	/**
	 * Returns the live map, so callers' changes alter this request.
	 */
	public HashMap<String, Object> getParams() {
		return params;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The int is boxed to Integer; every overload writes the same map, and the last put for a name
	 * wins.
	 */
	public void putParam(String name, int value) {
		params.put(name, value);
	}

	public void putParam(String name, Object value) {
		params.put(name, value);
	}

	public void putParam(String name, String value){
		params.put(name, value);
	}

	public void addEntry(String name, String fileName, String contentType, String value) {
		FormEntry entry = new FormEntry();
		entry.name = name;
		entry.fileName = fileName;
		entry.contentType = contentType;
		entry.value = value;
		entries.add(entry);
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Returns the live list in the order entries were added.
	 */
	public List<FormEntry> getEntries() {
		return entries;
	}
}

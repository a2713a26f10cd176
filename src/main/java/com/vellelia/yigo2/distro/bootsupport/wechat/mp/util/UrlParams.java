/*
 * Collects query parameters that can repeat and renders them as a form-encoded query string. The
 * LinkedHashMap keeps first-insertion order of names, and each value becomes its own pair.
 * Example: add("a", {"1","2"}) then add("b", "x y") gives a=1&a=2&b=x+y. With no parameters the
 * result is an empty string.
 */
package com.vellelia.yigo2.distro.bootsupport.wechat.mp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class UrlParams {
	private Map<String, List<String>> params = new LinkedHashMap<>();
	
	public static UrlParams create() {
		return new UrlParams();
	}
	
	/**
	 * Adding the same name again appends to its existing list rather than replacing it.
	 */
	public UrlParams add(String name, String[] values) {
		List<String> valList = params.get(name);
		if(null==valList) {
			valList = new ArrayList<>();
			params.put(name, valList);
		}
		
		valList.addAll(Arrays.asList(values));
		return this;
	}
	
	public UrlParams add(String name, String value) {
		return add(name, new String[] {value});
	}

	public String toQueryString() {
		try {
			List<String> result = new ArrayList<>();
			for(Map.Entry<String, List<String>> en: params.entrySet()) {
				String name = en.getKey();
				// URLEncoder applies form encoding, so spaces become plus signs and reserved
				// characters are percent-escaped in UTF-8.
				name = URLEncoder.encode(name,"UTF-8");
				List<String> values = en.getValue();
				for(String val: values) {
					val = URLEncoder.encode(val,"UTF-8");
					result.add(name+"="+val);
				}
			}
			
			return StringUtils.join(result,"&");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}

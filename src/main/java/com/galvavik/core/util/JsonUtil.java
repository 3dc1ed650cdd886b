package com.galvavik.core.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * jackson 封装工具类
 */
public class JsonUtil {
	
	private static final Logger logger = LoggerFactory
			.getLogger(JsonUtil.class);
	/**
	 * Shared by every call and configured once at class load, so any setting changed here affects
	 * all conversions.
	 */
	static final ObjectMapper defaultObjectMapper = createDefaultMapper();

	public JsonUtil(){}
	
	// 创建一个ObjectMapper
	private static ObjectMapper createDefaultMapper() {
		final ObjectMapper result = new ObjectMapper();
		// 设置，当序列化时，不包括值为null的属性。
		result.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// 当反序列化，忽略json里面有，而java bean里面没有的属性 
		result.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
		// 设置字符串里可以包含控制字符
		result.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);

		return result;
	}

	/**
	 * json字符串转成java object
	 * @param jsonAsString json字符串
	 * @param pojoClass 普通java类类型
	 * @param <T>
	 * @return <T> 反序列化对象
	 */
	public static <T> T fromJson(String jsonAsString, Class<T> pojoClass) {
		// Null or empty input returns null without calling the mapper. A parse failure is logged
		// and also returns null, so callers cannot tell the two cases apart.
		if (jsonAsString != null && jsonAsString.length() != 0) {
			try {
				return defaultObjectMapper.readValue(jsonAsString, pojoClass);
			} catch (Exception ex) {
				logger.error( "fromJson error ex", ex);
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * json string convert to java object
	 *@param jsonAsString json string
	 * @param pojoClass parent class type
	 * @param pojoElementClass class type of parent class type
	 *use like this:<br/><pre>{@code List<String> list = fromJson(josnAsString, List.class, String.class);} </pre>
	 * @param <T> List<String>.class 反序列化类型
	 * @return <T> 反序列化对象
	 */
	public static <T> T fromJson(String jsonAsString, Class<T> pojoClass, Class<?>... pojoElementClass){
		if (jsonAsString != null && jsonAsString.length() != 0) {
			try {
				return defaultObjectMapper.readValue(jsonAsString, JsonUtil.getCollectionType(pojoClass, pojoElementClass));
			} catch (Exception ex) {
				logger.error( "fromJson error ex", ex);
			}
			return null;
		} else {
			return null;
		}
	}

	/**
	 * 获取json derializer type
	 * <pre>{@code getCollectionType(ArrayList.class, Map.class, String.class, Integer.class)<br/>
     * 将获得 ArrayList<Map<String,Integer>>}</pre>
	 * @param collectionClass 反序列化对象类型
	 * @param elementClasses 泛型类型
	 */
	public static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {
	    // JavaType是类型
		// 如果有type arguments如<T,M>或<S,T>
		final int length = collectionClass.getTypeParameters().length;
		JavaType[] args = new JavaType[length];
		// elementClasses holds one class per type parameter of collectionClass first, then the
		// arguments of any generic element in order. j starts just past the first group. Example:
		// ArrayList (1 parameter) with Map, String, Integer: i=0 takes Map, which has 2
		// parameters, so j reads indexes 1 and 2, giving ArrayList<Map<String,Integer>>.
		int j = length;
		for(int i=0; i<length; ++i){
			// Passing fewer classes than needed throws ArrayIndexOutOfBoundsException. The
			// element's own arguments are taken as plain classes, so nesting goes only one level
			// deep.
			final int elenum = elementClasses[i].getTypeParameters().length;
			// 元素类型自身有type arguments时，从后面的参数中依次取出
			if(0 != elenum){
				Class[] clss = new Class[elenum];
				for(int k=0; k<elenum; ++k){
					clss[k] = elementClasses[j];
					++j;	
				}
				args[i] = defaultObjectMapper.getTypeFactory().constructParametricType(elementClasses[i], clss);
			}else{
				args[i] = defaultObjectMapper.getTypeFactory().constructType(elementClasses[i]);
			}
			
		}
		
		return defaultObjectMapper.getTypeFactory().constructParametricType(collectionClass, args);
	}

	/**
	 * java object转为json string
	 * @param object 普通java对象
	 * @return string json字符串
	 */
	public static String toJson(Object object) {
		// Null input gives null, but a serialization failure gives "", so the two results differ.
		if (object == null) {
			return null;
		}
		try {
			return defaultObjectMapper.writeValueAsString(object);
		} catch (Exception e) {
			logger.error("toJson error ex", e);
		}
		return "";
	}
}

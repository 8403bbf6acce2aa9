package com.example.lovetearcher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class CommonUtils {
		/**
		 * 判断当前是否有可用的网络连接。
		 */
		public static boolean isNetworkConnected(Context context) {
			if (context != null) {
				ConnectivityManager mConnectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (mNetworkInfo != null) {
					return mNetworkInfo.isAvailable();
				}
			}
			return false;
		}
		/**
		 * Reads the array under rootName into a list of clazz. Empty data, data without rootName and
		 * a caught parse or mapping failure all return an empty list, so the caller cannot tell them
		 * apart.
		 */
		public static <T> List<T> parseJsonGetList(String data ,String rootName,Class<T> clazz){
			List<T> results =  new ArrayList<T>();
			if(TextUtils.isEmpty(data)){
				return results;
			}
			ObjectMapper mapper = new ObjectMapper();
			// Unknown JSON fields are ignored instead of failing the mapping.
			mapper.getDeserializationConfig().set(
					DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
					false);
			try {
				if(TextUtils.isEmpty(rootName)){
					// This IllegalArgumentException is not one of the caught types, so an empty
					// rootName with non-empty data reaches the caller.
					throw new IllegalArgumentException("key is null");
				}
				JsonNode node = mapper.readTree(data) ;
				JsonNode ns = node.get(rootName); 
				if (ns != null) {
					results = mapper.readValue(ns, TypeFactory.collectionType(ArrayList.class, clazz));
				}
			} catch (JsonParseException e) {
			} catch (JsonMappingException e) {
			} catch (IOException e) {}
			return results;
		}
		
	    /**
	     * Single-object form of parseJsonGetList. It returns null on empty json, on json without
	     * rootName, or on a caught failure.
	     */
	    public static <T> T parseJsonToEntity(String json, String rootName, Class<T> clazz) {
	        T result = null;
	        if(TextUtils.isEmpty(json)){
	        	return result;
	        }
	        
	        ObjectMapper mapper = new ObjectMapper();
	        mapper.getDeserializationConfig().set(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	        try {

				if(TextUtils.isEmpty(rootName)){
					throw new IllegalArgumentException("key is null");
				}
				JsonNode node = mapper.readTree(json) ;
				JsonNode ns = node.get(rootName); 
				if (ns != null) {
					result = mapper.readValue(ns,clazz);
				}

	        } catch (JsonParseException e) {
	        
	        } catch (JsonMappingException e) {
	        } catch (IOException e) {
	    
	        }
	        return result;
	    }
		
		/**
		 * Returns the object under key as a map, or an empty map when the body has no key. If a step
		 * after the first readValue throws a caught exception, the map of the whole body is
		 * returned instead.
		 */
		public static Map<String, Object> parseJsonGetMap(final String body,
				final String key) {

			Map<String, Object> map = new HashMap<String, Object>();

			ObjectMapper mapper = new ObjectMapper();
			try {
				// 将json字符串转换成Map对象类型的数据
				map = mapper.readValue(body, Map.class);
				JsonNode node = mapper.readTree(body);
				node = node.get(key);
				map = node == null ? new HashMap<String, Object>() : mapper.readValue(node, Map.class);

			} catch (JsonParseException e) {
			} catch (JsonMappingException e) {
			} catch (IOException e) {
			}
			return map;
		}
}

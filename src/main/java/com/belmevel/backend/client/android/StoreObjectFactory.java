package com.belmevel.backend.client.android;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 * Factory for Store Object creation
 */
public class StoreObjectFactory {
	
	/**
	 * Creates an empty Store Object
	 */
	public static StoreObject createStoreObject() {
		return new StoreObjectImpl();
	}
	
	/**
	 * Creates a Store Object from a json
	 * 
	 * @param json
	 *            The json to create the Store Object from
	 */
	public static StoreObject fromJson(String json) {
		StoreObject object = new StoreObjectImpl();
		
		// Type of the deserialized data
		Gson gson = new Gson();
		// The anonymous TypeToken subclass keeps Map<String, String> available to Gson at runtime.
		// Null or empty JSON gives a null map, which reaches setMap unchanged, and nested objects
		// make Gson throw.
		java.lang.reflect.Type jsonType = new TypeToken<Map<String, String>>() {
		}.getType();
		
		// Deserialize data
		Map<String, String> attributes = gson.fromJson(json, jsonType);
		
		// Copy data
		object.setMap(attributes);
		
		return object;
	}
}

/** END OF FILE **/

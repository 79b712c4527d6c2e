package com.belmevel.backend.client.android;

import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.exception.StoreObjectNotFoundException;
import com.belmevel.backend.client.android.model.InAppState;
import com.belmevel.backend.client.android.model.PromoCodeResult;
import com.belmevel.backend.client.android.model.TrialState;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Store Object holding typed attributes (String, Boolean, Integer, Long or Date) and talking to the
 * backend through BelmeVelBackendCore. Requests carry {"table", "from", "state", "context",
 * "object"}, where object is toJson(); replies are flat JSON objects whose types are kept.
 */
public class StoreObjectImpl implements StoreObject {
	
	private static final String KEY_ID = Attributes.ATTRIBUTE_ID.toString();
	
	private final Map<String, Object> mAttributes = new LinkedHashMap<String, Object>();
	
	// Parameters sent with the object, not attributes
	private String mFrom;
	private States mState;
	private Contexts mContext;
	
	public StoreObjectImpl() {
	}
	
	/**
	 * Builds the object from a backend reply, keeping the JSON types; a nested value is kept as its
	 * JSON text.
	 */
	private StoreObjectImpl(JsonObject json) {
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			JsonElement value = entry.getValue();
			if (value.isJsonNull()) {
				continue;
			}
			if (!value.isJsonPrimitive()) {
				mAttributes.put(entry.getKey(), value.toString());
			} else if (value.getAsJsonPrimitive().isBoolean()) {
				mAttributes.put(entry.getKey(), value.getAsBoolean());
			} else if (value.getAsJsonPrimitive().isNumber()) {
				long number = value.getAsLong();
				if (number == (int) number) {
					mAttributes.put(entry.getKey(), (int) number);
				} else {
					mAttributes.put(entry.getKey(), number);
				}
			} else {
				mAttributes.put(entry.getKey(), value.getAsString());
			}
		}
	}
	
	// CUSTOM METHODS
	
	@Override
	public void putKnownAttribute(Attributes attribute, String value) {
		mAttributes.put(attribute.toString(), value);
	}
	
	@Override
	public void putKnownAttribute(Attributes attribute, Types type) {
		mAttributes.put(attribute.toString(), type.toString());
	}
	
	@Override
	public void putKnownAttribute(Attributes attribute, DeviceTypes deviceType) {
		mAttributes.put(attribute.toString(), deviceType.toString());
	}
	
	@Override
	public String getKnownAttribute(Attributes attribute) throws StoreObjectAttributeNotFoundException {
		return getAttributeString(attribute.toString());
	}
	
	private static void checkName(String attribute) throws StoreObjectAttributeWrongNameException {
		if (attribute == null || attribute.isEmpty()) {
			throw new StoreObjectAttributeWrongNameException("Wrong attribute name: " + attribute);
		}
	}
	
	@Override
	public void putAttribute(String attribute, String value) throws StoreObjectAttributeWrongNameException {
		checkName(attribute);
		mAttributes.put(attribute, value);
	}
	
	@Override
	public void putAttribute(String attribute, Date value) throws StoreObjectAttributeWrongNameException {
		checkName(attribute);
		mAttributes.put(attribute, value);
	}
	
	@Override
	public void putAttribute(String attribute, int value) throws StoreObjectAttributeWrongNameException {
		checkName(attribute);
		mAttributes.put(attribute, value);
	}
	
	/**
	 * A wrong name is ignored, as this method declares no exception.
	 */
	@Override
	public void putAttribute(String attribute, boolean value) {
		if (attribute != null && !attribute.isEmpty()) {
			mAttributes.put(attribute, value);
		}
	}
	
	@Override
	public void setMap(Map<String, String> map) {
		mAttributes.clear();
		if (map != null) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (entry.getValue() != null) {
					mAttributes.put(entry.getKey(), entry.getValue());
				}
			}
		}
	}
	
	@Override
	public void putId(String id) {
		mAttributes.put(KEY_ID, id);
	}
	
	private Object get(String attribute) throws StoreObjectAttributeNotFoundException {
		Object value = mAttributes.get(attribute);
		if (value == null) {
			throw new StoreObjectAttributeNotFoundException("Attribute not found: " + attribute);
		}
		return value;
	}
	
	private static StoreObjectAttributeNotFoundException wrongType(String attribute, String type) {
		return new StoreObjectAttributeNotFoundException("Attribute " + attribute + " is not " + type);
	}
	
	/**
	 * Only a String value is returned: a Boolean or a number is not a string attribute.
	 */
	@Override
	public String getAttributeString(String attribute) throws StoreObjectAttributeNotFoundException {
		Object value = get(attribute);
		if (value instanceof String) {
			return (String) value;
		}
		throw wrongType(attribute, "a string");
	}
	
	/**
	 * Also reads a numeric String, as objects made from a json hold only strings.
	 */
	@Override
	public int getAttributeInteger(String attribute) throws StoreObjectAttributeNotFoundException {
		Object value = get(attribute);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		try {
			return Integer.parseInt(String.valueOf(value));
		} catch (NumberFormatException e) {
			throw wrongType(attribute, "an integer");
		}
	}
	
	/**
	 * Also reads epoch milliseconds, as a number or a numeric String.
	 */
	@Override
	public Date getAttributeDate(String attribute) throws StoreObjectAttributeNotFoundException {
		Object value = get(attribute);
		if (value instanceof Date) {
			return (Date) value;
		}
		if (value instanceof Number) {
			return new Date(((Number) value).longValue());
		}
		try {
			return new Date(Long.parseLong(String.valueOf(value)));
		} catch (NumberFormatException e) {
			throw wrongType(attribute, "a date");
		}
	}
	
	/**
	 * Also reads the Strings "true" and "false", in any letter case.
	 */
	@Override
	public boolean getAttributeBoolean(String attribute) throws StoreObjectAttributeNotFoundException {
		Object value = get(attribute);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if ("true".equalsIgnoreCase(String.valueOf(value)) || "false".equalsIgnoreCase(String.valueOf(value))) {
			return Boolean.parseBoolean(String.valueOf(value));
		}
		throw wrongType(attribute, "a boolean");
	}
	
	@Override
	public List<String> getAttributesList() {
		return new ArrayList<String>(mAttributes.keySet());
	}
	
	@Override
	public String getId() throws StoreObjectAttributeNotFoundException {
		return getAttributeString(KEY_ID);
	}
	
	@Override
	public void setState(States state) {
		mState = state;
	}
	
	// REMOTE METHODS
	
	/**
	 * Sends this object to the operation, with the table if given.
	 * 
	 * @return the reply, or null when the backend has no such record
	 */
	private JsonObject call(String operation, Tables table) throws StoreObjectNetworkException {
		JsonObject request = new JsonObject();
		if (table != null) {
			request.addProperty("table", table.toString());
		}
		if (mFrom != null) {
			request.addProperty("from", mFrom);
		}
		if (mState != null) {
			request.addProperty("state", mState.toString());
		}
		if (mContext != null) {
			request.addProperty("context", mContext.toString());
		}
		request.add("object", toJsonObject());
		
		String reply = BelmeVelBackendCore.post(operation, request.toString());
		if (reply == null) {
			return null;
		}
		try {
			return JsonParser.parseString(reply).getAsJsonObject();
		} catch (JsonParseException | IllegalStateException e) {
			throw new StoreObjectNetworkException("Unreadable reply to " + operation + ": " + reply);
		}
	}
	
	/**
	 * The reply's values as strings, as the models' fromMap read them.
	 */
	private static Map<String, String> toStringMap(JsonObject json) {
		if (json == null) {
			return null;
		}
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
			if (entry.getValue().isJsonPrimitive()) {
				map.put(entry.getKey(), entry.getValue().getAsString());
			}
		}
		return map;
	}
	
	@Override
	public StoreObject triggerHeartBeat() throws StoreObjectNetworkException {
		JsonObject reply = call("triggerHeartBeat", null);
		return reply == null ? null : new StoreObjectImpl(reply);
	}
	
	@Override
	public TrialState checkTrialState() throws StoreObjectNetworkException {
		return TrialState.fromMap(toStringMap(call("checkTrialState", null)));
	}
	
	@Override
	public StoreObject save(Tables table) throws StoreObjectNetworkException {
		JsonObject reply = call("save", table);
		if (reply == null) {
			throw new StoreObjectNetworkException("Backend found no table " + table);
		}
		return new StoreObjectImpl(reply);
	}
	
	@Override
	public StoreObject load(Tables table) throws StoreObjectNetworkException, StoreObjectNotFoundException {
		JsonObject reply = call("load", table);
		if (reply == null) {
			throw new StoreObjectNotFoundException("No " + table + " with id " + mAttributes.get(KEY_ID));
		}
		return new StoreObjectImpl(reply);
	}
	
	/**
	 * The answer's premium flag is also put on this object, where the callers read it.
	 */
	@Override
	public StoreObject checkInApp() throws StoreObjectNetworkException {
		JsonObject reply = call("checkInApp", null);
		InAppState state = InAppState.fromMap(toStringMap(reply));
		if (state == null) {
			return null;
		}
		putAttribute(InAppState.KEY_IS_PREMIUM, state.isPremium());
		return new StoreObjectImpl(reply);
	}
	
	@Override
	public PromoCodeResult usePromoCode() throws StoreObjectNetworkException {
		return PromoCodeResult.fromMap(toStringMap(call("usePromoCode", null)));
	}
	
	// UTILS
	
	@Override
	public void setContext(Contexts context) {
		mContext = context;
	}
	
	@Override
	public void setFrom(String from) {
		mFrom = from;
	}
	
	/**
	 * Strings, booleans and numbers keep their JSON types; a Date becomes its epoch milliseconds.
	 */
	private JsonObject toJsonObject() {
		JsonObject json = new JsonObject();
		for (Map.Entry<String, Object> entry : mAttributes.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Date) {
				json.addProperty(entry.getKey(), ((Date) value).getTime());
			} else if (value instanceof Boolean) {
				json.addProperty(entry.getKey(), (Boolean) value);
			} else if (value instanceof Number) {
				json.add(entry.getKey(), new JsonPrimitive((Number) value));
			} else if (value != null) {
				json.addProperty(entry.getKey(), value.toString());
			}
		}
		return json;
	}
	
	@Override
	public String toJson() {
		return toJsonObject().toString();
	}
	
	@Override
	public String toString() {
		return "StoreObject " + toJson();
	}
	
}

/** END OF FILE **/

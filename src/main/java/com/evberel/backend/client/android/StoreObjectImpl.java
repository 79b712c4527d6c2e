package com.evberel.backend.client.android;

import android.content.Context;

import com.evberel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.evberel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.evberel.backend.client.android.http.RequestConf;
import com.evberel.backend.client.android.http.RequestEmail;
import com.evberel.backend.client.android.http.RequestInst;
import com.evberel.backend.client.android.http.RequestUser;
import com.evberel.backend.client.android.http.ResponseAnalyzer;
import com.android.arsnova.utils.network.NetworkResult;
import com.google.gson.JsonObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Typed attributes sent to the PHP backend through the requests of http/. The table picks the
 * request; every call blocks and returns the backend's answer, or null when it failed. A record
 * comes back flat with its values as text, so "true" and "false" are read back as booleans.
 */
public class StoreObjectImpl implements StoreObject {

    /**
     * Sent in the version slot of the requests.
     */
    private static final String VERSION = PdlpBackendCore.FR;

    private Map<String, StoreType> attributes = new HashMap<>();

    /**
     * Links the GCM id to the user holding this token. True when the backend accepted it.
     */
    public static Boolean initUserToken(Context context, String token, String gcmId) {
        return isAccepted(RequestUser.initUserToken(context, token, gcmId, VERSION));
    }

    /**
     * Gives the token to the user. True when the backend accepted it.
     */
    public static Boolean pairToken(Context context, String token, String userExeId) {
        return isAccepted(RequestUser.pair(context, token, userExeId, VERSION));
    }

    private static boolean isAccepted(NetworkResult result) {
        StoreObject answer = ResponseAnalyzer.networkResultToSt(result);
        return answer != null && ((StoreObjectImpl) answer).attributes.get("errorCode") == null;
    }

    @Override
    public void send(Context context, String mode) {
        ResponseAnalyzer.networkResultToSt(RequestEmail.send(context, this, VERSION, mode));
    }

    @Override
    public void delete(Tables table, Context context) {
        if (table == Tables.CONFIGURATION) {
            ResponseAnalyzer.networkResultToSt(RequestConf.deleteConf(context, this, VERSION));
        }
    }

    /**
     * An object without id is created.
     */
    @Override
    public StoreObject save(Tables table, Context context) {
        if (!attributes.containsKey("id")) {
            return create(table, context);
        }
        switch (table) {
            case CONFIGURATION:
                return ResponseAnalyzer.networkResultToSt(RequestConf.saveConf(context, this, toJson()));
            case INSTALLATION:
                return ResponseAnalyzer.networkResultToSt(RequestInst.saveInst(context, this, toJson()));
            case USER:
                return ResponseAnalyzer.networkResultToSt(RequestUser.saveUser(context, this, toJson()));
            default:
                return null;
        }
    }

    @Override
    public StoreObject create(Tables table, Context context) {
        switch (table) {
            case CONFIGURATION:
                return ResponseAnalyzer.networkResultToSt(RequestConf.createConf(context, this, toJson()));
            case INSTALLATION:
                return ResponseAnalyzer.networkResultToSt(RequestInst.createInst(context, this, toJson()));
            case USER:
                return ResponseAnalyzer.networkResultToSt(RequestUser.createUser(context, this, toJson()));
            default:
                return null;
        }
    }

    @Override
    public StoreObject load(Tables table) {
        switch (table) {
            case CONFIGURATION:
                return ResponseAnalyzer.networkResultToSt(RequestConf.loadConf(this, VERSION));
            case INSTALLATION:
                return ResponseAnalyzer.networkResultToSt(RequestInst.loadInst(this, VERSION));
            case USER:
                return ResponseAnalyzer.networkResultToSt(RequestUser.loadUser(this, VERSION));
            default:
                return null;
        }
    }

    private StoreType attribute(String name, String type) throws StoreObjectAttributeNotFoundException {
        StoreType attribute = attributes.get(name);
        if (attribute == null || !type.equals(attribute.getType())) {
            throw new StoreObjectAttributeNotFoundException("No " + type + " attribute " + name);
        }
        return attribute;
    }

    @Override
    public boolean getAttributeBoolean(String name) throws StoreObjectAttributeNotFoundException {
        return Boolean.parseBoolean(attribute(name, StoreType.TYPE_BOOLEAN).getValue());
    }

    @Override
    public Date getAttributeDate(String name) throws StoreObjectAttributeNotFoundException {
        return new Date(Long.parseLong(attribute(name, StoreType.TYPE_DATE).getValue()) * 1000);
    }

    @Override
    public int getAttributeInteger(String name) throws StoreObjectAttributeNotFoundException {
        return Integer.parseInt(attribute(name, StoreType.TYPE_INTEGER).getValue());
    }

    @Override
    public String getAttributeString(String name) throws StoreObjectAttributeNotFoundException {
        return attribute(name, StoreType.TYPE_STRING).getValue();
    }

    @Override
    public void putAttribute(String name, boolean value) {
        if (name != null && !name.isEmpty()) {
            attributes.put(name, new StoreType(value));
        }
    }

    private void checkName(String name) throws StoreObjectAttributeWrongNameException {
        if (name == null || name.isEmpty()) {
            throw new StoreObjectAttributeWrongNameException("An attribute needs a name");
        }
    }

    @Override
    public void putAttribute(String name, Date value) throws StoreObjectAttributeWrongNameException {
        checkName(name);
        attributes.put(name, new StoreType(value));
    }

    @Override
    public void putAttribute(String name, int value) throws StoreObjectAttributeWrongNameException {
        checkName(name);
        attributes.put(name, new StoreType(value));
    }

    @Override
    public void putAttribute(String name, String value) throws StoreObjectAttributeWrongNameException {
        checkName(name);
        attributes.put(name, new StoreType(value));
    }

    /**
     * A flat object: texts as strings, booleans as booleans, integers and dates as numbers.
     */
    @Override
    public String toJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, StoreType> entry : attributes.entrySet()) {
            String value = entry.getValue().getValue();
            switch (entry.getValue().getType()) {
                case StoreType.TYPE_BOOLEAN:
                    json.addProperty(entry.getKey(), Boolean.valueOf(value));
                    break;
                case StoreType.TYPE_STRING:
                    json.addProperty(entry.getKey(), value);
                    break;
                default:
                    json.addProperty(entry.getKey(), Long.valueOf(value));
            }
        }
        return json.toString();
    }

    @Override
    public String getId() throws StoreObjectAttributeNotFoundException {
        StoreType id = attributes.get("id");
        if (id == null) {
            throw new StoreObjectAttributeNotFoundException("No id");
        }
        return id.getValue();
    }

    @Override
    public void putId(String id) {
        attributes.put("id", new StoreType(id));
    }

    /**
     * Null gives an object without attributes.
     */
    @Override
    public void setMap(Map<String, String> values) {
        attributes = new HashMap<>();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                String value = entry.getValue();
                attributes.put(entry.getKey(), "true".equals(value) || "false".equals(value)
                        ? new StoreType(Boolean.valueOf(value)) : new StoreType(value));
            }
        }
    }
}

package com.belmevel.backend.client.android;

import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.exception.StoreObjectNotFoundException;
import com.belmevel.backend.client.android.model.PromoCodeResult;
import com.belmevel.backend.client.android.model.TrialState;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Defines the Store Object concept
 */
public interface StoreObject {
	
	// CUSTOM METHODS
	/**
	 * Sets a known attribute.
	 * 
	 * @param attribute
	 *            : Attributes enumerator (see Attributes class)
	 * @param value
	 *            : the value in the name/value pair
	 */
	public void putKnownAttribute(Attributes attribute, String value);
	
	/**
	 * Sets a known attribute.
	 * 
	 * @param attribute
	 *            : Attributes enumerator (see Attributes class)
	 * @param type
	 *            : the value in the name/value pair
	 */
	public void putKnownAttribute(Attributes attribute, Types type);
	
	/**
	 * Sets a known attribute.
	 * 
	 * @param attribute
	 *            : Attributes enumerator (see Attributes class)
	 * @param deviceType
	 *            : the value in the name/value pair
	 */
	public void putKnownAttribute(Attributes attribute, DeviceTypes deviceType);
	
	/**
	 * Get a known attribute's value
	 * 
	 * @param attribute
	 *            : Attributes enumerator (see Attributes class)
	 * @return value
	 */
	public String getKnownAttribute(Attributes attribute) throws StoreObjectAttributeNotFoundException;
	
	/**
	 * Creates a custom attribute.
	 * 
	 * @param attribute
	 *            : custom attribute's name
	 * @param value
	 *            : the value in the name/value pair
	 */
	public void putAttribute(String attribute, String value) throws StoreObjectAttributeWrongNameException;
	
	/**
	 * Creates a custom attribute.
	 * 
	 * @param attribute
	 *            : custom attribute's name
	 * @param value
	 *            : the value in the name/value pair
	 */
	public void putAttribute(String attribute, Date value) throws StoreObjectAttributeWrongNameException;
	
	/**
	 * Creates a custom attribute.
	 * 
	 * @param attribute
	 *            : custom attribute's name
	 * @param value
	 *            : the value in the name/value pair
	 */
	public void putAttribute(String attribute, int value) throws StoreObjectAttributeWrongNameException;
	
	/**
	 * Creates a custom attribute.
	 * 
	 * @param attribute
	 *            : custom attribute's name
	 * @param value
	 *            : the value in the name/value pair
	 */
	public void putAttribute(String attribute, boolean value);
	
	/**
	 * Fill in the attributes
	 * @param map the attributes' names and values
	 */
	public void setMap(Map<String, String> map);
	
	/**
	 * Set the store object unique id
	 * @param id the store object unique id
	 */
	public void putId(String id);
	
	/**
	 * Get a custom attribute's value
	 * 
	 * @param attribute
	 *            : custom string attribute's name
	 * @return value
	 */
	public String getAttributeString(String attribute) throws StoreObjectAttributeNotFoundException;
	
	/**
	 * Get a custom attribute's value
	 * 
	 * @param attribute
	 *            : custom string attribute's name
	 * @return value
	 */
	public int getAttributeInteger(String attribute) throws StoreObjectAttributeNotFoundException;
	
	/**
	 * Get a custom attribute's value
	 * 
	 * @param attribute
	 *            : custom string attribute's name
	 * @return value
	 */
	public Date getAttributeDate(String attribute) throws StoreObjectAttributeNotFoundException;
	
	/**
	 * Get a custom attribute's value
	 * 
	 * @param attribute
	 *            : custom string attribute's name
	 * @return value
	 */
	public boolean getAttributeBoolean(String attribute) throws StoreObjectAttributeNotFoundException;
	
	/**
	 * Get all attributes (known and custom) name
	 * 
	 * @return list of attributes name
	 */
	public List<String> getAttributesList();
	
	/**
	 * Get the store object unique id
	 * 
	 * @return the store object unique id
	 */
	public String getId() throws StoreObjectAttributeNotFoundException;
	
	/**
	 * Set the state of the installation
	 */
	public void setState(States state);
	
	/**
	 * Triggers a heartbeat for this store object
	 * 
	 * @return the resulting store object
	 */
	public StoreObject triggerHeartBeat() throws StoreObjectNetworkException;
	
	/**
	 * Returns the current trial state of the user
	 * 
	 * @return the TrialState
	 */
	public TrialState checkTrialState() throws StoreObjectNetworkException;
	
	// REMOTE METHODS
	
	/**
	 * Save the StoreObject to the remote database
	 * 
	 * @param table
	 *            Table in backend database
	 * @return The updated StoreObject once done
	 * @throws StoreObjectNetworkException
	 *             if the object could not be saved on the remote database
	 */
	public StoreObject save(Tables table) throws StoreObjectNetworkException;
	
	/**
	 * Load the StoreObject from the remote database
	 * 
	 * @param table
	 *            Table in backend database
	 * @return The loaded StoreObject once done
	 * @throws StoreObjectNetworkException
	 *             when we couldn't get the information from the remote database
	 * @throws StoreObjectNotFoundException
	 *             if the object could not be found on the remote database
	 */
	public StoreObject load(Tables table) throws StoreObjectNetworkException, StoreObjectNotFoundException;
	
	/**
	 * Performs the in-app check
	 * 
	 * @return the checkInApp store object
	 * @throws StoreObjectNetworkException
	 *             when we couldn't get the information from the remote database
	 */
	public StoreObject checkInApp() throws StoreObjectNetworkException;
	
	/**
	 * Uses a promo code
	 * 
	 * @return the result of the promo code use
	 */
	public PromoCodeResult usePromoCode() throws StoreObjectNetworkException;
	
	// UTILS
	
	/**
	 * Put the declaring context in the parameters passed with the store object
	 * 
	 * @param context
	 *            the context declaring the modified parameters
	 */
	public void setContext(Contexts context);
	
	/**
	 * Put the sender name into the parameters passed with the store object
	 * 
	 * @param from
	 *            the app name of the sender
	 */
	public void setFrom(String from);
	
	/**
	 * Jsonify the attributes contained in the current store object, following the standard "key": "value" pattern.
	 * 
	 * @return the json string
	 */
	public String toJson();
	
}

/** END OF FILE **/

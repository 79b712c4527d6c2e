/*
 * JUnit test that drives StoreObject calls against the backend and prints their results instead of
 * asserting on them. The single @Test method runs only the in-app check. The other helpers cover
 * trial state, heartbeat, init, load, and save with a JSON round trip. Checked exceptions are
 * caught and printed, so the test passes even if the server is unreachable.
 */
package com.belmevel.backend.client.android.test;

import com.belmevel.backend.client.android.Attributes;
import com.belmevel.backend.client.android.DeviceTypes;
import com.belmevel.backend.client.android.States;
import com.belmevel.backend.client.android.StoreObject;
import com.belmevel.backend.client.android.StoreObjectFactory;
import com.belmevel.backend.client.android.Tables;
import com.belmevel.backend.client.android.BelmeVelBackendCore;
import com.belmevel.backend.client.android.Types;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeNotFoundException;
import com.belmevel.backend.client.android.exception.StoreObjectAttributeWrongNameException;
import com.belmevel.backend.client.android.exception.StoreObjectNetworkException;
import com.belmevel.backend.client.android.exception.StoreObjectNotFoundException;
import com.belmevel.backend.client.android.model.TrialState;

import java.util.Date;
import java.util.List;

import org.junit.Test;

public class TestBelmevelAndroidClient {

	@Test
	public void test() {
		testCheckInApp();
	}

	private void testCheckInApp() {
		//Init API mode
		BelmeVelBackendCore.init(1);
		
		System.out.println("testCheckInApp()");
		StoreObject res = null;
		// Only an ID is set before checkInApp. A null result is printed as no active in-app
		// installation.
		StoreObject tmpo = StoreObjectFactory.createStoreObject();
		tmpo.putId("#tl#_1wlrbppowtm9tz0dvrscs58rmhrekywk");
		try {
			res = tmpo.checkInApp();
		} catch (StoreObjectNetworkException e) {
			e.printStackTrace();
		}
		if (res == null) {
			System.out.println("no installation with in app active found");
		} else {
			System.out.println(res);
		}
	}

	/**
	 * Calls no init itself, so it runs under whichever mode BelmeVelBackendCore was last given.
	 */
	private void testCheckTrial() {
		System.out.println("testCheckTrial()");
		TrialState res = null;
		StoreObject tmpo = StoreObjectFactory.createStoreObject();
		tmpo.putId("i97pf85h112ir5w1fvb3sktz5ivu2r7f");
		try {
			// checkTrialState returns a TrialState rather than a StoreObject, which is printed
			// through its toString.
			res = tmpo.checkTrialState();
		} catch (StoreObjectNetworkException e) {
			e.printStackTrace();
		}
		if (res == null) {
			System.out.println("Found no devices");
		} else {
			System.out.println(res.toString());
		}
	}

	private void testHeartBeat() {
		System.out.println("testHeartBeat()");
		// Selects REMOTE mode before the heartbeat request.
		BelmeVelBackendCore.init(BelmeVelBackendCore.REMOTE);

		StoreObject res = null;
		StoreObject tmpo = StoreObjectFactory.createStoreObject();
		tmpo.putId("#tl#_n01ljjkbynthjx5jwu483wqf3pvno1lj");
		try {
			res = tmpo.triggerHeartBeat();
		} catch (StoreObjectNetworkException e) {

			e.printStackTrace();
		}

		if (res == null) {
			System.out.println("Res is null");
		} else {
			System.out.println(res);
		}
	}

	private void testInit() {
		BelmeVelBackendCore.init(BelmeVelBackendCore.LOCAL);
	}

	private void testLoad() {
		System.out.println("testLoad()");

		StoreObjectFactory.createStoreObject();
		StoreObject loadedSo = null;
		StoreObject so = StoreObjectFactory.createStoreObject();
		so.putId("#tl#_7rnk0nolmma41ngc1sjv0i3em3tnvoxp");
		try {
			// A not-found failure and a network failure both leave loadedSo null, which println
			// prints as "null".
			loadedSo = so.load(Tables.CONFIGURATION);
		} catch (StoreObjectNotFoundException e) {
			e.printStackTrace();
		} catch (StoreObjectNetworkException e) {
			e.printStackTrace();
		}

		System.out.println(loadedSo);

	}

	private void testSave() {
		System.out.println("testSave()");

		BelmeVelBackendCore.init(BelmeVelBackendCore.REMOTE);

		StoreObject so = StoreObjectFactory.createStoreObject();
		try {
			// putAttribute is called with String, int, boolean and Date values. A bad name throws
			// StoreObjectAttributeWrongNameException, which skips the rest of this block but still
			// lets the save run.
			so.putAttribute("name", "Jane Doe");
			so.putAttribute("num", 1);
			so.putAttribute("num2", 2);
			so.putAttribute("is_ok", false);
			so.putAttribute("birth_date", new Date());
			
			so.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_GCMID, "thisismygcmid");

			so.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_DEVICE_TYPE, DeviceTypes.ANDROID); 
			so.putKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_TYPE, Types.CHILD); 
			so.putKnownAttribute(Attributes.CONFIGURATION_ATTRIBUTE_INSTALL_LIST, "dddsdsqsq");
			so.setState(States.STATE_PAIRING);
			so.setFrom("123456789");

		} catch (StoreObjectAttributeWrongNameException e) {
			e.printStackTrace();
		}

		StoreObject savedSo = null;
		try {
			// The saved object is serialized, rebuilt with fromJson and serialized again, and both
			// JSON strings are printed for comparison.
			savedSo = so.save(Tables.INSTALLATION);
			String json = savedSo.toJson();

			System.out.println(json);

			StoreObject jsonso = StoreObjectFactory.fromJson(json);

			String json2 = jsonso.toJson();

			System.out.println(json2);

			List<String> attlist = jsonso.getAttributesList();
			System.out.println(attlist);

			// The lookups mix present keys, type mismatches on "name" and absent keys. The first
			// StoreObjectAttributeNotFoundException skips every later lookup in this block.
			try {
			jsonso.getId();
			jsonso.getAttributeString("name");
			jsonso.getAttributeInteger("num");
			jsonso.getAttributeInteger("num2");

			jsonso.getAttributeBoolean("is_ok");
			jsonso.getAttributeInteger("name");
			jsonso.getAttributeBoolean("name");
			jsonso.getAttributeDate("name");

			jsonso.getAttributeString("titi");
			jsonso.getAttributeBoolean("toto");
			jsonso.getAttributeInteger("jane");
			jsonso.getAttributeDate("today");

			jsonso.getKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_GCMID);
			jsonso.getKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_DEVICE_TYPE);
			jsonso.getKnownAttribute(Attributes.INSTALLATION_ATTRIBUTE_TYPE);
			}catch (StoreObjectAttributeNotFoundException e) {
				e.printStackTrace();
			}

			// The rebuilt object is printed whether or not any lookup threw.
			System.out.println(jsonso);
		} catch (StoreObjectNetworkException e) {

			e.printStackTrace();
		}

	}
}

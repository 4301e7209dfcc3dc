/*
 * Builds the POST body for the LBS geolocation service from the cell, Wi-Fi and IP data passed to
 * the constructor. createPostData assembles a JSON object with a common block holding the version
 * and key, then optional gsm_cells, wifi_networks and ip sections. The result is sent as a json=
 * form field. generateResponse yields an empty DefaultApiResponse.
 */
package ru.yandex.news.network;

import android.text.TextUtils;

import com.yandex.mobile.news.network.ApiRequest;
import com.yandex.mobile.news.network.ApiResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.yandex.news.beans.GSMCells;
import ru.yandex.news.beans.WifiNetworks;

public class YandexLocatorRequest extends ApiRequest {
	private List<GSMCells> gsmCellsList;
	private String ipAddress;
	private List<WifiNetworks> wifiNetworksList;
	private GSMCells gsmCells;

	public static final String LBS_API_HOST = "http://api.lbs.yandex.net/geolocation";

	public static final String VERS_NUMBER = "1.0";
	public static final String VERSION = "version";
	public static final String API_KEY = "api_key";

	public static final String COMMON = "common";
	public static final String GSM_CELLS = "gsm_cells";
	public static final String WIFI_NETWORKS = "wifi_networks";
	public static final String SIGNAL_STRENGTH = "signal_strength";
	public static final String IP_PARAM = "ip";
	public static final String IP_ADDRESS_PARAM = "address_v4";
	public static final String MAC = "mac";
	public static final String LAC = "lac";
	public static final String OPERATORID = "operatorid";
	public static final String COUNTRYCODE = "countrycode";
	public static final String CELLID = "cellid";

	/**
	 * Both lists must be non-null, since createPostData calls isEmpty on them; they are stored as
	 * given, so later changes by the caller show up in the body.
	 */
	public YandexLocatorRequest(String ipAddress,
			List<GSMCells> gsmCellsArr, GSMCells gsmCell,
			List<WifiNetworks> wifiNetworksArr) {
		// 1 - POST request
		super(1, LBS_API_HOST);
		this.gsmCellsList = gsmCellsArr;
		this.gsmCells = gsmCell;
		this.wifiNetworksList = wifiNetworksArr;
		this.ipAddress = ipAddress;
	}

	@Override
	protected String createPostData() {
		JSONObject jBody = new JSONObject();
		JSONObject commonObj = new JSONObject();
		try {
			commonObj.put(VERSION, VERS_NUMBER);
			commonObj
					.put(API_KEY,
							"YOUR_LBS_API_KEY");

			jBody.put(COMMON, commonObj);

			JSONArray gsmCellsArray = new JSONArray();
			// Neighbouring cells take precedence, and the current cell is sent alone only when
			// that list is empty; a list of three cells yields three entries and gsmCell is
			// ignored.
			if (!gsmCellsList.isEmpty()) {
				int len = gsmCellsList.size();
				for (int i = 0; i < len; i++) {
					JSONObject gsmCellsObj = new JSONObject();
					GSMCells gsmCellsElem = gsmCellsList
							.get(i);
					gsmCellsObj.put(COUNTRYCODE, gsmCellsElem.getCountryCode());
					gsmCellsObj.put(OPERATORID, gsmCellsElem.getOperatorId());
					gsmCellsObj.put(CELLID, gsmCellsElem.getCellId());
					gsmCellsObj.put(LAC, gsmCellsElem.getLac());
					gsmCellsObj.put(SIGNAL_STRENGTH,
							gsmCellsElem.getSignalStrength());
					gsmCellsArray.put(gsmCellsObj);

				}
			} else if (gsmCells != null) {
				JSONObject gsmCellsObj = new JSONObject();
				gsmCellsObj.put(COUNTRYCODE, gsmCells.getCountryCode());
				gsmCellsObj.put(OPERATORID, gsmCells.getOperatorId());
				gsmCellsObj.put(CELLID, gsmCells.getCellId());
				gsmCellsObj.put(LAC, gsmCells.getLac());
				gsmCellsObj.put(SIGNAL_STRENGTH, gsmCells.getSignalStrength());
				gsmCellsArray.put(gsmCellsObj);

			}
			// With no cells at all, the gsm_cells key is left out rather than sent as an empty
			// array.
			if (gsmCellsArray.length() != 0) {
				jBody.put(GSM_CELLS, gsmCellsArray);
			}
			if (!wifiNetworksList.isEmpty()) {
				JSONArray wifiNetworksArray = new JSONArray();
				int len = wifiNetworksList.size();
				for (int i = 0; i < len; i++) {
					JSONObject wifiNetworksObj = new JSONObject();
					WifiNetworks wifiElem = wifiNetworksList.get(i);
					String macAddress = wifiElem.getMac();
					// Colons become dashes, so a MAC of aa:bb:cc:dd:ee:ff is sent as
					// aa-bb-cc-dd-ee-ff; getMac must not return null.
					String readableMAC = macAddress.replace(':', '-');
					wifiNetworksObj.put(MAC, readableMAC);
					wifiNetworksObj.put(SIGNAL_STRENGTH,
							wifiElem.getSignalStrength());
					wifiNetworksArray.put(wifiNetworksObj);

				}

				jBody.put(WIFI_NETWORKS, wifiNetworksArray);
			}
			// The ip block is added only for a non-empty address.
			if (!TextUtils.isEmpty(ipAddress)) {

				JSONObject ipAddressObj = new JSONObject();
				ipAddressObj.put(IP_ADDRESS_PARAM, ipAddress);
				jBody.put(IP_PARAM, ipAddressObj);
			}

		} catch (JSONException e) {
			// A JSON failure is only logged, and whatever was put into the body before it is still
			// sent.
			e.printStackTrace();
		}
		// The JSON text is appended to the json= prefix as is, e.g. json={"common":{...}}.
		return "json=".concat(jBody.toString());
	}

	@Override
	public ApiResponse generateResponse() {
		return new DefaultApiResponse();
	}
}

/*
 * Reverse-geocodes a latitude/longitude pair through the Google Maps geocoding web service and
 * copies place names from the first result into an Address. getLocation builds the query URL and
 * fetches the body with sendHttpRequest over one shared static DefaultHttpClient. It parses the
 * body as JSON, maps the status text to the Status enum and fills the caller's Address in place.
 * Network, URI and JSON failures are logged and turn into a null return.
 */
package com.mediatek.weather;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoCoder {
    private static final String TAG = "WeatherProvider";

    private static final String URL = "https://maps.google.com/maps/api/geocode/json?";
    /**
     * One client instance serves every request made through this class.
     */
    private static DefaultHttpClient client = new DefaultHttpClient();

    private static final boolean DEBUG = false;

    /**
     * Mirrors the status strings of the geocoding response; REQUEST__DENIED stands for the text
     * REQUEST_DENIED.
     */
    public static enum Status {
        OK, ZERO_RESULTS, OVER_QUERY_LIMIT, REQUEST__DENIED, INVALID_REQUEST
    }

    /**
     * Holds the components of one geocoded address. A field stays null when the response has no
     * component of that type.
     */
    public static class Address {
        private String mAdminLevel1;
        private String mAdminLevel2;
        private String mAdminLevel3;
        private String mCountry;
        private String mLocality;
        private String mSubLocality;
        
        public String getmCountry() {
            return mCountry;
        }

        public void setCountry(String country) {
            this.mCountry = country;
        }

        public String getAdminlevel1() {
            return mAdminLevel1;
        }

        public void setAdminlevel1(String mAdminlevel1) {
            this.mAdminLevel1 = mAdminlevel1;
        }

        public String getAdminlevel2() {
            return mAdminLevel2;
        }

        public void setAdminlevel2(String adminlevel2) {
            this.mAdminLevel2 = adminlevel2;
        }
        
        public String getAdminlevel3() {
            return mAdminLevel3;
        }

        public void setAdminlevel3(String adminlevel3) {
            this.mAdminLevel3 = adminlevel3;
        }

        public String getLocality() {
            return mLocality;
        }

        public void setLocality(String mLocality) {
            this.mLocality = mLocality;
        }

        public String getSublocality() {
            return mSubLocality;
        }

        public void setSublocality(String mSublocality) {
            this.mSubLocality = mSublocality;
        }

        @Override
        public String toString() {
            return "Address [AdminLevel1=" + mAdminLevel1 + ", AdminLevel2=" + mAdminLevel2
                    + ", AdminLevel3=" + mAdminLevel3 + ", Country=" + mCountry + ", Locality="
                    + mLocality + ", SubLocality=" + mSubLocality + "]";
        }
    }

    /**
     * Reads the whole response body as text, ending each line with the platform line separator.
     * For example, a body with the lines "a" and "b" comes back as "a\nb\n" where the separator is
     * \n.
     */
    static String sendHttpRequest(String requestURL) throws IOException, URISyntaxException {
        BufferedReader in = null;
        try {
            HttpGet request = new HttpGet();
            request.setURI(new URI(requestURL));
            HttpResponse response = client.execute(request);
            in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder sb = new StringBuilder("");
            String line = "";
            String NL = System.getProperty("line.separator");
            while ((line = in.readLine()) != null) {
                sb.append(line + NL);
            }
            in.close();

            return sb.toString();
        } finally {
            // Closes the reader on paths that throw after it was opened but before the close
            // above.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }
        }
    }

    public static Status getLocation(double latitude, double longitude, Locale locale,
            boolean sensor, Address address) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(URL);
        // Example: latitude 25.03, longitude 121.56, sensor false and a default locale of en_US
        // give "...json?latlng=25.03,121.56&sensor=false&language=en_US".
        stringBuilder.append("latlng=");
        stringBuilder.append(latitude).append(',').append(longitude);
        stringBuilder.append('&').append("sensor=").append(sensor);
        if (null == locale) {
            locale = Locale.getDefault();
        }

        String language = locale.toString();
        stringBuilder.append("&language=").append(language);

        String url = stringBuilder.toString();
        try {
            String rc = sendHttpRequest(url);
            JSONObject jsonObject = new JSONObject(rc);
            // A missing status key throws JSONException, which ends in the null return below.
            String state=jsonObject.getString("status");
            // A status text that matches none of the five names leaves status null, while the
            // address is still filled.
            Status status=null;
            if (state.equalsIgnoreCase("ok")){
                status=Status.OK;
            }else if (state.equalsIgnoreCase("ZERO_RESULTS")){
                status=Status.ZERO_RESULTS;
            }else if (state.equalsIgnoreCase("OVER_QUERY_LIMIT")){
                status=Status.OVER_QUERY_LIMIT;
            }else if (state.equalsIgnoreCase("REQUEST_DENIED")){
                status=Status.REQUEST__DENIED;
            }else if (state.equalsIgnoreCase("INVALID_REQUEST")){
                status=Status.INVALID_REQUEST;
            }
            
            // Only the first result is read. An empty results array, as with ZERO_RESULTS, leaves
            // the address untouched.
            JSONArray addressComponentsJsonArray = jsonObject.getJSONArray("results");
            if (addressComponentsJsonArray.length() > 0) {
                addressComponentsJsonArray = addressComponentsJsonArray.getJSONObject(0)
                        .getJSONArray("address_components");
                for (int i = 0, len = addressComponentsJsonArray.length(); i < len; i++) {
                    JSONObject component = addressComponentsJsonArray.getJSONObject(i);
                    JSONArray typeJsonArray = component.getJSONArray("types");
                    String longname = component.getString("long_name");  
                    // A component is stored under the first of its types that is one of the six
                    // known ones, and then the type loop breaks. For example, types
                    // ["locality","political"] set the locality. A component with none of these
                    // types is ignored, and a later component of the same type overwrites an
                    // earlier one.
                    for (int j = 0, typesLen = typeJsonArray.length(); j < typesLen; j++) {
                        String typeString = typeJsonArray.getString(j);
                        if (typeString.equalsIgnoreCase("country")) {
                            address.setCountry(longname);
                                break;
                        } else if (typeString.equalsIgnoreCase("administrative_area_level_1")) {
                            address.setAdminlevel1(longname);
                            break;
                        } else if (typeString.equalsIgnoreCase("administrative_area_level_2")) {
                            address.setAdminlevel2(longname);
                            break;
                        } else if (typeString.equalsIgnoreCase("administrative_area_level_3")) {
                            address.setAdminlevel3(longname);
                            break;
                        } else if (typeString.equalsIgnoreCase("locality")) {
                            address.setLocality(longname);
                            break;
                        } else if (typeString.equalsIgnoreCase("sublocality")) {
                            address.setSublocality(longname);
                            break;
                        }
                    }
                }
            }
            return status;

        } catch (IOException e) {
            Log.w(TAG, e.getMessage(), e);
        } catch (URISyntaxException e) {
            Log.w(TAG, e.getMessage(), e);
        } catch (JSONException je) {
            Log.w(TAG, je.getMessage(), je);
        }

        // Reached only after one of the caught exceptions.
        return null;
    }
}

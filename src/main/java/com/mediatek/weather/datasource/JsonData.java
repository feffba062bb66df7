/*
 * Wraps one JSON object so the data sources can walk it through the Data interface. The stream
 * constructor reads all the text, parses it as a single top-level object and closes the reader.
 * The package constructor wraps an already parsed object, which lets selectObject and
 * getObjectList hand back sub-objects as new JsonData views. Any missing key or mismatched type
 * becomes a DataException.
 */
package com.mediatek.weather.datasource;

import com.mediatek.weather.LogHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** This class is responsible for parsing JSON file.
 * JSON is a small structured file.
 * After JSON is parsed correctly, the data is very easy to obtain.
 */
public class JsonData implements Data {

    /**
     * The object this view reads from, set once by either constructor.
     */
    JSONObject json;

    /**
     * input steam to the constructor.
     * @param inputStream stream of the content
     *
     * @throws DataException when inputStream is null or the content can not be parsed
     */
    public JsonData(InputStream inputStream) throws DataException {

        if (inputStream == null) {
            throw new DataException("input argment = null");
        }
        // No charset is given, so the bytes are decoded with the platform default.
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder("");
        String lineSeparator = System.getProperty("line.separator");
        String line = null;
        try {
            while ((line = bufferedReader.readLine()) != null) {
                // Line breaks are put back between lines; JSON treats them as whitespace, so the
                // parse result does not change.
                stringBuilder.append(line + lineSeparator);
                LogHelper.debugObject(this, "city data: " + line);
            }

            // The text must be one JSON object; a top-level array or an empty body fails with
            // JSONException.
            json = new JSONObject(stringBuilder.toString());
        } catch (IOException e) {
            throw new DataException(e);
        } catch (JSONException e) {
            throw new DataException(e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogHelper.errorObject(this, "buffer colse Exception");
                }
            }
        }
    }

    JsonData(JSONObject jsonObject) {
        json = jsonObject;
    }

    /**
     * @see com.mediatek.weather.datasource.Data#selectObject(java.util.List)
     */
    @Override
    public Data selectObject(List paths) throws DataException {
        JSONObject object = json;
        for (Object path : paths) {
            try {
                // Each path element descends one level, so ["a", "b"] wraps json.a.b and an empty
                // path wraps this same object.
                object = object.getJSONObject((String) path);
            } catch (JSONException e) {
                throw new DataException(e);
            }
        }
        return new JsonData(object);
    }

    /**
     * @see com.mediatek.weather.datasource.Data#getObjectList(java.lang.String)
     */
    @Override
    public List getObjectList(String key) throws DataException {
        List datas = new ArrayList();
        try {
            // Every array element must itself be an object; one number or string element fails the
            // whole call.
            JSONArray array = json.getJSONArray(key);
            for (int n = 0; n < array.length(); n++) {
                datas.add(new JsonData(array.getJSONObject(n)));
            }
        } catch (JSONException e) {
            throw new DataException(e);
        }
        return datas;
    }

    /**
     * @see com.mediatek.weather.datasource.Data#getString(java.lang.String)
     */
    @Override
    public String getString(String key) throws DataException {
        try {
            // A missing key surfaces as DataException, which DataSource relies on to tell
            // key/value config entries from tag or root entries.
            return json.getString(key);
        } catch (JSONException e) {
            throw new DataException(e);
        }
    }
}

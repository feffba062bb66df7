package com.mediatek.weather.datasource;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * contain data structure config information,which can use
 * XML or JSON file for initializing.
 *
 */

public class ConfigInfo {

    private String tag;
    /**
     * DataSource branches on these flags rather than on the tag or path contents; tagSet turns
     * true even when setTag gets a null or empty tag.
     */
    private boolean tagSet = false;
    private boolean pathSet = false;
    /**
     * getPath and getChildren return these lists themselves, so changes made by callers change
     * this info.
     */
    private final List path = new ArrayList(0);
    private final List children = new ArrayList(0);
    /** the object name in JAVA. */
    private String key = null;
    /** the value in JSON, XML and HTML. */
    private String mValue = null;

    /**
     * get the root path of the current object in JSON, XML and html struct.
     * @return object, the root path
     */
    public List getPath() {
        return path;
    }

    /**
     * get the path size.
     * @return int return the size of path
     */
    public int getPathSize() {
        return path.size();
    }

    /**
     * get the tag name in JSON, XML and html struct.
     * @return String ,which is the tag of the info
     */
    public String getTag() {
        return tag;
    }

    /**
     * get the children of the ConfigInfo List these children is this info's children.
     * @return children object
     */
    public List getChildren() {
        return children;
    }

    /**
     * add a child info.
     * @param info child info
     */
    public void addChild(ConfigInfo info) {
        children.add(info);
    }

    /**
     * set the key and value of the info.
     * @param goalKey the key of the info
     * @param goalValue the value of the info
     */
    public void setKeyValue(String goalKey, String goalValue) {
        // Both key and value must be non-empty; a null or empty one throws and leaves the previous
        // key and value unchanged.
        if (TextUtils.isEmpty(goalKey) || TextUtils.isEmpty(goalValue)) {
            throw new IllegalArgumentException("the key value is invalid");
        }
        this.key = goalKey;
        this.mValue = goalValue;
    }

    /**
     * parse the path of current object, which is a space separated string.
     * @param strPath String of the object path
     */
    public void parsePath(String strPath) {
        // A null or empty path leaves pathSet false. Each call appends to the existing path rather
        // than replacing it.
        if (!TextUtils.isEmpty(strPath)) {
            // Splits on one space, so "a  b" gives three segments, "a", "" and "b"; " " gives
            // none, yet pathSet still turns true.
            String[] paths = strPath.split(" ");
            int len = paths.length;
            for (int i = 0; i < len; i++) {
                path.add(paths[i]);
            }
            pathSet = true;
        }

    }

    /**
     * get the key name of the object in JAVA struct.
     * @return String, which is the key object
     */
    public String getKey() {
        return key;
    }

    /**
     * get the value of the object in JSON, XML and html struct.
     * @return which is the value of object
     */
    public String getValue() {
        return mValue;
    }

    /**
     * set the tag name for the list type data in JSON, XML and html struct.
     * @param strTag string
     */
    public void setTag(String strTag) {
        this.tag = strTag;
        this.tagSet = true;
    }

    /**
     * check whether it is a list type data or not.
     * @return true if this object is a list type data
     */
    public boolean isTagSet() {
        return tagSet;
    }

    /**
     * check whether path is set or not.
     * if path is set, the object value is not a single string
     * @return true if path is set
     */
    public boolean isPathSet() {
        return pathSet;
    }
}

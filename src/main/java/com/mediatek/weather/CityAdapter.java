package com.mediatek.weather;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * City Adapter for AutoCompleteTextView.
 */
public class CityAdapter extends BaseAdapter implements Filterable {
    /**
     * Contains the list of objects that represent the data of this ArrayAdapter. The content of this list is referred to as "the array" in
     * the documentation.
     */
    private List mObjects;

    /**
     * Lock used to modify the content of {@link #mOriginalValues}.
     */
    private final Object mLock = new Object();

    /**
     * The layout resource used to inflate the views of the drop down entries.
     */
    private int mDropDownResource;

    /**
     * If the inflated resource is not a TextView, {@link #mFieldId} is used to find a TextView inside the inflated views hierarchy. This
     * field must contain the identifier that matches the one defined in the resource file.
     */
    private int mFieldId = 0;

    /**
     * If set to true, the adapter will call {@link #notifyDataSetChanged()} when there is a change in the underlying data.
     */
    private boolean mNotifyOnChange = true;

    private Context mContext;

    // A copy of the original mObjects list; when set, changes are made to it instead of mObjects.
    private ArrayList mOriginalValues;

    private LayoutInflater mInflater;

    /**
     * The resource indicating what views to inflate to display the content of this array adapter.
     */
    private int mResource;

    /**
     * Constructor.
     * @param context context
     * @param textViewResourceId   text view resource
     */
    public CityAdapter(final Context context, final int textViewResourceId) {
        super();
        // The constructors without a list start from an empty ArrayList that add, insert, remove
        // and clear can change.
        init(context, textViewResourceId, 0, new ArrayList());
    }

    /**
     * Constructor.
     * @param context context
     * @param textViewResourceId   text view resource
     * @param textViewFieldId      text view field
     */
    public CityAdapter(final Context context, final int textViewResourceId, final int textViewFieldId) {
        super();
        init(context, textViewResourceId, textViewFieldId, new ArrayList());
    }

    /**
     * Constructor.
     * @param context context
     * @param textViewResourceId   text view resource
     * @param textViewFieldId      text view field
     * @param objects       city array
     */
    public CityAdapter(final Context context, final int textViewResourceId, final int textViewFieldId, final List objects) {
        super();
        init(context, textViewResourceId, textViewFieldId, objects);
    }

    /**
     * Constructor.
     * @param context context
     * @param textViewResourceId   text view resource
     * @param textViewFieldId      text view field
     * @param objects       city array
     */
    public CityAdapter(final Context context, final int textViewResourceId, final int textViewFieldId, final City[] objects) {
        super();
        // Arrays.asList gives a fixed-size view of the caller's array. add, insert, remove and
        // clear on mObjects then throw UnsupportedOperationException, and sort reorders the
        // caller's array.
        init(context, textViewResourceId, textViewFieldId, Arrays.asList(objects));
    }

    /**
     * Constructor.
     * @param context context
     * @param textViewResourceId   text view resource
     * @param objects       city array
     */
    public CityAdapter(final Context context, final int textViewResourceId, final List objects) {
        super();
        // The caller's list is kept by reference, so changes made through the adapter show up in
        // that list too.
        init(context, textViewResourceId, 0, objects);
    }

    /**
     * Constructor.
     * @param context context
     * @param textViewResourceId   text view resource
     * @param objects       city array
     */
    public CityAdapter(final Context context, final int textViewResourceId, final City[] objects) {
        super();
        init(context, textViewResourceId, 0, Arrays.asList(objects));
    }

    /**
     * Creates a new ArrayAdapter from external resources. The content of the array is obtained through {@link android.content.Context#getResources()#getTextArray(int)}.
     * @param context context
     * @param textArrayResId       city array resource
     * @param textViewResId        text view resource
     * @return create array adapter
     */
    public static ArrayAdapter createFromResource(final Context context, final int textArrayResId, final int textViewResId) {
        // This returns a plain ArrayAdapter of CharSequence, not a CityAdapter.
        final CharSequence[] strings = context.getResources().getTextArray(textArrayResId);
        return new ArrayAdapter(context, textViewResId, strings);
    }

    /**
     * Inflate a view from resource and set data .
     * @param position  int
     * @param convertView   View
     * @param parent    ViewGroup
     * @param resource  int
     * @return  View
     */
    private View createViewFromResource(final int position, final View convertView, final ViewGroup parent, final int resource) {
        View view;
        TextView text;

        // A recycled row is reused as is. New rows are inflated without being attached, so the
        // parent's layout params apply.
        if (convertView == null) {
            view = mInflater.inflate(resource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (mFieldId == 0) {
                // If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                // Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(mFieldId);
            }
        } catch (final ClassCastException e) {
            // A layout that is not a TextView is rethrown as IllegalStateException, with the cast
            // failure as its cause.
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException("ArrayAdapter requires the resource ID to be a TextView", e);
        }

        // The row shows the name, then state and country, each only when non-empty and after one
        // space. Name "Springfield", state "IL" and an empty country give "Springfield IL".
        final City item = getItem(position);
        text.setSingleLine(false);
        text.setText(item.mName);
        if (!TextUtils.isEmpty(item.mState)) {
            text.append(" " + item.mState);
        }
        if (!TextUtils.isEmpty(item.mCountry)) {
            text.append(" " + item.mCountry);
        }
        text.setTextColor(Color.WHITE);
        return view;
    }

    private void init(final Context context, final int resource, final int textViewResourceId, final List objects) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResource = resource;
        // Drop-down rows use the same layout until setDropDownViewResource changes it.
        mDropDownResource = resource;
        mObjects = objects;
        mFieldId = textViewResourceId;
    }

    /**
     * City Adapter add method.
     * @param city the object of City.
     */
    public void add(final City city) {
        // While mOriginalValues is set, changes go to it under mLock. mObjects, which getCount and
        // getItem read, is left as it is.
        if (mOriginalValues != null) {
            synchronized (mLock) {
                mOriginalValues.add(city);
                if (mNotifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        } else {
            mObjects.add(city);
            if (mNotifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * City Adapter clear method.
     */
    public void clear() {
        // Unlike add and insert, this notifies outside the lock.
        if (mOriginalValues != null) {
            synchronized (mLock) {
                mOriginalValues.clear();
            }
        } else {
            mObjects.clear();
        }
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * @return   Returns the number of items in the array.
     */
    public int getCount() {
        // Counts only mObjects, never mOriginalValues.
        return mObjects.size();
    }

    /**
     * @return  Returns a dropdown  List. .
     */
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mDropDownResource);
    }

    /**
     * @return  city Filter.
     */
    public Filter getFilter() {
        return null;
    }

    /**
     * @param position 
     * @return Get the data item associated with the specified position in the data set.
     */
    public City getItem(final int position) {
        return (City) mObjects.get(position);
    } 

    /**
     * @param position 
     * @return Get the row id associated with the specified position in the list.
     */
    public long getItemId(final int position) {
        // The id is just the position, so ids shift after insert, remove or sort.
        return position;
    }

    /**
     * @param item The item to retrieve the position of.
     * @return Returns the position of the specified item in the array.
     */
    public int getPosition(final City item) {
        // City.equals compares city ids, so any city with the same id matches. The result is -1
        // when it is absent.
        return mObjects.indexOf(item);
    }

    /**
     * Return a View.
     * @param position position of City list
     * @param convertView    contentview
     * @param parent        parent view
     * @return a view display.
     */
    public View getView(final int position, final View convertView, final ViewGroup parent) { 
        return createViewFromResource(position, convertView, parent, mResource);
    } 

    /**
     * Inserts the specified City at the specified index in the array.
     * @param city The City to insert into the array.
     * @param index  The index at which the object must be inserted.
     */
    public void insert(final City city, final int index) {
        if (mOriginalValues != null) {
            synchronized (mLock) {
                // index must be from 0 to size, or the list throws IndexOutOfBoundsException.
                mOriginalValues.add(index, city);
                if (mNotifyOnChange) {
                    notifyDataSetChanged();
                }
            }
        } else {
            mObjects.add(index, city);
            if (mNotifyOnChange) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Notifies the attached observers that the underlying data has been changed and any View reflecting the data set should refresh itself.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Any notify turns auto-notify back on. setNotifyOnChange(false) therefore covers only the
        // changes up to the next notifyDataSetChanged.
        mNotifyOnChange = true;
    }

    /**
     * Removes the specified City from the array.
     * @param city The City to remove.
     */
    public void remove(final City city) {
        if (mOriginalValues != null) {
            synchronized (mLock) {
                // Removes only the first match. A missing city changes nothing but still notifies.
                mOriginalValues.remove(city);
            }
        } else {
            mObjects.remove(city);
        }

        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }

    /**
     * <p>
     * Set the layout resource to create the drop down views.
     * </p>
     * @param resource the layout resource defining the drop down views
     */
    public void setDropDownViewResource(final int resource) {
        mDropDownResource = resource;
    }

    /**
     * Control whether methods that change the list ({@link #add}, {@link #insert}, {@link #remove}, {@link #clear()}) automatically call
     * {@link #notifyDataSetChanged}.
     * @param notifyOnChange boolean
     */
    public void setNotifyOnChange(final boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
    }

    /**
     * Sorts the content of this adapter using the specified comparator.
     * @param comparator comparator
     */
    public void sort(final Comparator comparator) {
        // Sorts mObjects directly and without mLock, even while mOriginalValues is set.
        Collections.sort(mObjects, comparator);
        if (mNotifyOnChange) {
            notifyDataSetChanged();
        }
    }
}

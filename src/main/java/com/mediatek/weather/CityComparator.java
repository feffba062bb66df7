/*
 * Orders City objects by ascending position, so sorting a list with it yields display order; equal
 * positions compare as zero.
 */
package com.mediatek.weather;

import java.util.Comparator;

class CityComparator implements Comparator {
    
    public int comparePosition(City city1, City city2){
        if(city1.getPosition() < city2.getPosition()){
            return -1;
        } else if (city1.getPosition() > city2.getPosition()){
            return 1;
        } else {
            return 0;
        }
    }

    public int compare(Object object1, Object object2) {
        return comparePosition((City) object1, (City) object2);
    }
}

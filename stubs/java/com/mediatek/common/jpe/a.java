/*
 * Stand-in for a class of the device platform, which no registry serves; WeatherService.onCreate
 * calls a() first, and here it does nothing.
 */
package com.mediatek.common.jpe;

public class a {
    public void a() {
    }
}

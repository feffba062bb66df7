package com.mediatek.weather;

/**
 * Auto-generated resource file. Do not modify !
 */
public final class R$attr {

}

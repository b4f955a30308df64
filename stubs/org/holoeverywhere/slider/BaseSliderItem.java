/*
 * Stand-in for HoloEverywhere's slider menu item (no registry serves the library): only the type
 * that IMenuAdder names as its bound.
 */
package org.holoeverywhere.slider;

public class BaseSliderItem<T extends BaseSliderItem<T>> {
}

/*
 * Declares the ways to add slider menu items of self-bounded type T, by int or CharSequence title,
 * optionally with a Fragment class, extras Bundle and int state array; every overload returns an
 * item of type T.
 */
package org.holoeverywhere.slider;

import android.os.Bundle;

import org.holoeverywhere.app.Fragment;

interface IMenuAdder<T extends BaseSliderItem<T>> {
	T add(int title);
	T add(int title, Class<? extends Fragment> fragmentClass);
	T add(int title, Class<? extends Fragment> fragmentClass, Bundle extras);
	T add(int title, Class<? extends Fragment> fragmentClass, Bundle extras, int[] states);
	T add(int title, Class<? extends Fragment> fragmentClass, int[] states);
	T add(int title, int[] states);
	T add(CharSequence title);
	T add(CharSequence title, Class<? extends Fragment> fragmentClass);
	T add(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle extras);
	T add(CharSequence title, Class<? extends Fragment> fragmentClass, Bundle extras, int[] states);
	T add(CharSequence title, Class<? extends Fragment> fragmentClass, int[] states);
	T add(CharSequence title, int[] states);
	/**
	 * Takes an already built item rather than a title.
	 */
	T add(T item);
	T add(T item, int indexBySlide);
}

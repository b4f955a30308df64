/*
 * Contract for an adapter bound to a ListView of type T, with change and invalidation
 * notifications.
 */
package org.holoeverywhere.slider;

import org.holoeverywhere.widget.ListView;

interface IAdapter<T extends ListView> {
	public void bind(T listView);

	public void notifyDataSetChanged();

	public void notifyDataSetInvalidated();
}

/*
 * Callback with two hooks: one reports a changed entity, one requests a refresh.
 */
package app.masterdata.ui;

import au.com.alrirex.db.entity.BaseEntity;

public interface ListItemCallback {
	public void onItemChanged(BaseEntity change);
	public void refresh();
}

/*
 * Package-private holder keeping one row's device-name and connection-state TextViews together.
 */
package com.landania.pay.sdks.mpos.base;

import android.widget.TextView;

class ViewHolder {
		public TextView deviceName;
		public TextView hasConnected;
	}

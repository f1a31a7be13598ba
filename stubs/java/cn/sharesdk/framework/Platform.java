// Stand-in for ShareSDK (cn.sharesdk), which is not served: a share platform. It tells whether the
// platform's app is installed; a share is handed to that app, so it is reported complete where the app
// is installed and as an error where it is not.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	/** What to share */
	public static class ShareParams {
		private int shareType;
		private String title;
		private String imageUrl;
		private String url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}

	private final Context context;

	private final String clientPackage;

	private PlatformActionListener listener;

	protected Platform(Context context, String clientPackage) {
		this.context = context;
		this.clientPackage = clientPackage;
	}

	/** The platform's app is installed */
	public boolean isClientValid() {
		try {
			context.getPackageManager().getPackageInfo(clientPackage, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		if (isClientValid()) {
			listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
		} else {
			listener.onError(this, ACTION_SHARE, new IllegalStateException(clientPackage + " is not installed"));
		}
	}

	/** Forgets the stored authorisation (none is kept here) */
	public void removeAccount() {
	}
}

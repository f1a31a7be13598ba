// Stand-in for ShareSDK (cn.sharesdk), which is not served: the customisation hook of the
// authorisation page (no such page is shown here).
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {

	public void onCreate() {
	}

	public void disablePopUpAnimation() {
	}
}

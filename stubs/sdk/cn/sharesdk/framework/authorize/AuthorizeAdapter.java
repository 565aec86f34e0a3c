// Stand-in for the sign-in SDK's authorize page adapter cn.sharesdk.framework.authorize.AuthorizeAdapter (no page, no logo).
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
	public void onCreate() {
	}

	public void hideShareSDKLogo() {
	}
}

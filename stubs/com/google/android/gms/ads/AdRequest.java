// Stand-in for the ad SDK's AdRequest: the ad SDK is served by no registry reachable here, and
// an ad service is not rebuilt. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}

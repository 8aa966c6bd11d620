// Stand-in for the MAX SDK's app open ad, which the project only names.
package com.applovin.mediation.ads;

public class MaxAppOpenAd {
}

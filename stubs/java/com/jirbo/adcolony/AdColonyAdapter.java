// Stand-in for the AdColony mediation adapter of Google Mobile Ads: named by its class only.
package com.jirbo.adcolony;

public class AdColonyAdapter {
}

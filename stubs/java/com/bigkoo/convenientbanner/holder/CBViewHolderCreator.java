/*
 * Stands in for CBViewHolderCreator of the ConvenientBanner library (com.bigkoo.convenientbanner, not
 * served here): makes a Holder for each banner page.
 */
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {

	H createHolder();
}

/*
 * Stands in for OnItemClickListener of the ConvenientBanner library (com.bigkoo.convenientbanner, not
 * served here): a tap on a banner page.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

	void onItemClick(int position);
}
